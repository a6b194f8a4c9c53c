/*
 * Builds a Word detail report from CVT engine results by grouping them into four nested levels
 * (device class, device id, functional group code, test case id) and then rendering one heading
 * and one Passed/Failed table per functional group. execute sets the order: document properties,
 * removal of the template's first element, header title, summary title, then processResults fills
 * the grouping and addDeviceDetails renders it, followed by exceptions and optional device
 * ownership. The grouping lives in testCaseDeviceList and is only ever added to, so results from
 * repeated processResults calls accumulate. Each level uses a get-or-create lookup, so a missing
 * key creates an empty node instead of returning null.
 */
package com.caldanix.cvt.engine.services.egm.cvt.reports;

import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.reports.AbstractCvtReportWriter;
import com.caldanix.gsa.core.types.GsaEnumType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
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

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.SystemUtil;

public class CvtEGMDetailReportWriter extends AbstractCvtReportWriter {

    /**
     * Evaluated once at class load from the app.title property, lowercased; with the default this
     * gives "cvt-report-template.docx".
     */
    public static final String TEMPLATE_FILE_NAME = SystemUtil.getProperty("app.title", "cvt").toLowerCase() + "-report-template.docx";

    /**
     * Header cell widths written before the percentage widths below; 7000 + 1500 + 1500 = 10000, a
     * 70/15/15 split.
     */
    private static final BigInteger COLUMN_0_WIDTH = BigInteger.valueOf(7000);
    private static final BigInteger COLUMN_1_WIDTH = BigInteger.valueOf(1500);
    private static final BigInteger COLUMN_2_WIDTH = BigInteger.valueOf(1500);

    /**
     * Root of the grouping, keyed by device class; processResults fills it and addDeviceDetails
     * reads it.
     */
    private final Map<DeviceClass, DeviceClassList> testCaseDeviceList = CollectionUtil.newMap("testCaseDeviceList", DeviceClass.class);

    /**
     * Loads a template from a fixed local path and saves it under a new name without calling
     * execute, so no results are added to it.
     */
    public static void main(final String[] args) {
        final File file = new File("C:\\downloads\\Summary.docx");

        try {
            final CvtEGMDetailReportWriter genericDoc = new CvtEGMDetailReportWriter(new FileInputStream(file));
            genericDoc.saveAs(new File("C:\\downloads\\Sample EGM Detail Report.docx"));

        } catch (FileNotFoundException | AbstractCvtReportWriterException e) {
            SystemUtil.eprintf(e, "Unable to write out report.");
        }

        SystemUtil.println("Sample EGM Detail Report Created");
    }

    public CvtEGMDetailReportWriter(final InputStream template) {
        super(template);
    }

    /**
     * Each level is copied into a list and sorted before iterating, so output order does not
     * depend on map order: classes by label, then device ids, functional group codes and test case
     * ids in natural order. Any exception stops the remaining output and is logged, not rethrown;
     * anything already added stays in the document.
     */
    public void addDeviceDetails() {
        try {
            // Get list of Device Classes Sorted by Label
            final List<DeviceClass> devices = new ArrayList<>(testCaseDeviceList.keySet());
            Collections.sort(devices, Comparator.comparing(GsaEnumType::getLabel));

            for (final DeviceClass deviceClass : devices) {
                // Get list of Device Ids for Device Class
                final DeviceClassList deviceClassList = testCaseDeviceList.get(deviceClass);
                final List<DeviceId> deviceIds = new ArrayList<>(deviceClassList.getDeviceIdKeys());
                Collections.sort(deviceIds);

                for (final DeviceId deviceId : deviceIds) {
                    // Get list of Functional Group Codes
                    final DeviceIdList deviceIdList = deviceClassList.getDeviceIdList(deviceId);
                    final List<FunctionalGroupCode> fgCodes = new ArrayList<>(deviceIdList.getFunctionalGroupCodes());
                    Collections.sort(fgCodes);

                    for (final FunctionalGroupCode fgCode : fgCodes) {
                        // Get list of Test Case Ids
                        final FunctionalGroupList functionalGroupList = deviceIdList.getFunctionalGroupList(fgCode);
                        final List<String> testCaseIds = new ArrayList<>(functionalGroupList.getTestCaseIdKeys());
                        Collections.sort(testCaseIds);

                        // Create Text DeviceClass/DeviceId/FunctionalGroup title
                        final XWPFParagraph paragraph = getDocument().createParagraph();
                        paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
                        paragraph.setSpacingAfter(0);
                        final CTP ctp = paragraph.getCTP();
                        // Reuses existing paragraph properties or creates them; keep-next holds
                        // the heading on the same page as the table that follows.
                        final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
                        ppr.addNewKeepNext().setVal(STOnOff1.ON);
                        final String strDeviceId = deviceId.isAll() ? "All" : deviceId.toDisplayable();

                        final XWPFRun run = paragraph.createRun();
                        run.setBold(true);
                        run.setColor("0000FF");
                        run.setFontSize(13);
                        run.setTextPosition(10);
                        // With a device id for which isAll() is true, this produces "<class
                        // label>[All]: <group name>".
                        run.setText(deviceClass.getLabel() + "[" + strDeviceId + "]: " + getFunctionalGroupName(fgCode, deviceClass));

                        // Create Table
                        final XWPFTable table = getDocument().createTable(testCaseIds.size() + 1, 3);
                        // The header row repeats at the top of each page the table spans.
                        table.getRow(0).setRepeatHeader(true);

                        // 100% under Margin Box width
                        final CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
                        (tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger("5000"));
                        tblpro.getTblW().setType(STTblWidth.PCT);
                     
                        table.getRow(0).getCell(0).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_0_WIDTH);
                        table.getRow(0).getCell(1).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_1_WIDTH);
                        table.getRow(0).getCell(2).getCTTc().addNewTcPr().addNewTcW().setW(COLUMN_2_WIDTH);
                     
                        final CTTcPr tcpro = table.getRow(0).getCell(0).getCTTc().getTcPr();
                        // Switches the header widths to percentages: 3500 is 70% and each 750 is
                        // 15%, totalling 5000 (100%).
                        tcpro.getTcW().setW(new BigInteger("3500"));
                        tcpro.getTcW().setType(STTblWidth.PCT);
                        final CTTcPr tcpro1 = table.getRow(0).getCell(1).getCTTc().getTcPr();
                        tcpro1.getTcW().setW(new BigInteger("750"));
                        tcpro1.getTcW().setType(STTblWidth.PCT);
                        final CTTcPr tcpro2 = table.getRow(0).getCell(2).getCTTc().getTcPr();
                        tcpro2.getTcW().setW(new BigInteger("750"));
                        tcpro2.getTcW().setType(STTblWidth.PCT);

                        // ------------TITLE
                        addHeaderCell(table, 0, 0, ParagraphAlignment.LEFT, true, "Test Case");
                        addHeaderCell(table, 0, 1, ParagraphAlignment.CENTER, true, "Passed");
                        addHeaderCell(table, 0, 2, ParagraphAlignment.CENTER, true, "Failed");

                        // -----------CONTENT
                        int row = 1;
                        for (final String testCaseId : testCaseIds) {
                            final TestCaseList tcList = functionalGroupList.getTestCaseDeviceIdList(testCaseId);
                            final boolean isFailed = tcList.isFailed();

                            final List<String> tcErrorList = new ArrayList<>();

                            // Error texts are collected only for failed test cases; passed ones
                            // get an empty list.
                            if (isFailed) {
                                tcErrorList.addAll(tcList.getUniqueErrorTestList());
                            }

                            addCellData(table, row, 0, ParagraphAlignment.LEFT, false, testCaseId, tcErrorList);
                            // Exactly one of the Passed and Failed columns gets an X in each row.
                            addCellData(table, row, 1, ParagraphAlignment.CENTER, false, (isFailed ? "" : "X"));
                            addCellData(table, row, 2, ParagraphAlignment.CENTER, false, (isFailed ? "X" : ""));
                            row++;
                        }

                        // Empty paragraph that separates one group's table from the next heading.
                        final XWPFParagraph pSpace = getDocument().createParagraph();
                        pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
                        pSpace.setSpacingAfter(0);
                    }
                }
            }
        } catch (final Exception e) {
            LoggerFacade.errorf(e, "Unable to add device details");
        }
    }

    @Override
    public void execute(final CvtEngineResults results, final CvtExceptions cvtExceptions, final boolean includeDeviceOwnership) {

        if (results != null) {
            final String title = "CVT EGM Detail Report";
            updateDocumentProperties(title);
            // Remove the first body element of the template
            if(getDocument().getBodyElements().size() > 0) {
                getDocument().removeBodyElement(0);
            }
            
            setReportHeaderTitle(title);
            createTitle(results.getSummary());
            processResults(results.toIterable());
            addDeviceDetails();           
            createException(cvtExceptions);
            if (includeDeviceOwnership) {
                addDeviceOwnership(results.getHostReport(), results.getDeviceReport());
            }
        }
    }

    /**
     * Searches the device class's functional groups in order for one whose code equals the code's
     * value and returns the first match's short name. If no groups are set or none match, the raw
     * code value is returned.
     */
    public String getFunctionalGroupName(final FunctionalGroupCode code, final DeviceClass deviceClass) {

        // Search for functional Group Label
        if (getGsaFunctionalGroups() != null) {
            final G2sFunctionalGroups.DeviceClassFunctionalGroups fgGsa = getGsaFunctionalGroups().getFunctionalGroup(deviceClass);
            for (final G2sFunctionalGroups.FunctionalGroup fg : fgGsa.getFunctionalGroups()) {
                if (fg.getCode().equals(code.getValue())) {
                    return (fg.getShortName());
                }
            }
        }

        return (code.getValue());
    }

    /**
     * Get-or-create: the first result for a device class adds an empty node that later calls
     * reuse.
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
     * Loads the functional group data that getFunctionalGroupName uses, taken from the default
     * schema version.
     */
    protected void loadGsaClassFunctionalGroups() {
        setGsaFunctionalGroups(G2SSchemaVersion.getDefault().getFunctionalGroups());
    }

    /**
     * Each result is routed by its test case's device class, then its device under test, its
     * functional group code and finally its test case id value.
     */
    protected void processResults(final Iterable<CvtResult> results) {
        for (final CvtResult r : results) {
            getTestCaseDeviceList(r.getTestCaseId().getDeviceClass()).addDeviceIdList(r);
        }
    }

    /**
     * Second grouping level: device ids within one device class.
     */
    public class DeviceClassList {

        private final Map<DeviceId, DeviceIdList> deviceIdList = CollectionUtil.newMap("deviceIdList", DeviceId.class);

        public DeviceClassList(final String strDeviceClass) {
        }

        public void addDeviceIdList(final CvtResult record) {
            getDeviceIdList(record.getDeviceUnderTest()).addFunctionalGroupList(record);
        }

        /**
         * Returns the map's live key set, which addDeviceDetails copies before sorting.
         */
        public Set<DeviceId> getDeviceIdKeys() {
            return deviceIdList.keySet();
        }

        /**
         * Get-or-create for the device id level, with the same pattern as getTestCaseDeviceList.
         */
        protected CvtEGMDetailReportWriter.DeviceIdList getDeviceIdList(final DeviceId deviceId) {
            if (deviceIdList.containsKey(deviceId)) {
                return deviceIdList.get(deviceId);
            }

            final CvtEGMDetailReportWriter.DeviceIdList dIdList = new CvtEGMDetailReportWriter.DeviceIdList(deviceId);
            deviceIdList.put(deviceId, dIdList);

            return dIdList;
        }
    }

    /**
     * Third grouping level: functional group codes within one device id.
     */
    public class DeviceIdList {

        private final Map<FunctionalGroupCode, FunctionalGroupList> fgcList = CollectionUtil.newMap("fgcList", FunctionalGroupCode.class);

        public DeviceIdList(final DeviceId deviceId) {
        }

        public void addFunctionalGroupList(final CvtResult record) {
            getFunctionalGroupList(record.getFunctionalGroupCode()).addCvtResult(record);
        }

        public Set<FunctionalGroupCode> getFunctionalGroupCodes() {
            return fgcList.keySet();
        }

        /**
         * Get-or-create for the functional group level.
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
     * Fourth grouping level: test cases within one functional group, keyed by the test case id
     * string.
     */
    public class FunctionalGroupList {
        private final FunctionalGroupCode fgc;

        private final Map<String, TestCaseList> testCaseDeviceIdMap;

        public FunctionalGroupList(final FunctionalGroupCode fgc) {
            this.fgc = fgc;
            testCaseDeviceIdMap = CollectionUtil.newMap("testCaseDeviceIdMap", String.class);
        }

        public void addCvtResult(final CvtResult record) {
            getTestCaseDeviceIdList(record.getTestCaseId().getValue()).addCvtResult(record);
        }

        /**
         * Prints each test case id and its results to standard output, indented with tabs.
         */
        public void dumpList() {
            for (final String key : testCaseDeviceIdMap.keySet()) {
                SystemUtil.println("\t\t\t" + key);
                testCaseDeviceIdMap.get(key).dumpList();
            }

            SystemUtil.println();
        }

        /**
         * Counts distinct test case ids, not results; three results for one test case count as 1.
         */
        public int getExecutedCount() {
            return (testCaseDeviceIdMap.size());
        }

        /**
         * Counts test cases for which at least one result is failed or terminal.
         */
        public int getFailedCount() {
            int count = 0;

            for (final String key : testCaseDeviceIdMap.keySet()) {
                if (testCaseDeviceIdMap.get(key).isFailed()) {
                    count++;
                }
            }

            return (count);
        }

        public FunctionalGroupCode getFunctionalGroupCode() {
            return (fgc);
        }

        public Set<String> getTestCaseIdKeys() {
            return testCaseDeviceIdMap.keySet();
        }

        /**
         * Get-or-create for the test case level.
         */
        protected CvtEGMDetailReportWriter.TestCaseList getTestCaseDeviceIdList(final String strTestcaseId) {
            if (testCaseDeviceIdMap.containsKey(strTestcaseId)) {
                return testCaseDeviceIdMap.get(strTestcaseId);
            }

            final CvtEGMDetailReportWriter.TestCaseList tcdList = new CvtEGMDetailReportWriter.TestCaseList(strTestcaseId);
            testCaseDeviceIdMap.put(strTestcaseId, tcdList);

            return tcdList;
        }
    }

    /**
     * Holds every result for one test case in the order they were added.
     */
    public class TestCaseList {

        private final List<CvtResult> list = new ArrayList<>();

        public TestCaseList(final String testCaseDeviceId) {
        }

        public void addCvtResult(final CvtResult record) {
            list.add(record);
        }

        public void dumpList() {
            for (final CvtResult result : list) {
                SystemUtil.println("\t\t\t\t" + "isFailed: " + result.isFailed() + "\t" + "isTerminal: " + result.isTerminal() + "\t" + "ErrorCode: "
                        + result.getErrorCode().getValue() + " [" + result.getErrorText() + "]");
            }
        }

        /**
         * Returns the backing list itself, so changes through it affect this test case.
         */
        public Collection<CvtResult> getList() {
            return (list);
        }

        /**
         * Skips empty texts and keeps the first occurrence of each, e.g. texts "A", "", "A", "B"
         * give ["A", "B"].
         */
        public List<String> getUniqueErrorTestList() {
            final List<String> uniqueErrorTextList = new ArrayList<>();

            for (final CvtResult result : list) {
                if ((!result.getErrorText().isEmpty()) && (!uniqueErrorTextList.contains(result.getErrorText()))) {
                    uniqueErrorTextList.add(result.getErrorText());
                }
            }

            return uniqueErrorTextList;
        }

        /**
         * A test case fails if any of its results is failed or terminal; the loop stops at the
         * first such result, and an empty list counts as passed.
         */
        public boolean isFailed() {
            boolean passed = true;

            for (final CvtResult r : list) {
                if (r.isFailed() || r.isTerminal()) {
                    passed = false;
                    break;
                }
            }

            return (!passed);
        }
    }
}
