/*
 * Base for tables that hold one XML document in a single row whose DOCUMENT_KEY is always 1.
 * Subclasses marshal an object with saveDocument and get its root element back from loadDocument.
 * Both first reject a null connection and run create() through ensureTable.
 * TestResultTableDefinition also uses parse and deleteAll.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.common.derby.TableDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.xml.XmlMarshaller;

/**
 * A per-session table that holds one XML document (one row, key DOCUMENT_KEY = 1).
 */
abstract class XmlDocumentTableDefinition extends TableDefinition {

	XmlDocumentTableDefinition( final String tableName ) {
		super( tableName );
	}

	@Override
	protected String[] getCreateStatements() {
		return new String[] { "CREATE TABLE " + getTableName()
				+ " (DOCUMENT_KEY INT NOT NULL PRIMARY KEY, UPDATED TIMESTAMP, CONTENT CLOB)" };
	}

	/** Replaces the stored document with the object's XML form. */
	protected void saveDocument( final Connection connection, final Object object ) throws SQLException {
		ensureTable( connection );
		final String xml = new XmlMarshaller().marshall( object ).getContent();
		// The update runs first. If the row with key 1 exists it is replaced, and UPDATED is taken
		// from the database clock. Zero changed rows means there is no document yet, so it is
		// inserted.
		try ( PreparedStatement ps = connection.prepareStatement( "UPDATE " + getTableName()
				+ " SET CONTENT = ?, UPDATED = CURRENT_TIMESTAMP WHERE DOCUMENT_KEY = ?" ) ) {
			ps.setString( 1, xml );
			ps.setInt( 2, 1 );
			if ( ps.executeUpdate() > 0 ) {
				return;
			}
		}
		try ( PreparedStatement ps = connection.prepareStatement( "INSERT INTO " + getTableName()
				+ " (DOCUMENT_KEY, UPDATED, CONTENT) VALUES (?, CURRENT_TIMESTAMP, ?)" ) ) {
			ps.setInt( 1, 1 );
			ps.setString( 2, xml );
			ps.executeUpdate();
		}
	}

	/** @return the root element of the stored document, or null when none is stored. */
	protected Element loadDocument( final Connection connection ) throws SQLException {
		ensureTable( connection );
		try ( PreparedStatement ps = connection.prepareStatement( "SELECT CONTENT FROM " + getTableName()
				+ " WHERE DOCUMENT_KEY = ?" ) ) {
			ps.setInt( 1, 1 );
			try ( ResultSet rs = ps.executeQuery() ) {
				if ( !rs.next() ) {
					return null;
				}
				// A row whose CONTENT is null or empty also gives null, through parse().
				return parse( rs.getString( 1 ) );
			}
		}
	}

	static Element parse( final String xml ) throws SQLException {
		if ( xml == null || xml.isEmpty() ) {
			return null;
		}
		try {
			return W3CUtils.parse( new XmlContent( xml ) ).getDocumentElement();
		} catch ( final W3CUtils.W3CUtilsException e ) {
			// Parse failures become SQLException, so callers handle one exception type for both
			// storage and format problems.
			throw new SQLException( "Stored XML document cannot be parsed: " + e.getMessage(), e );
		}
	}

	void ensureTable( final Connection connection ) throws SQLException {
		if ( connection == null ) {
			throw new SQLException( "No database connection for " + getTableName() );
		}
		create( connection );
	}

	/**
	 * Removes every row of the named table in one statement, before a full replacement set is
	 * written.
	 */
	static void deleteAll( final Connection connection, final String table ) throws SQLException {
		try ( Statement st = connection.createStatement() ) {
			st.executeUpdate( "DELETE FROM " + table );
		}
	}
}
