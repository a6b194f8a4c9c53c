/*
 * Stores each CVT result of a session as its own row: a few fields go into plain columns, and the
 * whole result goes into CONTENT as marshalled XML. save() empties the table and writes the whole
 * collection. getCvtResults() rebuilds results only from CONTENT, so the other columns are never
 * read back here.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.common.derby.TableDefinition;
import com.caldanix.cvt.core.types.engineresults.CvtResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.xml.XmlMarshaller;

/**
 * One row per CVT result of the test session (TEST_RESULT table), keyed by the result's serial number.
 */
public final class TestResultTableDefinition extends TableDefinition {

	public static final String TABLE = "TEST_RESULT";

	public TestResultTableDefinition() {
		super( TABLE );
	}

	@Override
	protected String[] getCreateStatements() {
		return new String[] { "CREATE TABLE " + TABLE + " (SERIAL_NUMBER BIGINT NOT NULL PRIMARY KEY, "
				+ "TEST_CASE_ID VARCHAR(64), FUNCTIONAL_GROUP_CODE VARCHAR(16), DEVICE_CLASS VARCHAR(64), "
				+ "DEVICE_ID INT, MESSAGE_ID BIGINT, FAILED SMALLINT, ERROR_CODE VARCHAR(64), CONTENT CLOB)" };
	}

	/** Replaces the stored results with these. */
	public void save( final Connection connection, final Collection<CvtResult> results ) throws SQLException {
		if ( connection == null ) {
			throw new SQLException( "No database connection for " + TABLE );
		}
		create( connection );
		// Every save first deletes all rows, so nothing from an earlier save remains. A null
		// collection leaves the table empty.
		XmlDocumentTableDefinition.deleteAll( connection, TABLE );
		if ( results == null ) {
			return;
		}
		// One statement is prepared and reused for every result. SERIAL_NUMBER is the primary key,
		// so when two results share a serial number the second insert throws.
		try ( PreparedStatement ps = connection.prepareStatement( "INSERT INTO " + TABLE
				+ " (SERIAL_NUMBER, TEST_CASE_ID, FUNCTIONAL_GROUP_CODE, DEVICE_CLASS, DEVICE_ID, MESSAGE_ID, FAILED, "
				+ "ERROR_CODE, CONTENT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)" ) ) {
			for ( final CvtResult result : results ) {
				ps.setLong( 1, result.getSerialNumber() );
				ps.setString( 2, result.getTestCaseId() == null ? null : result.getTestCaseId().getValue() );
				ps.setString( 3, result.getFunctionalGroupCode() == null ? null : result.getFunctionalGroupCode().getValue() );
				ps.setString( 4, result.getDeviceClass() == null ? null : String.valueOf( result.getDeviceClass() ) );
				// A result without a device under test is stored with DEVICE_ID 0.
				ps.setInt( 5, result.getDeviceUnderTest() == null ? 0 : result.getDeviceUnderTest().getValue() );
				ps.setLong( 6, result.getMessageId() );
				// FAILED holds 1 for a failed result and 0 otherwise.
				ps.setShort( 7, (short) ( result.isFailed() ? 1 : 0 ) );
				ps.setString( 8, result.getErrorCode() == null ? null : result.getErrorCode().getValue() );
				ps.setString( 9, new XmlMarshaller().marshall( result ).getContent() );
				ps.executeUpdate();
			}
		}
	}

	/** @return the stored results in serial-number order. */
	public Collection<CvtResult> getCvtResults( final Connection connection ) throws SQLException {
		if ( connection == null ) {
			throw new SQLException( "No database connection for " + TABLE );
		}
		create( connection );
		final List<CvtResult> results = new ArrayList<>();
		try ( PreparedStatement ps = connection.prepareStatement( "SELECT CONTENT FROM " + TABLE + " ORDER BY SERIAL_NUMBER" );
				ResultSet rs = ps.executeQuery() ) {
			while ( rs.next() ) {
				final Element root = XmlDocumentTableDefinition.parse( rs.getString( 1 ) );
				// Rows whose CONTENT is null or empty give no root and are skipped, so the list
				// can be shorter than the row count.
				if ( root != null ) {
					results.add( new CvtResult( root ) );
				}
			}
		}
		return results;
	}
}
