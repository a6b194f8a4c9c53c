/*
 * Stores the host report as the single XML document of its table and loads it back, using the
 * helpers of XmlDocumentTableDefinition.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.cvt.core.types.engineresults.G2sHostReport;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The hosts the EGM reported in the test session (CVT_HOST_REPORT table).
 */
public final class CvtHostReportTableDefinition extends XmlDocumentTableDefinition {

	public static final String TABLE = "CVT_HOST_REPORT";

	public CvtHostReportTableDefinition() {
		super( TABLE );
	}

	public void save( final Connection connection, final G2sHostReport report ) throws SQLException {
		// A null report is stored as an empty one, so a later getHostReport returns an empty
		// report instead of null.
		saveDocument( connection, report == null ? new G2sHostReport() : report );
	}

	/** @return the stored report; an empty one when none is stored. */
	public G2sHostReport getHostReport( final Connection connection ) throws SQLException {
		final Element root = loadDocument( connection );
		return root == null ? new G2sHostReport() : new G2sHostReport( root );
	}
}
