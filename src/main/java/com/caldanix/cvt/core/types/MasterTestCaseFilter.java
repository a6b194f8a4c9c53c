/*
 * Holds the enabled flag of each test case as an ordered list of entries that maps to and from
 * XML. A filter is either created empty by `newInstance` and filled with `add`, or read from a
 * stream by `getInstance`, which parses the document and unmarshalls its root. `toXml` writes it
 * back out.
 */
package com.caldanix.cvt.core.types;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Which test cases are enabled, as a list of test case ids with their enabled flag.
 */
@JaxbElement( name = "master-test-case-filter" )
public class MasterTestCaseFilter {

	/** The filter could not be read. (The misspelt name is the one its callers use.) */
	public static class MasterTestCaseFitlerException extends UberException {
		private static final long serialVersionUID = 1L;

		public MasterTestCaseFitlerException( final Throwable cause ) {
			super( cause );
		}
	}

	/**
	 * Kept in insertion order; nothing removes duplicates, so one id may appear more than once.
	 */
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "test-case", type = TestCaseIdEntry.class ) )
	private final List<TestCaseIdEntry> testCaseIds = new ArrayList<>();

	/**
	 * Private, so code outside the class gets an empty filter only through newInstance.
	 */
	private MasterTestCaseFilter() {
	}

	@ClassUtil.NewInstanceConstructor
	public MasterTestCaseFilter( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public static MasterTestCaseFilter newInstance() {
		return new MasterTestCaseFilter();
	}

	public static MasterTestCaseFilter getInstance( final InputStream is ) throws MasterTestCaseFitlerException {
		try {
			return new MasterTestCaseFilter( W3CUtils.parse( is ).getDocumentElement() );
		} catch ( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new MasterTestCaseFitlerException( e );
		}
	}

	public void add( final TestCaseId testCaseId, final boolean enabled ) {
		testCaseIds.add( new TestCaseIdEntry( testCaseId, enabled ) );
	}

	public Collection<TestCaseIdEntry> getTestCaseIds() {
		// Returns the live list, so changes a caller makes to it change this filter and what toXml
		// writes.
		return testCaseIds;
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		return "MasterTestCaseFilter( size=" + testCaseIds.size() + " )";
	}

	/** One test case id and whether it is enabled. */
	@JaxbElement( name = "test-case" )
	public static class TestCaseIdEntry {
		@JaxbElementAttributeAnnotation( name = "id", required = true )
		private String testCaseId;
		/**
		 * An entry whose XML omits enabled is read as enabled.
		 */
		@JaxbElementAttributeAnnotation( name = "enabled", required = false, defaultValue = "true" )
		private boolean enabled = true;

		@ClassUtil.NewInstanceConstructor
		public TestCaseIdEntry( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public TestCaseIdEntry( final TestCaseId testCaseId, final boolean enabled ) {
			// Stores only the id's string; a null id throws here.
			this.testCaseId = testCaseId.getValue();
			this.enabled = enabled;
		}

		public TestCaseId getTestCaseId() {
			// Rebuilds the id through newInstance, so a GUID in braces comes back as a
			// TestCaseIdV2.
			return TestCaseId.newInstance( testCaseId );
		}

		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public String toString() {
			return testCaseId + ( enabled ? " enabled" : " disabled" );
		}
	}
}
