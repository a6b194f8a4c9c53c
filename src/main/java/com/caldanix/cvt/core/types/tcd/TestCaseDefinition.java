/*
 * The root of a parsed test case definition. It loads the XML from a file, a stream or an
 * encyclopedia lookup, unmarshalls the root element into the nested metadata, protocol,
 * requirements and procedure objects, and can marshal itself back to XML for saving. Every loading
 * path ends in the private constructor. Any parse failure or runtime error is rethrown as
 * TestCaseDefinitionException, so callers handle a single exception type.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TcdEncyclopedia;
import com.caldanix.cvt.core.types.TestCaseId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A test case definition (a *.tcd file, named by its test case id): what the test needs and the
 * steps it runs.
 */
@JaxbElement( name = TestCaseDefinition.ELEMENT_NAME, namespaceURI = TestCaseDefinition.NAMESPACE, schema = "tcd.xsd" )
public final class TestCaseDefinition {

	public static final String ELEMENT_NAME = "test-case-definition";

	public static final String NAMESPACE = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0";

	@JaxbElementStringAnnotation( name = "description", required = false, defaultValue = "", trim = false, ordinal = 2 )
	private String description;

	@JaxbElementAttributeAnnotation( name = "end-point", required = false, defaultValue = "EGM" )
	private Endpoint endPoint;

	@JaxbElementAttributeAnnotation( name = "functional-group-code", required = false, defaultValue = "COR" )
	private FunctionalGroupCode functionalGroupCode;

	@JaxbElementAttributeAnnotation( name = "gsa-class", required = true )
	private String gsaClass;

	@JaxbElementObjectAnnotation( name = "metadata", type = Metadata.class, required = true, ordinal = 1 )
	private Metadata metadata;

	@JaxbElementAttributeAnnotation( name = "minor-functional-group", required = false, defaultValue = "" )
	private String minorFunctionalGroup;

	@JaxbElementObjectAnnotation( name = "procedure", type = Procedure.class, required = false, ordinal = 5 )
	private Procedure procedure;

	@JaxbElementObjectAnnotation( name = "protocol", type = Protocol.class, required = true, ordinal = 3 )
	private Protocol protocol;

	@JaxbElementObjectAnnotation( name = "requirements", type = Requirements.class, required = true, ordinal = 4 )
	private Requirements requirements;

	private TestCaseDefinition( final Element root ) {
		// Optional parts get their defaults before unmarshalling so that the file's values
		// overwrite them. The procedure starts empty, so getFirstStepId and deleteUnitTestData
		// still work when there is no procedure element.
		this.description = "";
		this.minorFunctionalGroup = "";
		this.procedure = new Procedure();
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public static TestCaseDefinition getInstance( final File file ) throws TestCaseDefinitionException {
		try {
			return new TestCaseDefinition( W3CUtils.parse( file ).getDocumentElement() );
		} catch( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new TestCaseDefinitionException( e );
		}
	}

	public static TestCaseDefinition getInstance( final InputStream is ) throws TestCaseDefinitionException {
		try {
			return new TestCaseDefinition( W3CUtils.parse( is ).getDocumentElement() );
		} catch( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new TestCaseDefinitionException( e );
		}
	}

	/**
	 * The definition of that id from the default encyclopedia.
	 */
	public static TestCaseDefinition getInstance( final TestCaseId testCaseId ) throws TestCaseDefinitionException {
		final TcdEncyclopedia.Entry entry = TcdEncyclopedia.getInstance().getEntry( testCaseId );
		// An id the encyclopedia does not know is reported with this exception rather than
		// returned as null.
		if( entry == null ) {
			throw new TestCaseDefinitionException( "There is no TCD for " + testCaseId );
		}
		// Delegates to the file overload, so failures to parse that file are wrapped in the same
		// way.
		return getInstance( entry.getTcdFile() );
	}

	/**
	 * Drops the unit test data of every action (it only serves the unit-test engine).
	 */
	public void deleteUnitTestData() {
		procedure.deleteUnitTestData();
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The description with its white space runs folded to single blanks.
	 */
	public String getDescriptionAsText() {
		// Relies on the constructor's "" default for an absent description element. Example:
		// "Checks\n   the meter " becomes "Checks the meter".
		return description.trim().replaceAll( "\\s+", " " );
	}

	public Endpoint getEndPoint() {
		return endPoint;
	}

	/**
	 * The id of the first top-level step, or the zero GUID.
	 */
	public GUID getFirstStepId() {
		return procedure.getFirstStepId();
	}

	public FunctionalGroupCode getFunctionalGroupCode() {
		return functionalGroupCode;
	}

	public String getGsaClass() {
		return gsaClass;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public String getMinorFunctionalGroup() {
		return minorFunctionalGroup;
	}

	public Procedure getProcedure() {
		return procedure;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public Requirements getRequirements() {
		return requirements;
	}

	public void saveAs( final File file ) throws TestCaseDefinitionException {
		try {
			// Writes the marshalled XML as UTF-8 and replaces any existing file. Both I/O errors
			// and marshalling errors surface as TestCaseDefinitionException.
			Files.write( file.toPath(), toXml().getContent().getBytes( StandardCharsets.UTF_8 ) );
		} catch( final IOException | RuntimeException e ) {
			throw new TestCaseDefinitionException( e );
		}
	}

	public TestCaseDefinitionSummary toSummary() {
		return new TestCaseDefinitionSummary( this );
	}

	@Override
	public String toString() {
		// Checks metadata for null so that toString does not throw when metadata is missing.
		return "TestCaseDefinition( id=" + (metadata == null ? null : metadata.getId()) + ", gsaClass=" + gsaClass + ", endPoint=" + endPoint + " )";
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}
}
