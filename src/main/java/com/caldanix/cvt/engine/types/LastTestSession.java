/*
 * XML-mapped record of a test session: its id, date and a failure flag. It can be read from a
 * last-test-session element or built empty and filled through setters. Equality and hashing depend
 * only on the session id.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.TestSessionId;

import java.util.Calendar;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = "last-test-session" )
public class LastTestSession {

	/**
	 * failure is preset to false before the unmarshaller overwrites the annotated fields from the
	 * element.
	 */
	@ClassUtil.NewInstanceConstructor
	public LastTestSession( final Element root ) {
		failure = false;
		new XmlUnmarshaller().unmarshall( this, root );
	}
	
	public LastTestSession() {
		failure = false;
	}
	
	/**
	 * Two records with the same session id are equal even when their dates or failure flags
	 * differ.
	 */
	@Override
	public boolean equals( final Object obj ) {
		if( obj == null ) {
			return false;
		}
		if( obj == this ) {
			return true;
		}
		if( !( obj instanceof LastTestSession ) ) {
			return false;
		}
		final LastTestSession lst = (LastTestSession) obj;
		return testSessionId.equals( lst.testSessionId );
	}

	@ClassUtil.InvokedByReflection
	public Calendar getLastTestSession() {
		return testSessionDate;
	}
	
	@ClassUtil.InvokedByReflection
	public TestSessionId getTestSessionId() {
		return testSessionId;
	}
	
	@Override
	public int hashCode() {
		int retval = 17;
		retval = 37 * retval + testSessionId.hashCode();
		return retval;
	}
	
	@ClassUtil.InvokedByReflection
	public boolean isFailure() {
		return failure;
	}
	
	public void setFailure( final boolean failure ) {
		this.failure = failure;
	}
	
	public void setTestSessionDate( final Calendar testSessionDate ) {
		this.testSessionDate = testSessionDate;
	}
	
	public void setTestSessionId( final TestSessionId testSessionId ) {
		this.testSessionId = testSessionId;
	}
	
	@Override
	public String toString() {
		return "LastTestSession( testSessionId=" + testSessionId.toDisplayable() + ", failure=" + failure + " )";
	}
	
	/**
	 * Repeats the element name that the JaxbElement annotation declares for this class.
	 */
	public final static String ELEMENT_NAME2 = "last-test-session";
	
	@JaxbElementAttributeAnnotation( name = "failure", required = false, defaultValue = "false" )
	private boolean failure;

	/**
	 * A fresh instance starts with the zero date and the zero id rather than null, so equals,
	 * hashCode and toString work before any setter is called.
	 */
	@JaxbElementAttributeAnnotation( name = "test-session-date", required = true )
	private Calendar testSessionDate = DateUtil.ZERO_CALENDAR;

	@JaxbElementAttributeAnnotation( name = "test-session-id", required = true )
	private TestSessionId testSessionId = TestSessionId.ZERO;
	
}
