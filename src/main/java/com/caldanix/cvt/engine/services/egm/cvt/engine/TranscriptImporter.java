/*
 * Reads a test-case transcript archive made by TranscriptExporter back into memory.
 * importTranscript loads the archive's manifest and requires its RBG-File-Type to equal the
 * test-cases type. It then opens logs/ plus TRANSCRIPT_FILENAME inside the archive and parses it
 * with an in-memory G2S transcript reader at the default schema version. It returns the manifest
 * together with the parsed messages, or a response carrying only a message text at the first step
 * that fails.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import static com.caldanix.cvt.engine.services.egm.cvt.engine.TranscriptExporter.T2_TRANSCRIPT_TEST_CASES_FILE_TYPE;
import static com.caldanix.cvt.engine.services.egm.cvt.engine.TranscriptExporter.TRANSCRIPT_FILENAME;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ImportTestCaseTranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ImportTestCaseTranscriptResponse;
import com.caldanix.gsa.common.transcript2.reader.G2sTranscript2;
import com.caldanix.gsa.common.transcript2.reader.G2sTranscript2Reader;
import com.caldanix.gsa.common.transcript2.reader.G2sTranscript2ReaderToMemory;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uber.core.utils.ZipUtil;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.StreamUtil;

public class TranscriptImporter extends LoggerProvider
{
  private final ImportTestCaseTranscriptRequest request;

  public TranscriptImporter(final ImportTestCaseTranscriptRequest request)
  {
    super(ImportTestCaseTranscriptRequest.class, //
        "test-case-transcript-importer");
    this.request = request;
  }

  public ImportTestCaseTranscriptResponse importTranscript()
  {
    infof("Import Test Case Transcript");
    infof("* Request: %s", request);
    ZipUtil.UberManifest manifest = null;
    try
    {
      // The manifest comes from the archive named by the request, the same path used later to open
      // the transcript entry.
      manifest = ZipUtil.getManifest(request.getFileName());
    }
    catch (final ZipUtil.ZipUtilException e)
    {
      errorf(e, "Unable to fetch the MANIFEST file.");
      return new ImportTestCaseTranscriptResponse( //
          "We were unable to open the file " + //
              request.getFileName() + //
              " and find the MANIFEST file.");
    }
    infof("* Manifest: %s", manifest);

    // Check the file type
    final String fileType = manifest.getValue( //
        "RBG-File-Type", //
        "unknown/unknown");
    if (!T2_TRANSCRIPT_TEST_CASES_FILE_TYPE.equals(fileType))
      return new ImportTestCaseTranscriptResponse( //
          "The file type '" + //
              fileType + //
              "' is the wrong type.  This is not the right type of file.");

    final List<TranscriptableMessageImpl> messages = new ArrayList<>();
    InputStream is = null;
    try
    {
      is = ZipUtil.openFile(new File(request.getFileName()), "logs/" + TRANSCRIPT_FILENAME);
      final G2sTranscript2ReaderToMemory reader = new G2sTranscript2ReaderToMemory( //
          G2SSchemaVersion.getDefault(), is, true);
      final G2sTranscript2 transcript = reader.execute();
      infof("* Transcript: %s", transcript);
      for (final TranscriptableMessage message : transcript.getMessages())
      {
        // Each parsed message is cast to the implementation type so it fits the list handed to the
        // response.
        messages.add((TranscriptableMessageImpl) message);
      }
    }
    catch (final ZipUtil.ZipUtilException e)
    {
      errorf(e, "Unable to open the T2 transcript file in the zip.");
      return new ImportTestCaseTranscriptResponse( //
          "Unable to open the T2 transcript file in the zip.");
    }
    catch (final G2sTranscript2Reader.G2sTranscript2ReaderException | InterruptedException e)
    {
      errorf(e, "Unable to read the T2 transcript file in the zip.");
      return new ImportTestCaseTranscriptResponse( //
          "Unable to read the T2 transcript file in the zip.");
    }
    finally
    {
      // Closes the entry stream on every path, including the early returns from the catch blocks.
      StreamUtil.close(is);
    }

    return new ImportTestCaseTranscriptResponse(manifest, messages);
  }
}
