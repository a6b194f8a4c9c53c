/*
 * Builds a Word .docx report with Apache POI by loading a template and then appending headings,
 * tables and bullet lists to the end of its body, in the order the methods are called. Subclasses
 * implement execute and call the shared builders here (title table, comments, exception sections,
 * host and device-ownership tables), so their order of calls becomes the order of sections in the
 * report. Header and footer placeholder runs from the template are replaced in place, and the
 * document's core properties can be set. saveAs then writes the finished document to a file. The
 * loaded document and the functional-group set are the state shared by all these methods.
 */
package com.caldanix.cvt.engine.reports;

import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.G2sDeviceReport;
import com.caldanix.cvt.core.types.engineresults.G2sHostReport;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe03ExcludedTestCases;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.utils.DateUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Every builder appends to the one document held by this instance, so a writer builds one report,
 * and sections appear in the order they are added.
 */
public abstract class AbstractCvtReportWriter {

    /**
     * Only names the template file; the constructor reads whatever stream it is given, so the
     * caller opens this file and passes its stream in.
     */
    public static String getTemplateFileName() {
        return "cvt-report-template.docx";
    }

    /**
     * Takes ownership of the stream, which is closed in finally whether parsing succeeds or fails,
     * so callers must not reuse it. ValidateUtils rejects a null stream before anything is read. A
     * parsing or lookup failure is logged and not rethrown, so construction still completes.
     */
    protected AbstractCvtReportWriter(final InputStream template) {
        ValidateUtils.notNull(template);

        try {
            this.document = new XWPFDocument(template); // load the template

            // Functional groups come from the default G2S schema version; subclasses can replace
            // them later through setGsaFunctionalGroups.
            gsaFunctionalGroups = G2SSchemaVersion.getDefault().getFunctionalGroups();
        } catch (final Exception e) {
            LoggerFacade.errorf(e, "Unable to create the document from the template");
        } finally {
            StreamUtil.close(template);
        }
    }

    /**
     * Shared by every section heading built here so all headings look the same.
     */
    public static final String SUB_HEADER_COLOR = "0000FF"; //blue

    /**
     * Passed to XWPFRun.setFontSize, which takes whole points.
     */
    public static final int SUB_HEADER_FONT_SIZE = 13; //aka 'pt'

    /**
     * Vertical text position shared by heading, bullet and comment runs so their lines sit at the
     * same height.
     */
    public static final int SUB_HEADER_TEXT_POSITION = 10;

    /**
      * Writes each string as its own paragraph in a single cell, all in the given font colour.
      * @param table A table
      * @param row zero-based row number
      * @param col zero-based col number
      * @param alignment Which side to hug
      * @param bold Whether to use a fatter type
      * @param errorTexts the strings to display one-per-line
      * @param dataColor Font colour
      */
    public void addCellData(
            final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment,
            final boolean bold, final List<String> errorTexts, final String dataColor) {

        // count tells the first string apart from the rest: the first reuses the paragraph that a
        // new cell already holds, and each later string gets a new paragraph. For example
        // ["a","b"] puts "a" in the existing paragraph and "b" in one added below it. An empty
        // list leaves the cell untouched.
        int count = 0;
        for (final String errorText : errorTexts) {

            final XWPFParagraph dataParagraph = 0 == count ? table.getRow(row).getCell(col).getParagraphs().get(0) : table.getRow(row).getCell(col).addParagraph();

            // AT_LEAST, unlike the EXACT rule used by the other overloads, lets a line grow to fit
            // its text rather than keeping a fixed height.
            dataParagraph.setSpacingLineRule(LineSpacingRule.AT_LEAST);
            // Zero space after each paragraph keeps the stacked strings tight inside the cell.
            dataParagraph.setSpacingAfter(0);
            dataParagraph.setAlignment(alignment);

            final XWPFRun dataRun = dataParagraph.createRun();
            dataRun.setBold(bold);
            dataRun.setColor(dataColor);
            dataRun.setText(errorText);

            ++count;
        }
    }

    /**
     * For tables full of single key and value pairs, there is just one string, and all keys and values use the
     * default font colour.
     * @param table A table
     * @param row zero-based row number
     * @param col zero-based col number
     * @param alignment Which side to hug
     * @param bold Whether to use a fatter type
     * @param data the cell text
     */
    public void addCellData(final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment, final boolean bold, final String data) {

        // Writes into the paragraph that every new cell starts with, so the cell shows one line.
        // Calling this twice on the same cell appends a second run to that paragraph and does not
        // start a new line.
        final XWPFParagraph dataParagraph = table.getRow(row).getCell(col).getParagraphs().get(0);

        dataParagraph.setSpacingLineRule(LineSpacingRule.EXACT);
        dataParagraph.setSpacingAfter(0);
        dataParagraph.setAlignment(alignment);

        // No colour is set, so the text takes the template's default font colour.
        final XWPFRun dataRun = dataParagraph.createRun();
        dataRun.setBold(bold);
        dataRun.setText(data);
    }

    /**
     * Writes the data in the default font colour, followed by each error text as an indented red paragraph
     * in the same cell.
     * @param table A table
     * @param row zero-based row number
     * @param col zero-based col number
     * @param alignment Which side to hug
     * @param bold Whether to use a fatter type
     * @param data the cell text
     * @param errorTexts the error strings to display one-per-line below the data
     */
    public void addCellData(
            final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment

            , final boolean bold, final String data, final List<String> errorTexts) {

        // The data goes first into the cell's existing paragraph, and each error text then gets
        // its own paragraph below it, so n errors give n + 1 lines in the cell.
        final XWPFParagraph dataParagraph = table.getRow(row).getCell(col).getParagraphs().get(0);

        dataParagraph.setSpacingLineRule(LineSpacingRule.EXACT);
        dataParagraph.setSpacingAfter(0);
        dataParagraph.setAlignment(alignment);

        final XWPFRun dataRun = dataParagraph.createRun();
        dataRun.setBold(bold);
        dataRun.setText(data);

        // An empty list leaves only the data line in the cell.
        for (final String errorText : errorTexts) {

            final XWPFParagraph dataParagraph2 = table.getRow(row).getCell(col).addParagraph();

            dataParagraph2.setSpacingLineRule(LineSpacingRule.EXACT);
            dataParagraph2.setSpacingAfter(0);
            dataParagraph2.setAlignment(alignment);

            final XWPFRun dataRun2 = dataParagraph2.createRun();
            dataRun2.setBold(bold);
            dataRun2.setColor("FF0000"); //red

            // Five leading spaces indent each error beneath the data it belongs to.
            dataRun2.setText("     " + errorText);
        }
    }

    /**
     * For table header cells only.
     * @param table A table
     * @param row zero-based row number
     * @param col zero-based col number
     * @param alignment Which side to hug
     * @param bold Whether to use a fatter type
     * @param data the cell text
     */
    public void addHeaderCell(final XWPFTable table, final int row, final int col, final ParagraphAlignment alignment, final boolean bold, final String data) {

        // Built the same way as the single-string addCellData, plus keep-with-next on the
        // paragraph.
        final XWPFParagraph dataParagraph = table.getRow(row).getCell(col).getParagraphs().get(0);

        dataParagraph.setSpacingLineRule(LineSpacingRule.EXACT);

        final CTP ctp =  dataParagraph.getCTP();
        final CTPPr ctpPr =  ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
        // Keep-with-next ties the header row to the row after it, so Word does not leave a header
        // alone at the bottom of a page with its data on the next.
        ctpPr.addNewKeepNext().setVal(STOnOff1.ON);    //keep with next paragraph

        dataParagraph.setSpacingAfter(0);
        dataParagraph.setAlignment(alignment);

        final XWPFRun dataRun = dataParagraph.createRun();
        dataRun.setBold(bold);
        dataRun.setText(data);
    }

    /**
     * Adds nothing when there are no exceptions, so the report gets no empty section and no stray
     * page break.
     */
    public void createException(final CvtExceptions cvtExceptions) {
        if (cvtExceptions.getSize() < 1) {
            return;
        }

        // A paragraph with page-break-before starts the exceptions section on a new page.
        XWPFParagraph p = getDocument().createParagraph();
        p.setSpacingLineRule(LineSpacingRule.EXACT);
        p.setSpacingAfter(0);
        CTP ctpPageBreak = p.getCTP();
        CTPPr pprPageBreak = ctpPageBreak.getPPr() == null ? ctpPageBreak.addNewPPr() : ctpPageBreak.getPPr();
        pprPageBreak.addNewPageBreakBefore();

        // getLastParagraph returns the paragraph created just above, so the heading run goes into
        // that same page-break paragraph and not into a separate one.
        XWPFParagraph paragraph = getDocument().getLastParagraph();
        paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
        paragraph.setSpacingAfter(0);
        paragraph.setSpacingBefore(0);
        final CTP ctp = paragraph.getCTP();
        final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
        // Keep-with-next holds the heading on the same page as the first exception group below it.
        ppr.addNewKeepNext().setVal(STOnOff1.ON);    //keep with next paragraph

        XWPFRun run = paragraph.createRun();
        run.setBold(true);
        run.setColor(SUB_HEADER_COLOR);
        run.setFontSize(SUB_HEADER_FONT_SIZE);
        run.setTextPosition(SUB_HEADER_TEXT_POSITION);
        run.setText("CVT Exceptions");

        // Types are visited in the order getSortedExceptionTypes returns. createExceptionType
        // returns early for a type with no entries, so only groups that have exceptions get a
        // heading.
        createEmptyParagraph();
        for (final CvtException.CvtExceptionType eType : CvtException.CvtExceptionType.getSortedExceptionTypes()) {
            this.createExceptionType(eType, cvtExceptions);
        }
    }

    /**
     * Lays out the session summary as a borderless, full-width grid of 5 rows and 4 columns of
     * label/value pairs, then adds the comments section and stamps the footer version. Any
     * exception is logged and ends the title there, for example when a summary field the grid
     * reads through is null. Whatever was already appended stays in the document.
     */
    public void createTitle(final SessionSummary summary) {
        try {
            final XWPFTable table = document.createTable(5, 4); // create a table with 5 rows and 4 columns
            table.getCTTbl().getTblPr().unsetTblBorders();
            final CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
            final CTTblWidth width = tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW();
            // Table widths of type PCT are measured in fiftieths of a percent, so 5000 is 100% of
            // the text width.
            width.setW(new BigInteger("5000"));
            tblpro.getTblW().setType(STTblWidth.PCT);

            // Inside borders are removed as well as the outer ones, so the grid shows no lines at
            // all.
            table.setInsideHBorder(XWPFTable.XWPFBorderType.NONE, 0, 0, "");
            table.setInsideVBorder(XWPFTable.XWPFBorderType.NONE, 0, 0, "");

            // set column width
            table.getRow(0).getCell(COL_0).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_0_WIDTH);
            // At 2000/3000/2000/3000, each label column is two-thirds as wide as the value column
            // beside it.
            table.getRow(0).getCell(COL_1).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_1_WIDTH);
            table.getRow(0).getCell(COL_2).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_2_WIDTH);
            table.getRow(0).getCell(COL_3).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_3_WIDTH);

            // set row height
            table.getRow(ROW_0).getCtRow().addNewTrPr().addNewTrHeight().setVal(ROW_HEIGHT);
            // Only rows 0 to 3 are given ROW_HEIGHT, so row 4 keeps the table's default height.
            table.getRow(ROW_1).getCtRow().addNewTrPr().addNewTrHeight().setVal(ROW_HEIGHT);
            table.getRow(ROW_2).getCtRow().addNewTrPr().addNewTrHeight().setVal(ROW_HEIGHT);
            table.getRow(ROW_3).getCtRow().addNewTrPr().addNewTrHeight().setVal(ROW_HEIGHT);

            // Columns 0 and 2 hold bold, right-aligned labels and columns 1 and 3 the left-aligned
            // values, so each label sits directly against its value.
            this.addCellData(table, ROW_0, COL_0, ParagraphAlignment.RIGHT, true, "Session Template:");
            this.addCellData(table, ROW_0, COL_1, ParagraphAlignment.LEFT, false, summary.getTestSessionTemplateName());
            this.addCellData(table, ROW_0, COL_2, ParagraphAlignment.RIGHT, true, "Mode:");
            this.addCellData(table, ROW_0, COL_3, ParagraphAlignment.LEFT, false, summary.getScopeType().getFacet());
            this.addCellData(table, ROW_1, COL_0, ParagraphAlignment.RIGHT, true, "Endpoint: ");
            this.addCellData(table, ROW_1, COL_1, ParagraphAlignment.LEFT, false, summary.getEndpoint().name());
            this.addCellData(table, ROW_1, COL_2, ParagraphAlignment.RIGHT, true, "Protocol:");
            this.addCellData(table, ROW_1, COL_3, ParagraphAlignment.LEFT, false, summary.getProtocolType().getFacet());
            this.addCellData(table, ROW_2, COL_0, ParagraphAlignment.RIGHT, true, "Transport Version: ");
            this.addCellData(table, ROW_2, COL_1, ParagraphAlignment.LEFT, false, summary.getTransportProtocolVersion().toString());
            this.addCellData(table, ROW_2, COL_2, ParagraphAlignment.RIGHT, true, "G2S Version:");
            this.addCellData(table, ROW_2, COL_3, ParagraphAlignment.LEFT, false, summary.getG2sProtocolVersion().toString());
            this.addCellData(table, ROW_3, COL_0, ParagraphAlignment.RIGHT, true, "Start Time: ");
            this.addCellData(table, ROW_3, COL_1, ParagraphAlignment.LEFT, false, DateUtil.format(summary.getStartDate(), "dd-MMM-yyyy hh:mm:ssaaa"));
            this.addCellData(table, ROW_3, COL_2, ParagraphAlignment.RIGHT, true, "End Time:");
            this.addCellData(table, ROW_3, COL_3, ParagraphAlignment.LEFT, false, DateUtil.format(summary.getEndDate(), "dd-MMM-yyyy hh:mm:ssaaa"));
            this.addCellData(table, ROW_4, COL_0, ParagraphAlignment.RIGHT, true, "Session Tag:");
            this.addCellData(table, ROW_4, COL_1, ParagraphAlignment.LEFT, false, summary.getSessionTag());
            this.addCellData(table, ROW_4, COL_2, ParagraphAlignment.RIGHT, true, "Software Version:");
            this.addCellData(table, ROW_4, COL_3, ParagraphAlignment.LEFT, false, summary.getSoftwareVersion());

            // add comments
            this.addComments(summary.getComment());
            // Replaces the footer's [VERSION] placeholder run with "CVT-" followed by the
            // summary's version.
            setReportFooterCvtVersion("CVT-" + summary.getCvtVersion());
        } catch (final Exception e) {
            LoggerFacade.errorf(e, "Unable to create title");
        }
    }

    /**
     * Subclasses assemble the full report here from the engine results and exceptions, using the
     * shared builders in this class.
     */
    public abstract void execute(final CvtEngineResults cvtEngineResults, final CvtExceptions cvtExceptions, final boolean verbose);

    /**
     * Any failure while opening or writing the file is wrapped in
     * AbstractCvtReportWriterException, and the stream is closed in finally either way. The method
     * is final, so every subclass saves the same way.
     */
    public final void saveAs(final File file) throws AbstractCvtReportWriterException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            document.write(os);
        } catch (final Exception e) {
            throw new AbstractCvtReportWriterException(e);
        } finally {
            StreamUtil.close(os);
        }
    }

    /**
     * Matches only a run whose first text is exactly "[VERSION]". A placeholder that is split
     * across runs or mixed with other text is left as it is.
     */
    public void setReportFooterCvtVersion(final String cvtVersion) {
        for (final XWPFFooter f : document.getFooterList()) {
            for (final XWPFParagraph p : f.getParagraphs()) { // go through each paragraph
                for (final XWPFRun r : p.getRuns()) { // go through each run
                    if ((null != r.getText(0)) && ("[VERSION]".equals(r.getText(0)))) {
                        r.setText(cvtVersion, 0); // replace the version placeholder with the given version
                        // The break stops only the scan of the current paragraph's runs; later
                        // paragraphs and footers are still searched and replaced.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans every header's runs, replacing a run whose whole first text is "[TITLE]" with the
     * title and one that is "[DATE]" with today's date in day, abbreviated month and year form.
     * Unlike the footer scan it never breaks, so every matching run in a paragraph is replaced.
     */
    public void setReportHeaderTitle(final String reportTitle) {
        for (final XWPFHeader h : document.getHeaderList()) {
            for (final XWPFParagraph p : h.getParagraphs()) { // go through each paragraph
                for (final XWPFRun r : p.getRuns()) { // go through each run
                    if ((null != r.getText(0)) && ("[TITLE]".equals(r.getText(0)))) {
                        r.setText(reportTitle, 0); // replace the title placeholder with the report title
                    }
                    if ((null != r.getText(0)) && ("[DATE]".equals(r.getText(0)))) {
                        r.setText(DateUtil.format(DateUtil.newInstance(), "dd MMM yyyy"), 0); // replace the date placeholder with the report creation date
                    }
                }
            }
        }
    }

    /**
     * Starts a new page, lists the registered hosts, then adds a full-width device ownership table
     * with a repeating header row and one row per device. Any exception is logged and ends the
     * section, leaving in the document whatever was appended before it.
     */
    protected void addDeviceOwnership(final G2sHostReport hostReport, final G2sDeviceReport deviceReport) {
        if (deviceReport.isEmpty()) {
        }
        try {

            final List<G2sDeviceReport.G2sDevice> devices = new ArrayList<G2sDeviceReport.G2sDevice>(deviceReport.getDevices());
            // Sorts a copy, so the caller's collection keeps its order. Ordering is
            // String.compareTo on the device class label, which is case-sensitive: "Cabinet" sorts
            // before "Meter", and any capitalised label before a lower-case one.
            java.util.Collections.sort(devices, (final G2sDeviceReport.G2sDevice o1, final G2sDeviceReport.G2sDevice o2) -> o1.getDeviceClass().getLabel().compareTo(o2.getDeviceClass().getLabel()));

            XWPFParagraph p = getDocument().createParagraph();
            p.setSpacingLineRule(LineSpacingRule.EXACT);
            p.setSpacingAfter(0);
            CTP ctpPageBreak = p.getCTP();
            CTPPr pprPageBreak = ctpPageBreak.getPPr() == null ? ctpPageBreak.addNewPPr() : ctpPageBreak.getPPr();
            pprPageBreak.addNewPageBreakBefore();

            // Hosts go between the page break and the ownership heading. For a null or empty host
            // report addRegisteredHosts adds nothing, so the ownership heading follows the page
            // break directly.
            addRegisteredHosts(hostReport);

            XWPFParagraph paragraph = getDocument().createParagraph();
            paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
            paragraph.setSpacingAfter(0);
            final CTP ctp = paragraph.getCTP();
            final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
            ppr.addNewKeepNext().setVal(STOnOff1.ON);    //keep with next paragraph
            XWPFRun run = paragraph.createRun();
            run.setBold(true);
            run.setColor(SUB_HEADER_COLOR);
            run.setFontSize(SUB_HEADER_FONT_SIZE);
            run.setTextPosition(SUB_HEADER_TEXT_POSITION);
            run.setText("Device Ownership");

            // One header row plus one row per device, across five columns.
            XWPFTable table = getDocument().createTable(devices.size() + 1, 5);
            table.getRow(0).setRepeatHeader(true); // table header will repeat in case of page-breaks

            final CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
            final CTTblWidth width = tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW();
            width.setW(new BigInteger("5000"));

            tblpro.getTblW().setType(STTblWidth.PCT);

            // The five widths sum to 5000, which gives 25%, 15%, 15%, 15% and 30% of the table
            // width.
            table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("1250"));
            table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
            table.getRow(0).getCell(2).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
            table.getRow(0).getCell(3).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
            table.getRow(0).getCell(4).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("1500"));

            // The widths created above carry no type; setting PCT here makes them read as
            // fiftieths of a percent, matching the table width.
            final CTTcPr tcpr0 = table.getRow(0).getCell(0).getCTTc().getTcPr();
            tcpr0.getTcW().setW(new BigInteger("1250"));
            tcpr0.getTcW().setType(STTblWidth.PCT);
            final CTTcPr tcpr1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
            tcpr1.getTcW().setW(new BigInteger("750"));
            tcpr1.getTcW().setType(STTblWidth.PCT);
            final CTTcPr tcpr2 = table.getRow(0).getCell(2).getCTTc().getTcPr();
            tcpr2.getTcW().setW(new BigInteger("750"));
            tcpr2.getTcW().setType(STTblWidth.PCT);
            final CTTcPr tcpr3 = table.getRow(0).getCell(3).getCTTc().getTcPr();
            tcpr3.getTcW().setW(new BigInteger("750"));
            tcpr3.getTcW().setType(STTblWidth.PCT);
            final CTTcPr tcpr4 = table.getRow(0).getCell(4).getCTTc().getTcPr();
            tcpr4.getTcW().setW(new BigInteger("1500"));
            tcpr4.getTcW().setType(STTblWidth.PCT);

            this.addHeaderCell(table, 0, 0, ParagraphAlignment.CENTER, true, "Device Name");
            this.addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Device ID");
            this.addHeaderCell(table, 0, 2, ParagraphAlignment.CENTER, true, "Owner ID");
            this.addHeaderCell(table, 0, 3, ParagraphAlignment.CENTER, true, "Configurator ID");
            this.addHeaderCell(table, 0, 4, ParagraphAlignment.CENTER, true, "Permissions");

            // Data rows start at 1 because row 0 holds the headers. row advances once per device,
            // so it stays within the size + 1 rows created.
            int row = 1;
            for (final G2sDeviceReport.G2sDevice device : devices) {
                addCellData(table, row, 0, ParagraphAlignment.LEFT, false, device.getDeviceClass().getLabel());
                addCellData(table, row, 1, ParagraphAlignment.LEFT, false, device.getDeviceId().toDisplayable());
                addCellData(table, row, 2, ParagraphAlignment.LEFT, false, device.getOwnerId().toDisplayable());
                addCellData(table, row, 3, ParagraphAlignment.LEFT, false, device.getConfigId().toDisplayable());
                addCellData(table, row, 4, ParagraphAlignment.LEFT, false, device.getPermissions().formatPerssionsStringForHtml());
                ++row;
            }
            // A trailing empty paragraph separates this table from whatever is appended next.
            XWPFParagraph pSpace = getDocument().createParagraph();
            pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
            pSpace.setSpacingAfter(0);
        } catch (final Exception e) {
            LoggerFacade.errorf(e, "Unable to add ownership details");
        }
    }

    /**
     * Returns without adding anything for a null report or an empty host list.
     */
    protected void addRegisteredHosts(final G2sHostReport hostReport) {
        if (null == hostReport || hostReport.getHosts().isEmpty()) {
            return;
        }
        try {
            // Copied into a list so its size matches the row count and the loop below fills rows
            // in the same order.
            final List<G2sHostReport.Host> hosts = new ArrayList<G2sHostReport.Host>(hostReport.getHosts());

            XWPFParagraph paragraph = getDocument().createParagraph();
            paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
            paragraph.setSpacingAfter(0);
            final CTP ctp = paragraph.getCTP();
            final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
            ppr.addNewKeepNext().setVal(STOnOff1.ON);    //keep with next paragraph
            XWPFRun run = paragraph.createRun();
            run.setBold(true);
            run.setColor(SUB_HEADER_COLOR);
            run.setFontSize(SUB_HEADER_FONT_SIZE);
            run.setTextPosition(SUB_HEADER_TEXT_POSITION);

            // Singular only for exactly one host: 1 gives "Registered Host" and 3 gives
            // "Registered Hosts". Zero never reaches here because of the early return.
            run.setText("Registered Host".concat(hostReport.getHosts().size() == 1 ? "" : "s"));

            // Two columns, with one header row plus one row per host.
            XWPFTable table = getDocument().createTable(hosts.size() + 1, 2);
            table.getRow(0).setRepeatHeader(true); // table header will repeat in case of page-breaks

            final CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
            final CTTblWidth width = tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW();
            width.setW(new BigInteger("5000"));

            tblpro.getTblW().setType(STTblWidth.PCT);

            // Host ID takes 750 and location 4250 of 5000, which is 15% and 85% of the table
            // width.
            table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("750"));
            table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("4250"));
            final CTTcPr tcpr0 = table.getRow(0).getCell(0).getCTTc().getTcPr();
            tcpr0.getTcW().setW(new BigInteger("750"));
            tcpr0.getTcW().setType(STTblWidth.PCT);
            final CTTcPr tcpr1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
            tcpr1.getTcW().setW(new BigInteger("4250"));
            tcpr1.getTcW().setType(STTblWidth.PCT);

            this.addHeaderCell(table, 0, 0, ParagraphAlignment.CENTER, true, "Host ID");
            this.addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Host Location");

            // Rows start after the header row, one per host, in the copied list's order.
            int row = 1;
            for (final G2sHostReport.Host host : hosts) {
                addCellData(table, row, 0, ParagraphAlignment.LEFT, false, host.getHostId().toDisplayable());
                addCellData(table, row, 1, ParagraphAlignment.LEFT, false, host.getHostLocation());
                ++row;
            }
            XWPFParagraph pSpace = getDocument().createParagraph();
            pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
            pSpace.setSpacingAfter(0);
        } catch (final Exception e) {
            LoggerFacade.errorf(e, "Unable to add host list details");
        }
    }

    /**
     * Used as a spacer between sections and after tables. Its zero space after keeps it to a
     * single line's height.
     */
    protected void createEmptyParagraph() {
        XWPFParagraph pSpace = getDocument().createParagraph();
        pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
        pSpace.setSpacingAfter(0);
    }

    /**
     * Returns before writing any heading when this type has no exceptions.
     */
    protected void createExceptionType(final CvtException.CvtExceptionType eType, final CvtExceptions cvtExceptions) {
        final Collection<CvtException> cvtExceptionTypeList = cvtExceptions.getCvtExceptions(eType);
        if (cvtExceptionTypeList.isEmpty()) {
            return;
        }

        // get a fresh paragraph
        XWPFParagraph paragraph = getDocument().createParagraph();
        paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
        paragraph.setSpacingAfter(0);
        paragraph.setSpacingBefore(0);
        final CTP ctp = paragraph.getCTP();
        final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
        ppr.addNewKeepNext().setVal(STOnOff1.ON);    //keep with next paragraph
        XWPFRun run = paragraph.createRun();
        run.setBold(true);
        run.setColor(SUB_HEADER_COLOR);
        run.setFontSize(SUB_HEADER_FONT_SIZE);
        run.setTextPosition(SUB_HEADER_TEXT_POSITION);
        // The heading text is the exception type's own label, styled like every other section
        // heading.
        run.setText(eType.getLabel());

        // U+2022 is the bullet character placed in front of each exception line.
        final char bulletChar = 0x2022;

        // excluded test cases are listed in a table with their reasons
        if (eType == CvtException.CvtExceptionType.CE03_EXCLUDED_TEST_CASES) {
            processingCe03ExceptionType(cvtExceptionTypeList);
            createEmptyParagraph();
            return;
        }

        for (final CvtException exception : cvtExceptionTypeList) {

            XWPFParagraph paragraph1 = getDocument().createParagraph();
            paragraph1.setSpacingLineRule(LineSpacingRule.EXACT);
            paragraph1.setSpacingAfter(0);

            final XWPFRun run1 = paragraph1.createRun();
            run1.setTextPosition(SUB_HEADER_TEXT_POSITION);
            // Two spaces, the bullet, two more spaces, then the exception's display text, for
            // example "  •  text".
            run1.setText(" " + " " + bulletChar + "  " + exception.toDisplayable());
        }

        // Spacer after the last bullet so the next type's heading does not touch it.
        createEmptyParagraph();
    }

    /**
     * Protected so subclasses can append their own content to the same document.
     */
    protected XWPFDocument getDocument() {
        return this.document;
    }

    /**
     * Set once in the constructor from the default schema version unless a subclass replaces it.
     */
    protected G2sFunctionalGroups getGsaFunctionalGroups() {
        return gsaFunctionalGroups;
    }

    /**
     * Each element is cast to CvtExceptionCe03ExcludedTestCases to read its filter reason. An
     * element of any other type throws ClassCastException, which the catch logs, and the rows
     * filled before it remain.
     */
    protected void processingCe03ExceptionType(final Collection<CvtException> cvtExceptions) {
        try {
            XWPFTable table = getDocument().createTable(cvtExceptions.size() + 1, 2);
            table.getRow(0).setRepeatHeader(true); // table header will repeat in case of page-breaks

            final CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
            final CTTblWidth width = tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW();
            width.setW(new BigInteger("5000"));

            tblpro.getTblW().setType(STTblWidth.PCT);

            // The test case column takes 1000 and the reason column 4000 of 5000, which is 20% and
            // 80%.
            table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("1000"));
            table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(new BigInteger("4000"));
            final CTTcPr tcpr0 = table.getRow(0).getCell(0).getCTTc().getTcPr();
            tcpr0.getTcW().setW(new BigInteger("1000"));
            tcpr0.getTcW().setType(STTblWidth.PCT);
            final CTTcPr tcpr1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
            tcpr1.getTcW().setW(new BigInteger("4000"));
            tcpr1.getTcW().setType(STTblWidth.PCT);

            this.addHeaderCell(table, 0, 0, ParagraphAlignment.CENTER, true, "Test Case");
            this.addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Reason");

            // Row 0 is the header, so exception k (counting from 0) lands in row k + 1.
            int row = 1;
            for (final CvtException exception : cvtExceptions) {
                addCellData(table, row, 0, ParagraphAlignment.LEFT, false, exception.toDisplayable());
                addCellData(table, row, 1, ParagraphAlignment.LEFT, false, ((CvtExceptionCe03ExcludedTestCases)exception).getFilterReason());
                ++row;
            }
            XWPFParagraph pSpace = getDocument().createParagraph();
            pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
            pSpace.setSpacingAfter(0);
        } catch (final Exception e) {
            LoggerFacade.errorf(e, "Unable to add host list details");
        }
    }

    /**
     * Lets a subclass replace the groups loaded in the constructor.
     */
    protected void setGsaFunctionalGroups(final G2sFunctionalGroups gsaFunctionalGroups) {
        this.gsaFunctionalGroups = gsaFunctionalGroups;
    }

    /**
     * Sets the core title, creator and description, where the description is the product
     * abbreviation and version joined by a space. It then commits them. An IOException from commit
     * is printed and swallowed, so the caller carries on and can still save.
     */
    protected void updateDocumentProperties(final String reportTitle) {
        final POIXMLProperties docProps = document.getProperties();
        final POIXMLProperties.CoreProperties coreProps = docProps.getCoreProperties();

        coreProps.setTitle(reportTitle);
        coreProps.setCreator("Sample Vendor Co.");
        coreProps.setDescription(Version.getInstance().getProductAbbreviation() + " " + Version.getInstance().getVersion());

        try {
            docProps.commit();
        } catch (final IOException e) {
            SystemUtil.printStackTrace(e);
        }
    }

    /**
     * Called only from createTitle. It adds a spacer, a bold blue "Comments:" heading kept with
     * the next line, one plain paragraph per line of comment text, and a closing spacer.
     */
    private void addComments(final String comments) {
        createEmptyParagraph();

        final XWPFParagraph paragraph = getDocument().createParagraph();
        paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
        paragraph.setSpacingAfter(0);
        final CTP ctp = paragraph.getCTP();
        final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
        ppr.addNewKeepNext().setVal(STOnOff1.ON);    //keep with next paragraph
        XWPFRun run = paragraph.createRun();
        run.setBold(true);
        run.setColor(SUB_HEADER_COLOR);
        run.setFontSize(SUB_HEADER_FONT_SIZE);
        run.setTextPosition(SUB_HEADER_TEXT_POSITION);
        run.setText("Comments:");

        // An empty string gives just the heading. Otherwise String.split on "\n" yields one
        // paragraph per line, so "a\nb" becomes two paragraphs. split drops trailing empty
        // strings, so trailing newlines add no blank paragraphs.
        if (!comments.isEmpty()) {
            for (final String x : comments.split("\n")) {
                XWPFParagraph paragraph1 = getDocument().createParagraph();
                paragraph1.setSpacingLineRule(LineSpacingRule.EXACT);
                paragraph1.setSpacingAfter(0);

                final XWPFRun run1 = paragraph1.createRun();
                // Uses the heading's text position so comment lines sit at the same height as the
                // heading above them.
                run1.setTextPosition(SUB_HEADER_TEXT_POSITION);
                run1.setText(x);
            }
        }

        createEmptyParagraph();
    }

    /**
     * Checked wrapper that saveAs throws for any failure while writing the file.
     */
    public static final class AbstractCvtReportWriterException extends UberException {
        private static final long serialVersionUID = 1L;

        public AbstractCvtReportWriterException(final Exception e) {
            super(e);
        }
    }

    /**
     * The Word .docx document
     */
    private XWPFDocument document;

    /**
     * Holds the default schema version's groups once the constructor runs; subclasses read it
     * through the getter and may replace it through the setter.
     */
    private G2sFunctionalGroups gsaFunctionalGroups;

    // constants
    private final static int COL_0 = 0;
    /**
     * Column indexes for the title grid; labels go in the even columns and values in the odd ones.
     */
    private final static int COL_1 = 1;
    private final static int COL_2 = 2;
    private final static int COL_3 = 3;

    /**
     * Title grid column widths, set on the cells of row 0 without a width type.
     */
    private final static BigInteger COLUMN_0_WIDTH = BigInteger.valueOf(2000L);
    private final static BigInteger COLUMN_1_WIDTH = BigInteger.valueOf(3000L);
    private final static BigInteger COLUMN_2_WIDTH = BigInteger.valueOf(2000L);
    private final static BigInteger COLUMN_3_WIDTH = BigInteger.valueOf(3000L);

    /**
     * Row indexes for the five title rows.
     */
    private final static int ROW_0 = 0;
    private final static int ROW_1 = 1;
    private final static int ROW_2 = 2;
    private final static int ROW_3 = 3;
    private final static int ROW_4 = 4;

    /**
     * 360 in twentieths of a point, which is 18 pt, applied to title rows 0 to 3.
     */
    private final static BigInteger ROW_HEIGHT = BigInteger.valueOf(360L);
}
