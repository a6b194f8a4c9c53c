/*
 * Holds a free-text instruction for the test operator, read from the element's text child. The
 * text starts as an empty string and is replaced by unmarshalling; trim is off, so its whitespace
 * and line layout are kept.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A note for the person running the test.
 */
@JaxbElement( name = "instruction", namespaceURI = TestCaseDefinition.NAMESPACE )
public class InstructionAction extends Action {

	@JaxbElementStringAnnotation( name = "text", required = false, defaultValue = "", ignoreIfEmpty = true, trim = false, ordinal = 1 )
	private String instruction;

	@ClassUtil.NewInstanceConstructor
	public InstructionAction( final Element root ) {
		super( root );
		// Empty rather than null, so an element with no text still gives a non-null string here.
		this.instruction = "";
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getInstruction() {
		return instruction;
	}

	@Override
	public String toString() {
		return "InstructionAction( " + "instruction=" + instruction + " )";
	}
}
