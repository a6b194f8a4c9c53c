/*
 * Drives a demo test session as a state machine in which each call to execute handles the current
 * state. STARTING records the session start and writes a start-session command to the transcript,
 * TEST_SESSION_PROLOG moves on to RUNNING, RUNNING runs one enabled universe entry per call
 * through the demo test case factory, and TEST_SESSION_EPILOG leads to STOPPED. STOPPED fills the
 * exception list with fixed sample entries, computes the certification record, writes the
 * end-session command, runs the continuous tests and leaves the runner in IDLE. initialize has to
 * run first, because it stores the EGM, session summary, configurable values and engine results
 * that the states read. One counter supplies command ids both to callers of getNextCommandId and
 * to transcript sends.
 */
package com.caldanix.cvt.engine.services.egm.tcur.demo;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe01UnknownDevices;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe02FunctionalGroupsNotTested;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe03ExcludedTestCases;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe04DeviceClassesInTemplateButNotTested;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe05UnknownAttributes;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe06UnknownChildElements;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe07UnknownClassElements;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe08UnknownCommandElements;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe09UnknownMeterNames;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe10MetersForAnUnknownDevice;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe11UnknownNamespaces;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe12UnknownStatusOrLogElements;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe13UnknownSupportedEvents;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTcdImplementationListenerImpl;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerSkeleton;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.types.SendCommandToTranscript;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListener;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndTestSession;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestSession;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.TestCaseFactory;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.concurrent.atomic.AtomicLong;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.RandomUtil;
import uber.prime.utils.ValidateUtils;

public final class DemoEgmTestCaseUniverseRunner extends EgmTestCaseUniverseRunnerSkeleton {
    /**
     * Shared source of command ids, starting at 1. getNextCommandId and sendToTranscript both draw
     * from it, so the ids rise by one on each draw from either path and no id is handed out twice.
     */
    private final AtomicLong commandId = new AtomicLong(1);

    /**
     * Listener for the test case run most recently. It is replaced on every RUNNING step and
     * passed to executeContinuousTests in STOPPED, so that call gets the listener of the last
     * entry that ran.
     */
    private EgmTcdImplementationListenerImpl listener;

    /**
     * Set only through initialize and passed into every test case context built in RUNNING.
     */
    private CvtConfigurableValues configurableValues;

    /**
     * Every test case definition run by this runner is turned into an implementation by this
     * factory, which always yields the demo implementation.
     */
    private final TestCaseFactory testCaseFactory = new DemoTestCaseFactoryImpl();

    /**
     * Passes the runner's display name, class, identifier, schema version, state listener and host
     * map up to the skeleton. The session data arrives later through initialize.
     */
    public DemoEgmTestCaseUniverseRunner(final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener listener,
            final CvtHostMap hostMap) {

        super("Demo EGM Test Case Runner", DemoEgmTestCaseUniverseRunner.class, "demo-test-case-runner", schemaVersion, listener,
                hostMap);
    }

    /**
     * Handles exactly one state per call and, apart from IDLE, PAUSED and CRASHED, ends by
     * choosing the next state. For example, with three enabled entries, successive calls pass
     * through STARTING, TEST_SESSION_PROLOG, RUNNING three times, TEST_SESSION_EPILOG, STOPPED and
     * then IDLE.
     */
    @Override
    public void execute() throws Exception {
        switch (this.getState()) {
            case STARTING: {
                // Notifies the engine listener and stamps the start date on the summary. STOPPED
                // later reads that date to log the session duration.
                this.getEngineListenerApi().testSessionStart(this.getTestSessionSummary().getTestSessionId());
                this.getEngineResults().getSummary().started();
                this.setState(TestCaseRunnerState.TEST_SESSION_PROLOG);
                this.infof("Test Session has started.");
                this.infof("* Expected Tests To Execute: %d", this.getEnabledStandardEntries().size());
                final CommunicationsDevice communicationsDevice =
                        this.getEgm().getDevice(CommunicationsDevice.class, this.getHostId());

                // The start-session command is built for the communications device of this
                // runner's host and written to the transcript. Its message id is kept both on the
                // runner and in the transcript map as the start of the session.
                final CommunicationsStartTestSession command =
                        new CommunicationsStartTestSession(communicationsDevice, this.getTestSessionSummary().getTestSessionId());
                final TranscriptableMessage transcriptableMessage = this.sendToTranscript(command);

                this.setStartTestSessionMessageId(transcriptableMessage.getMessageId());
                this.getEngineResults().getTranscriptMap().setTestSessionStartMessageId(this.getStartTestSessionMessageId());

                // Just in case!
                if (this.getEnabledStandardEntries().isEmpty()) {
                    // Jumping straight to STOPPED skips RUNNING, which would otherwise index into
                    // an empty list. The start message has already been sent, so STOPPED still
                    // writes a matching end-session message.
                    this.errorf(
                            "Somehow the Demo Test Case Runner was sent a universe with no enabled tests.  There is nothing for us to do here.");

                    this.setState(TestCaseRunnerState.STOPPED);
                }
                break;
            }

            // Moves on without extra work, so the first test case starts one call after the
            // session start.
            case TEST_SESSION_PROLOG: {
                this.setState(TestCaseRunnerState.RUNNING);
                break;
            }

            case RUNNING: {
                // The entry counter serves as a 0-based index here and, after the increment, as
                // the 1-based position given to the new listener. The first call reads index 0 and
                // reports position 1 of N.
                final UniverseEntry universeEntry = this.getEnabledStandardEntries().get(this.getCurrentUniverseEntry());

                this.setCurrentUniverseEntry(this.getCurrentUniverseEntry() + 1);

                this.listener = new EgmTcdImplementationListenerImpl(this, universeEntry, this.getCurrentUniverseEntry(),
                        this.getEnabledStandardEntries().size());

                // The entry's test case id selects its definition from the TCD API, and the
                // factory turns that definition into a runnable implementation.
                final TestCaseDefinition tcd = this.getTcdApi().getDefinition(universeEntry.getTestCaseId());

                final TcdImplementation tcdImpl = this.testCaseFactory.getInstance(tcd);

                // The implementation gets its listener, and init is given the engine results,
                // universe and current schema version, before it executes.
                tcdImpl.setListener(this.listener);
                tcdImpl.init(this.getEngineResults(), this.getUniverse(), this.getCurrentSchemaVersion());

                // Bundles what the test case works with: this runner, the schema version, the EGM,
                // the entry's device map, the listener, binding, host map, test session id and the
                // configurable values stored by initialize.
                final TcdImplementationContext context = new TcdImplementationContext(this, this.getCurrentSchemaVersion(), this.getEgm(),
                        universeEntry.getDeviceMap(), this.listener, this.getBinding(), this.getHostMap(), this.getTestSessionId(),
                        this.configurableValues);

                tcdImpl.execute(context);

                // After the last entry the counter equals the list size, so the next call goes to
                // the epilog. With 3 entries this happens on the third RUNNING call, when the
                // counter moves from 2 to 3.
                if (this.getCurrentUniverseEntry() == this.getEnabledStandardEntries().size()) {
                    this.setState(TestCaseRunnerState.TEST_SESSION_EPILOG);
                }

                // The context is shut down after every entry, whether or not it was the last one.
                context.shutdown();
                break;
            }

            case TEST_SESSION_EPILOG: {
                this.setState(TestCaseRunnerState.STOPPED);
                break;
            }

            case STOPPED: {
                // Stamps the end date first, so the duration logged below spans start to stop. The
                // exceptions and the certification record are produced before the end-session
                // command is written.
                this.getEngineResults().getSummary().stopped();
                this.ginUpCvtExceptions();
                this.computeCertificationRecord();
                UberDuration.C_1_SECOND.sleep();

                final CommunicationsDevice communicationsDevice =
                        this.getEgm().getDevice(CommunicationsDevice.class, this.getHostId());
                final CommunicationsEndTestSession command =
                        new CommunicationsEndTestSession(communicationsDevice, this.getTestSessionSummary().getTestSessionId());

                final TranscriptableMessage transcriptableMessage = this.sendToTranscript(command);

                // As with the start message, the end message id is stored both on the runner and
                // in the transcript map.
                this.setEndTestSessionMessageId(transcriptableMessage.getMessageId());
                this.getEngineResults().getTranscriptMap().setTestSessionEndMessageId(transcriptableMessage.getMessageId());

                this.infof("Test Session has stopped.");
                this.infof("* Test Session duration: %s", DateUtil.deltaInDDHHMM(this.getEngineResults().getSummary().getEndDate(),
                        this.getEngineResults().getSummary().getStartDate()));

                // Continuous tests run after the end-session message, using the listener kept from
                // the last RUNNING step.
                this.executeContinuousTests(this.listener);

                this.getEngineListenerApi().testSessionStop(this.getTestSessionSummary().getTestSessionId());
                this.setState(TestCaseRunnerState.IDLE);
                break;
            }

            // IDLE and PAUSED only sleep for one second, so repeated calls in these states just
            // wait without changing anything.
            case IDLE: {
                UberDuration.C_1_SECOND.sleep();
                break;
            }

            case PAUSED: {
                UberDuration.C_1_SECOND.sleep();
                break;
            }

            case CRASHED: {
                this.errorf("This should never happen.");
                break;
            }
        }
    }

    /**
     * Takes the next id from the counter that sendToTranscript also uses, so ids from both paths
     * form one increasing sequence.
     */
    @Override
    public long getNextCommandId() {
        return this.commandId.getAndIncrement();
    }

    /**
     * Rejects null arguments through ValidateUtils, logs the session parameters, and stores the
     * EGM, summary, configurable values and template. It also resets the entry counter to 0, so
     * RUNNING starts at the first enabled entry. A fresh certification record and exception list
     * are created for the same test session id.
     */
    @Override
    public void initialize(final CvtEgm theEgm, final TestSessionSummary newTestSessionSummary,
            final TestSessionTemplate currentTestSessionTemplate, final String cvtVersion, final Endpoint endpoint, final GUID cvtId,
            final EgmSurvey newEgmSurvey, final CvtConfigurableValues newConfigurableValues) {
        ValidateUtils.notNull(theEgm);
        ValidateUtils.notNull(newTestSessionSummary);
        ValidateUtils.notNull(currentTestSessionTemplate);
        ValidateUtils.notNull(cvtVersion);
        ValidateUtils.notNull(endpoint);
        ValidateUtils.notNull(newEgmSurvey);
        ValidateUtils.notNull(newConfigurableValues);

        this.infof("Initialize Test Case Runner");
        this.infof("* Test Session ID              : %s", newTestSessionSummary.getTestSessionId());
        this.infof("* EGM ID                       : %s", theEgm.getEgmId());
        this.infof("* CVT Version                  : %s", cvtVersion);
        this.infof("* End Point                    : %s", endpoint);

        this.infof("* Protocol Type                : %s", currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType());
        this.infof("* Transport Protocol Version   : %s", currentTestSessionTemplate.getTestSelectionCriteria().getTransportProtocolVersion());
        this.infof("* G2S Protocol Version         : %s", currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion());
        this.infof("* Scope Type                   : %s", currentTestSessionTemplate.getTestSelectionCriteria().getScopeType());

        this.infof("* Current Test Session Template: %s", currentTestSessionTemplate.getName());

        this.infof("* EGM Survey                   : %s", newEgmSurvey);
        this.infof("* Configurable Values          : %s", newConfigurableValues);

        this.setEgm(theEgm);
        this.setTestSessionSummary(newTestSessionSummary);
        this.setConfigurableValues(newConfigurableValues);
        this.setTestSessionTemplate(currentTestSessionTemplate);

        this.setCurrentUniverseEntry(0);

        final SessionSummary summary = new SessionSummary(cvtVersion, endpoint,
                currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType(),
                currentTestSessionTemplate.getTestSelectionCriteria().getTransportProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getScopeType(), this.getTestSessionSummary().getTestSessionId(),
                currentTestSessionTemplate.getName(), this.getEgm().getEgmId(), cvtId);

        // The test session service is looked up through the platform services manager. It builds
        // the engine results from the session summary, and those results hold the summary and
        // transcript map that STARTING and STOPPED update.
        final TestSessionServiceApi api =
                PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TestSessionServiceApi.class).get();
        this.setEngineResults(api.newCvtEngineResults(summary));

        this.setCertificationRecord(CertificationRecord.newInstance(this.getTestSessionSummary().getTestSessionId()));
        this.setCvtExceptions(CvtExceptions.newInstance(this.getTestSessionSummary().getTestSessionId()));
        this.setEgmSurvey(newEgmSurvey);
    }

    /**
     * Reports only the current state.
     */
    @Override
    public String toString() {
        return "DemoTesCaseUniverseRunner( state=" + this.getState() + " )";
    }

    /**
     * Adds a fixed set of sample exceptions for codes CE01 and CE05 through CE13, with literal
     * device classes, element names and event texts. Each of these takes three message ids drawn
     * at random from the transcript map's test case ranges, so the same entry can point at
     * different messages on each run. The CE02, CE03 and CE04 entries use MessageIdType.ZERO for
     * all three ids instead.
     */
    private void ginUpCvtExceptions() {
        this.getCvtExceptions().add(new CvtExceptionCe01UnknownDevices(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, DeviceClass.getInstance("RBG_chainSaw"), DeviceId.ONE));

        this.getCvtExceptions().add(new CvtExceptionCe05UnknownAttributes(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "chainSaw.chainSawProfile", "caldanix:chainSawToothCount"));
        this.getCvtExceptions().add(new CvtExceptionCe05UnknownAttributes(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "chainSaw.chainSawProfile", "caldanix:gallonsOfGas"));
        this.getCvtExceptions().add(new CvtExceptionCe05UnknownAttributes(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "chainSaw.chainSawProfile", "caldanix:treesFelled"));

        this.getCvtExceptions().add(new CvtExceptionCe06UnknownChildElements(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "chainsaw.chainSawProfile", "caldanix:chainInfo"));

        this.getCvtExceptions().add(new CvtExceptionCe07UnknownClassElements(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "caldanix:chainSaw"));

        this.getCvtExceptions().add(new CvtExceptionCe08UnknownCommandElements(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "chainsaw.chainsawStatus"));
        this.getCvtExceptions().add(new CvtExceptionCe08UnknownCommandElements(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "chainsaw.chainsawProfile"));

        this.getCvtExceptions().add(new CvtExceptionCe11UnknownNamespaces(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "caldanix:chainsaw"));

        this.getCvtExceptions().add(new CvtExceptionCe13UnknownSupportedEvents(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "RBG_RCS001", "Chain saw has started."));
        this.getCvtExceptions().add(new CvtExceptionCe13UnknownSupportedEvents(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "RBG_RCS002", "Chain saw has stopped."));
        this.getCvtExceptions().add(new CvtExceptionCe13UnknownSupportedEvents(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "RBG_RCS003", "Chain saw has run out of gas."));

        this.getCvtExceptions().add(new CvtExceptionCe09UnknownMeterNames(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "RBG_startCnt", DeviceClass.getInstance("RBG_chainSaw")));

        this.getCvtExceptions().add(new CvtExceptionCe10MetersForAnUnknownDevice(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, DeviceClass.getInstance("RBG_chainSaw")));

        this.getCvtExceptions().add(new CvtExceptionCe12UnknownStatusOrLogElements(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "caldanix:chainSawStatus"));
        this.getCvtExceptions().add(new CvtExceptionCe12UnknownStatusOrLogElements(this.pickRandomMessageId(), this.pickRandomMessageId(),
                this.pickRandomMessageId(), true, "caldanix:chainSawLog"));

        this.getCvtExceptions()
                .add(new CvtExceptionCe02FunctionalGroupsNotTested(MessageIdType.ZERO, MessageIdType.ZERO, MessageIdType.ZERO, true,
                        DeviceClass.getInstance("RBG_chainSaw"), "ChainSaw CORE Functionality", new FunctionalGroupClassCode("CW"),
                        new FunctionalGroupCode("COR")));

        this.getCvtExceptions()
                .add(new CvtExceptionCe03ExcludedTestCases(MessageIdType.ZERO, MessageIdType.ZERO, MessageIdType.ZERO, true,
                        TestCaseId.newInstance("CB-COR-99999"), "Cabinet CORE Functionality", "The Reason"));

        this.getCvtExceptions().add(new CvtExceptionCe04DeviceClassesInTemplateButNotTested(MessageIdType.ZERO, MessageIdType.ZERO,
                MessageIdType.ZERO, true, DeviceClass.getInstance("RBG_pebbleDispenser")));

        // TODO: We are not adding all of the Exceptions.  Code needs to be added.

        this.warnf("We are not adding all of the Exceptions.  Code needs to be added.");
    }

    /**
     * Picks a test case range at an index drawn by RandomUtil.nextInt, with the transcript map's
     * size as the bound. It returns the message id where that range starts, so each sample
     * exception points at the start of some recorded test case.
     */
    private MessageIdType pickRandomMessageId() {
        final int index = RandomUtil.nextInt(this.getEngineResults().getTranscriptMap().getSize());
        final TranscriptMap.TestCaseRange range = this.getEngineResults().getTranscriptMap().getTestCaseRange(index);
        return range.getStartMessageId();
    }

    /**
     * Writes the command to the transcript as an inbound, client-end message. It uses the default
     * schema version, the EGM id, this runner's host id and a fresh id from the shared counter,
     * and returns the transcriptable message whose id the callers record.
     */
    private TranscriptableMessage sendToTranscript(final AbstractG2SCommand command) {
        final SendCommandToTranscript thread = new SendCommandToTranscript(G2SSchemaVersion.getDefault(), command, this.getEgmId(),
                this.commandId.getAndIncrement(), TranscriptManager.Direction.INBOUND, TranscriptManager.End.CLIENT, this.getHostId());
        return thread.execute();
    }

    /**
     * Called only from initialize.
     */
    private void setConfigurableValues(final CvtConfigurableValues configurableValues) {
        this.configurableValues = configurableValues;
    }
}
