/*
 * Holds the checks for an ack element: optional id lists and expected error codes, a binding name
 * defaulting to "result", and a list of groovy scripts. The constructor presets every optional
 * field, then reads the XML only when the object is exactly an AssertAck; AssertResponse extends
 * it and makes its own single read after adding its defaults.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The checks on a g2sAck (and, through Response, on a response): allowed ids and error codes, and scripts.
 */
@JaxbElement( name = "ack", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertAck {

	@JaxbElementObjectAnnotation( name = "egm-ids", type = EgmIds.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private EgmIds egmIds;

	@JaxbElementObjectAnnotation( name = "host-ids", type = HostIds.class, required = false, ignoreIfEmpty = true, ordinal = 2 )
	private HostIds hostIds;

	@JaxbElementObjectAnnotation( name = "expect-error-codes", type = ExpectErrorCodes.class, required = false, ignoreIfEmpty = true, ordinal = 3 )
	private ExpectErrorCodes expectErrorCodes;

	@JaxbElementAttributeAnnotation( name = "binding", required = false, defaultValue = "result" )
	private GroovyVariableName binding;

	/**
	 * Final and created at its declaration, which runs before the constructor body, so the list
	 * exists when unmarshall runs and the getter returns a non-null list.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class ) }, ordinal = 5 )
	private final List<GroovyScript> groovyScripts = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	protected AssertAck( final Element root ) {
		this.egmIds = new EgmIds();
		this.hostIds = new HostIds();
		this.expectErrorCodes = new ExpectErrorCodes();
		this.binding = new GroovyVariableName( "result" );
		// Without this check an AssertResponse would be read here before its own errorCode preset,
		// which would then overwrite the parsed code until its constructor read the element a
		// second time; the test keeps to one read, after all defaults are in place.
		if( getClass() == AssertAck.class ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}
	}

	public EgmIds getEgmIds() {
		return egmIds;
	}

	public HostIds getHostIds() {
		return hostIds;
	}

	public ExpectErrorCodes getExpectErrorCodes() {
		return expectErrorCodes;
	}

	public GroovyVariableName getBinding() {
		return binding;
	}

	public List<GroovyScript> getGroovyScripts() {
		return groovyScripts;
	}

	@Override
	public String toString() {
		return "AssertAck( " + "egmIds=" + egmIds + ", " + "hostIds=" + hostIds + ", " + "expectErrorCodes=" + expectErrorCodes + ", " + "binding=" + binding + " )";
	}
}
