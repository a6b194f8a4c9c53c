package com.caldanix.cvt.engine.services.host.cvt.reports;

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

/**
 * Builds the host detail report from CVT results. Results are grouped into a tree: device class,
 * device id, functional group code, minor code, test case id, then results. The tree is written
 * out sorted at every level.
 */
public class CvtHostDetailReportWriter extends AbstractCvtReportWriter {
    // ------------------------------------------
    // Constants

    public static final String TEMPLATE_FILE_NAME = (SystemUtil.getProperty("app.title", "cvt").toLowerCase() + "-report-template.docx");

    private static final int COLUMN_0 = 0;
    private static final int COLUMN_1 = 1;
    private static final int COLUMN_2 = 2;
    private static final int COLUMN_3 = 3;

    private static final int FONT_SIZE = 13;
    private static final int TEXT_POSITION = 10;

    // ------------------------------------------
    // Fields

    private final Map<DeviceClass, DeviceClassList> testCaseDeviceList = CollectionUtil.newMap( "testCaseDeviceList", DeviceClass.class);

    // ------------------------------------------
    // Constructor
    /**
     * Construct the report writer reading the report template from the supplied stream handle. Should be something similar to:
     * <p/>
     * <pre>
     * <code>
     *             // Open the template file
     *             try (InputStream templateStream = new FileInputStream(templateFilePath)) {
     *                 // Instantiate the writer
     *                 CvtHostDetailReportWriter writer = new CvtHostDetailReportWriter(templateStream);
     *             }
     * </code>
     * </pre>
     *
     * @param template
     *            The stream handle to load the template from.
     */
    public CvtHostDetailReportWriter(final InputStream template) {
        super(template);
    }

    /**
     * Writes one block per device class. Any exception is logged and swallowed, so the report
     * still completes but may hold only part of the device details.
     */
    public void addDeviceDetails() {

        try {
            //
            // Create a sorted list of the device classes
            //
            List<DeviceClass> deviceClasses = new ArrayList<>(this.testCaseDeviceList.keySet());
            // Sorted by label rather than declaration order, so classes appear alphabetically.
            Collections.sort(deviceClasses, Comparator.comparing(GsaEnumType::getLabel));

            //
            // For each device class...
            //
            for (DeviceClass deviceClass : deviceClasses) {
                this.addDeviceClass(deviceClass);
            }

        } catch (Exception e) {
            LoggerFacade.errorf(e, "Unable to add device details");
        }
    }

    @Override
    public void execute(final CvtEngineResults results, final CvtExceptions cvtExceptions, final boolean includeDeviceOwnership) {
        // Null results write nothing at all; even the title and properties stay as in the
        // template.
        if (results != null) {
            String title = "CVT Host Detail Report";
            // Update the report title in the Qual Report Properties section of the document
            this.updateDocumentProperties(title);

            // Guarded so an empty template body does not fail on index 0.
            if (this.getDocument().getBodyElements().size() > 0) {
                // Remove the first body element of the template
                this.getDocument().removeBodyElement(0);
            }

            // Set the title that will shown on the top of top of each page
            this.setReportHeaderTitle(title);

            // Create the title and information about the CVT Results
            this.createTitle(results.getSummary());

            // Create the sections and details for each CVT Result
            this.processResults(results.toIterable());

            // Add Device Details information to the report
            this.addDeviceDetails();
        }
    }

    /**
     * Falls back to the raw code value when no functional groups are set or the code is not listed
     * for the device class. Comparison is by code string.
     */
    public String getFunctionalGroupName(final FunctionalGroupCode code, final DeviceClass deviceClass) {
        // Return the functional group name from the GSA schema otherwise return the code
        if (this.getGsaFunctionalGroups() != null) {
            // Get the device class functional groups
            G2sFunctionalGroups.DeviceClassFunctionalGroups fgGsa = this.getGsaFunctionalGroups()
                    .getFunctionalGroup(deviceClass);

            for (G2sFunctionalGroups.FunctionalGroup fg : fgGsa.getFunctionalGroups()) {
                if (fg.getCode().equals(code.getValue())) {
                    return fg.getShortName(); // Found the short name, return it
                }
            }
        }
        return code.getValue();
    }

    /**
     * Get-or-create. The first result seen for a device class adds an empty entry. Every level of
     * the tree below uses the same pattern.
     */
    protected DeviceClassList getTestCaseDeviceList(final DeviceClass testCaseDeviceClass) {
        if (this.testCaseDeviceList.containsKey(testCaseDeviceClass)) {
            return this.testCaseDeviceList.get(testCaseDeviceClass);
        }
        DeviceClassList newTestCase = new DeviceClassList(testCaseDeviceClass.getFacet());

        this.testCaseDeviceList.put(testCaseDeviceClass, newTestCase);

        return newTestCase;
    }

    /**
     * Load the G2S schema with the default G2S version with the required functional group information by device class.
     */
    protected void loadGsaClassFunctionalGroups() {
        // When no functional groups are set, getFunctionalGroupName shows raw codes instead of
        // short names.
        this.setGsaFunctionalGroups(G2SSchemaVersion.getDefault().getFunctionalGroups());
    }

    /**
     * Results for the same test case id accumulate in arrival order. Nothing is de-duplicated.
     */
    protected void processResults(final Iterable<CvtResult> results) {
        for (CvtResult r : results) {
            // The device class is taken from the test case id, not from the device under test.
            this.getTestCaseDeviceList(r.getTestCaseId().getDeviceClass()).addDeviceIdList(r);
        }

    }

    private void addDevice(final DeviceClass deviceClass, final DeviceClassList deviceClassList, final DeviceId deviceId) {
        DeviceIdList deviceIdList = deviceClassList.getDeviceIdList(deviceId);

        // The key set is copied into a list because only a list can be sorted. Codes use their
        // natural ordering.
        List<FunctionalGroupCode> fgCodes = new ArrayList<>(deviceIdList.getFunctionalGroupCodes());
        Collections.sort(fgCodes);

        //
        // For each functional group code...
        //
        for (FunctionalGroupCode fgCode : fgCodes) {
            this.addFunctionalGroupCode(deviceClass, deviceIdList, fgCode);
        }
    }

    private void addDeviceClass(final DeviceClass deviceClass) {
        DeviceClassList deviceClassList = this.testCaseDeviceList.get(deviceClass);

        //
        // Create a list of device ids organized by device class and sort by DeviceId
        //
        List<DeviceId> deviceIds = new ArrayList<>(deviceClassList.getDeviceIdKeys());
        Collections.sort(deviceIds);

        //
        // for each device id...
        //
        for (DeviceId deviceId : deviceIds) {
            this.addDevice(deviceClass, deviceClassList, deviceId);
        }
    }

    private void addFunctionalGroupCode(final DeviceClass deviceClass, final DeviceIdList deviceIdList, final FunctionalGroupCode fgCode) {
        FunctionalGroupList functionalGroupList = deviceIdList.getFunctionalGroupList(fgCode);

        // Create a sorted list of minor functional group codes
        List<String> minorFunctionalGroupCodes = new ArrayList<>(functionalGroupList.getMinorFunctionalGroupCodeKeys());
        // Plain string order, so the empty minor code sorts first.
        Collections.sort(minorFunctionalGroupCodes);

        // For each minor functional group code...
        for (String minorFGC : minorFunctionalGroupCodes) {
            this.addMinorFunctionalGroupCode(deviceClass, fgCode, functionalGroupList, minorFGC);
        }
    }

    private void addMinorFunctionalGroupCode(final DeviceClass deviceClass, final FunctionalGroupCode fgCode,
            final FunctionalGroupList functionalGroupList, final String minorFGC) {
        MinorFunctionalGroupList mfcList = functionalGroupList.getMinorFunctionalGroupList(minorFGC);

        // Create a sorted list of test cases
        List<String> testCaseIds = new ArrayList<>(mfcList.getTestCaseIdKeys());
        // String order, not numeric: "TC10" sorts before "TC2".
        Collections.sort(testCaseIds);

        // An empty minor code gives a heading with no suffix; "A" gives " - A".
        String strMinorFGC = minorFGC.isEmpty() ? "" : (" - " + minorFGC);
        // Set the style and text for the Functional Group Code and Minor Functional Group Code in bold blue

        // Add a paragraph with "keep with next" to ensure that the FGC lines up with the same line as
        // at least the top of the table.
        XWPFParagraph paragraph = this.getDocument().createParagraph();
        // Exact spacing with no space after keeps the heading tight against its table.
        paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
        paragraph.setSpacingAfter(0);

        CTP ctp = paragraph.getCTP();
        CTPPr ppr = ctp.isSetPPr() ? ctp.getPPr() : ctp.addNewPPr();
        // Keep-with-next stops a page break from separating the heading from the table.
        ppr.addNewKeepNext().setVal(STOnOff1.ON);

        XWPFRun run = paragraph.createRun();
        run.setBold(true);
        run.setColor("0000FF");
        run.setFontSize(FONT_SIZE);
        // In half-points, so 10 raises the text by 5 points.
        run.setTextPosition(TEXT_POSITION);
        run.setText(deviceClass.getLabel() + ": " + this.getFunctionalGroupName(fgCode, deviceClass) + strMinorFGC);

        // Create Table
        XWPFTable table = this.getDocument().createTable(testCaseIds.size() + 1, 4);
        // The header row repeats on each page when the table spans pages.
        table.getRow(0).setRepeatHeader(true);
        // Set Table Width
        CTTblPr tblpro = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
        // PCT widths are in fiftieths of a percent, so 5000 means 100% of the available width.
        (tblpro.isSetTblW() ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger( "5000"));
        tblpro.getTblW().setType(STTblWidth.PCT);

        // Set Column width and set Header Values
        // Explicitly set column width for cell 0
        CTTcPr tcpro = table.getRow(0).getCell(COLUMN_0).getCTTc().addNewTcPr();
        // Column shares are 3250, 500, 500 and 750 (65%, 10%, 10%, 15%). They sum to 5000 so the
        // columns fill the table. Widths are set on the header cells only.
        tcpro.addNewTcW().setW(new BigInteger("3250"));
        tcpro.getTcW().setType(STTblWidth.PCT);

        // Explicitly set column width for cell 1
        CTTcPr tcpro1 = table.getRow(0).getCell(COLUMN_1).getCTTc().addNewTcPr();
        tcpro1.addNewTcW().setW(new BigInteger("500"));
        tcpro1.getTcW().setType(STTblWidth.PCT);

        // Explicitly set column width for cell 2
        CTTcPr tcpro2 = table.getRow(0).getCell(COLUMN_2).getCTTc().addNewTcPr();
        tcpro2.addNewTcW().setW(new BigInteger("500"));
        tcpro2.getTcW().setType(STTblWidth.PCT);

        // Explicitly set column width for cell 3
        CTTcPr tcpro3 = table.getRow(0).getCell(COLUMN_3).getCTTc().addNewTcPr();
        tcpro3.addNewTcW().setW(new BigInteger("750"));
        tcpro3.getTcW().setType(STTblWidth.PCT);

        // Set the Table headings.
        this.addHeaderCell(table, 0, COLUMN_0, ParagraphAlignment.LEFT, true, "Test Case");
        this.addHeaderCell(table, 0, COLUMN_1, ParagraphAlignment.CENTER, true, "Passed");
        this.addHeaderCell(table, 0, COLUMN_2, ParagraphAlignment.CENTER, true, "Failed");
        this.addHeaderCell(table, 0, COLUMN_3, ParagraphAlignment.CENTER, true, "Present-not tested");

        // Add the test case ID's to the table
        this.addTestCaseIds(mfcList, testCaseIds, table);

        // Add an empty line to separate this table from the next one.
        XWPFParagraph pSpace = this.getDocument().createParagraph();
        // An empty spacer paragraph separates this table from the next heading.
        pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
        pSpace.setSpacingAfter(0);
    }

    /**
     * The three outcome columns are mutually exclusive. Present-not-tested takes precedence;
     * otherwise the case is failed if any result failed or was terminal, else passed. Error texts
     * are listed only for failed cases.
     */
    private void addTestCaseId(final MinorFunctionalGroupList mfcList, final XWPFTable table, final int row, final String testCaseId) {
        // Get the test case list for this test case id
        TestCaseList tcList = mfcList.getTestCaseDeviceIdList(testCaseId);

        // Compute the result values
        boolean isPresent = tcList.isPresentNotTested();
        boolean isPassed = false;
        boolean isFailed = false;

        List<String> tcErrorList = new ArrayList<>();
        // If any result for this id is present-not-tested, pass and fail both stay blank, even if
        // another result failed.
        if (!isPresent) {

            // Compute the test case outcome
            isFailed = tcList.isFailed();
            // Passed is inferred as not failed, so an id with no failing or terminal result counts
            // as passed.
            isPassed = !isFailed;

            if (isFailed) {
                // Get the error text for this test case
                tcErrorList.addAll(tcList.getErrorTestList());
            }
        }

        // Add the test case cell with the error text (if any)
        this.addCellData(table, row, COLUMN_0, ParagraphAlignment.LEFT, false, testCaseId, tcErrorList);
        this.addCellData(table, row, COLUMN_1, ParagraphAlignment.CENTER, false, (isPassed ? "X" : ""));
        this.addCellData(table, row, COLUMN_2, ParagraphAlignment.CENTER, false, (isFailed ? "X" : ""));
        this.addCellData(table, row, COLUMN_3, ParagraphAlignment.CENTER, false, (isPresent ? "X" : ""));
    }

    // Set Each Row for every Test Case
    private void addTestCaseIds(final MinorFunctionalGroupList mfcList, final List<String> testCaseIds, final XWPFTable table) {
        int row = 1;
        for (String testCaseId : testCaseIds) {
            this.addTestCaseId(mfcList, table, row, testCaseId);
            row++;
        }
    }

    // Device Class: List of Device IDs
    public class DeviceClassList {
        /**
         * Maps device ids to their groups. These inner classes are non-static, so each instance
         * belongs to one writer.
         */
        private final Map<DeviceId, DeviceIdList> deviceIdList = CollectionUtil.newMap( "deviceIdList", DeviceId.class);

        public DeviceClassList(final String strDeviceClass) {
            // Nothing to do
        }

        public void addDeviceIdList(final CvtResult record) {
            // Results are keyed by the device under test within the class.
            this.getDeviceIdList(record.getDeviceUnderTest()).addFunctionalGroupList(record);
        }

        public Set<DeviceId> getDeviceIdKeys() {
            return this.deviceIdList.keySet();
        }

        protected DeviceIdList getDeviceIdList(final DeviceId deviceId) {
            if (this.deviceIdList.containsKey(deviceId)) {
                return this.deviceIdList.get(deviceId);
            }

            DeviceIdList dIdList = new DeviceIdList(deviceId);

            this.deviceIdList.put(deviceId, dIdList);

            return dIdList;
        }
    }

    // Device ID : List of Functional Group Codes
    public class DeviceIdList {
        private final Map<FunctionalGroupCode, FunctionalGroupList> fgcList = CollectionUtil.newMap("fgcList",FunctionalGroupCode.class);

        public DeviceIdList(final DeviceId deviceId) {
            // Nothing to do
        }

        public void addFunctionalGroupList(final CvtResult record) {
            // Keyed by the result's functional group code.
            this.getFunctionalGroupList(record.getFunctionalGroupCode()).addCvtResult(record);
        }

        public Set<FunctionalGroupCode> getFunctionalGroupCodes() {
            return this.fgcList.keySet();
        }

        protected FunctionalGroupList getFunctionalGroupList(final FunctionalGroupCode fgc) {
            if (this.fgcList.containsKey(fgc)) {
                return this.fgcList.get(fgc);
            }

            FunctionalGroupList fgl = new FunctionalGroupList(fgc);

            this.fgcList.put(fgc, fgl);

            return fgl;
        }
    }

    // Functional group Code : List of Minor Functional Group Code
    public class FunctionalGroupList {

        private final FunctionalGroupCode fgc;
        private final Map<String, MinorFunctionalGroupList> minorFunctionalGroupMap;

        public FunctionalGroupList(final FunctionalGroupCode fgc) {
            this.fgc = fgc;
            this.minorFunctionalGroupMap = CollectionUtil.newMap("minorFunctionalGroupMap",String.class);
        }

        public void addCvtResult(final CvtResult record) {
            // The empty string is a valid minor code key; it renders with no heading suffix.
            this.getMinorFunctionalGroupList(record.getMinorFunctionalGroupCode()).addCvtResult(record);

        }

        public void dumpList() {

            for (String key : this.minorFunctionalGroupMap.keySet()) {
                SystemUtil.println("\t\t\t" + key);
                this.minorFunctionalGroupMap.get(key).dumpList();
            }
            SystemUtil.println();
        }

        public FunctionalGroupCode getFunctionalGroupCode() {
            return this.fgc;
        }

        public Set<String> getMinorFunctionalGroupCodeKeys() {
            return this.minorFunctionalGroupMap.keySet();
        }

        protected MinorFunctionalGroupList getMinorFunctionalGroupList(final String minorFunctionalGroupCode) {
            if (this.minorFunctionalGroupMap.containsKey(minorFunctionalGroupCode)) {
                return this.minorFunctionalGroupMap.get(minorFunctionalGroupCode);
            }

            MinorFunctionalGroupList mfgcList = new MinorFunctionalGroupList(minorFunctionalGroupCode);

            this.minorFunctionalGroupMap.put(minorFunctionalGroupCode, mfgcList);

            return mfgcList;
        }

    }

    // Minor Functional Group Code : List of Test Case ID
    public class MinorFunctionalGroupList {

        private final String minorFunctionalGroupCode;
        private final Map<String, TestCaseList> testCaseDeviceIdMap;

        public MinorFunctionalGroupList(final String minorFunctionalGroupCode) {
            this.minorFunctionalGroupCode = minorFunctionalGroupCode;
            this.testCaseDeviceIdMap = CollectionUtil.newMap("testCaseDeviceIdMap",String.class);
        }

        public void addCvtResult(final CvtResult record) {
            // Keyed by the test case id's string value, so ids with equal values share one entry.
            this.getTestCaseDeviceIdList(record.getTestCaseId().getValue()).addCvtResult(record);

        }

        public void dumpList() {
            for (String key : this.testCaseDeviceIdMap.keySet()) {
                SystemUtil.println("\t\t\t" + key);
                this.testCaseDeviceIdMap.get(key).dumpList();
            }
            SystemUtil.println();
        }

        public String getMinorFunctionalGroupCode() {
            return this.minorFunctionalGroupCode;
        }

        public Set<String> getTestCaseIdKeys() {
            return this.testCaseDeviceIdMap.keySet();
        }

        protected TestCaseList getTestCaseDeviceIdList(final String strTestcaseId) {
            if (this.testCaseDeviceIdMap.containsKey(strTestcaseId)) {
                return this.testCaseDeviceIdMap.get(strTestcaseId);
            }

            TestCaseList tcdList = new TestCaseList(strTestcaseId);

            this.testCaseDeviceIdMap.put(strTestcaseId, tcdList);

            return tcdList;
        }
    }

    // Test Case Id Result List
    public class TestCaseList {
        /**
         * Results in insertion order. The same result added twice is counted twice.
         */
        private final List<CvtResult> list;

        public TestCaseList(final String testCaseDeviceId) {
            this.list = new ArrayList<>();
        }

        public void addCvtResult(final CvtResult record) {
            this.list.add(record);
        }

        public void dumpList() {
            for (CvtResult result : this.list) {
                SystemUtil.println("\t\t\t\tisFailed: " + result.isFailed() + "\tisTerminal: "
                        + result.isTerminal()
                        + "\tErrorCode: " + result.getErrorCode().getValue() + " [" + result.getErrorText() + "]");
            }
        }

        public List<String> getErrorTestList() {
            List<String> errorTextList = new ArrayList<>();
            for (CvtResult result : this.list) {
                // Add the error text for a this result (if any)
                if (!result.getErrorText().isEmpty()) {
                    errorTextList.add(result.getErrorText());
                }
            }
            return errorTextList;
        }

        public Collection<CvtResult> getList() {
            return this.list;
        }

        public boolean isFailed() {
            // Determine if the test is failed or not
            boolean passed = true;
            for (CvtResult r : this.list) {
                // A terminal result counts as a failure even when it is not flagged failed.
                if (r.isFailed() || r.isTerminal()) {
                    passed = false;
                    break;
                }
            }

            // An empty list is not failed.
            return !passed;
        }

        public boolean isPresentNotTested() {
            // Determine if the test was present not tested or not
            boolean present = false;
            for (CvtResult r : this.list) {
                if (r.isPresentNotTested()) {
                    present = true;
                    break;
                }
            }
            // An empty list is not present-not-tested.
            return present;
        }
    }

}
