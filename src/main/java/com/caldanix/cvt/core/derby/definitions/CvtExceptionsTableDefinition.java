/*
 * Stores the session's CVT exceptions as the single XML document of its table and loads them back.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The CVT exceptions of the test session (CVT_EXCEPTIONS table).
 */
public final class CvtExceptionsTableDefinition extends XmlDocumentTableDefinition {

	public static final String TABLE = "CVT_EXCEPTIONS";

	public CvtExceptionsTableDefinition() {
		super( TABLE );
	}

	public void save( final Connection connection, final CvtExceptions exceptions ) throws SQLException {
		// The value goes to saveDocument as given. Unlike the report tables, no empty object
		// replaces null here.
		saveDocument( connection, exceptions );
	}

	/** @return the stored exceptions, or null when none are stored. */
	public CvtExceptions getCvtExceptions( final Connection connection ) throws SQLException {
		final Element root = loadDocument( connection );
		return root == null ? null : new CvtExceptions( root );
	}
}
