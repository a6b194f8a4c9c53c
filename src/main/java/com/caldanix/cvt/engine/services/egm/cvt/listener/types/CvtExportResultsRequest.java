/*
 * Carries the options for exporting the test results of one session: report type and mode, output
 * file name, comment, error and ownership filters, session tag and software version. A request is
 * read from XML text through getInstance, built from a parsed element, or created with defaults by
 * newInstance and then adjusted through setters. The nested enums resolve report settings from
 * either their constant name or their display title, and ReportType also supplies the output file
 * extension.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.Displayable;
import uber.prime.types.UberObject;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;

@JaxbElement(name = CvtExportResultsRequest.ELEMENT_NAME)
public final class CvtExportResultsRequest extends CvtScreenInfo {

  /**
   * Parses the content into a DOM document and reads the request from its root element; a parse
   * failure is rethrown as the checked CvtExportResultsInfoException with the cause kept.
   */
  public static CvtExportResultsRequest getInstance(final XmlContent content)
    throws CvtExportResultsInfoException {
    try {
      final Document document = W3CUtils.parse(content);
      return new CvtExportResultsRequest(document.getDocumentElement());
    } catch (W3CUtils.W3CUtilsException e) {
      throw new CvtExportResultsInfoException(e);
    }
  }

  public static CvtExportResultsRequest newInstance() {
    return new CvtExportResultsRequest();
  }

  /**
   * Hands root to the superclass constructor; no field defaults are set here.
   */
  @ClassUtil.NewInstanceConstructor
  /* package */ CvtExportResultsRequest(final Element root) {
    super(root);
  }

  /**
   * These defaults match the attribute defaults declared on the fields, so a new request behaves
   * like XML with those attributes left out; testSessionId, which XML must supply, starts here as
   * TestSessionId.ZERO.
   */
  private CvtExportResultsRequest() {
    this.reportType = ReportType.WORD;
    this.reportMode = ReportMode.SUMMARY;
    this.fileName = "";
    this.errorsOnly = true;
    this.includeDeviceOwnership = false;
    this.testSessionId = TestSessionId.ZERO;
    this.sessionTag = "";
    this.softwareVersion = "";
    comment = "";
  }

  public String getComment() {
    return comment;
  }

  public String getFileName() {
    return this.fileName;
  }

  public ReportMode getReportMode() {
    return this.reportMode;
  }

  public ReportType getReportType() {
    return this.reportType;
  }

  public String getSessionTag() {
    return this.sessionTag;
  }

  public String getSoftwareVersion() {
    return this.softwareVersion;
  }

  public TestSessionId getTestSessionId() {
    return this.testSessionId;
  }

  public boolean isErrorsOnly() {
    return this.errorsOnly;
  }

  public boolean isIncludeDeviceOwnership() {
    return this.includeDeviceOwnership;
  }

  public void setComment(final String comment) {
    this.comment = comment;
  }

  public void setErrorsOnly(final boolean errorsOnly) {
    this.errorsOnly = errorsOnly;
  }

  public void setFileName(final String fileName) {
    this.fileName = fileName;
  }

  public void setIncludeDeviceOwnership(final boolean includeDeviceOwnership) {
    this.includeDeviceOwnership = includeDeviceOwnership;
  }

  public void setReportMode(final ReportMode reportMode) {
    this.reportMode = reportMode;
  }

  public void setReportType(final ReportType reportType) {
    this.reportType = reportType;
  }

  public void setSessionTag(final String sessionTag) {
    this.sessionTag = sessionTag;
  }

  public void setSoftwareVersion(final String softwareVersion) {
    this.softwareVersion = softwareVersion;
  }

  public void setTestSessionId(final TestSessionId testSessionId) {
    this.testSessionId = testSessionId;
  }

  /**
   * Lists only the session, report type, report mode and file name; the other options do not
   * appear.
   */
  @Override
  public String toString() {
    return "CvtExportResultsInfo( "
        + "testSessionId="
        + this.testSessionId.toDisplayable()
        + ", reportType="
        + this.reportType
        + ", reportMode="
        + this.reportMode
        + ", fileName="
        + this.fileName
        + " )"
        ;
  }

  /**
   * Checked wrapper for the XML parse failures raised by getInstance.
   */
  public static final class CvtExportResultsInfoException
    extends UberException {

    CvtExportResultsInfoException(final Exception e) {
      super(e);
    }

    private static final long serialVersionUID = 1L;
  }

  public static enum ReportMode
    implements Displayable, UberObject {

    ARCHIVE_SET("Archive Set"), CERTIFICATION("Certification"), DETAIL("Detail")
    , SUMMARY("Summary"), TO_EXCEL("Excel");

    /**
     * Accepts either the constant name or the title, so both TO_EXCEL and Excel give TO_EXCEL. An
     * unknown or null string matches nothing and throws CvtEngineRuntimeException with the string
     * in its message.
     */
    public static ReportMode getInstance(final String str) {
      for (final ReportMode reportMode : ReportMode.values())
        if (
                reportMode.toString().equals(str)
                || reportMode.title.equals(str)
           )
          return reportMode;
      throw new CvtEngineRuntimeException("Unknown Report Mode: " + str);
    }

    private ReportMode(final String title) {
      this.title = title;
    }

    @Override public String toDisplayable() {
      return this.title;
    }

    @Override
    public String toNaturalString() {
      return this.title;
    }

    private final String title;
  }

  public static enum ReportType
    implements Displayable, UberObject {

    /**
     * Each type pairs a title with the extension returned by getFileExtension; WORD, for example,
     * gives .docx.
     */
    EXCEL("Excel", ".xlsx"), WORD("Word", ".docx"), ZIP("Zip", ".zip")
    ;

    /**
     * Uses the same lookup rule as ReportMode.getInstance, so WORD and Word both give WORD.
     */
    public static ReportType getInstance(final String str) {
      for (final ReportType reportType : ReportType.values())
        if (
                reportType.toString().equals(str)
                || reportType.title.equals(str)
           )
          return reportType;
      throw new CvtEngineRuntimeException("Unknown Report Type: " + str);
    }

    /**
     * Builds a fresh list on each call holding EXCEL, then WORD; ZIP resolves through getInstance
     * but is not listed here.
     */
    public static Collection<ReportType> getSupportedValues() {
      final List<ReportType> result = CollectionUtil
        .newConcurrentArrayList("result")
      ;
      result.add(EXCEL);
      result.add(WORD);
      return result;
    }

    private ReportType(final String title, final String extension) {
      this.title = title;
      this.extension = extension;
    }

    public String getFileExtension() {
      return this.extension;
    }

    @Override public String toDisplayable() {
      return this.title;
    }

    @Override
    public String toNaturalString() {
      return this.title;
    }

    private final String extension;

    private final String title;

  }

  /**
   * Read from the text of a comment child element rather than an attribute, and left untrimmed so
   * leading and trailing whitespace survive.
   */
  @JaxbElementStringAnnotation(
    name = ELEMENT_NAME_ATTR3,
    trim = false,
    defaultValue = ""
    )
  private String comment;

  @JaxbElementAttributeAnnotation(
    name = ELEMENT_NAME_ATTR,
    defaultValue = "",
    required = false
  )
  private String fileName;

  @JaxbElementAttributeAnnotation(
    name = ELEMENT_NAME_ATTR4,
    defaultValue = "true",
    required = false
  )
  private boolean errorsOnly;

  @JaxbElementAttributeAnnotation(
      name = ELEMENT_NAME_ATTR5,
      defaultValue = "false",
      required = false
      )
  private boolean includeDeviceOwnership;

  @JaxbElementAttributeAnnotation(
    name = ELEMENT_NAME_ATTR1,
    defaultValue = "WORD",
    required = false
  )
  private ReportType reportType;

  @JaxbElementAttributeAnnotation(
    name = ELEMENT_NAME_ATTR2,
    defaultValue = "SUMMARY",
    required = false
  )
  private ReportMode reportMode;

  @JaxbElementAttributeAnnotation(
    name = ELEMENT_NAME_ATTR6
    , defaultValue = ""
    , required = false
    )
  private String sessionTag;

  @JaxbElementAttributeAnnotation(
      name = ELEMENT_NAME_ATTR7
      , defaultValue = ""
      , required = false
      )
  private String softwareVersion;

  /**
   * The only required attribute, and it has no declared default.
   */
  @JaxbElementAttributeAnnotation(
      name = ELEMENT_NAME_ATTR8,
      required = true
      )
  private TestSessionId testSessionId;

  public static final String ELEMENT_NAME = "cvt-export-results-request";

  private static final String ELEMENT_NAME_ATTR = "fileName";

  private static final String ELEMENT_NAME_ATTR1 = "report-type";

  private static final String ELEMENT_NAME_ATTR2 = "report-mode";

  private static final String ELEMENT_NAME_ATTR3 = "comment";

  private static final String ELEMENT_NAME_ATTR4 = "errors-only";

  private static final String ELEMENT_NAME_ATTR5 = "include-device-ownership";

  private static final String ELEMENT_NAME_ATTR6 = "session-tag";

  private static final String ELEMENT_NAME_ATTR7 = "software-version";

  private static final String ELEMENT_NAME_ATTR8 = "test-session-id";

}
