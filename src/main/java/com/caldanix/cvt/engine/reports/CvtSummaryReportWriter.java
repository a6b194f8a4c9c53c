/*
 * Turns CVT engine results into a Word summary report built on a loaded template. When given
 * results, execute sets the document properties and header title, drops the template's first body
 * element and writes the title. It then feeds every result into processResults, and only after
 * that does addDeviceDetails read what was gathered, so this order must hold. Results are grouped
 * in three nested levels kept in testCaseDeviceList: device class, then functional group code,
 * then a "test case id:device under test id" key. Each device class becomes a bold blue heading
 * over a three-column table that gives, per functional group, how many test case and device pairs
 * failed and how many ran.
 */
package com.caldanix.cvt.engine.reports;

import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.gsa.core.types.GsaEnumType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.SystemUtil;

public class CvtSummaryReportWriter extends AbstractCvtReportWriter {
    /**
     * The name of the Word Document template
     */
    public static final String TEMPLATE_FILE_NAME = SystemUtil.getProperty("app.title", "cvt").toLowerCase() +
            "-report-template.docx";

    /**
     * Raw header cell widths, written with no width type; straight after, addDeviceDetails also
     * sets percentage widths through each header cell's properties.
     */
    private static final BigInteger COLUMN_0_WIDTH = BigInteger.valueOf(7000);
    private static final BigInteger COLUMN_1_WIDTH = BigInteger.valueOf(1500);
    private static final BigInteger COLUMN_2_WIDTH = BigInteger.valueOf(1500);
    /**
     * Heading run size in points. TEXT_POSITION raises the heading run by this many half-points,
     * so 10 lifts it 5 points above the baseline.
     */
    private static final int FONT_SIZE = 13;
    private static final int TEXT_POSITION = 10;

    /**
     * Top level of the grouping, filled lazily by getTestCaseDeviceList. Its key order does not
     * matter because addDeviceDetails sorts the keys by label before writing.
     */
    private final Map<DeviceClass, DeviceClassList> testCaseDeviceList = CollectionUtil.newMap("testCaseDeviceList",
                                                                                               DeviceClass.class);

    /**
     * Builds a sample from a fixed local template and saves it without calling execute, so no
     * result data is added.
     */
    public static void main(final String[] args) {
        final File file = new File("C:\\downloads\\Summary.docx");

        try {
            final CvtSummaryReportWriter genericDoc = new CvtSummaryReportWriter(new FileInputStream(file));
            genericDoc.saveAs(new File("C:\\downloads\\Sample Summary Report.docx"));
        } catch (final FileNotFoundException | AbstractCvtReportWriterException e) {
            SystemUtil.eprintf(e, "Unable to save report");
        }

        // Printed after the try block, so it appears whether or not the save succeeded.
        SystemUtil.println("Sample Summary Report Created");
    }

    public CvtSummaryReportWriter(final InputStream template) {
        super(template);
    }

    /**
     * Writes one heading and table per gathered device class. Call it only after processResults;
     * with an empty map it writes nothing.
     */
    public void addDeviceDetails() {
        final List<DeviceClass> devices = new ArrayList<>(testCaseDeviceList.keySet());
        // Sorting a copy of the keys by label gives a stable heading order, whatever order the map
        // keeps.
        Collections.sort(devices, Comparator.comparing(GsaEnumType::getLabel));
        for (final DeviceClass deviceClass : devices) {
            XWPFParagraph paragraph = getDocument().createParagraph();
            paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
            paragraph.setSpacingAfter(0);
            final CTP ctp = paragraph.getCTP();
            // Reuses the paragraph's properties if present. Keep-with-next holds the heading on
            // the same page as the table that follows it.
            final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
            ppr.addNewKeepNext().setVal(STOnOff1.ON);
            final XWPFRun run = paragraph.createRun();

            run.setBold(true);
            // Hex RGB for pure blue.
            run.setColor("0000FF");
            run.setFontSize(FONT_SIZE);
            run.setTextPosition(TEXT_POSITION);
            run.setText(deviceClass.getLabel());

            final DeviceClassList deviceList = testCaseDeviceList.get(deviceClass);

            //Table starts
            final XWPFTable table = getDocument().createTable(deviceList.getFunctionalGroupCodes().size() + 1, 3);
            // Repeats the header row at the top of each page the table spans.
            table.getRow(0).setRepeatHeader(true);
            final CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr()
                    : table.getCTTbl().addNewTblPr();
            (tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger("5000"));
            tblpro.getTblW().setType(STTblWidth.PCT);

            table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_0_WIDTH);
            table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_1_WIDTH);
            table.getRow(0).getCell(2).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_2_WIDTH);

            // Percentage widths of 3500, 750 and 750 give 70, 15 and 15 percent, which add up to
            // the table's full 5000.
            CTTcPr tcpro = table.getRow(0).getCell(0).getCTTc().getTcPr();
            tcpro.getTcW().setW(new BigInteger("3500"));
            tcpro.getTcW().setType(STTblWidth.PCT);

            CTTcPr tcpro1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
            tcpro1.getTcW().setW(new BigInteger("750"));
            tcpro1.getTcW().setType(STTblWidth.PCT);

            CTTcPr tcpro2 = table.getRow(0).getCell(2).getCTTc().getTcPr();
            tcpro2.getTcW().setW(new BigInteger("750"));
            tcpro2.getTcW().setType(STTblWidth.PCT);

            //Adding cell data
            addHeaderCell(table, 0, 0, ParagraphAlignment.LEFT, true, "Functional Group");
            addHeaderCell(table, 0, 1, ParagraphAlignment.LEFT, true, "Failed");
            addHeaderCell(table, 0, 2, ParagraphAlignment.LEFT, true, "Executed");

            // Copying the live key set before sorting leaves the map untouched. The sort uses
            // FunctionalGroupCode's natural ordering.
            final List<FunctionalGroupCode> fgcs = new ArrayList<>(deviceList.getFunctionalGroupCodes());
            Collections.sort(fgcs);
            // Data rows start below header row 0.
            int row = 1;
            for (final FunctionalGroupCode fgc : fgcs) {
                addCellData(table,
                            row,
                            0,
                            ParagraphAlignment.LEFT,
                            false,
                            getFunctionalGroupName(fgc, deviceClass));
                addCellData(table,
                            row,
                            1,
                            ParagraphAlignment.LEFT,
                            false,
                            "" + deviceList.getFunctionalGroupList(fgc).getFailedCount());
                addCellData(table,
                            row,
                            2,
                            ParagraphAlignment.LEFT,
                            false,
                            "" + deviceList.getFunctionalGroupList(fgc).getExecutedCount());
                row++;
            }

            // Empty paragraph that separates this table from the next device heading.
            final XWPFParagraph pSpace = getDocument().createParagraph();
            pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
            pSpace.setSpacingAfter(0);
        }
    }

    @Override
    public void execute(final CvtEngineResults results,
                        final CvtExceptions cvtExceptions,
                        final boolean includeDeviceOwnership) {
        // With null results nothing is written or changed.
        if (results != null) {
            final String title = "CVT " + results.getSummary().getEndpoint() + " Summary Report";
            updateDocumentProperties(title);
            // Drops the template's first body element, if there is one, before content is
            // appended.
            if (getDocument().getBodyElements().size() > 0) {
                getDocument().removeBodyElement(0);
            }
            setReportHeaderTitle(title);
            createTitle(results.getSummary());
            // Grouping must finish before addDeviceDetails, which only reads the gathered counts.
            processResults(results.toIterable());
            addDeviceDetails();
        }
    }

    /**
     * Returns the short name of the first GSA functional group for this device class whose code
     * equals the code's value. With no GSA groups loaded, or with no match, it falls back to the
     * code value itself.
     */
    public String getFunctionalGroupName(final FunctionalGroupCode code, final DeviceClass deviceClass) {
        if (getGsaFunctionalGroups() != null) {
            final G2sFunctionalGroups.DeviceClassFunctionalGroups fgGsa = getGsaFunctionalGroups().getFunctionalGroup(
                deviceClass);
            for (G2sFunctionalGroups.FunctionalGroup fg : fgGsa.getFunctionalGroups()) {
                if (fg.getCode().equals(code.getValue())) {
                    return fg.getShortName();
                }
            }
        }

        return code.getValue();
    }

    /**
     * Get-or-create: the first result for a device class adds an entry labelled with that class's
     * facet, and later results reuse it.
     */
    protected DeviceClassList getTestCaseDeviceList(final DeviceClass testCaseDeviceClass) {
        if (testCaseDeviceList.containsKey(testCaseDeviceClass)) {
            return testCaseDeviceList.get(testCaseDeviceClass);
        }
        final DeviceClassList newTestCase = new DeviceClassList(testCaseDeviceClass.getFacet());
        testCaseDeviceList.put(testCaseDeviceClass, newTestCase);
        return newTestCase;
    }

    /**
     * Each result is routed by the device class of its test case id, then by its own functional
     * group code. Results add to any already held.
     */
    protected void processResults(final Iterable<CvtResult> results) {
        for (final CvtResult r : results) {
            getTestCaseDeviceList(r.getTestCaseId().getDeviceClass()).addCvtResult(r);
        }
    }

    /**
     * Second grouping level: the results for one device class, split by functional group code.
     */
    public class DeviceClassList {
        private final Map<FunctionalGroupCode, FunctionalGroupList> fgcList;
        /**
         * Facet string of the device class; it is only returned by getDeviceClass.
         */
        private final String strDeviceClass;

        public DeviceClassList(final String strDeviceClass) {
            this.strDeviceClass = strDeviceClass;
            this.fgcList = CollectionUtil.newMap("fgcList", FunctionalGroupCode.class);
        }

        public void addCvtResult(final CvtResult record) {
            getFunctionalGroupList(record.getFunctionalGroupCode()).addCvtResult(record);
        }

        public String getDeviceClass() {
            return this.strDeviceClass;
        }

        /**
         * Returns the map's live key set view, not a copy, so callers that sort must copy it
         * first.
         */
        public Set<FunctionalGroupCode> getFunctionalGroupCodes() {
            return fgcList.keySet();
        }

        /**
         * Get-or-create, so a code seen for the first time gets an empty group.
         */
        protected FunctionalGroupList getFunctionalGroupList(final FunctionalGroupCode fgc) {
            if (fgcList.containsKey(fgc)) {
                return fgcList.get(fgc);
            }
            final FunctionalGroupList fgl = new FunctionalGroupList(fgc);
            fgcList.put(fgc, fgl);
            return fgl;
        }
    }

    /**
     * Third level: the results of one functional group, keyed by test case id and device id, so
     * repeated results for the same pair share one entry.
     */
    public class FunctionalGroupList {
        private final FunctionalGroupCode fgc;
        private final Map<String, TestCaseDeviceIdList> testCaseDeviceIdMap;

        public FunctionalGroupList(final FunctionalGroupCode fgc) {
            this.fgc = fgc;
            this.testCaseDeviceIdMap = CollectionUtil.newMap("testCaseDeviceIdMap", String.class);
        }

        /**
         * Key example: test case TC1 on device D2 gives "TC1:D2". Results for TC1 on D1, TC1 on D1
         * and TC1 on D2 make two keys.
         */
        public void addCvtResult(final CvtResult record) {
            getTestCaseDeviceIdList(record.getTestCaseId().getValue() + ":" +
                    record.getDeviceUnderTest().getValue()).addCvtResult(record);
        }

        /**
         * Debug print of each key with its result count, followed by a blank line.
         */
        public void dumpList() {
            for (final String key : testCaseDeviceIdMap.keySet()) {
                SystemUtil.println(fgc + " - " + key + " - " + testCaseDeviceIdMap.get(key).getList().size());
            }
            SystemUtil.println();
        }

        /**
         * Counts distinct test case and device pairs, not results, so the three results in the
         * example above give 2.
         */
        public int getExecutedCount() {
            return testCaseDeviceIdMap.size();
        }

        /**
         * A pair counts once however many of its results fail; for example, two pairs where one
         * has a terminal result give 1.
         */
        public int getFailedCount() {
            int count = 0;
            for (final String key : testCaseDeviceIdMap.keySet()) {
                if (testCaseDeviceIdMap.get(key).isFailed()) {
                    count++;
                }
            }
            return count;
        }

        public FunctionalGroupCode getFunctionalGroupCode() {
            return fgc;
        }

        public Set<String> getTestCaseIdKeys() {
            return testCaseDeviceIdMap.keySet();
        }

        protected TestCaseDeviceIdList getTestCaseDeviceIdList(final String strTestcaseDeviceId) {
            if (testCaseDeviceIdMap.containsKey(strTestcaseDeviceId)) {
                return testCaseDeviceIdMap.get(strTestcaseDeviceId);
            }
            final TestCaseDeviceIdList tcdList = new TestCaseDeviceIdList(strTestcaseDeviceId);
            testCaseDeviceIdMap.put(strTestcaseDeviceId, tcdList);
            return tcdList;
        }
    }

    public class TestCaseDeviceIdList {
        private final List<CvtResult> list;

        public TestCaseDeviceIdList(final String testCaseDeviceId) {
            this.list = new ArrayList<>();
        }

        public void addCvtResult(final CvtResult record) {
            list.add(record);
        }

        /**
         * Returns the backing list itself, so changes made through it alter the stored results.
         */
        public Collection<CvtResult> getList() {
            return list;
        }

        /**
         * Returns true as soon as any result is failed or terminal, stopping the scan there. An
         * empty list counts as not failed.
         */
        public boolean isFailed() {
            boolean passed = true;
            for (final CvtResult r : list) {
                if (r.isFailed() || r.isTerminal()) {
                    passed = false;
                    break;
                }
            }
            return !passed;
        }
    }
}
