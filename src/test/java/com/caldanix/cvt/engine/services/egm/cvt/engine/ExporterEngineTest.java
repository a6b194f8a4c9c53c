/*
 * Exercises every ExporterEngine report mode against a fixed session with two results, one passing
 * and one failing with an error text. setUp points uber.core.root at a temporary directory, builds
 * a quick-scope session summary that is started and stopped, and creates the engine over one
 * shared request. Each test reconfigures that request (mode, errors-only flag, file name) before
 * calling export. Word output is read back with POI text extraction, Excel output through its
 * Results sheet, and table XML is inspected for duplicated property elements.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.TransportProtocolVersion;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest.ReportMode;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

import uber.prime.types.GUID;

class ExporterEngineTest {

	/**
	 * Test case ID of the passing result; the errors-only report must leave it out.
	 */
	private static final String PASSED = "EH-COR-00004";
	private static final String FAILED = "EH-COR-00005";
	/**
	 * Error text of the failing result, expected in the detail and certification reports.
	 */
	private static final String ERROR_TEXT = "No eventAck within 30 seconds";

	@TempDir
	Path tempDir;

	private String oldRoot;
	private CvtExportResultsRequest request;
	private ExporterEngine engine;

	@BeforeEach
	void setUp() {
		oldRoot = System.setProperty("uber.core.root", tempDir.toString());
		// A fresh GUID paired with 7 gives each run its own session ID.
		final TestSessionId id = new TestSessionId(GUID.newInstance(), 7);
		final SessionSummary summary = new SessionSummary("1.0.0", Endpoint.EGM, ProtocolType.G2S,
				TransportProtocolVersion.V_1_2_0, G2sProtocolVersion.V3_0_0, ScopeType.QUICK, id, "Quick EH",
				EgmId.getInstance("ABC_123"), GUID.newInstance());
		summary.started();
		summary.stopped();
		final CvtEngineResults results = CvtEngineResults.newInstance(summary);
		results.add(result(PASSED, false, ""));
		results.add(result(FAILED, true, ERROR_TEXT));
		request = CvtExportResultsRequest.newInstance();
		request.setTestSessionId(id);
		request.setErrorsOnly(false);
		engine = new ExporterEngine(request, results, CvtExceptions.newInstance(id), null);
	}

	@AfterEach
	void tearDown() {
		if (oldRoot == null) {
			System.clearProperty("uber.core.root");
		} else {
			System.setProperty("uber.core.root", oldRoot);
		}
	}

	/** Every report mode the engine offers writes a file that POI reads back with the session's results. */
	@Test
	void exportsEachReportModeFromTheTemplates() throws Exception {
		final String detail = export(ReportMode.DETAIL, "detail.docx");
		assertTrue(detail.contains("CVT EGM Detail Report"), detail);
		// The summary version "1.0.0" shows as "CVT-1.0.0", G2sProtocolVersion.V3_0_0 as "3.0.0",
		// and TransportProtocolVersion.V_1_2_0 as "1.2.0".
		assertTrue(detail.contains("CVT-1.0.0") && detail.contains("3.0.0") && detail.contains("1.2.0"), detail);
		assertTrue(detail.contains(PASSED) && detail.contains(FAILED) && detail.contains(ERROR_TEXT), detail);
		// Every template placeholder must be replaced in the written report.
		assertFalse(detail.contains("[TITLE]") || detail.contains("[DATE]") || detail.contains("[VERSION]"), detail);

		// The request is shared, so errors-only stays on for the summary and certification exports
		// below as well.
		request.setErrorsOnly(true);
		final String errors = export(ReportMode.DETAIL, "errors.docx");
		assertTrue(errors.contains("CVT EGM Detail Error Report") && errors.contains(FAILED) && errors.contains(ERROR_TEXT), errors);
		assertFalse(errors.contains(PASSED), errors);

		final String summary = export(ReportMode.SUMMARY, "summary.docx");
		assertTrue(summary.contains("CVT EGM Summary Report") && summary.contains("Quick EH"), summary);

		final String certification = export(ReportMode.CERTIFICATION, "cert.docx");
		// The certification text joins the failing result's error code, E101, with its error text,
		// giving "E101: No eventAck within 30 seconds".
		assertTrue(certification.contains("Defect:") && certification.contains("E101: " + ERROR_TEXT), certification);

		// The Excel export bypasses the export helper, which reads only .docx files; its "out"
		// directory already exists from the earlier exports.
		request.setReportMode(ReportMode.TO_EXCEL);
		final File xlsx = tempDir.resolve("out/export.xlsx").toFile();
		request.setFileName(xlsx.getPath());
		assertFalse(engine.export().isError());
		try (InputStream in = new FileInputStream(xlsx); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			// Rows 1 and 2 hold the two results in the order they were added, with the test case
			// ID in column index 3.
			assertEquals(PASSED, wb.getSheet("Results").getRow(1).getCell(3).getStringCellValue());
			assertEquals(FAILED, wb.getSheet("Results").getRow(2).getCell(3).getStringCellValue());
		}
	}

	/** A report that cannot be written comes back as an error result, not an exception. */
	@Test
	void unwritableTargetIsAnErrorResult() throws Exception {
		request.setReportMode(ReportMode.DETAIL);
		// The parent "folder" is a plain file, so the writer's save fails.
		final File target = Files.createFile(tempDir.resolve("blocker")).resolve("detail.docx").toFile();
		request.setFileName(target.getPath());
		// export reports the failure through its result instead of throwing.
		final CvtEngineServiceApi.UpdateResult result = engine.export();
		assertTrue(result.isError(), result.toString());
		assertFalse(target.exists());
	}

	/** The detail and detail-error reports give each table one table-properties element, and each cell at most one cell-properties element. */
	@Test
	void detailTablesHaveNoDuplicateProperties() throws Exception {
		// Runs both the full detail report and the detail-error report.
		for (final boolean errorsOnly : new boolean[] { false, true }) {
			request.setErrorsOnly(errorsOnly);
			request.setReportMode(ReportMode.DETAIL);
			final File file = tempDir.resolve("out").resolve("props-" + errorsOnly + ".docx").toFile();
			// The directory is created here because each test has its own temporary directory,
			// which starts empty.
			file.getParentFile().mkdirs();
			request.setFileName(file.getPath());
			assertFalse(engine.export().isError());
			try (InputStream in = new FileInputStream(file); XWPFDocument doc = new XWPFDocument(in)) {
				for (final XWPFTable table : doc.getTables()) {
					// Only first-row cells are checked for tcPr, but every table must have exactly
					// one tblPr.
					assertEquals(1, children(table.getCTTbl().getDomNode(), "tblPr"), table.getText());
					for (final XWPFTableCell cell : table.getRow(0).getTableCells()) {
						assertTrue(children(cell.getCTTc().getDomNode(), "tcPr") <= 1, table.getText());
					}
				}
			}
		}
	}

	/**
	 * Counts only direct children whose local name matches, whatever their namespace.
	 */
	private static int children(final Node node, final String localName) {
		int count = 0;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (localName.equals(child.getLocalName())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sets the mode and the file name on the shared request, asserts that the export succeeded,
	 * and returns the document's full extracted text.
	 */
	private String export(final ReportMode mode, final String name) throws Exception {
		final File file = tempDir.resolve("out").resolve(name).toFile();
		file.getParentFile().mkdirs();
		request.setReportMode(mode);
		request.setFileName(file.getPath());
		final CvtEngineServiceApi.UpdateResult result = engine.export();
		assertFalse(result.isError(), result.toString());
		try (InputStream in = new FileInputStream(file); XWPFDocument doc = new XWPFDocument(in);
				XWPFWordExtractor extractor = new XWPFWordExtractor(doc)) {
			return extractor.getText();
		}
	}

	/**
	 * A failing result gets error code E101, and a passing one an empty code; every other argument
	 * is the same for both results.
	 */
	private static CvtResult result(final String testCaseId, final boolean failed, final String errorText) {
		return new CvtResult(FunctionalGroupCode.COR, "N/A", "Core", TestCaseId.newInstance(testCaseId), DeviceId.ONE, 1L, failed,
				GUID.newInstance(), new ErrorCode(failed ? "E101" : ""), errorText, false, false, false);
	}
}
