/*
 * Maps error codes to their texts, kept both as an XML-mappable list and as a map by code for
 * lookups. The shared catalogue is built once, lazily, from a properties resource. An instance can
 * also be read from XML, after which the map is rebuilt from the list. Lookups never return null:
 * an unknown code yields a fresh entry whose text is the code itself.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The catalogue of the error codes that test cases report, with their texts. The texts are read
 * from the resource test-case-errors.properties next to this class (code=text, UTF-8); a code the
 * catalogue does not hold reads as its own code.
 */
@JaxbElement( name = "test-case-errors" )
public class TestCaseErrors {

	static final String RESOURCE = "test-case-errors.properties";

	private static TestCaseErrors instance;

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "test-case-error", type = TestCaseError.class ) )
	private final List<TestCaseError> errors = new ArrayList<>();

	/**
	 * Index over errors used by getError; every path that fills errors must also fill it, as add
	 * and the XML constructor do.
	 */
	private final transient Map<String, TestCaseError> byCode = new TreeMap<>();

	TestCaseErrors( final Properties texts ) {
		// Copying into a TreeMap sorts the codes, so the list holds them in code order rather than
		// the properties' hash order.
		for ( final String code : new TreeMap<>( texts ).keySet().toArray( new String[0] ) ) {
			add( new TestCaseError( code, texts.getProperty( code ) ) );
		}
	}

	@ClassUtil.NewInstanceConstructor
	public TestCaseErrors( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
		// The unmarshaller fills only the list, so the lookup map is rebuilt here; with duplicate
		// codes the last one wins in the map while the list keeps both.
		for ( final TestCaseError error : errors ) {
			byCode.put( error.code, error );
		}
	}

	public static synchronized TestCaseErrors getInstance() {
		// If loading throws, instance stays null and the next call tries again.
		if ( instance == null ) {
			instance = new TestCaseErrors( loadTexts() );
		}
		return instance;
	}

	private static Properties loadTexts() {
		final Properties texts = new Properties();
		try ( InputStream is = TestCaseErrors.class.getResourceAsStream( RESOURCE ) ) {
			// A missing resource yields an empty catalogue, in which every code reads as itself.
			if ( is != null ) {
				texts.load( new InputStreamReader( is, StandardCharsets.UTF_8 ) );
			}
		} catch ( final IOException e ) {
			throw new IllegalStateException( "Unable to read " + RESOURCE, e );
		}
		return texts;
	}

	private void add( final TestCaseError error ) {
		errors.add( error );
		byCode.put( error.code, error );
	}

	/** @return the error; for a code the catalogue does not hold, one whose text is the code. */
	public TestCaseError getError( final ErrorCode errorCode ) {
		return getError( errorCode.getValue() );
	}

	public synchronized TestCaseError getError( final String code ) {
		final TestCaseError error = byCode.get( code );
		// E.g. an unknown code "X-1" gives an entry with code and text "X-1"; the map is a
		// TreeMap, so a null code throws NullPointerException.
		return error != null ? error : new TestCaseError( code, code );
	}

	public synchronized Collection<TestCaseError> getErrors() {
		// Returns a copy, so callers cannot change the catalogue through it.
		return new ArrayList<>( errors );
	}

	@Override
	public String toString() {
		return "TestCaseErrors( size=" + errors.size() + " )";
	}

	/** One error code and its text (which may hold ${name} placeholders). */
	@JaxbElement( name = "test-case-error" )
	public static class TestCaseError {
		@JaxbElementAttributeAnnotation( name = "code", required = true )
		private String code;
		@JaxbElementAttributeAnnotation( name = "text", required = false, defaultValue = "" )
		private String text = "";

		@ClassUtil.NewInstanceConstructor
		public TestCaseError( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		TestCaseError( final String code, final String text ) {
			this.code = code;
			// A null text becomes empty, like the XML default.
			this.text = text == null ? "" : text;
		}

		public String getCode() {
			return code;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return code + ": " + text;
		}
	}
}
