/*
 * Builds a Word report of failed CVT test cases from CVT engine results. execute writes the title
 * and summary, then processResults files each CvtResult into a tree keyed by device class, device
 * id, functional group code and test case id. addDeviceDetails walks that tree in sorted order and
 * emits one heading and two-column table per functional group, before the exception and optional
 * ownership sections. The tree lives in testCaseDeviceList, so processResults must run before
 * addDeviceDetails; each inner class creates its child node on first lookup.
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

/**
 * <pre>
 * Class:   CvtEGMDetailErrorReportWriter.java
 * Purpose: Reponsible for generating a CVT EGM Detail Error Report
 * </pre>
 */
public class CvtEGMDetailErrorReportWriter extends AbstractCvtReportWriter {
  /**
   * Template file name that is used to base this Report Header on.
   */
  public final static String TEMPLATE_FILE_NAME = "cvt-report-template.docx";

  /**
   * Point size of each table title run; TEXT_POSITION shifts that run's baseline, in half-points
   * as POI defines it.
   */
  private static final int FONT_SIZE = 13;
  private static final int TEXT_POSITION = 10;

  /**
   * Root of the result tree, mapping each device class to its DeviceClassList; filled through
   * getTestCaseDeviceList and read only by addDeviceDetails.
   */
  private final Map<DeviceClass, DeviceClassList> testCaseDeviceList = CollectionUtil.newMap("testCaseDeviceList", DeviceClass.class);

  /**
  * Creates a new {@code CvtEGMDetailErrorReportWriter} instance.
  *
  * @param template
  *            input stream of the template document
  */
  public CvtEGMDetailErrorReportWriter(final InputStream template) {
    super(template);
  }

  /**
   * Adds a table of failed test cases and their errors for each device and functional group.
   */
  public void addDeviceDetails() {
    try {
      // Keys are copied into a list so the report follows device class label order rather than map
      // order.
      final List<DeviceClass> devices = new ArrayList<>(testCaseDeviceList.keySet());
      Collections.sort(devices, Comparator.comparing(GsaEnumType::getLabel));
    
      for (final DeviceClass deviceClass : devices) {
        final DeviceClassList deviceClassList = testCaseDeviceList.get(deviceClass);
        final List<DeviceId> deviceIds = new ArrayList<>(deviceClassList.getDeviceIdKeys());
        // DeviceIds, functional group codes and test case ids below are each sorted by their
        // natural ordering, so output order is stable between runs.
        Collections.sort(deviceIds);
    
        for (final DeviceId deviceId : deviceIds) {
          final DeviceIdList deviceIdList = deviceClassList.getDeviceIdList(deviceId);
          final List<FunctionalGroupCode> fgCodes = new ArrayList<>(deviceIdList.getFunctionalGroupCodes());
          Collections.sort(fgCodes);
    
          for (final FunctionalGroupCode fgCode : fgCodes) {
            final FunctionalGroupList functionalGroupList = deviceIdList.getFunctionalGroupList(fgCode);
    
            final List<String> testCaseIds = new ArrayList<>(functionalGroupList.getTestCaseIdKeys());
            Collections.sort(testCaseIds);
    
            //create paragraph "keep-with-next" for the table title
            final XWPFParagraph paragraph = getDocument().createParagraph();
            // Exact line spacing with no space after keeps the title tight against the table that
            // follows.
            paragraph.setSpacingLineRule(LineSpacingRule.EXACT);
            paragraph.setSpacingAfter(0);
    
            final CTP ctp = paragraph.getCTP();
            final CTPPr ppr = ctp.getPPr() == null ? ctp.addNewPPr() : ctp.getPPr();
            // Keep-with-next stops a page break from separating the title from the table's first
            // row.
            ppr.addNewKeepNext().setVal(STOnOff1.ON);
    
            // A device id flagged as all prints "All", giving a title such as "<class label>[All]:
            // <group short name>".
            final String strDeviceId = ((deviceId.isAll()) ? "All" : deviceId.toDisplayable());
    
            final XWPFRun run = paragraph.createRun();
    
            run.setBold(true);
            run.setColor("0000FF");
            run.setFontSize(FONT_SIZE);
            run.setTextPosition(TEXT_POSITION);
            run.setText(deviceClass.getLabel() + "[" + strDeviceId + "]: " + getFunctionalGroupName(fgCode, deviceClass));
    
            // The table starts with only the header row of two cells; one data row is appended per
            // failed test case.
            final XWPFTable table = getDocument().createTable(1, 2);
    
            // The header row repeats at the top of each page when the table spans pages.
            table.getRow(0).setRepeatHeader(true); //set the first row as repeat header
            final CTTblPr tblpro = (table.getCTTbl().getTblPr() != null) ? table.getCTTbl().getTblPr() : table.getCTTbl().addNewTblPr();
    
            ((tblpro.isSetTblW()) ? tblpro.getTblW() : tblpro.addNewTblW()).setW(new BigInteger("5000"));
            // With PCT type, widths are in fiftieths of a percent: 5000 makes the table 100% wide,
            // and the cells below get 1000 (20%) and 4000 (80%).
            tblpro.getTblW().setType(STTblWidth.PCT);
    
            final CTTcPr tcpro = table.getRow(0).getCell(0).getCTTc().addNewTcPr();
            tcpro.addNewTcW().setW(new BigInteger("1000"));
            tcpro.getTcW().setType(STTblWidth.PCT);
    
            final CTTcPr tcpro1 = table.getRow(0).getCell(1).getCTTc().addNewTcPr();
            tcpro1.addNewTcW().setW(new BigInteger("4000"));
            tcpro1.getTcW().setType(STTblWidth.PCT);
    
            // Index of the next data row, starting after the header at 0; it also counts written
            // rows, so a final value of 1 means nothing was written.
            int row = 1;
    
            for (final String testCaseId : testCaseIds) {
              final TestCaseList tcList = functionalGroupList.getTestCaseDeviceIdList(testCaseId);
    
              // Test cases that did not fail are skipped, so the table lists failures only.
              final boolean isFailed = tcList.isFailed();
    
              List<String> tcErrorList = new ArrayList<>();
              if (isFailed) {
                // Error texts come deduplicated and without empties, in first-seen order, and fill
                // a single cell.
                tcErrorList.addAll(tcList.getUniqueErrorTestList());
    
                // createRow appends at index row, which the two addCellData calls then fill; the
                // error cell is written in red.
                table.createRow();
                this.addCellData(table, row, 0, ParagraphAlignment.LEFT, false, testCaseId);
                this.addCellData(table, row, 1, ParagraphAlignment.LEFT, false, tcErrorList, "FF0000");
                row++;
              }
            }
    
            // Reached when the group has no failed test case: the header's first cell becomes "No
            // Errors", the second stays empty, and borders are removed so it reads as a note
            // rather than a table.
            if (row == 1) {
              //no values in table, replace contents with "No Errors"
              this.addHeaderCell(table, 0, 0, ParagraphAlignment.LEFT, true, "No Errors");
              // The table properties were obtained above, so the borders can be unset here.
              table.getCTTbl().getTblPr().unsetTblBorders();
            }
            else {
              this.addHeaderCell(table, 0, 0, ParagraphAlignment.LEFT, true, "Test Case");
              this.addHeaderCell(table, 0, 1, ParagraphAlignment.LEFT, true, "Error Description");
            }
    
            // An empty paragraph separates this table from the next group's title.
            final XWPFParagraph pSpace = getDocument().createParagraph();
            pSpace.setSpacingLineRule(LineSpacingRule.EXACT);
            pSpace.setSpacingAfter(0);
          }
        }
      } //end table section
    }
    catch (final Exception e) {
      // Any exception stops the remaining tables but is only logged, so execute carries on with
      // the exception and ownership sections.
      LoggerFacade.errorf(e, "Unable to add device details");
    }
  }

  /**
   * Main entry point.
   *
   * @param args
   *            none
   */
  public static void main(final String[] args) {
    // Standalone sample: loads a document as template and saves it straight back out. execute is
    // not called, so no result tables are written.
    final File file = new File("C:\\downloads\\Summary.docx");

    CvtEGMDetailErrorReportWriter genericDoc;
    try {
      genericDoc = new CvtEGMDetailErrorReportWriter(new FileInputStream(file));
      genericDoc.saveAs(new File("C:\\downloads\\Sample EGM Detail Error Report.docx"));
    }
    catch (FileNotFoundException | AbstractCvtReportWriter.AbstractCvtReportWriterException e) {
      SystemUtil.eprintf(e, "Unable to write out report");
    }

    // Printed whether or not the save succeeded.
    SystemUtil.println("Sample EGM Detail Report Created");
  }


  /**
   * Execute method writes the contents of the report to the document.
   * @param results {@code CvtEngineResults} containing results from CVT Engine execution
   * @param cvtExceptions {@code CvtExceptions} containing CvtExceptions run time exceptions relating to engine execution
   * @param includeDeviceOwnership if {@code true} Device Ownership details will be included in the written report
   */
  @Override
  public void execute(final CvtEngineResults results, final CvtExceptions cvtExceptions, final boolean includeDeviceOwnership) {
    // A null results object writes nothing, leaving the document as loaded from the template.
    if (results != null) {
      final String title = "CVT EGM Detail Error Report";

      this.updateDocumentProperties(title);

      // Drops the template's first body element, when there is one, before any report content is
      // appended.
      if (this.getDocument().getBodyElements().size() > 0) {
        this.getDocument().removeBodyElement(0);
      }

      // Order matters: the tree must be filled by processResults before addDeviceDetails reads it,
      // and the sections appear in the document in this call order.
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
   * Falls back to the raw code value; when a document exists, searches the GSA functional groups
   * of the device class for a group with the same code and returns its short name, first match
   * winning. It relies on the GSA groups having been set, for example by
   * loadGsaClassFunctionalGroups.
   */
  public String getFunctionalGroupName(final FunctionalGroupCode code, final DeviceClass deviceClass) {
    String rtnVal = code.getValue();

    if (getDocument() != null) {
      final G2sFunctionalGroups.DeviceClassFunctionalGroups fgGsa = getGsaFunctionalGroups().getFunctionalGroup(deviceClass);

      for (final G2sFunctionalGroups.FunctionalGroup fg : fgGsa.getFunctionalGroups()) {
        if (fg.getCode().equals(code.getValue())) {
          rtnVal = fg.getShortName();
          break;
        }
      }
    }
    return rtnVal;
  }

  /**
   * Get-or-create: a device class seen for the first time gets an empty DeviceClassList that is
   * stored for later results.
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
   * Loads the GsaFunctionalGroups for processing.
   */
  protected void loadGsaClassFunctionalGroups() {
    // Takes the functional group definitions of the default G2S schema version.
    setGsaFunctionalGroups(G2SSchemaVersion.getDefault().getFunctionalGroups());
  }


  /**
   * Process the {@link Iterable} of {@link CvtResult}.
   *
   * @param results
   *            {@link Iterable} list of {@link CvtResult} to be processed
   */
  protected void processResults(final Iterable<CvtResult> results) {
    for (final CvtResult r : results) {
      // The device class comes from the result's test case id, while the next level down keys on
      // the device under test.
      this.getTestCaseDeviceList(r.getTestCaseId().getDeviceClass()).addDeviceIdList(r);
    }
  }

  /**
   * One device class's results, grouped by device under test; the constructor argument is not
   * kept.
   */
  public class DeviceClassList {
    private final Map<DeviceId, DeviceIdList> deviceIdList = CollectionUtil.newMap("deviceIdList", DeviceId.class);

    public DeviceClassList(final String strDeviceClass) {
      super();
    }

    public void addDeviceIdList(final CvtResult record) {
      // Routes the result to the DeviceIdList for its device under test, creating it if needed.
      getDeviceIdList(record.getDeviceUnderTest()).addFunctionalGroupList(record);
    }

    public Set<DeviceId> getDeviceIdKeys() {
      return deviceIdList.keySet();
    }

    /**
     * Get-or-create lookup, so repeated ids share one DeviceIdList.
     */
    protected DeviceIdList getDeviceIdList(final DeviceId deviceId) {
      if (deviceIdList.containsKey(deviceId)) {
        return deviceIdList.get(deviceId);
      }

      final DeviceIdList dIdList = new DeviceIdList(deviceId);

      deviceIdList.put(deviceId, dIdList);

      return dIdList;
    }
  }

  /**
   * One device's results, grouped by functional group code; the constructor argument is not kept.
   */
  public class DeviceIdList {
    private final Map<FunctionalGroupCode, FunctionalGroupList> fgcList = CollectionUtil.newMap("fgcList", FunctionalGroupCode.class);

    public DeviceIdList(final DeviceId deviceId) {
      super();
    }

    public void addFunctionalGroupList(final CvtResult record) {
      getFunctionalGroupList(record.getFunctionalGroupCode()).addCvtResult(record);
    }

    public Set<FunctionalGroupCode> getFunctionalGroupCodes() {
      return fgcList.keySet();
    }

    /**
     * Get-or-create lookup keyed by functional group code, matching the pattern of the other
     * levels.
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
   * One functional group's results, grouped by the string value of the test case id.
   */
  public class FunctionalGroupList {
    private final FunctionalGroupCode fgc;
    private final Map<String, TestCaseList> testCaseDeviceIdMap;

    public FunctionalGroupList(final FunctionalGroupCode fgc) {
      super();

      this.fgc = fgc;
      testCaseDeviceIdMap = CollectionUtil.newMap("testCaseDeviceIdMap", String.class);
    }

    public void addCvtResult(final CvtResult record) {
      // Keying on the id's string value merges every result of the same test case into one
      // TestCaseList.
      getTestCaseDeviceIdList(record.getTestCaseId().getValue()).addCvtResult(record);
    }

    /**
     * Prints each test case id followed by its results, indented by tree depth, to standard
     * output.
     */
    public void dumpList() {
      for (final String key : testCaseDeviceIdMap.keySet()) {
        SystemUtil.println("\t\t\t" + key);
        testCaseDeviceIdMap.get(key).dumpList();
      }

      SystemUtil.println();
    }

    /**
     * Counts distinct test cases, not results: three results for one test case count as 1.
     */
    public int getExecutedCount() {
      return testCaseDeviceIdMap.size();
    }

    /**
     * Counts test cases whose TestCaseList reports failure, by the same rule addDeviceDetails uses
     * to pick table rows.
     */
    public int getFailedCount() {
      int count = 0;

      for (final String key : testCaseDeviceIdMap.keySet()) {
        final boolean isFailed = testCaseDeviceIdMap.get(key).isFailed();

        if (isFailed) {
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

    /**
     * Get-or-create lookup; a new test case id gets an empty TestCaseList.
     */
    protected TestCaseList getTestCaseDeviceIdList(final String strTestcaseId) {
      if (testCaseDeviceIdMap.containsKey(strTestcaseId)) {
        return testCaseDeviceIdMap.get(strTestcaseId);
      }

      final TestCaseList tcdList = new TestCaseList(strTestcaseId);

      testCaseDeviceIdMap.put(strTestcaseId, tcdList);

      return tcdList;
    }
  }

  /**
   * Every CvtResult recorded for one test case within one device and functional group, kept in
   * arrival order.
   */
  public class TestCaseList {
    private final List<CvtResult> list = new ArrayList<>();

    public TestCaseList(final String testCaseDeviceId) {
      super();
    }

    public void addCvtResult(final CvtResult record) {
      list.add(record);
    }

    public void dumpList() {
      for (final CvtResult result : list) {
        // Prints one line per result with its failed and terminal flags, error code and error
        // text.
        SystemUtil.println("\t\t\t\tisFailed: " + result.isFailed() + "\tisTerminal: " + result.isTerminal() + "\tErrorCode: " + result.getErrorCode().getValue() + " [" + result.getErrorText() + "]" );
      }
    }

    /**
     * Returns the internal list itself, so changes through it alter this node.
     */
    public Collection<CvtResult> getList() {
      return list;
    }

    /**
     * Example: results with texts "A", "", "A", "B" give ["A", "B"]; the contains check makes this
     * quadratic in the number of results.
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
     * A test case fails if any of its results is failed or terminal; the loop stops at the first
     * one, and an empty list counts as not failed.
     */
    public boolean isFailed() {
      boolean passed = true;

      for (final CvtResult r : list) {
        if ((r.isFailed()) || (r.isTerminal())) {
          passed = false;
          break;
        }
      }

      return !passed;
    }
  }
}
