/*
 * Concrete writer that only passes the output file to the base class.
 */
package com.caldanix.cvt.engine.services.egm.cvt.reports;

import java.io.File;

public class SummaryReportWriter extends ReportWriter {

    public SummaryReportWriter(final File fileName) {
        super(fileName);
    }
}
