/*
 * Builds a Word certification report with Apache POI by loading a .docx template, appending
 * generated content to it, and writing the result to a file. The caller creates the writer from a
 * template stream, calls execute with the certification record, protocol version and optional
 * engine results, and then calls saveAs. execute sets the document's title and description, and
 * turns each functional group result into a sortable record tagged with a class code from the G2S
 * schema for that version. It then appends a functional-group table, a list of untested private
 * namespaces and, when engine results are given, host and device ownership tables on a new page.
 * The tables are sized in percentages of the page width and share helpers that fill a cell's first
 * paragraph and can list failure details below it.
 */
package com.caldanix.cvt.engine.services.egm.cvt.reports;

import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.G2sDeviceReport;
import com.caldanix.cvt.core.types.engineresults.G2sHostReport;
import com.caldanix.cvt.engine.reports.AbstractCvtReportWriter;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.SystemUtil;

/**
 * Writes the CVT certification report. Starts off with a template.
 */
public final class CvtCertificationReportWriter {

	/**
	 * The single POI document that every method appends to. Each section is added at the end of
	 * the document, so the order of calls in execute fixes the order of sections in the output.
	 */
	private XWPFDocument document;
	public static final String TEMPLATE_FILE_NAME = "cvt-certification-template.docx";

	/**
	 * Parses the template into the document and closes the stream in every case, whether parsing
	 * succeeds or throws. A parse failure is logged here rather than passed to the caller as an
	 * exception.
	 */
	public CvtCertificationReportWriter(final InputStream template) {
		try {
			document = new XWPFDocument(template);
		} catch (Exception e) {
			LoggerFacade.errorf(e, "Unable to create the document from the template");
		} finally {
			StreamUtil.close(template);
		}
	}

	/**
	 * Appends nothing when certificationRecord is null. g2sVersion is dereferenced for the
	 * document properties and for every class-code lookup, so it is needed whenever a record is
	 * given.
	 */
	public void execute(final CertificationRecord certificationRecord, final G2sProtocolVersion g2sVersion,
			final CvtEngineResults cvtResults) {
		if (certificationRecord != null) {
			updateDocumentProperties(g2sVersion);
			List<FunctionalGroupRecord> fgRecords = new ArrayList<FunctionalGroupRecord>();
			for (CertificationRecord.FunctionalGroupResult fgResult : certificationRecord.getFunctionalGroupResult().getResults()) {
				// The schema lookup runs once for each result, so results that share a device
				// class get the same class code.
				String functionalClassCode = getFunctionalClassCode(fgResult.getDeviceClass(), g2sVersion);
				fgRecords.add(new FunctionalGroupRecord(functionalClassCode, fgResult));
			}
			// createFunctionalGroup sorts this list in place before it writes the rows.
			createFunctionalGroup(fgRecords);
			createPrivateNamespaces(certificationRecord.getPrivateNamespaces());
			// The host and device ownership section is optional and appears only when engine
			// results are supplied.
			if (cvtResults != null) {
				addDeviceOwnership(cvtResults.getHostReport(), cvtResults.getDeviceReport());
			}
		}
	}

	/**
	 * Writes the whole document in its current state and closes the stream even if the write
	 * fails. Any exception is wrapped in the report writer exception, so callers handle a single
	 * exception type.
	 */
	public void saveAs(final File f) throws AbstractCvtReportWriter.AbstractCvtReportWriterException {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(f);
			document.write(os);
		} catch (Exception e) {
			throw new AbstractCvtReportWriter.AbstractCvtReportWriterException(e);
		} finally {
			StreamUtil.close(os);
		}

	}

	/**
	 * When there are no devices this returns at once, so the page break and the host table are
	 * skipped as well, even if hosts exist. Any exception is logged and stops the section, and
	 * whatever parts were already appended stay in the document.
	 */
	protected void addDeviceOwnership(final G2sHostReport hostReport, final G2sDeviceReport deviceReport) {
		if (deviceReport.isEmpty()) {
			return;
		}
		try {
			// The devices are copied so that sorting does not reorder the report's own collection.
			// They are sorted alphabetically by device-class label, and because Collections.sort
			// is stable, devices with the same label keep their report order.
			List<G2sDeviceReport.G2sDevice> devices = new ArrayList<G2sDeviceReport.G2sDevice>(deviceReport.getDevices());
			Collections.sort(devices, (final G2sDeviceReport.G2sDevice o1, final G2sDeviceReport.G2sDevice o2) -> o1
				.getDeviceClass().getLabel()
				.compareTo(o2.getDeviceClass().getLabel()));

			// An empty paragraph set to page-break-before starts the host and device tables on a
			// new page.
			XWPFParagraph p = document.createParagraph();
			p.setSpacingLineRule(LineSpacingRule.EXACT);
			p.setSpacingAfter(0);

			CTP pageBreakCtp = p.getCTP();
			CTPPr pageBreakPpr = pageBreakCtp.getPPr() == null ? pageBreakCtp.addNewPPr() : pageBreakCtp.getPPr();
			pageBreakPpr.addNewPageBreakBefore();

			// The host table goes between the page break and the device heading, so hosts are
			// listed first on the new page.
			addRegisteredHosts(hostReport);

			XWPFParagraph paragraph = document.createParagraph();
			paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
			paragraph.setSpacingAfter(0);
			CTP ctp = paragraph.getCTP();
			CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
			// Keep-with-next holds the heading on the same page as the first row of the table that
			// follows it.
			ppr.addNewKeepNext().setVal(STOnOff1.ON);

			XWPFRun run = paragraph.createRun();
			run.setBold(true);
			run.setFontSize(13);
			run.setTextPosition(10);
			run.setText("Device Ownership");

			// One header row plus one row per device, all created up front so that rows can be
			// filled by index. For percentage widths, OOXML counts in fiftieths of a percent, so a
			// table width of 5000 means 100%. The column widths 1250+750+750+750+1500 add up to
			// 5000, which gives 25%, 15%, 15%, 15% and 30%.
			XWPFTable table = document.createTable(devices.size() + 1, 5);
			// Marks the first row as a header that repeats at the top of each page the table runs
			// onto.
			table.getRow(0).setRepeatHeader(true);
			CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
			(tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger("5000"));
			tblpro.getTblW().setType(STTblWidth.PCT);
			table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("1250"));
			table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
			table.getRow(0).getCell(2).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
			table.getRow(0).getCell(3).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
			table.getRow(0).getCell(4).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("1500"));

			// The widths are given the PCT type here, so the values set above are read as
			// fiftieths of a percent.
			CTTcPr tcPrCol0 = table.getRow(0).getCell(0).getCTTc().getTcPr();
			tcPrCol0.getTcW().setW(new BigInteger("1250"));
			tcPrCol0.getTcW().setType(STTblWidth.PCT);

			CTTcPr tcPrCol1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
			tcPrCol1.getTcW().setW(new BigInteger("750"));
			tcPrCol1.getTcW().setType(STTblWidth.PCT);

			CTTcPr tcPrCol2 = table.getRow(0).getCell(2).getCTTc().getTcPr();
			tcPrCol2.getTcW().setW(new BigInteger("750"));
			tcPrCol2.getTcW().setType(STTblWidth.PCT);

			CTTcPr tcPrCol3 = table.getRow(0).getCell(3).getCTTc().getTcPr();
			tcPrCol3.getTcW().setW(new BigInteger("750"));
			tcPrCol3.getTcW().setType(STTblWidth.PCT);

			CTTcPr tcPrCol4 = table.getRow(0).getCell(4).getCTTc().addNewTcPr();
			tcPrCol4.addNewTcW().setW(new BigInteger("1500"));
			tcPrCol4.getTcW().setType(STTblWidth.PCT);

			addHeaderCell(table, 0, 0, ParagraphAlignment.CENTER, true, "Device Name");

			addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Device ID");

			addHeaderCell(table, 0, 2, ParagraphAlignment.CENTER, true, "Owner ID");

			addHeaderCell(table, 0, 3, ParagraphAlignment.CENTER, true, "Configurator ID");

			addHeaderCell(table, 0, 4, ParagraphAlignment.CENTER, true, "Permissions");

			// Row 0 is the header, so device data starts at row 1 and follows the sorted order.
			int row = 1;
			for (G2sDeviceReport.G2sDevice device : devices) {
				addCellData(table, row, 0, ParagraphAlignment.LEFT, false, device.getDeviceClass().getLabel());

				addCellData(table, row, 1, ParagraphAlignment.LEFT, false, device.getDeviceId().toDisplayable());
				addCellData(table, row, 2, ParagraphAlignment.LEFT, false, device.getOwnerId().toDisplayable());
				addCellData(table, row, 3, ParagraphAlignment.LEFT, false, device.getConfigId().toDisplayable());
				addCellData(table, row, 4, ParagraphAlignment.LEFT, false, device.getPermissions().formatPerssionsStringForHtml());
				row++;
			}
			// An empty trailing paragraph separates this table from whatever is appended after it.
			XWPFParagraph pSpace = document.createParagraph();
			pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
			pSpace.setSpacingAfter(0);

		} catch (Exception e) {
			LoggerFacade.errorf(e, "Unable to add ownership details");
		}
	}

	/**
	 * Appends nothing when the report is null or holds no hosts. The heading is singular for
	 * exactly one host ("Registered Host") and plural otherwise ("Registered Hosts" for two).
	 * Hosts keep the report's order and are not sorted. Any exception is logged and stops the
	 * section.
	 */
	protected void addRegisteredHosts(final G2sHostReport hostReport) {
		if (hostReport == null || hostReport.getHosts().isEmpty()) {
			return;
		}
		try {
			List<G2sHostReport.Host> hosts = new ArrayList<G2sHostReport.Host>(hostReport.getHosts());
			XWPFParagraph paragraph = document.createParagraph();
			paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
			paragraph.setSpacingAfter(0);
			CTP ctp = paragraph.getCTP();
			CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
			ppr.addNewKeepNext().setVal(STOnOff1.ON);

			XWPFRun run = paragraph.createRun();
			run.setBold(true);
			run.setFontSize(13);
			run.setTextPosition(10);
			run.setText("Registered Host".concat(hostReport.getHosts().size() == 1 ? "" : "s"));

			// Two columns with widths 750 and 4250, which add up to 5000, or 15% and 85% of the
			// page width.
			XWPFTable table = document.createTable(hosts.size() + 1, 2);
			table.getRow(0).setRepeatHeader(true);
			CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
			(tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger("5000"));
			tblpro.getTblW().setType(STTblWidth.PCT);
			table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
			table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("4250"));

			CTTcPr tcPrCol0 = table.getRow(0).getCell(0).getCTTc().getTcPr();
			tcPrCol0.getTcW().setW(new BigInteger("750"));
			tcPrCol0.getTcW().setType(STTblWidth.PCT);

			CTTcPr tcPrCol1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
			tcPrCol1.getTcW().setW(new BigInteger("4250"));
			tcPrCol1.getTcW().setType(STTblWidth.PCT);

			addHeaderCell(table, 0, 0, ParagraphAlignment.CENTER, true, "Host ID");
			addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Host Location");

			int row = 1;
			for (G2sHostReport.Host host : hosts) {
				addCellData(table, row, 0, ParagraphAlignment.LEFT, false, host.getHostId().toDisplayable());
				addCellData(table, row, 1, ParagraphAlignment.LEFT, false, host.getHostLocation());
				row++;
			}

			XWPFParagraph pSpace = document.createParagraph();
			pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
			pSpace.setSpacingAfter(0);

		} catch (Exception e) {
			LoggerFacade.errorf(e, "Unable to add host list details");
		}
	}

	/**
	 * Shorthand for a plain cell that holds only the data text and no failure details.
	 */
	private void addCellData(final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment, final boolean bold,
			final String data) {
		addCellData(table, row, col, alignment, bold, data, null);
	}

	/**
	 * Writes the data into the cell's first paragraph, which a new POI cell already has, so that
	 * no blank line comes before it. When failure info is given, restrictions and defects are
	 * copied and sorted in their natural order. Each non-empty group gets a "Restriction:" or
	 * "Defect:" line, followed by one paragraph per record in the form "code: text". An empty
	 * group adds no heading.
	 */
	private void addCellData(final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment, final boolean bold,
			final String data, final CertificationRecord.FailureInformation failureInfo) {
		XWPFParagraph p1 = table.getRow(row).getCell(col).getParagraphs().get(0);
		p1.setSpacingLineRule(LineSpacingRule.EXACT);
		p1.setSpacingAfter(0);
		p1.setAlignment(alignment);
		XWPFRun r1 = p1.createRun();
		r1.setBold(bold);
		r1.setText(data);

		if (failureInfo != null) {

			List<CertificationRecord.FailureRecord> restrictions = new ArrayList<CertificationRecord.FailureRecord>(
					failureInfo.getRecords(CertificationRecord.FailureType.RESTRICTION));
			Collections.sort(restrictions);

			List<CertificationRecord.FailureRecord> defects = new ArrayList<CertificationRecord.FailureRecord>(
					failureInfo.getRecords(CertificationRecord.FailureType.DEFECT));
			Collections.sort(defects);

			if (!restrictions.isEmpty()) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText("Restriction:");
			}
			for (CertificationRecord.FailureRecord restriction : restrictions) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText(restriction.getErrorCode() + ": " + restriction.getErrorText());
			}
			if (!defects.isEmpty()) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText("Defect:");
			}
			for (CertificationRecord.FailureRecord defect : defects) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText(defect.getErrorCode() + ": " + defect.getErrorText());
			}

		}
	}

	/**
	 * A titled variant for the first column of the functional group table. The title is always
	 * bold and followed by a space, and the data follows in normal weight in the same paragraph.
	 * The bold argument applies only to the failure lines below. For example, the title "UNK-COR"
	 * followed by the group name.
	 */
	private void addCellData(final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment, final boolean bold,
			final String title, final String data, final CertificationRecord.FailureInformation failureInfo) {
		XWPFParagraph p1 = table.getRow(row).getCell(col).getParagraphs().get(0);
		p1.setSpacingLineRule(LineSpacingRule.EXACT);
		p1.setSpacingAfter(0);
		p1.setAlignment(alignment);
		XWPFRun r1 = p1.createRun();
		r1.setBold(true);
		r1.setText(title + " ");

		r1 = p1.createRun();
		r1.setBold(false);
		r1.setText(data);

		if (failureInfo != null) {

			List<CertificationRecord.FailureRecord> restrictions = new ArrayList<CertificationRecord.FailureRecord>(
					failureInfo.getRecords(CertificationRecord.FailureType.RESTRICTION));
			Collections.sort(restrictions);

			List<CertificationRecord.FailureRecord> defects = new ArrayList<CertificationRecord.FailureRecord>(
					failureInfo.getRecords(CertificationRecord.FailureType.DEFECT));
			Collections.sort(defects);

			if (!restrictions.isEmpty()) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText("Restriction:");
			}
			for (CertificationRecord.FailureRecord restriction : restrictions) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText(restriction.getErrorCode() + ": " + restriction.getErrorText());
			}
			if (!defects.isEmpty()) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText("Defect:");
			}
			for (CertificationRecord.FailureRecord defect : defects) {
				XWPFParagraph p = table.getRow(row).getCell(col).addParagraph();
				p.setSpacingLineRule(LineSpacingRule.EXACT);
				p.setSpacingAfter(0);
				p.setAlignment(alignment);
				XWPFRun r = p.createRun();
				r.setBold(bold);
				r.setText(defect.getErrorCode() + ": " + defect.getErrorText());
			}

		}
	}

	/**
	 * Like the plain cell writer, but the paragraph is also set to keep-with-next, so a header row
	 * is kept on the same page as the row after it.
	 */
	private void addHeaderCell(final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment, final boolean bold,
			final String data) {
		XWPFParagraph p1 = table.getRow(row).getCell(col).getParagraphs().get(0);
		p1.setSpacingLineRule(LineSpacingRule.EXACT);
		CTP ctp = p1.getCTP();
		CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
		ppr.addNewKeepNext().setVal(STOnOff1.ON);
		p1.setSpacingAfter(0);
		p1.setAlignment(alignment);
		XWPFRun r1 = p1.createRun();
		r1.setBold(bold);
		r1.setText(data);
	}

	/**
	 * Unlike the other tables, this one starts with only the header row and gains one row per
	 * record. Its widths 2700+750+750+800 add up to 5000, which gives 54%, 15%, 15% and 16%. Each
	 * row puts an "X" in one of the three outcome columns, and an outcome that matches none of the
	 * cases leaves all three blank.
	 */
	private void createFunctionalGroup(final List<FunctionalGroupRecord> fgResults) {

		XWPFTable table = document.createTable(1, 4);
		table.getRow(0).setRepeatHeader(true);
		CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
		(tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger("5000"));
		tblpro.getTblW().setType(STTblWidth.PCT);

		CTTcPr tcPrCol0 = table.getRow(0).getCell(0).getCTTc().addNewTcPr();
		tcPrCol0.addNewTcW().setW(new BigInteger("2700"));
		tcPrCol0.getTcW().setType(STTblWidth.PCT);

		CTTcPr tcPrCol1 = table.getRow(0).getCell(1).getCTTc().addNewTcPr();
		tcPrCol1.addNewTcW().setW(new BigInteger("750"));
		tcPrCol1.getTcW().setType(STTblWidth.PCT);

		CTTcPr tcPrCol2 = table.getRow(0).getCell(2).getCTTc().addNewTcPr();
		tcPrCol2.addNewTcW().setW(new BigInteger("750"));
		tcPrCol2.getTcW().setType(STTblWidth.PCT);

		CTTcPr tcPrCol3 = table.getRow(0).getCell(3).getCTTc().addNewTcPr();
		tcPrCol3.addNewTcW().setW(new BigInteger("800"));
		tcPrCol3.getTcW().setType(STTblWidth.PCT);

		addHeaderCell(table, 0, 0, ParagraphAlignment.LEFT, true, "Functional Group");
		addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Compliant");
		addHeaderCell(table, 0, 2, ParagraphAlignment.CENTER, true, "Not Compliant");
		addHeaderCell(table, 0, 3, ParagraphAlignment.CENTER, true, "Not Tested");

		// Sorts by device-class label, then by group code, with "COR" first inside each class (see
		// compareTo).
		Collections.sort(fgResults);
		int row = 1;
		for (FunctionalGroupRecord fgResult : fgResults) {
			// createRow appends a row before it is filled, so table.getRow(row) exists when
			// addCellData reaches that index.
			table.createRow();

			// The first column holds the bold "classCode-groupCode" abbreviation and the group
			// name, followed by any restriction and defect lines.
			addCellData(table, row, 0, ParagraphAlignment.LEFT, false, fgResult.getFunctionalGroupAbbreviation(),
					fgResult.getFunctionalGroupName(), fgResult.getFailureInformation());

			switch (fgResult.getOutcome()) {
				case COMPLIANT:
					addCellData(table, row, 1, ParagraphAlignment.CENTER, false, "X");
					break;
				case NOT_COMPLIANT:
					addCellData(table, row, 2, ParagraphAlignment.CENTER, false, "X");
					break;
				case NOT_TESTED:
					addCellData(table, row, 3, ParagraphAlignment.CENTER, false, "X");
					break;
				default:
					break;
			}
			row++;
		}
	}

	/**
	 * Appends nothing when there are no namespaces. Otherwise it adds a blank spacing paragraph,
	 * an intro line, and one line per namespace URI in the collection's order. The bullet is typed
	 * text inside the run, not a Word list style.
	 */
	private void createPrivateNamespaces(final CertificationRecord.PrivateNamespaces namespaces) {
		if (!namespaces.isEmpty()) {
			document.createParagraph();

			XWPFParagraph p1 = document.createParagraph();
			p1.setSpacingLineRule(LineSpacingRule.EXACT);
			p1.setSpacingAfter(0);
			XWPFRun r = p1.createRun();
			r.setText("");

			XWPFRun r1 = p1.createRun();
			r1.setText("The following namespaces were present but not tested:");

			for (CertificationRecord.PrivateNamespace namespace : namespaces.getNamespaces()) {
				XWPFParagraph pNamespace = document.createParagraph();
				pNamespace.setSpacingLineRule(LineSpacingRule.EXACT);
				pNamespace.setSpacingAfter(0);
				char bulletChar = '\u2022';
				XWPFRun rNamespace = pNamespace.createRun();
				rNamespace.setText("  " + bulletChar + "  " + namespace.getNamespaceURI());
			}
		}

	}

	/*
	 * Based on the G2S version we fetch the schema details that give us the functional group codes.
	 */
	private String getFunctionalClassCode(final DeviceClass deviceClass, final G2sProtocolVersion g2sVersion) {
		// Chooses the schema by the version's facet and scans its device-class groups in order;
		// the first group whose device class matches supplies the code. When no group matches, the
		// result is "UNK", which then shows in the report as, for example, "UNK-COR".
		G2SSchemaVersion schema = G2SSchemaVersion.getInstance(g2sVersion.getFacet());
		for (G2sFunctionalGroups.DeviceClassFunctionalGroups groups : schema.getFunctionalGroups().getFunctionalGroups()) {
			if (groups.getDeviceClass().equals(deviceClass)) {
				return groups.getCode();
			}
		}

		return "UNK";
	}

	/**
	 * Update meta-info in document
	 */
	private void updateDocumentProperties(final G2sProtocolVersion g2sVersion) {
		// Sets the title from the version's string form and the description from the product
		// abbreviation and version. A commit failure prints a stack trace and is not thrown, so
		// the report is still built.
		POIXMLProperties documentProperties = document.getProperties();
		POIXMLProperties.CoreProperties coreProperties = documentProperties.getCoreProperties();
		coreProperties.setTitle("G2S " + g2sVersion.toString() + " Product Certification Record");
		coreProperties.setDescription(Version.getInstance().getProductAbbreviation() + " " + Version.getInstance().getVersion());
		try {
			documentProperties.commit();
		} catch (IOException e) {
			SystemUtil.printStackTrace(e);
		}
	}

	/**
	 * An immutable snapshot of one functional group result together with its schema class code.
	 * Its natural order sets the order of rows in the functional group table.
	 */
	static class FunctionalGroupRecord implements Comparable<FunctionalGroupRecord> {
		final private String functionalClassCode;
		final private String functionalGroupCode;
		final private String functionalGroupName;
		final private CertificationRecord.FunctionalGroupResultOutcome outcome;
		final private CertificationRecord.FailureInformation failureInformation;
		final private DeviceClass deviceClass;

		public FunctionalGroupRecord(final String functionalClassCode, final CertificationRecord.FunctionalGroupResult fgResult) {
			this.functionalClassCode = functionalClassCode;
			this.functionalGroupCode = fgResult.getCode();
			this.functionalGroupName = fgResult.getName();
			this.outcome = fgResult.getOutcome();
			this.failureInformation = fgResult.getFailureInformation();
			this.deviceClass = fgResult.getDeviceClass();
		}

		/**
		 * Compares first by device-class label and then by group code. "COR" is mapped to the
		 * empty string so that it sorts before any non-empty code: in one class, codes "COR" and
		 * "ABC" compare as "" and "ABC", so COR comes first. A null argument compares as equal.
		 */
		@Override
		public int compareTo(final FunctionalGroupRecord obj) {
			if (obj == null) {
				return 0;
			}

			int x = this.deviceClass.getLabel().compareTo(obj.getDeviceClass().getLabel());
			if (x != 0) {
				return x;
			}
			// the core group sorts first within a device class
			String tmp1 = "COR".equals(this.functionalGroupCode) ? "" : this.functionalGroupCode;
			String tmp2 = "COR".equals(obj.functionalGroupCode) ? "" : obj.functionalGroupCode;
			return tmp1.compareTo(tmp2);
		}

		public DeviceClass getDeviceClass() {
			return this.deviceClass;
		}

		public CertificationRecord.FailureInformation getFailureInformation() {
			return this.failureInformation;
		}

		public String getFunctionalClassCode() {
			return this.functionalClassCode;
		}

		/**
		 * Joins the class code and the group code with a hyphen. For example, class code "UNK" and
		 * group "COR" give "UNK-COR".
		 */
		public String getFunctionalGroupAbbreviation() {
			return this.functionalClassCode + "-" + this.functionalGroupCode;
		}

		public String getFunctionalGroupCode() {
			return this.functionalGroupCode;
		}

		public String getFunctionalGroupName() {
			return this.functionalGroupName;
		}

		public CertificationRecord.FunctionalGroupResultOutcome getOutcome() {
			return this.outcome;
		}

	}

}
