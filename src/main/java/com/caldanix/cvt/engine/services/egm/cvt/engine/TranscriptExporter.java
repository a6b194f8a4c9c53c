/*
 * Builds a zip archive of transcript records for one CVT test session, covering either exception
 * message ranges or test case ranges, depending on which constructor was used. export() picks one
 * of two ExportSkeleton subclasses. The skeleton makes a temporary directory holding logs and
 * META-INF, writes a manifest from the session summary, opens the transcript file and passes its
 * writer to the subclass's exportTraffic. That method writes the XML header and then one line per
 * message fetched from the Transcript2 service. Only if the result is not an error does the
 * skeleton close the root element and zip both directories to the requested file name.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ExportExceptionTranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ExportExceptionTranscriptRequest.ExceptionExportRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ExportTestCaseTranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ExportTestCaseTranscriptRequest.TestCaseExportRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.UpdateResult;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.engine.processor.file.FileWriterProcessor;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import uber.core.utils.ZipUtil;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.log4j2.appenders.UberXmlRollingFileAppenderImpl;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.ValidateUtils;

public final class TranscriptExporter extends LoggerProvider
{
  /**
   * Manifest keys that writeOutManifest fills from the session summary.
   */
  public static final String RBG_CVT_END_DATE_TIME = "RBG-CVT-End-Date-Time";
  public static final String RBG_CVT_START_DATE_TIME = "RBG-CVT-Start-Date-Time";
  public static final String RBG_CVT_TEST_CASE_PROFILE = "RBG-CVT-Test-Case-Profile";
  public static final String RBG_CVT_TEST_SESSION_ID = "RBG-CVT-Test-Session-ID";
  /**
   * Values for the manifest's RBG-File-Type entry; the importer accepts only the test-cases value,
   * so exception archives cannot be imported with it.
   */
  public static final String T2_TRANSCRIPT_EXCEPTIONS_FILE_TYPE = "t2-transcript/exceptions";
  public static final String T2_TRANSCRIPT_TEST_CASES_FILE_TYPE = "t2-transcript/test-cases";
  /**
   * Name of the transcript file inside the archive's logs directory; the importer reads it back
   * from the entry "logs/" plus this name.
   */
  public static final String TRANSCRIPT_FILENAME = "transcript2-gsa.g2t";

  private final CvtEngineResults cvtEngineResults;

  /**
   * Exactly one of these two requests is non-null: each constructor sets its own request and nulls
   * the other, and export() branches on that.
   */
  private final ExportExceptionTranscriptRequest exceptionRequest;
  private final ExportTestCaseTranscriptRequest testCaseRequest;

  /**
   * Used for exception exports; both arguments are passed through ValidateUtils.notNull before
   * being stored.
   */
  public TranscriptExporter(final ExportExceptionTranscriptRequest exceptionRequest, //
      final CvtEngineResults cvtEngineResults)
  {
    super(TranscriptExporter.class, "transcript-exporter");
    this.exceptionRequest = ValidateUtils.notNull(exceptionRequest);
    this.cvtEngineResults = ValidateUtils.notNull(cvtEngineResults);
    this.testCaseRequest = null;
  }

  public TranscriptExporter(final ExportTestCaseTranscriptRequest request, //
      final CvtEngineResults cvtEngineResults)
  {
    super(TranscriptExporter.class, "transcript-exporter");
    this.testCaseRequest = ValidateUtils.notNull(request);
    this.cvtEngineResults = ValidateUtils.notNull(cvtEngineResults);
    this.exceptionRequest = null;
  }

  /**
   * A non-null exceptionRequest means the exception constructor was used; otherwise
   * testCaseRequest is the one that was set.
   */
  public UpdateResult export()
  {
    if (exceptionRequest != null)
      return new ExceptionExport(this, exceptionRequest, cvtEngineResults).export();
    return new TranscriptExport(this, testCaseRequest, cvtEngineResults).export();
  }

  /**
   * Writes the records of each requested exception's message-id range, reading either from the
   * session transcript or from the EGM's general transcript.
   */
  private static class ExceptionExport extends ExportSkeleton
  {
    private final ExportExceptionTranscriptRequest exceptionRequest;

    ExceptionExport(final TranscriptExporter parent, //
        final ExportExceptionTranscriptRequest exceptionRequest, //
        final CvtEngineResults cvtEngineResults)
    {
      super(parent, T2_TRANSCRIPT_EXCEPTIONS_FILE_TYPE, cvtEngineResults, //
          exceptionRequest.getFileName());
      this.exceptionRequest = exceptionRequest;
    }

    @Override
    protected void logExportParameters()
    {
      infof("ExceptionExport#exportTestCases");
      infof("* Request: %s", exceptionRequest);
      for (final ExceptionExportRequest r : exceptionRequest.getRequests())
        infof("    Request: %s", r);
    }

    @Override
    UpdateResult exportTraffic(final PrintWriter pw)
    {
      // Starts as an error so that the session-mismatch path returns failure, which makes export()
      // skip the closing tag and the zip.
      UpdateResult result = new UpdateResult("Something has gone horribly wrong in the Export code.");
      final UberStringBuilder sb = new UberStringBuilder();
      // The header is written before the session check, so it is in the temporary file even when
      // the export is rejected; that file is deleted afterwards.
      UberXmlRollingFileAppenderImpl.generateTheFileHeader(sb, //
          "http://vendor.example/schemas/gsa/script/transcript2/file/g2s/", //
          "g2s-transcript");
      pw.println(sb.toString());

      // Records are exported only when the request names the same test session as the loaded
      // engine results.
      if (getCvtEngineResults().getSummary().getTestSessionId().equals(exceptionRequest.getTestSessionId()))
      {
        for (final ExceptionExportRequest exceptionExportRequest : exceptionRequest.getRequests())
          exportTestCase(pw, exceptionExportRequest);
        result = new UpdateResult();
      }
      else
      {
        // Exporting the transcript of a different test session is not supported yet.
        errorf("You are calling this from the Test Session Result screen.  This is not yet working.");
      }
      return result;
    }

    private void exportTestCase(final PrintWriter pw, //
        final ExceptionExportRequest exceptionExportRequest)
    {
      infof("* Exception Range [%s, %s]", exceptionExportRequest.getStartMessageId(),
          exceptionExportRequest.getEndMessageId());

      // A zero start id marks an exception with no records. It is skipped without writing
      // anything, and the export as a whole still succeeds.
      if (exceptionExportRequest.getStartMessageId().isZero())
      {
        infof("This Exception has no records associated with it.  Nothing to export.");
        return;
      }

      final Collection<TranscriptableMessageImpl> messages;
      // Both lookups use the same start and end ids. The session transcript is addressed by the
      // session id's database name plus the EGM id; the other transcript is addressed by the EGM
      // id alone.
      if (exceptionExportRequest.isInTestSessionTranscript())
      {
        messages = getTranscriptApi().getTranscriptRecords( //
            exceptionRequest.getTestSessionId().toDatabaseName(), //
            getCvtEngineResults().getSummary().getEgmId(), //
            exceptionExportRequest.getStartMessageId(), //
            exceptionExportRequest.getEndMessageId());
      }
      else
      {
        messages = getTranscriptApi().getTranscriptRecords( //
            getCvtEngineResults().getSummary().getEgmId(), //
            exceptionExportRequest.getStartMessageId(), //
            exceptionExportRequest.getEndMessageId());
      }

        infof("* messages       : %d records", messages.size());
        for (final TranscriptableMessageImpl message : messages)
        {
          final UberStringBuilder sb = new UberStringBuilder();
          // Each message is rendered by FileWriterProcessor.Utils.toRecord and printed as its own
          // line, after the header.
          FileWriterProcessor.Utils.toRecord(message, sb);
          pw.println(sb.toString());
        }
    }
  }

  /**
   * Template for both exports. export() runs a fixed sequence, and subclasses supply the parameter
   * logging, the record writing and, optionally, extra manifest entries. The Transcript2 service
   * is resolved once at construction and reused for every record fetch.
   */
  private static abstract class ExportSkeleton extends LoggerProvider
  {
    private final CvtEngineResults cvtEngineResults;
    private final String fileType;
    private final Transcript2ServiceApi transcriptApi;
    private final String zipFileName;

    ExportSkeleton(final TranscriptExporter parent, //
        final String fileType, //
        final CvtEngineResults cvtEngineResults, //
        final String zipFileName)
    {
      super(parent);
      this.fileType = fileType;
      this.cvtEngineResults = cvtEngineResults;
      this.zipFileName = zipFileName;
      this.transcriptApi = PlatformServicesManagerFactoryImpl.newInstance().getInstance() //
          .getServiceApi(Transcript2ServiceApi.class).get();
    }

    abstract UpdateResult exportTraffic(final PrintWriter pw);

    protected abstract void logExportParameters();

    /**
     * Order: log the parameters, prepare the directories, write the manifest, write the records,
     * close and zip on success, then delete the temporary tree.
     */
    UpdateResult export()
    {
      // log the parameters
      logExportParameters();

      // Create the tmp directory for use as the new unpacked zip
      final File rootDir = FileUtil.createTmpDirectory("cvt-export");
      // Deletes and recreates the directory so the export starts from an empty root.
      FileUtil.deleteTree(rootDir);
      FileUtil.mkdir(rootDir);
      final File logDir = new File(rootDir.getAbsolutePath() + File.separator + "logs");
      FileUtil.mkdir(logDir);
      final File t2File = new File(logDir.getAbsolutePath() + File.separator + TRANSCRIPT_FILENAME);
      infof("*   Root Dir       : %s", rootDir);
      infof("*   Log Dir        : %s", logDir);
      infof("*   T2 File        : %s", t2File);

      // Create the META-INF directory for JAR-ing this up as a zip file.
      final File metaInfDir = new File(rootDir.getAbsolutePath() + File.separator + "META-INF");
      FileUtil.mkdir(metaInfDir);

      // The manifest is written before any records. A failure while writing it is only logged and
      // does not change the returned result.
      writeOutManifest(metaInfDir);

      PrintWriter pw = null;
      // This initial error is always replaced, either by exportTraffic's result or by a catch
      // block.
      UpdateResult result = new UpdateResult("Something has gone horribly wrong in the Export code.");
      try
      {
        pw = new PrintWriter(t2File);
        result = exportTraffic(pw);
        // On an error result the partial transcript is never closed with its root tag and no file
        // is written at zipFileName.
        if (!result.isError())
        {
          pw.printf("</%s>%n", "g2s-transcript");
          FileUtil.close(pw);

          // Create the Zip file from the log and META-INF directories.
          final List<String> directories = new ArrayList<>();
          directories.add(logDir.getAbsolutePath());
          directories.add(metaInfDir.getAbsolutePath());
          // The archive holds the logs and META-INF directories; the importer later reads the
          // manifest and logs/transcript2-gsa.g2t from it.
          ZipUtil.createZip(zipFileName, directories);
        }
      }
      catch (final FileNotFoundException e)
      {
        errorf(e, "Unable to create temporary T2 output file %s", t2File);
        result = new UpdateResult("Unable to create temporary T2 output file %s", t2File);
      }
      catch (final ZipUtil.ZipUtilException e)
      {
        errorf(e, "Unable to create Zip file %s", zipFileName);
        result = new UpdateResult("Unable to create Zip file %s", zipFileName);
      }
      finally
      {
        // Closes the writer on every path, including when the file could not be created and pw is
        // still null.
        StreamUtil.close(pw);
      }

      // The temporary tree is removed after success and after either caught failure; the zip
      // itself lives at zipFileName, outside this tree.
      FileUtil.deleteTree(rootDir);
      return result;
    }

    /**
     * Writes MANIFEST.MF with fixed product and file-type entries, then the session summary
     * values, then any subclass extras. Zip or IO errors are logged but not reported to the
     * caller.
     */
    private void writeOutManifest(final File metaInfDir)
    {
      final File manifestFile = new File(metaInfDir.getAbsolutePath() + File.separator + "MANIFEST.MF");
      OutputStream os = null;
      try
      {
        os = new FileOutputStream(manifestFile);
        final ZipUtil.UberManifest manifest = new ZipUtil.UberManifest();
        manifest.add("RBG-UniqueId", cvtEngineResults.getSummary().getCvtId());
        manifest.add("RBG-File-Type", fileType);
        manifest.add("RBG-File-Version", "1.0.0");
        manifest.add("RBG-Export-Date", DateUtil.formatXML());
        manifest.add("RBG-Product", "CVT");

        manifest.add(TranscriptExporter.RBG_CVT_TEST_SESSION_ID, //
            cvtEngineResults.getSummary().getTestSessionId().toNaturalString());
        manifest.add(TranscriptExporter.RBG_CVT_START_DATE_TIME, //
            cvtEngineResults.getSummary().getStartDate());
        manifest.add(TranscriptExporter.RBG_CVT_END_DATE_TIME, //
            cvtEngineResults.getSummary().getEndDate());
        manifest.add(TranscriptExporter.RBG_CVT_TEST_CASE_PROFILE, //
            cvtEngineResults.getSummary().getTestSessionTemplateName());
        addExtraManifestEntries(manifest);

        manifest.write(os);
      }
      catch (final ZipUtil.ZipUtilException | IOException e)
      {
        errorf(e, "Unable to write out MANIFEST file %s", manifestFile);
      }
      finally
      {
        StreamUtil.close(os);
      }
    }

    /**
     * Hook called last before the manifest is written; it adds nothing by default, and
     * TranscriptExport overrides it.
     */
    protected void addExtraManifestEntries(final ZipUtil.UberManifest manifest)
    {
    }

    protected CvtEngineResults getCvtEngineResults()
    {
      return cvtEngineResults;
    }

    protected Transcript2ServiceApi getTranscriptApi()
    {
      return transcriptApi;
    }
  }

  /**
   * For each requested test case, up to three candidate ranges are looked up and each distinct
   * range is written once.
   */
  private class TranscriptExport extends ExportSkeleton
  {
    /**
     * Ranges already written in this export. The set is shared across all requests, so a range
     * found by two lookups, or by two requests, is written only the first time.
     */
    private final Set<TranscriptMap.TestCaseRange> exportedRanges;
    private final ExportTestCaseTranscriptRequest testCaseRequest;

    TranscriptExport(final TranscriptExporter parent, //
        final ExportTestCaseTranscriptRequest testCaseRequest, //
        final CvtEngineResults cvtEngineResults)
    {
      super(parent, T2_TRANSCRIPT_TEST_CASES_FILE_TYPE, cvtEngineResults, //
          testCaseRequest.getFileName());
      this.testCaseRequest = testCaseRequest;
      // Uses a set from CollectionUtil, so the duplicate check in exportTestCaseRange depends on
      // how TestCaseRange defines equality.
      this.exportedRanges = CollectionUtil.newSet("exportedRanges", TranscriptMap.TestCaseRange.class);
    }

    @Override
    protected void addExtraManifestEntries(final ZipUtil.UberManifest manifest)
    {
      super.addExtraManifestEntries(manifest);

      final UberStringBuilder sb = new UberStringBuilder();
      // Joins the display ids with commas. For example, requests whose ids display as 10, 11 and
      // 12 give "10,11,12", and an empty request list gives an empty value.
      for (final TestCaseExportRequest r : testCaseRequest.getRequests())
      {
        if (!sb.isEmpty())
          sb.append(",");
        sb.append(r.getTestCaseId().toDisplayable());
      }
      manifest.add("RBG-CVT-Exported-Test-Case-IDs", sb);
    }

    @Override
    protected void logExportParameters()
    {
      infof("TranscriptExporter#exportTestCases");
      infof("* Request: %s", testCaseRequest);
      for (final TestCaseExportRequest r : testCaseRequest.getRequests())
        infof("*   Request: %s", r);
    }

    @Override
    UpdateResult exportTraffic(final PrintWriter pw)
    {
      UpdateResult result = new UpdateResult("Something has gone horribly wrong in the Export code.");
      final UberStringBuilder sb = new UberStringBuilder();
      UberXmlRollingFileAppenderImpl.generateTheFileHeader(sb, //
          "http://vendor.example/schemas/gsa/script/transcript2/file/g2s/", //
          "g2s-transcript");
      pw.println(sb.toString());

      // Same guard as the exception export: only the session held in the engine results can be
      // exported.
      if (getCvtEngineResults().getSummary().getTestSessionId().equals(testCaseRequest.getTestSessionId()))
      {
        for (final TestCaseExportRequest testCaseExportRequest : testCaseRequest.getRequests())
          exportTestCase(pw, testCaseExportRequest);
        result = new UpdateResult();
      }
      else
      {
        // Exporting the transcript of a different test session is not supported yet.
        errorf("You are calling this from the Test Session Result screen.  This is not yet working.");
      }
      return result;
    }

    private void exportTestCase(final PrintWriter finalPw, //
        final TestCaseExportRequest testCaseExportRequest)
    {
      // The test case range is guessed at below: several lookups are tried and every range found is
      // exported once.
      infof("Export Request: %s", testCaseExportRequest);

      // Try to get the test case range by device
      TranscriptMap.TestCaseRange testCaseRange = getCvtEngineResults().getTranscriptMap() //
          .getPreviousTestCaseRangeByDevice(testCaseExportRequest.getIdRef());
      infof("# testCaseRange [Device]: %s", testCaseRange);
      // Lookups run in the order Device, Time, Selected, so the records of an earlier range come
      // first in the file.
      if (testCaseRange != null)
      {
        exportTestCaseRange(finalPw, testCaseExportRequest, testCaseRange, "Device");
      }

      // Try to get the test case range by time
      testCaseRange = getCvtEngineResults().getTranscriptMap() //
          .getPreviousTestCaseRangeByTime(testCaseExportRequest.getIdRef());
      infof("# testCaseRange [Time]: %s", testCaseRange);
      if (testCaseRange != null)
      {
        exportTestCaseRange(finalPw, testCaseExportRequest, testCaseRange, "Time");
      }

      // Just get the test case range requested.
      testCaseRange = getCvtEngineResults().getTranscriptMap() //
          .getTestCaseRange(testCaseExportRequest.getIdRef());
      infof("# testCaseRange [Selected]: %s", testCaseRange);
      // Unlike the two lookups above, this one is passed on even when it is null. A missing
      // requested range is therefore logged as an error, while a missing Device or Time range is
      // skipped quietly; neither case makes the export fail.
      exportTestCaseRange(finalPw, testCaseExportRequest, testCaseRange, "Selected");
    }

    private void exportTestCaseRange(final PrintWriter finalPw, //
        final TestCaseExportRequest testCaseExportRequest, //
        final TranscriptMap.TestCaseRange testCaseRange, //
        final String type)
    {
      if (testCaseRange == null)
      {
        errorf("We were unable to find the test case range for: %s/%s/%s/%s", //
            testCaseExportRequest.getDeviceClass(), //
            testCaseExportRequest.getDeviceUnderTest(), //
            testCaseExportRequest.getFunctionalGroupCode(), //
            testCaseExportRequest.getTestCaseId());
        return;
      }

      // A range that is already in the set is skipped, so its records are not duplicated in the
      // file.
      if (exportedRanges.contains(testCaseRange))
        return;
      exportedRanges.add(testCaseRange);

      infof("* Test Case Range [%s]: %s", type, testCaseRange);
      // Test case records always come from the session transcript. The session id here equals the
      // summary's, because exportTraffic checked it before calling this method.
      final Collection<TranscriptableMessageImpl> messages = getTranscriptApi().getTranscriptRecords( //
          testCaseRequest.getTestSessionId().toDatabaseName(), //
          getCvtEngineResults().getSummary().getEgmId(), //
          testCaseRange.getStartMessageId(), //
          testCaseRange.getEndMessageId());

      infof("* messages       : %d records", messages.size());
      for (final TranscriptableMessageImpl message : messages)
      {
        infof("   Export message: %s %s", message.getMessageId(), message.getSummary());
        final UberStringBuilder sb = new UberStringBuilder();
        FileWriterProcessor.Utils.toRecord(message, sb);
        finalPw.println(sb.toString());
      }
    }
  }
}
