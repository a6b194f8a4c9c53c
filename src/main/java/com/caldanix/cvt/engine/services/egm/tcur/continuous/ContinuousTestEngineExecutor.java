/*
 * Replays the transcript records of one test session through a continuous test engine and a
 * transcript map builder, and reports progress to a listener while it does so. execute first fills
 * the device and host reports of the engine results from the EGM survey and creates the engine and
 * map builder. Unless the engine is empty, it then counts the session's records and streams them
 * with this object as the callback. Each record arrives in reportMessage, which checks it, skips
 * records from ignored EGMs and passes the rest to the engine and then to the map builder. Both
 * are cleaned up at the end whether or not anything was streamed.
 */
package com.caldanix.cvt.engine.services.egm.tcur.continuous;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.G2sHost;
import com.caldanix.cvt.core.types.egmsurvey.G2sSurveyDevice;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngine;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.FilterDatabase;
import com.caldanix.cvt.engine.services.egm.tcur.transcript.TranscriptMapBuilder;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TestCaseFactory;
import com.caldanix.cvt.testcases.TestCaseFactoryImpl;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.util.Collection;
import java.util.regex.Matcher;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.UberDuration;
import uber.prime.utils.ValidateUtils;

public class ContinuousTestEngineExecutor extends LoggerProvider implements Transcript2ServiceApi.T2StreamCallback {

    private final ContinuousTestEngineExecutorConfig config;
    private ContinuousTestEngine continuousTestEngine;
    /**
     * Counts every record that reportMessage receives, including ignored and out-of-range ones,
     * and is the numerator of the progress bar; execute never resets it.
     */
    private int currentRecordNumber;
    private TranscriptMapBuilder mapBuilder;
    /**
     * Set from countTestSession just before streaming. It stays 0 when the engine is empty, so the
     * final progress bar call then shows 0 of 0.
     */
    private int totalRecords;

    public ContinuousTestEngineExecutor(final ContinuousTestEngineExecutorConfig config) {
        super(ContinuousTestEngineExecutor.class, "ctee");

        this.config = ValidateUtils.notNull(config);
    }

    /**
     * A listener step is started before initialization and stopped after cleanUp, so the step
     * brackets both the empty case and the streamed case.
     */
    public void execute() {
        getListener().reportTestCaseStart("", "", "", "");
        getListener().reportStepStarted("", "Execute Continuous Test Engine");
        getListener().stepUpdate("Running Continuous Test Engine.");
        infof("ContinuousTestEngineExecutor#execute");
        infof("    CVT Engine Results           : %s", getEngineResults());
        infof("    Test Session ID              : %s", getEngineResults().getSummary().getTestSessionId());
        infof("    Database Name                : %s", getEngineResults().getSummary().getTestSessionId().toDatabaseName());
        infof("    EGM Under Test               : %s", getUniverse().getEgmId());
        infof("    Start Test Session Message ID: %s", getStartTestSessionMessageId());
        infof("    End Test Session Message ID  : %s", getEndTestSessionMessageId());
        // Both strings end with the session ID's natural form and become the start and end markers
        // of the stream request below.
        String startSearchString = "Start Test Session: " + getEngineResults().getSummary().getTestSessionId().toNaturalString();
        String endSearchString   = "End Test Session: " + getEngineResults().getSummary().getTestSessionId().toNaturalString();
        infof("    Start Search String          : %s", startSearchString);
        infof("    End Search String            : %s", endSearchString);
        if (getEgmIdsToIgnore().isEmpty()) {
            infof("    EGM IDs to ignore            : None");
        } else {
            infof("    EGM IDs to ignore            : %s", getEgmIdsToIgnore());
        }

        // Must run before the emptiness check and before cleanUp, because both use the engine and
        // map builder that initialize creates.
        initialize();
        if (continuousTestEngine.isEmpty()) {
            infof("The Continuous Test Engine is empty so there is nothing to do.");
        } else {
            final Transcript2ServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(Transcript2ServiceApi.class).get();
            // The drain is called before counting and streaming, and its 30 second duration is
            // passed straight to the service.
            api.drain(UberDuration.C_30_SECONDS);
            // Requests every EGM (EgmId.ALL) from the session's database between the two markers;
            // ignored EGMs are filtered per record in reportMessage.
            final Transcript2ServiceApi.T2StreamRequest request = new Transcript2ServiceApi.T2StreamRequest(getEngineResults().getSummary().getTestSessionId().toDatabaseName(),
                                                                EgmId.ALL, startSearchString, endSearchString);
            // The same request is counted first so the progress bar has its total before the first
            // record arrives.
            totalRecords = api.countTestSession(request);
            infof("    Total Records                : %d", totalRecords);
            // The map is cleared only when the stream below rebuilds it.
            mapBuilder.initialize();
            // Each streamed record is delivered to reportMessage on this object.
            api.streamTestSession(request, this);
        }
        cleanUp();

        getListener().reportStepStopped("");
        getListener().stepUpdate("");
        getListener().updateProgressBar(0, totalRecords, "");
    }

    @Override
    public boolean reportMessage(final TranscriptableMessage transcriptableMessage) {
        debugf("Report Message");
        debugf("    TranscriptableMessage: %s", transcriptableMessage);

        currentRecordNumber++;

        if (!transcriptableMessage.getMessageId().isInRangeInclusive(getStartTestSessionMessageId(), getEndTestSessionMessageId())) {
            errorf("Continuous Test Engine got a T2 record (%s) not in range [%s, %s]: %s", transcriptableMessage.getMessageId(),
                   getStartTestSessionMessageId(), getEndTestSessionMessageId(), transcriptableMessage);
        }
        // The session check runs only when the content matches the pattern: group 1 becomes a
        // TestSessionId that is compared with the configured one, and content with no match passes
        // unchecked.
        final Matcher matcher = FilterDatabase.TEST_SESSION_ID_PATTERN.matcher(transcriptableMessage.getContent().getContent());
        if (matcher.find()) {
            final TestSessionId testSessionId = new TestSessionId(matcher.group(1));
            if (!getEngineResults().getSummary().getTestSessionId().equals(testSessionId)) {
                errorf("Continuous Test Engine got a T2 record with the wrong test session: %s", transcriptableMessage);
            }
        }
        // An ignored EGM returns before the listener update, so neither the engine nor the map
        // builder sees the record.
        if (isEgmToBeIgnored(transcriptableMessage)) {
            warnf("We need to ignore this message: %s", transcriptableMessage);
            return true;
        }

        getListener().stepUpdate("%s %s", transcriptableMessage.getMessageId(), transcriptableMessage.getSummary());
        getListener().updateProgressBar(currentRecordNumber, totalRecords, "");
        // The engine gets each record before the map builder does.
        continuousTestEngine.reportMessage(transcriptableMessage);
        mapBuilder.reportMessage(transcriptableMessage);
        return true;
    }

    @Override
    public String toString() {
        return "ContinuousTestEngineExecutor()";
    }

    /**
     * Protected so that a subclass can supply the DeviceManager handed to the engine; by default
     * it comes from the config.
     */
    protected DeviceManager getDeviceManager() {
        return this.config.getDeviceManager();
    }

    private void cleanUp() {
        continuousTestEngine.cleanUp();
        mapBuilder.cleanUp();
    }

    private void createContinuousTestEngine() {
        // getIfPresent requires both services and carries a message for each missing one. execute
        // later looks up the transcript service again through a separate call.
        final TcdServiceApi api = ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl.getServiceApi(TcdServiceApi.class, true),
                                                             "No platform service implemented TcdServiceApi. Probably a configuration error.");
        final Transcript2ServiceApi t2Api = ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl.getServiceApi(Transcript2ServiceApi.class, true),
                                                                       "No platform service implemented Transcript2ServiceApi. Probably a configuration error.");
        final TestCaseFactory testCaseFactory = new TestCaseFactoryImpl();
        this.continuousTestEngine = new ContinuousTestEngine(getUniverse(), getEngineResults(), api, t2Api, testCaseFactory, getListener(), getSchemaVersion(), getDeviceManager());
        // Initialized at once so that execute can ask isEmpty right after initialize.
        continuousTestEngine.initialize();
    }

    private void createG2sDeviceReport() {
        // Adds one device report entry per survey device, with its identifier, owner ID, config ID
        // and permissions.
        for (final G2sSurveyDevice surveyDevice :  getEgmSurvey().getG2sSurveyDevices().getAllDevices()) {
            getEngineResults().getDeviceReport().add(surveyDevice.toDeviceIdentifier(),
                                                     surveyDevice.getOwnerId(),
                                                     surveyDevice.getConfigId(),
                                                     surveyDevice.getPermissions());
        }
    }

    private void createG2sHostReport() {
        // Hosts are added in the order that getHostsSorted returns.
        for (final G2sHost host :  getEgmSurvey().getG2sHosts().getHostsSorted()) {
            getEngineResults().getHostReport().add(host);
        }
    }

    private void createTranscriptMapBuilder() {
        this.mapBuilder = new TranscriptMapBuilder(getSchemaVersion(), getEngineResults());
    }

    private Collection<EgmId> getEgmIdsToIgnore() {
        return this.config.getEgmIdsToIgnore();
    }

    private EgmSurvey getEgmSurvey() {
        return this.config.getEgmSurvey();
    }

    private MessageIdType getEndTestSessionMessageId() {
        return this.config.getEndTestSessionMessageId();
    }

    private CvtEngineResults getEngineResults() {
        return this.config.getEngineResults();
    }

    private TcdImplementation.TcdImplementationListener getListener() {
        return this.config.getListener();
    }

    private G2SSchemaVersion getSchemaVersion() {
        return this.config.getSchemaVersion();
    }

    private MessageIdType getStartTestSessionMessageId() {
        return this.config.getStartTestSessionMessageId();
    }

    private Universe getUniverse() {
        return this.config.getUniverse();
    }

    /**
     * The reports are written into the engine results before the engine is built with those same
     * results.
     */
    private void initialize() {
        createG2sDeviceReport();
        createG2sHostReport();
        createContinuousTestEngine();
        createTranscriptMapBuilder();
    }

    /**
     * Uses the collection's contains, so an empty ignore list means no record is skipped.
     */
    private boolean isEgmToBeIgnored(final TranscriptableMessage transcriptableMessage) {
        return getEgmIdsToIgnore().contains(transcriptableMessage.getEgmId());
    }
}
