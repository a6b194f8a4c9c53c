/*
 * Stores the device report as the single XML document of its table and loads it back, using the
 * helpers of XmlDocumentTableDefinition.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.cvt.core.types.engineresults.G2sDeviceReport;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The devices the EGM reported in the test session (CVT_DEVICE_REPORT table).
 */
public final class CvtDeviceReportTableDefinition extends XmlDocumentTableDefinition {

	public static final String TABLE = "CVT_DEVICE_REPORT";

	public CvtDeviceReportTableDefinition() {
		super( TABLE );
	}

	public void save( final Connection connection, final G2sDeviceReport report ) throws SQLException {
		// A null report is stored as an empty one, so a later getDeviceReport returns an empty
		// report instead of null.
		saveDocument( connection, report == null ? new G2sDeviceReport() : report );
	}

	/** @return the stored report; an empty one when none is stored. */
	public G2sDeviceReport getDeviceReport( final Connection connection ) throws SQLException {
		final Element root = loadDocument( connection );
		return root == null ? new G2sDeviceReport() : new G2sDeviceReport( root );
	}
}
