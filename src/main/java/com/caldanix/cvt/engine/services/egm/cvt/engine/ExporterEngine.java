/*
 * Exports the results of one test session in the format chosen by the export request's report
 * mode, returning every outcome as an UpdateResult. export() logs the request and hands off to
 * generateExportFile, which dispatches on the report mode. Word reports are built by filling a
 * template found on the classpath, and the Excel export is built by its own writer. All of these
 * read the same results, exceptions and license info held by the engine. The archive-set mode
 * drives the same generators through an inner helper: it builds a temporary folder tree, writes
 * metadata, the reports and a transcript into it, zips it to the requested file and removes the
 * folder.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.reports.AbstractCvtReportWriter;
import com.caldanix.cvt.engine.reports.CvtExportFileWriter;
import com.caldanix.cvt.engine.reports.CvtSummaryReportWriter;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtLicenseInfo;
import com.caldanix.cvt.engine.services.egm.cvt.reports.CvtCertificationReportWriter;
import com.caldanix.cvt.engine.services.egm.cvt.reports.CvtEGMDetailErrorReportWriter;
import com.caldanix.cvt.engine.services.egm.cvt.reports.CvtEGMDetailReportWriter;
import com.caldanix.cvt.engine.services.host.cvt.reports.CvtHostDetailReportWriter;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import uber.core.utils.ZipUtil;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.ClassPathUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.UberEnvironment;

/**
 * This class represent the exporter.
 */
public final class ExporterEngine extends LoggerProvider {
    /**
     * Shared by every generator so that each one logs the same success message after saving its
     * file.
     */
    private static final String REPORT_HAS_BEEN_GENERATED = "Report has been generated";

    private final CvtEngineResults cvtEngineResults;
    private final CvtExceptions cvtExceptions;
    private final CvtLicenseInfo cvtLicenseInfo;
    /**
     * The export request supplies the report mode, the target file name, the errors-only flag and
     * the device-ownership flag that steer generateExportFile and the argument-less wrappers.
     */
    private final CvtExportResultsRequest info;
    /**
     * May be null when the four-argument constructor was used; the archive set's transcript step
     * checks for this and returns an error result instead of calling it.
     */
    private final TestSessionServiceApi testSessionServiceApi;

    /**
     * Creates an instance of the exporter engine.
     * @param info       The information to export.
     * @param results    The CVT engine results.
     * @param exceptions The original CvtExceptions.
     */
    public ExporterEngine(final CvtExportResultsRequest info,
                          final CvtEngineResults results,
                          final CvtExceptions exceptions,
                          final CvtLicenseInfo cvtLicenseInfo) {
        // Delegates with no test session service, so any exporter built this way cannot finish the
        // archive-set mode, because that mode fails at the transcript step.
        this(info, results, exceptions, cvtLicenseInfo, null);
    }

    /**
     * Creates an instance of the exporter engine.
     * @param info       The information to export.
     * @param results    The CVT engine results.
     * @param exceptions The original CvtExceptions.
     */
    public ExporterEngine(final CvtExportResultsRequest info,
                          final CvtEngineResults results,
                          final CvtExceptions exceptions,
                          final CvtLicenseInfo cvtLicenseInfo,
                          final TestSessionServiceApi testSessionServiceApi) {
        // Hands a class-scoped logger to LoggerProvider; every infof and errorf call here and in
        // the inner archive helper goes through it.
        super(LoggerFacade.getInstanceByClassName(ExporterEngine.class, "export"));

        this.info = info;
        this.cvtEngineResults = results;
        this.cvtExceptions = exceptions;
        this.cvtLicenseInfo = cvtLicenseInfo;
        this.testSessionServiceApi = testSessionServiceApi;
    }

    /**
     * The export based on the configuration.
     */
    public CvtEngineServiceApi.UpdateResult export() {
        // The title comes from the app.title system property and falls back to "cvt" when it is
        // unset, so the default header reads "Export cvt Results".
        infof("Export " + SystemUtil.getProperty("app.title", "cvt") + " Results");
        infof("    Test Session ID: %s", info.getTestSessionId().toNaturalString());
        infof("    Report Mode    : %s", info.getReportMode());
        infof("    Report Type    : %s", info.getReportType());
        infof("    File Name      : %s", info.getFileName());

        // All work happens in the dispatch; this method only adds the log header.
        return generateExportFile();
    }

    /**
     * Generate a cert report.
     * @param fileName The file name of the cert report.
     * @param includeDeviceOwnership Whether to include device ownership in the report.
     * @return Whether the cert gen was successful.
     */
    protected CvtEngineServiceApi.UpdateResult generateCertificationReport(final String fileName,
                                                           final boolean includeDeviceOwnership) {
        // The template is looked up on every call rather than cached. A missing template ends the
        // method before any folder or file is touched.
        final File templateFile = ClassPathUtil.findFileOnClassPath("cvt-certification-template.docx");

        if (templateFile == null) {
            errorf("Unable to find CVT Certification Report template on classpath.");
            return new CvtEngineServiceApi.UpdateResult("Error Exporting to Word",
                    new Object[]{"Unable to locate the CVT Certification Report template document %s",
                            "cvt-certification-template.docx"});
        }

        infof("Generate CVT Certification Report Report (Word)");

        FileInputStream is = null;
        // The parent folder is created on demand. If mkdirs reports failure, the method returns at
        // once and the writer is never built.
        File exportFile = new File(fileName);
        if (!exportFile.getParentFile().exists()) {
            final boolean created = exportFile.getParentFile().mkdirs();

            if (!created) {
                return new CvtEngineServiceApi.UpdateResult(true,
                        "Could not create parent folder.");
            }
        }

        try {
            is = new FileInputStream(templateFile);
            // The writer is created from the open template stream and fills a copy of it in
            // memory; the target file is only produced by saveAs.
            final CvtCertificationReportWriter genericDoc = new CvtCertificationReportWriter(is);
            // The certification record is built against the default G2S schema version. The
            // protocol version is taken from the session summary. The full results object is
            // passed as a third argument only when device ownership is requested, and null is
            // passed otherwise.
            genericDoc.execute(
                    cvtEngineResults.toCertificationRecord(G2SSchemaVersion.getDefault(), cvtExceptions),
                    cvtEngineResults.getSummary().getG2sProtocolVersion(),
                    (includeDeviceOwnership ? cvtEngineResults : null));
            genericDoc.saveAs(exportFile);
            infof("%s", REPORT_HAS_BEEN_GENERATED);
            return new CvtEngineServiceApi.UpdateResult();
        } catch (final Exception e) {
            errorf(e, "Unable to generate report %s", fileName);
            return new CvtEngineServiceApi.UpdateResult(e.getMessage());
        }
    }

    /**
     * Exports an excel file with the CVT results.
     * @param fileName The filename to be created.
     * @return Whether the file was exported successfully.
     */
    protected CvtEngineServiceApi.UpdateResult generateExcelFile(final String fileName) {
        infof("Generate CVT Export File (Excel)");
        infof("    Filename: %s", fileName);
        // The Excel path needs no template, so the only precondition checked before writing is
        // that the parent folder exists or can be made.
        File exportFile = new File(fileName);
        if (!exportFile.getParentFile().exists()) {
            final boolean created = exportFile.getParentFile().mkdirs();

            if (!created) {
                return new CvtEngineServiceApi.UpdateResult(true,
                        "Could not create parent folder.");
            }
        }

        try {
            final CvtExportFileWriter exportWriter = new CvtExportFileWriter();
            // Both the results and the exceptions are handed to the writer, so the spreadsheet
            // reflects the same exception set as the Word reports.
            exportWriter.execute(cvtEngineResults, cvtExceptions);
            exportWriter.saveAs(exportFile);
            infof("%s", REPORT_HAS_BEEN_GENERATED);
            return new CvtEngineServiceApi.UpdateResult();
        } catch (final CvtExportFileWriter.CvtExportFileWriterException e) {
            errorf(e, "Unable to generate export file %s", fileName);
            return new CvtEngineServiceApi.UpdateResult(e.getMessage());
        }
    }

    /**
     * Generate a detail doc.
     * @param fileName The file name of the doc to generate.
     * @param includeOwnershipInfo Whether to include the ownership info.
     * @return Whether the doc generation was successful.
     */
    protected CvtEngineServiceApi.UpdateResult generateWordDetailReport(final String fileName,
                                                        final boolean includeOwnershipInfo) {
        // This template is shared with the summary and errors-only reports; each writer decides
        // which content it places into the same document.
        final File templateFile = ClassPathUtil.findFileOnClassPath("cvt-report-template.docx");

        if (templateFile == null) {
            errorf("Unable to find CVT Report template on classpath.");
            return new CvtEngineServiceApi.UpdateResult("Error Exporting to Word",
                    new Object[]{"Unable to locate the CVT template document %s", "cvt-report-template.docx"});
        }

        final File exportFile = new File(fileName);
        if (!exportFile.getParentFile().exists()) {
            final boolean created = exportFile.getParentFile().mkdirs();

            if (!created) {
                return new CvtEngineServiceApi.UpdateResult(true,
                        "Could not create parent folder.");
            }
        }

        infof("Generate CVT EGM Detail Report (Word)");

        FileInputStream is = null;
        try {
            is = new FileInputStream(templateFile);
            // The writer is picked from the session's endpoint. An EGM session gets the EGM detail
            // writer, and any other endpoint value, including null, gets the host detail writer.
            final AbstractCvtReportWriter genericDoc =
                    ((cvtEngineResults.getSummary().getEndpoint() == Endpoint.EGM)
                            ? new CvtEGMDetailReportWriter(is)
                            : new CvtHostDetailReportWriter(is));
            // The ownership flag is passed straight through, so the direct export honours the
            // request flag while the archive set always passes true.
            genericDoc.execute(cvtEngineResults, cvtExceptions, includeOwnershipInfo);
            genericDoc.saveAs(exportFile);
            infof("%s", REPORT_HAS_BEEN_GENERATED);
            return new CvtEngineServiceApi.UpdateResult();
        } catch (final IOException | AbstractCvtReportWriter.AbstractCvtReportWriterException e) {
            errorf(e, "Unable to generate report %s", fileName);
            return new CvtEngineServiceApi.UpdateResult(e.getMessage());
        }
    }

    /**
     * Generates a summary Word doc.
     * @param fileName The file name.
     * @return Whether the file was created successfully.
     */
    protected CvtEngineServiceApi.UpdateResult generateWordSummaryReport(final String fileName) {
        // Uses the same report template as the detail report. Unlike the detail path, no endpoint
        // check is made, because one summary writer serves every endpoint.
        final File templateFile = ClassPathUtil.findFileOnClassPath("cvt-report-template.docx");

        if (templateFile == null) {
            errorf("Unable to find CVT Report template on classpath.");
            return new CvtEngineServiceApi.UpdateResult("Error Exporting to Word",
                    new Object[]{"Unable to locate the CVT template document %s", "cvt-report-template.docx"});
        }

        File exportFile = new File(fileName);
        if (!exportFile.getParentFile().exists()) {
            final boolean created = exportFile.getParentFile().mkdirs();

            if (!created) {
                return new CvtEngineServiceApi.UpdateResult(true,
                        "Could not create parent folder.");
            }
        }

        infof("Generate CVT EGM Detail Error Report (Word)");

        FileInputStream is = null;
        try {
            is = new FileInputStream(templateFile);
            final AbstractCvtReportWriter genericDoc = new CvtSummaryReportWriter(is);
            // Ownership information is always excluded from the summary, whatever the request's
            // flag says.
            genericDoc.execute(cvtEngineResults, cvtExceptions, false);
            genericDoc.saveAs(exportFile);
            infof("%s", REPORT_HAS_BEEN_GENERATED);
            return new CvtEngineServiceApi.UpdateResult();
        } catch (final Exception e) {
            errorf(e, "Unable to generate report %s", fileName);
            return new CvtEngineServiceApi.UpdateResult(e.getMessage());
        }
    }

    /**
     * Returns the CVT results.
     * @return The CvtEngineResults
     */
    protected CvtEngineResults getCvtEngineResults() {
        // Exposed so the inner archive helper can reach the shared results through its parent
        // reference.
        return cvtEngineResults;
    }

    /**
     * Returns the CVT license info.
     * @return The CVT license info.
     */
    protected CvtLicenseInfo getCvtLicenseInfo() {
        return cvtLicenseInfo;
    }

    /**
     * Returns the export request.
     * @return The export request.
     */
    protected CvtExportResultsRequest getInfo() {
        return info;
    }

    /**
     * Returns the test session service API.
     * @return The test session service API.
     */
    protected TestSessionServiceApi getTestSessionServiceApi() {
        return testSessionServiceApi;
    }

    private CvtEngineServiceApi.UpdateResult generateArchiveSet() {
        // A fresh helper is made for each call, so no archive state survives between exports.
        return new GenerateArchiveSet(this).execute();
    }

    private CvtEngineServiceApi.UpdateResult generateCertificationReport() {
        // Uses the request's own file name and ownership flag; the archive helper calls the
        // two-argument form with its own paths instead.
        return generateCertificationReport(info.getFileName(), info.isIncludeDeviceOwnership());
    }

    private CvtEngineServiceApi.UpdateResult generateExcelFile() {
        return generateExcelFile(info.getFileName());
    }

    private CvtEngineServiceApi.UpdateResult generateExportFile() {
        // Detail mode branches again on the errors-only flag. Every other mode maps to exactly one
        // generator, and any mode outside these five yields an error result rather than an
        // exception.
        switch (info.getReportMode()) {
            case ARCHIVE_SET:
                return generateArchiveSet();
            case DETAIL:
                if (info.isErrorsOnly()) {
                    // The errors-only variant builds its own writer instead of going through the
                    // two-argument detail method, so the endpoint switch does not apply to it.
                    return generateWordDetailReportErrorsOnly();
                } else {
                    return generateWordDetailReport();
                }
            case SUMMARY:
                return generateWordSummaryReport();
            case CERTIFICATION:
                return generateCertificationReport();
            case TO_EXCEL:
                return generateExcelFile();
            default:
                // Reached only for a mode value that none of the cases above names.
                return new CvtEngineServiceApi.UpdateResult("We got an unknown Report Mode");
        }
    }

    private CvtEngineServiceApi.UpdateResult generateWordDetailReport() {
        return generateWordDetailReport(info.getFileName(), info.isIncludeDeviceOwnership());
    }

    private CvtEngineServiceApi.UpdateResult generateWordDetailReportErrorsOnly() {
        // Reads the target name and the ownership flag straight from the request, so this variant
        // cannot be pointed at another path, for example by the archive set.
        final File templateFile = ClassPathUtil.findFileOnClassPath("cvt-report-template.docx");

        if (templateFile == null) {
            errorf("Unable to find CVT Report template on classpath.");
            return new CvtEngineServiceApi.UpdateResult("Error Exporting to Word",
                    new Object[]{"Unable to locate the CVT template document %s", "cvt-report-template.docx"});
        }

        infof("Generate CVT EGM Detail Report (Word)");

        FileInputStream is = null;
        try {
            is = new FileInputStream(templateFile);
            // The error writer is always the EGM error writer, unlike the full detail report,
            // which switches on the endpoint.
            final AbstractCvtReportWriter genericDoc = new CvtEGMDetailErrorReportWriter(is);
            genericDoc.execute(cvtEngineResults, cvtExceptions, info.isIncludeDeviceOwnership());
            // Saves to the request's file name as given; no parent-folder step runs on this path.
            genericDoc.saveAs(new File(info.getFileName()));
            infof("%s", REPORT_HAS_BEEN_GENERATED);
            return new CvtEngineServiceApi.UpdateResult();
        } catch (final IOException | AbstractCvtReportWriter.AbstractCvtReportWriterException e) {
            errorf(e, "Unable to generate report %s", info.getFileName());
            return new CvtEngineServiceApi.UpdateResult(e.getMessage());
        }
    }

    private CvtEngineServiceApi.UpdateResult generateWordSummaryReport() {
        return generateWordSummaryReport(info.getFileName());
    }

    /**
     * A non-static inner class, so besides its explicit parent field it can also reach the
     * engine's own members, such as getTestSessionServiceApi, through the enclosing instance.
     */
    private class GenerateArchiveSet extends LoggerProvider {
        private final ExporterEngine parent;

        GenerateArchiveSet(final ExporterEngine parent) {
            // Passing the parent to LoggerProvider makes the helper log through the engine's
            // logger.
            super(parent);
            this.parent = parent;
        }

        CvtEngineServiceApi.UpdateResult execute() {
            infof("Generate Archive Set");

            // The working folder path is fixed under the application root, for example
            // <root>/temp/archive-set, and is the same for every archive export.
            final String workingDir = UberEnvironment.getRootDirectory()
                    + File.separator + "temp"
                    + File.separator + "archive-set";

            // Removing any earlier tree first keeps files from a previous run out of the new zip.
            deleteTree(workingDir);
            FileUtil.mkdir(workingDir);

            infof("    Working Dir: %s", workingDir);

            final String logsDir = workingDir + File.separator + "logs";
            FileUtil.mkdir(logsDir);

            infof("    Logs Dir   : %s", logsDir);

            final String reportsDir = workingDir + File.separator + "reports";
            FileUtil.mkdir(reportsDir);

            infof("    Reports Dir: %s", reportsDir);
            infof("    Creating Zip from %s to %s", workingDir, getInfo().getFileName());

            // Metadata is written before the reports. A failed metadata write is only logged, so
            // the archive can still be zipped without metadata.xml.
            writeMetadata(workingDir);

            // Reports are produced before the transcript; the first failure deletes the working
            // tree and is returned unchanged, so no partial zip is created.
            CvtEngineServiceApi.UpdateResult result = generateReports(reportsDir);
            if (result.isError()) {
                deleteTree(workingDir);
                return result;
            }

            // Fails at once when no test session service was supplied, which is the case for the
            // four-argument constructor.
            result = generatePft(logsDir);
            if (result.isError()) {
                deleteTree(workingDir);
                return result;
            }

            try {
                // The zip is written to the request's file name from the whole working folder, so
                // it holds metadata.xml plus the logs and reports subfolders.
                ZipUtil.createZip(getInfo().getFileName(), workingDir);
                infof("    Zip has been created.");
                result = new CvtEngineServiceApi.UpdateResult();
            } catch (final ZipUtil.ZipUtilException e) {
                errorf("Unable to create Zip from %s to %s", workingDir, getInfo().getFileName());
                result = new CvtEngineServiceApi.UpdateResult(e.getMessage());
            }

            // The tree is deleted whether zipping succeeded or failed, leaving only the zip file
            // behind.
            deleteTree(workingDir);
            return result;
        }

        CvtEngineResults getCvtEngineResults() {
            return parent.getCvtEngineResults();
        }

        final CvtLicenseInfo getCvtLicenseInfo() {
            return parent.getCvtLicenseInfo();
        }

        CvtExportResultsRequest getInfo() {
            return parent.getInfo();
        }

        /**
         * The contents are cleared first and then the folder path itself is deleted.
         */
        private void deleteTree(final String workingDir) {
            FileUtil.deleteTree(new File(workingDir));
            FileUtil.delete(workingDir);
        }

        private CvtEngineServiceApi.UpdateResult generateCertificationReport(final String reportsDir) {
            // Unlike the other archive entries, the name has a fixed "cvt_certification_" prefix
            // rather than the app title; a session value of 42 gives cvt_certification_42.docx.
            String targetFile = reportsDir + File.separator
                    + "cvt_certification_" + getTestSessionId().getValue() + ".docx";

            infof("    Generate Certification Report");
            infof("        Filename: %s", targetFile);
            // Device ownership is always included in the archived certification report.
            CvtEngineServiceApi.UpdateResult result = parent.generateCertificationReport(targetFile, true);
            infof("        Result  : %s", result);

            return result;
        }

        private CvtEngineServiceApi.UpdateResult generateExcelFile(final String reportsDir) {
            // The app title is lower-cased, so with app.title set to "CVT" and a session value of
            // 42 the file is cvt_export_42.xlsx.
            String targetFile = reportsDir + File.separator
                    + SystemUtil.getProperty("app.title", "cvt").toLowerCase()
                    + "_export_" + getTestSessionId().getValue() + ".xlsx";

            infof("    Generate Excel File");
            infof("        Filename: %s", targetFile);
            final CvtEngineServiceApi.UpdateResult result = parent.generateExcelFile(targetFile);
            infof("        Result  : %s", result);

            return result;
        }

        private CvtEngineServiceApi.UpdateResult generatePft(final String logsDir) {
            // Resolves to the engine's getter through the enclosing instance, because the helper
            // declares no getter of its own.
            if (getTestSessionServiceApi() == null) {
                return new CvtEngineServiceApi.UpdateResult(
                        "There is no Test Session Service API. The PFT is unavailable.");
            }

            // With app.title unset, the transcript lands at logs/cvt-pft.xml inside the working
            // folder.
            final String fileName = logsDir + File.separator
                    + SystemUtil.getProperty("app.title", "cvt").toLowerCase() + "-pft.xml";

            // EgmId.ALL is passed for the EGM selection, and an empty result is returned after the
            // call with no outcome checked.
            getTestSessionServiceApi().savePublicFacingTranscript(getTestSessionId(), EgmId.ALL, fileName);

            return new CvtEngineServiceApi.UpdateResult();
        }

        private CvtEngineServiceApi.UpdateResult generateReports(final String reportsDir) {
            // Runs detail, summary, certification and Excel in that order and stops at the first
            // error, so later reports are not attempted once one fails.
            CvtEngineServiceApi.UpdateResult result = generateWordDetailReport(reportsDir);
            if (result.isError()) {
                return result;
            }

            result = generateWordSummaryReport(reportsDir);
            if (result.isError()) {
                return result;
            }

            result = generateCertificationReport(reportsDir);
            if (result.isError()) {
                return result;
            }

            result = generateExcelFile(reportsDir);
            if (result.isError()) {
                return result;
            }

            return new CvtEngineServiceApi.UpdateResult();
        }

        private CvtEngineServiceApi.UpdateResult generateWordDetailReport(final String reportsDir) {
            String targetFile = reportsDir + File.separator
                    + SystemUtil.getProperty("app.title", "cvt").toLowerCase()
                    + "_detail_" + getTestSessionId().getValue() + ".docx";

            infof("    Generate Word Detail Report");
            infof("        Filename: %s", targetFile);
            // Ownership info is always included here, and the endpoint switch in the parent method
            // picks the EGM or host writer.
            final CvtEngineServiceApi.UpdateResult result = parent.generateWordDetailReport(targetFile, true);
            infof("        Result  : %s", result);

            return result;
        }

        private CvtEngineServiceApi.UpdateResult generateWordSummaryReport(final String reportsDir) {
            // Follows the same naming pattern as the detail report, for example
            // cvt_summary_42.docx with the default title and a session value of 42.
            String targetFile = reportsDir + File.separator
                    + SystemUtil.getProperty("app.title", "cvt").toLowerCase()
                    + "_summary_" + getTestSessionId().getValue() + ".docx";

            infof("    Generate Word Summary Report");
            infof("        Filename: %s", targetFile);
            final CvtEngineServiceApi.UpdateResult result = parent.generateWordSummaryReport(targetFile);
            infof("        Result  : %s", result);

            return result;
        }

        private TestSessionId getTestSessionId() {
            // The id is read from the results summary rather than from the export request, so the
            // file names follow the session recorded in the results.
            return getCvtEngineResults().getSummary().getTestSessionId();
        }

        private void writeMetadata(final String workingDir) {
            // Written at the root of the working folder, next to the logs and reports folders.
            final String metadataFile = workingDir + File.separator + "metadata.xml";

            final XmlContentBuilder builder = new XmlContentBuilder();

            final XmlContentBuilder.XElement root = builder.createRoot("",
                    "http://www.vendor.example/cvt/schemas/archive-set/v1.0.0",
                    "metadata");

            // The creation time is taken when the metadata is built, and the version attribute
            // records the metadata format rather than the application version.
            root.addAttribute("created-on", DateUtil.newInstance());
            root.addAttribute("version", "1.0.0");

            final XmlContentBuilder.XElement sessionElement = root.addElement("test-session");
            // Session attributes come from the results summary; the customer-data and license
            // elements below draw on the summary and the license info respectively.
            sessionElement.addAttribute("cvt-id", getCvtEngineResults().getSummary().getCvtId());
            sessionElement.addAttribute("cvt-software-version", getCvtEngineResults().getSummary().getCvtVersion());
            sessionElement.addAttribute("egm-id", getCvtEngineResults().getSummary().getEgmId());
            sessionElement.addAttribute("end-date", getCvtEngineResults().getSummary().getEndDate());
            sessionElement.addAttribute("start-date", getCvtEngineResults().getSummary().getStartDate());
            sessionElement.addAttribute("test-session-template-name",
                    getCvtEngineResults().getSummary().getTestSessionTemplateName());
            sessionElement.addAttribute("test-session-id", getTestSessionId().toNaturalString());


            final XmlContentBuilder.XElement customerElement = root.addElement("customer-data");
            customerElement.addAttribute("comment", getCvtEngineResults().getSummary().getComment());
            customerElement.addAttribute("software-version", getCvtEngineResults().getSummary().getSoftwareVersion());
            customerElement.addAttribute("session-tag", getCvtEngineResults().getSummary().getSessionTag());

            final XmlContentBuilder.XElement licenseElement = root.addElement("license");
            licenseElement.addAttribute("company-name", getCvtLicenseInfo().getCompanyName());
            licenseElement.addAttribute("contact-name", getCvtLicenseInfo().getContactName());
            licenseElement.addAttribute("customer-id", getCvtLicenseInfo().getCustomerId());
            licenseElement.addAttribute("location-id", getCvtLicenseInfo().getLocationId());
            licenseElement.addAttribute("license-number", getCvtLicenseInfo().getLicenseNumber());
            licenseElement.addAttribute("product-name", getCvtLicenseInfo().getProductName());
            licenseElement.addAttribute("product-version", getCvtLicenseInfo().getProductVersion());

            // A write failure is logged and then swallowed, so execute goes on to the report steps
            // regardless.
            try {
                FileUtil.writeToDisk(metadataFile, builder.build());
            } catch (final FileUtil.FileUtilException e) {
                errorf(e, "Unable to write out the metadata");
            }
        }
    }
}
