package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ValidateUtils;

/**
 * Runs the Exceptions Engine over two transcripts in turn, first the default transcript and then
 * the test session's own transcript, passing every streamed record to the engine and reporting
 * progress to the listener.
 */
public final class ExceptionsEngineExecutor extends LoggerProvider implements Transcript2ServiceApi.T2StreamCallback {

    private int currentRecordNumber;
    private final CvtExceptions cvtExceptions;
    private final EgmSurvey egmSurvey;
    private final MessageIdType startMessageId;
    private final TcdImplementation.TcdImplementationListenerSkeleton listener;
    private final CvtEngineResults engineResults;
    private final Universe universe;
    private final TestSessionTemplate sessionTemplate;
    private final TranscriptableMessage.Transcript2MessageEnd end;
    private ExceptionsEngine exceptionsEngine;
    private final G2SSchemaVersion schemaVersion;
    private int totalRecords;

    /**
     *
     * @param end MessageEnd must not be null.
     * @param schemaVersion SchemaVersion must not be null.
     * @param engineResults CvtEngineResults must not be null.
     * @param cvtExceptions CvtExceptions must not be null.
     * @param startMessageId the message ID the scan starts from - must not be null.
     * @param egmSurvey EgmSurvey must not be null.
     */
    @SuppressWarnings("nullness")
    public ExceptionsEngineExecutor(
        final TranscriptableMessage.Transcript2MessageEnd end, final G2SSchemaVersion schemaVersion,
        final CvtEngineResults engineResults, final CvtExceptions cvtExceptions,
        final MessageIdType startMessageId, final EgmSurvey egmSurvey, final Universe universe,
        final TestSessionTemplate sessionTemplate,
        final TcdImplementation.TcdImplementationListenerSkeleton listener
        ) {
        super(ExceptionsEngineExecutor.class, "exceptions-engine-executor");
        // Do some basic require tests.
        this.end = ValidateUtils.notNull(end);
        this.schemaVersion = ValidateUtils.notNull(schemaVersion);
        this.engineResults = ValidateUtils.notNull(engineResults);
        this.cvtExceptions = ValidateUtils.notNull(cvtExceptions);
        this.startMessageId = ValidateUtils.notNull(startMessageId);
        this.egmSurvey = ValidateUtils.notNull(egmSurvey);
        // The universe, session template and listener must not be null either, although the
        // Javadoc above does not list them.
        this.universe = ValidateUtils.notNull(universe);
        this.sessionTemplate = ValidateUtils.notNull(sessionTemplate);
        this.listener = ValidateUtils.notNull(listener);
    }

    public void execute() {
       // Must run first: exceptionsEngine stays null until initialize() creates it, and both
       // passes and reportMessage() call it.
       initialize();
       listener.reportStepStarted("", "Execute Exceptions Engine");
       listener.stepUpdate("Execute Exceptions Engine.");

       infof("Exceptions Engine Executor");
       infof("    Schema          : %s", schemaVersion);
       infof("    Engine Results  : %s", engineResults);
       infof("    CVT Exceptions  : %s", cvtExceptions);
       infof("    Start Message ID: %s", startMessageId);

       // Calculate the number of Transcript Records
       Transcript2ServiceApi api = PlatformServicesManagerFactoryImpl.newInstance()
               .getInstance().getServiceApi(Transcript2ServiceApi.class).get();

       // Uses the same arguments as the streaming call for the default transcript, so the count
       // matches the number of reportMessage() callbacks that pass produces.
       totalRecords = api.countTranscriptRecords(EgmId.ALL, startMessageId, 999999, true);
       infof("    ToalRecords     : %d", totalRecords);
       // Add the engineResults session as well....
       totalRecords += api.countTranscriptRecords(engineResults.getSummary().getTestSessionId().toDatabaseName(), EgmId.ALL, startMessageId, 999999, true);
       infof("    ToalRecords     : %d", totalRecords);

       // First pass - default transcript
       exceptionsEngine.setInTestSessionTranscript(false);
       // The flag is set before each pass so the engine knows which transcript the following
       // records belong to. reportMessage() always returns true, so each pass streams the whole
       // range.
       api.streamTranscriptRecords(EgmId.ALL, startMessageId, 999999, true, this);

       // Second pass - test session transcript
       exceptionsEngine.setInTestSessionTranscript(true);
       api.streamTranscriptRecords(engineResults.getSummary().getTestSessionId().toDatabaseName(), EgmId.ALL, startMessageId, 999999, true, this);

       // Runs only after both passes have streamed, so the engine's final work sees records from
       // both transcripts.
       cleanup();

       listener.reportStepStopped("");
       listener.stepUpdate("");
       // Sets the progress bar back to zero once the step has stopped.
       listener.updateProgressBar(0, totalRecords, "");

    }
    /**
     * Return the end object passed to the constructor.
     *
     * @return End - never null.
     */
    public TranscriptableMessage.Transcript2MessageEnd getEnd() {
        return this.end;
    }
    /**
     * called for each streamed transcript message.
     *
     * @param transcriptableMessage the iterate message - not null.
     * @return true if the scan should continue, if not then false.
     */
    @Override
    public boolean reportMessage(final TranscriptableMessage transcriptableMessage) {

        debugf("Report Message");
        debugf("    TranscriptableMessage: %s", transcriptableMessage);
        // Never reset between the two passes, so the count runs across both transcripts and ends
        // at totalRecords. For example, 40 default records and 10 session records give
        // totalRecords = 50, and the bar stands at 40/50 when the second pass starts.
        currentRecordNumber++;
        listener.stepUpdate("%s %s", transcriptableMessage.getMessageId(), transcriptableMessage.getSummary());
        listener.updateProgressBar(currentRecordNumber, totalRecords, "");
        this.exceptionsEngine.reportMessage(transcriptableMessage);
        return true; // Always continue the scan
    }

    /**
    * {@inheritDoc}
    */
   @Override
   public String toString() {
       return "ExceptionsEngineExecutor"
         + "( end=" + this.end
         + ", schemaVersion=" + this.schemaVersion
         + ", engineResults=" + this.engineResults
         + " )";
   }

   private void cleanup() {
       this.exceptionsEngine.cleanUp();
   }

   /**
    * Builds a new engine on every execute(), so no state is carried over from an earlier run.
    */
   private void initialize() {
       // Pass all the relevant information to the Exceptions Engine constructor
       this.exceptionsEngine = new ExceptionsEngine(this.end, this.schemaVersion, this.engineResults, this.cvtExceptions, this.egmSurvey, this.universe, this.sessionTemplate);
       this.exceptionsEngine.initialize();
    }
}
