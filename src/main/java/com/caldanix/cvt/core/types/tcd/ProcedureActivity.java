/*
 * Abstract base for the entries of a test case procedure, holding the id and the free-text
 * description that every entry shares. Subclasses read the rest of the element's content.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * One entry of a TCD procedure: a step, an if or a while.
 */
@JaxbElement( name = "activity", namespaceURI = TestCaseDefinition.NAMESPACE )
public abstract class ProcedureActivity {

	@JaxbElementAttributeAnnotation( name = "id", required = true )
	private GUID id;

	@JaxbElementStringAnnotation( name = "description", required = false, defaultValue = "", ignoreIfEmpty = true, trim = false, ordinal = 0 )
	private String description;

	@ClassUtil.NewInstanceConstructor
	protected ProcedureActivity( final Element root ) {
		// The description starts as "" so that an entry with no description element reads as empty
		// rather than null. This constructor leaves the root for subclasses to read, as
		// StepActivity does.
		this.description = "";
	}

	public GUID getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The description with its white space runs folded to single blanks.
	 */
	public String getDescriptionAsText() {
		// Example: "  two\n  lines " becomes "two lines". A null description gives "" instead of
		// throwing.
		return description == null ? "" : description.trim().replaceAll( "\\s+", " " );
	}

	@Override
	public String toString() {
		return "ProcedureActivity( " + "id=" + id + ", " + "description=" + description + " )";
	}
}
