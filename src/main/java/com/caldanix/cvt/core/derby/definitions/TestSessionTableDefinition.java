/*
 * Keeps the session summary as the single XML document of its table.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.cvt.core.types.engineresults.SessionSummary;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The test session's summary (TEST_SESSION table of the session database).
 */
public final class TestSessionTableDefinition extends XmlDocumentTableDefinition {

	public static final String TABLE = "TEST_SESSION";

	public TestSessionTableDefinition() {
		super( TABLE );
	}

	public void save( final Connection connection, final SessionSummary summary ) throws SQLException {
		saveDocument( connection, summary );
	}

	/**
	 * Stores exactly as save() does. Both update the one row, or insert it when it is absent, so
	 * either method can be called first.
	 */
	public void update( final Connection connection, final SessionSummary summary ) throws SQLException {
		saveDocument( connection, summary );
	}

	/** @return the stored summary, or null when the session has none. */
	public SessionSummary getSessionSummary( final Connection connection ) throws SQLException {
		final Element root = loadDocument( connection );
		return root == null ? null : new SessionSummary( root );
	}
}
