/*
 * Drives a host certification test session as a state machine: each execute call does the work of
 * the current TestCaseRunnerState and may set the next one, moving through STARTING,
 * TEST_SESSION_PROLOG, RUNNING, TEST_SESSION_EPILOG, STOPPED and then IDLE. RUNNING runs one
 * universe entry per call, first through the enabled Standard entries and then through the enabled
 * Coverage entries, sharing one entry index and one progress counter across both passes. While the
 * session runs, the EGM calls dispatch for each command it handles, and a command whose name and
 * device match a pending Coverage Test marks that test processed, so the Coverage pass records it
 * without running it. Session, test-case and continuous-test boundaries are written to the
 * transcript through one helper that numbers each command. initialize must run before the first
 * execute, because STARTING needs the engine results it creates.
 */
package com.caldanix.cvt.engine.services.host.tcur;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.tcur.exceptions.ExceptionsEngineExecutor;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.types.SendCommandToTranscript;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListener;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsAddCvtResult;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndTestSession;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsRuntimeError;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestSession;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.TestCaseFactory;
import com.caldanix.cvt.testcases.TestCaseFactoryImpl;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.G2sDeviceStatusFactory;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionConfigModeStatus;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionConfigModeStatus;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceStatus;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceStatus;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import uber.prime.logger.Log4jHostLogger;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Takes its state, universe, EGM, host id and session ids from the skeleton through super getters,
 * and listens to EGM dispatches so it can track Coverage Tests.
 */
public class HostTestCaseUniverseRunner extends HostTestCaseUniverseRunnerSkeleton
        implements SmartEgmImpl.DispatchListener {

    /**
     * Source of the ids given to commands written by sendToTranscript; it starts at 1 and is only
     * ever incremented, so ids keep rising across sessions run by the same instance.
     */
    private final AtomicLong commandId;
    /**
     * One status per Coverage Test case id, filled in STARTING and updated by dispatch; when a
     * case id is listed twice, the later entry's status replaces the earlier one.
     */
    private final Map<TestCaseId, CoverageTestStatus> coverageTestStates;
    /**
     * Built during construction through the overridable createTestCaseFactory, so a subclass
     * changes how TCD implementations are made by overriding that method.
     */
    private final TestCaseFactory testCaseFactory = createTestCaseFactory();

    /**
     * Set by initialize and read when each context is built and when the option config wait reads
     * its time limit; volatile makes the written reference visible to reads on other threads.
     */
    private volatile CvtConfigurableValues configurableValues;
    /**
     * Listener for the current test case work. The prolog step leaves it null; after RUNNING it
     * still holds the listener of the last entry, and STOPPED passes that listener to continuous
     * tests and the Exceptions Engine.
     */
    private HostTcdImplementationListenerImpl listener;
    /**
     * True during the Standard pass and false during the Coverage pass; it picks which enabled
     * list RUNNING indexes into and which end-of-pass check applies.
     */
    private boolean runningStandardTests;
    /**
     * Position shown as "n of total". It is reset in STARTING but not between passes, so with 3
     * Standard and 2 Coverage entries it counts from 1 to 5.
     */
    private int testCaseCount;
    /**
     * Sum of the enabled Standard and Coverage entry counts, fixed in STARTING and used as the "of
     * total" figure.
     */
    private int totalTestCasesToRun;

    /**
     * Uses the default title and "tcur" as the log file root, with this class as owner.
     */
    public HostTestCaseUniverseRunner(
            final G2SSchemaVersion theSchemaVersion,
            final TestCaseRunnerListener theEngineListenerApi,
            final CvtHostMap theHostMap) {

        this(
                "Host Test Case Universe Runner",
                HostTestCaseUniverseRunner.class,
                "tcur",
                theSchemaVersion,
                theEngineListenerApi,
                theHostMap);

    }

    /**
     * Lets subclasses choose title, owner and log file root; the command counter starts at 1 and
     * every new runner begins in the Standard pass.
     */
    protected HostTestCaseUniverseRunner(
            final String theTitle,
            final Class<?> theOwner,
            final String theRootOfLogFileName,
            final G2SSchemaVersion theSchemaVersion,
            final TestCaseRunnerListener theEngineListenerApi,
            final CvtHostMap theHostMap) {

        super(
                theTitle,
                theOwner,
                theRootOfLogFileName,
                theSchemaVersion,
                theEngineListenerApi,
                theHostMap);

        this.commandId = new AtomicLong(1);
        this.runningStandardTests = true;
        this.coverageTestStates = CollectionUtil.newMap("coverageTestStates", TestCaseId.class);

    }

    /**
     * Same as the full constructor, with this class as owner.
     */
    protected HostTestCaseUniverseRunner(
            final String theTitle,
            final String theRootOfLogFileName,
            final G2SSchemaVersion theSchemaVersion,
            final TestCaseRunnerListener theEngineListenerApi,
            final CvtHostMap theHostMap) {

        this(
                theTitle,
                HostTestCaseUniverseRunner.class,
                theRootOfLogFileName,
                theSchemaVersion,
                theEngineListenerApi,
                theHostMap);

    }

    /**
     * Called by the EGM for each dispatched command. A Coverage status matches when the qualified
     * command name is equal and the command's device id equals the device-under-test id of one of
     * that case's universe entries. A match marks the status processed and stores the command's
     * message id, and a later match overwrites that id. Only the device id is compared, not the
     * device class.
     */
    public void dispatch(final AbstractG2SCommand command) {
        debugf("HostTestCaseUniverseRunner#dispatch");
        debugf("    Command: #%s %s[%s]",
                command.getMessageId(),
                command.getQualifiedCommandName(),
                command.getDeviceId());

        // Statuses stay in the map after being processed, so every dispatch checks all of them
        // again.
        for (CoverageTestStatus coverageTestState : coverageTestStates.values()) {
            debugf("        Status: %s", coverageTestState);

            // Is this the command the Coverage Test is waiting for?
            if (coverageTestState.getQualifiedCommandName().equals(command.getQualifiedCommandName())) {

                // The command matches, but does the device match?
                for (UniverseEntry universeEntry : getUniverse().getEntries(coverageTestState.getTestCaseId())) {
                    debugf("            Entry: %s", universeEntry);

                    // The break only leaves the entry loop for this status; the outer loop still
                    // checks the remaining statuses, so one command can mark several Coverage
                    // Tests.
                    if (command.getDeviceId().equals(universeEntry.getDeviceUnderTest().getDeviceId())) {

                        // Yes!  We are processing this Coverage Test.
                        coverageTestState.setProcessed(true, command.getMessageId());
                        debugf("            Updated Coverage Test status: %s", coverageTestState);
                        break;
                    }
                }

            }

        }

    }

    /**
     * Enters Option Config Mode on the given device when theEnable is true and exits it otherwise,
     * then waits for the EGM to confirm through the transcript. Error results are built with true
     * as the first argument. For an exit it first asks the EGM for the current mode and returns
     * success at once when the device is not in the mode, so no exit command is sent.
     */
    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigModeMode(
            final OptionConfigDevice tcdValueBindingDevice,
            final boolean theEnable,
            final String theInhibitText,
            final String theComment) {

        infof("TestCaseUniverseRunner#enterOptionConfigMode");

        // The event code the transcript wait looks for; which code is used depends only on the
        // direction.
        final String eventCode;
        if (theEnable) {

            // Enter Option Config Mode
            super.stepUpdate("Trying to enter option config mode...");
            eventCode = "G2S_CBE211";
            infof("    Trying to enter option config mode...");

        } else {

            // Exit Option Config Mode
            // First, see if we need to exit Option Config Mode.
            super.stepUpdate("Trying to exit option config mode...");
            eventCode = "G2S_CBE205";
            infof("    Trying to exit option config mode...");

            // The mode status query uses 30000 ms for both timeouts of sendRequest.
            infof("    Send %s", "optionConfig.getOptionConfigModeStatus");
            final OptionConfigGetOptionConfigModeStatus getStatusRequest =
                    new OptionConfigGetOptionConfigModeStatus(tcdValueBindingDevice);
            final TransportAPICallResult result = getEgm().sendRequest(
                30000,
                30000,
                getStatusRequest);

            infof("    Response: %s", result);

            // Parsed from the inbound message. Anything other than a response of this command
            // type returns an error result.
            AbstractG2SCommand command = null;
            // The pattern only binds when the transport call returned a response without error; a
            // failed call, a null response or a parse exception all leave command null.
            if (result instanceof ResponseAPICallResult responseResult && !result.isError() && responseResult.getResponse() != null) {
                try {
                    // The command is built from the response DOM under this runner's schema
                    // version and tagged with the request's message id.
                    command = new G2sCommandFactory(getSchemaVersion()).newInstance(G2SMessageFactory.getInstance(
                            responseResult.<TransportMessageInbound>getResponse().getDOM(), "internal", getSchemaVersion()),
                            result.getRequestMessageId());
                } catch (final Exception e) {
                    errorf(e, "Unable to parse the %s", "optionConfig.optionConfigModeStatus");
                }
            }
            // Any reply that is not an option config mode status, null included, ends the exit
            // with an error result after clearing the step text.
            if (!(command instanceof OptionConfigOptionConfigModeStatus response)) {
                super.stepUpdate("");
                return new CvtEgm.EnterOptionConfigModeResult(true, "We failed to read the option config mode status.");
            }
            infof("    response.status.optionConfigModeStatus: %s",
                    response.getStatus().isOptionConfigModeStatus());

            // Are we in Option Config Mode?
            if (!response.getStatus().isOptionConfigModeStatus()) {
                infof("    We are not in Option Config Mode so there is no reason to exit Option Config Mode.");
                return new CvtEgm.EnterOptionConfigModeResult(false, "We are good.");
            }

        }

        // Make the call
        final CvtEgm.EnterOptionConfigModeResult result = enterOptionConfigMode(
                tcdValueBindingDevice,
                theEnable,
                theInhibitText,
                theComment);

        infof("    result: %s", result);

        // A rejected request ends the method before any waiting, with the step text cleared first.
        if (result.isError()) {
            super.stepUpdate("");
            return result;
        }

        // Both factories are made once before the wait and reused for every report parsed during
        // polling.
        final G2sCommandFactory g2sCommandFactory = new G2sCommandFactory(super.getSchemaVersion());
        final G2sDeviceStatusFactory g2sDeviceStatusFactory = G2sDeviceStatusFactory.getInstance(super.getSchemaVersion());
        // Wait limit in milliseconds, with 60000 as the default given to getEntry; it is cast to
        // int when added to the stop time, so 60000 gives a deadline 60 seconds from now.
        final CvtConfigurableValues.ConfigurableEntry maxTime =
                getConfigurableValues().getEntry("${enterOptionConfigMode.timeOut}", 60000L);
        // Message ids already examined; each poll walks the messages again, so this set limits
        // every message to one look.
        final Set<MessageIdType> seenEntries = CollectionUtil.newSet("messageIds", MessageIdType.class);
        final Calendar stopTime = DateUtil.newInstance();
        stopTime.add(Calendar.MILLISECOND, (int) maxTime.getValue());

        // The transcript service is looked up once and reused by every poll.
        final Transcript2ServiceApi transcript2ServiceApi =
                PlatformServicesManagerFactoryImpl
                        .newInstance()
                        .getInstance()
                        .getServiceApi(Transcript2ServiceApi.class)
                        .get();

        if (transcript2ServiceApi == null) {
            ValidateUtils.notNull(
                    transcript2ServiceApi,
                    "There is no platform service that implements TestSessionServiceApi");
        }

        infof("    Monitoring the transcript...");

        boolean gotEvent = false;
        boolean done = false;
        // Polls until the expected event is found or the deadline passes; a round that finds
        // nothing sleeps one second, so the default 60000 ms allows about 60 rounds.
        while (!done && DateUtil.isNowLessThan(stopTime)) {

            // Get the latest entries from the transcript
            final T3 t3 = new T3(transcript2ServiceApi, super.getTestSessionId(),
                    result.getMessageIdType());

            // A new T3 is built each round from the transcript service, the session id and the
            // request's message id type, and its messages are walked in order.
            for (TranscriptableMessage entry : t3.getMessages()) {

                // Have we seen this?
                if (seenEntries.contains(entry.getMessageId())) {
                    continue;
                }

                // The id is recorded before any filter runs, so an intentional error, an unrelated
                // command or a message that later fails to parse is never examined again.
                seenEntries.add(entry.getMessageId());

                infof("        #%-8.8s %s",
                        entry.getMessageId(),
                        entry.getQualifiedCommandName());

                // Is the error intentional?
                if (entry.isErrorIntentional()) {
                    continue;
                }

                // Is it a new eventHandler.eventReport?
                if (!entry.isCommand("eventHandler.eventReport")) {
                    continue;
                }

                // Is it the expected event code?
                if (!entry.getEventCode().equals(eventCode)) {
                    continue;
                }

                // For an exit, the matching event code alone ends the wait; no device check is
                // made.
                if (!theEnable) {
                    infof("                We have exited Option Config Mode!");
                    done = true;
                    break;
                }

                // This is set before parsing, so a report with the right event code counts as seen
                // even when it fails to parse or names another locked device. It only decides
                // which error is logged below, while done decides the outcome.
                gotEvent = true;

                // It is interesting.
                try {

                    // Parse it
                    infof("            parse it.");
                    // The transcript content is rebuilt as a G2S message carrying its transcript
                    // message id, so the command factory can produce the typed event report.
                    final G2sMessage g2sMessage =
                            G2SMessageFactory.getInstance(entry.getContent(), super.getSchemaVersion());
                    g2sMessage.setMessageId(entry.getMessageId());
                    final EventHandlerEventReport eventReport = (EventHandlerEventReport) g2sCommandFactory.newInstance(g2sMessage);
                    infof("            eventReport: %s", eventReport);

                    // Loop through all the device status and look for a CabinetStatus
                    for (EventHandlerDeviceEventReportPayload.DeviceStatusInfo deviceStatusInfo : eventReport.getEventReport().getStatusInfo()) {
                        infof("                statusInfo  : %s [%s]",
                                deviceStatusInfo, deviceStatusInfo.getClass());

                        // What kind of device status is this?
                        final G2sDeviceStatus deviceStatus = g2sDeviceStatusFactory.getInstance(deviceStatusInfo.getStatusElement());

                        // Only cabinet statuses are checked, and the locked device must match the
                        // option config device in both device class and device id.
                        if (deviceStatus instanceof CabinetDeviceStatus) {
                            CabinetDeviceStatus cabinetStatus = (com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceStatus) deviceStatus;

                            infof("                cabinetDeviceStatus.lockedDevice: %s", cabinetStatus.getLockedDevice());

                            // Yes!  Is this locked Device for the Option Config Test Case?
                            if (cabinetStatus.getLockedDevice().getDeviceClass().equals(tcdValueBindingDevice.getDeviceClass())
                                    && cabinetStatus.getLockedDevice().getDeviceId().equals(tcdValueBindingDevice.getDeviceId())) {
                                infof("                We are in Option Config Mode!");
                                done = true;
                                // This break leaves only the status loop. The done check after the
                                // try leaves the message loop, and done also ends the while.
                                break;
                            }

                        }

                    }

                } catch (G2SMessageValidationException
                        | G2sCommandFactory.G2sCommandFactoryException
                        | EventHandlerDeviceEventReportPayload.EventHandlerDeviceEventReportPayloadException ex) {
                    // A message that fails validation, command building or payload parsing is
                    // dropped; it stays in seenEntries and is not retried on later polls.
                    continue;
                }

                // Stops walking this round's messages once the locked device matched.
                if (done) {
                    break;
                }

            }

            // The one-second pause between polls is skipped once done is set, so the method
            // returns at once.
            if (!done) {
                UberDuration.C_1_SECOND.sleep();
            }

        }

        // The step text is cleared on both the success path and the timeout path.
        super.stepUpdate("");

        // After a timeout the log tells whether any report with the event code arrived, which
        // separates "no event at all" from "event for another device or unparsable report".
        if (!done) {
            errorf("We failed to %s option config mode.",
                    (theEnable ? "enter" : "exit"));
            if (!gotEvent) {
                errorf("We never saw expected event %s.", eventCode);
            }
            return new CvtEgm.EnterOptionConfigModeResult(
                    true,
                    "We failed to " + (theEnable ? "enter" : "exit") + " option config mode.");
        }

        return new CvtEgm.EnterOptionConfigModeResult(false, "We made it.");

    }

    /**
     * Does the work of the current state and may set the next one. IDLE and PAUSED only sleep one
     * second and RUNNING runs a single universe entry, so a whole session takes many calls.
     */
    @Override
    public void execute()
            throws Exception {

        // Whenever the runner is no longer running, the state is forced to STOPPED before the
        // switch, so the shutdown branch runs on this same call.
        if (!super.isRunning()) {
            super.setState(TestCaseRunnerState.STOPPED);
        }

        switch (super.getState()) {

            // Announces the session, registers for EGM dispatches, records the summary start,
            // counts the work, seeds the Coverage statuses and writes the session start to the
            // transcript.
            case STARTING: {

                //
                // STARTING
                //

                // Tell the engine listener that the test session has started
                super.getEngineListenerApi().testSessionStart(super.getTestSessionId());
                // Send out test session start report
                super.reportTestSessionStart(super.getTestSessionId());

                // Set the dispatch listener with Smart EGM
                super.getEgm().setDispatchListener(this);

                // Engine results are created by initialize; this check stops a session whose
                // execute was called before initialize.
                ValidateUtils.notNull(
                        super.getEngineResults(),
                        "Nobody set the engine results before we got started.");

                // Process Summary Data for CVTResult
                super.getEngineResults().getSummary().started();

                // Set before the checks below, so the STOPPED set when there is nothing to run
                // replaces it.
                super.setState(TestCaseRunnerState.TEST_SESSION_PROLOG);

                // For example, 4 Standard and 2 Coverage entries give 6, the denominator of the
                // progress shown for each test.
                this.totalTestCasesToRun = super.getEnabledStandardEntries().size() +
                        super.getEnabledCoverageEntries().size();

                infof("Test Session has started.");
                infof("Expected Standard Tests To Execute: %d", super.getEnabledStandardEntries().size());

                // Logging only: filtered, continuous, coverage or disabled entries are flagged
                // with warnings, but every entry stays in the list and will be run.
                for (UniverseEntry universeEntry : super.getEnabledStandardEntries()) {
                    if (universeEntry.isFiltered()) {
                        warnf("    TCD: %s [%s]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else if (universeEntry.isContinuous()) {
                        warnf("    TCD: %s [%s][Continuous]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else if (universeEntry.isCoverage()) {
                        warnf("    TCD: %s [%s][Coverage]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else if (!universeEntry.isEnabled()) {
                        warnf("    TCD: %s [%s][Disabled]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else {
                        infof("    TCD: %s [%s]", universeEntry.getTestCaseId(), universeEntry.getState());
                    }

                }

                infof("Expected Coverage Tests To Execute: %d", super.getEnabledCoverageEntries().size());

                // Only entries that are not filtered, not continuous, enabled and marked coverage
                // get a status for dispatch to update; every other entry here is only logged.
                for (UniverseEntry universeEntry : super.getEnabledCoverageEntries()) {
                    if (universeEntry.isFiltered()) {
                        warnf("    TCD: %s [%s]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else if (universeEntry.isContinuous()) {
                        warnf("    TCD: %s [%s][Continuous]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else if (!universeEntry.isEnabled()) {
                        warnf("    TCD: %s [%s][Disabled]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else if (!universeEntry.isCoverage()) {
                        warnf("    TCD: %s [%s]", universeEntry.getTestCaseId(), universeEntry.getState());
                    } else {

                        // Only one status is kept per Coverage Test.
                        coverageTestStates.put(universeEntry.getTestCaseId(), new CoverageTestStatus(universeEntry));
                        infof("    TCD: %s [%s][Coverage]", universeEntry.getTestCaseId(), universeEntry.getState());
                    }

                }

                // Report Test Session to Transcript NOW
                final CommunicationsDevice commsDevice =
                        super.getEgm().getDevice(CommunicationsDevice.class, super.getHostId());
                // The start record is sent through the host's communications device on the EGM.
                final CommunicationsStartTestSession cmd
                        = new CommunicationsStartTestSession(commsDevice, super.getTestSessionId());

                // The transcript message id of the session start is kept;
                // whereToStartTheExceptionEngine falls back to it.
                final TranscriptableMessage result = sendToTranscript(cmd);
                super.setStartTestSessionMessageId(result.getMessageId());

                // A reused runner may have ended its last session in the Coverage pass.
                this.runningStandardTests = true;
                // If the universe did not have any enabled Standard Test Cases, then we should not run the Standard Test Cases
                if (super.getEnabledStandardEntries().isEmpty()) {

                    // With no Standard entries, RUNNING starts directly in the Coverage pass at
                    // index 0.
                    this.runningStandardTests = false;

                    // If the universe did not have any enabled Coverage Test Cases, then we have nothing to do.
                    if (super.getEnabledCoverageEntries().isEmpty()) {
                        warnf("Test Case Runner was sent a universe with no enabled Standard and no enabled Coverage tests." +
                                "  There is nothing to do.");
                        // This replaces TEST_SESSION_PROLOG, so the prolog is skipped and the next
                        // call shuts the session down.
                        super.setState(TestCaseRunnerState.STOPPED);
                    }

                } // End if Universe has standard tests to run

                // Continuous tests get their start records here and their matching end records in
                // STOPPED.
                reportContinuousTestsStart();

                // Reset for each session so the progress counter starts again at 1.
                this.testCaseCount = 0;

                break;
            }

            // The prolog gets a listener with no universe entry and zero counts, which is cleared
            // afterwards; a STOPPED that follows a failed prolog therefore skips continuous tests
            // and the Exceptions Engine.
            case TEST_SESSION_PROLOG:

                // Create the listener
                this.listener = new HostTcdImplementationListenerImpl(this,
                        null,
                        0,
                        0);

                // A failed prolog stops the session and shows a dialog on the listener before it
                // is cleared; success moves on to RUNNING.
                if (!executeTestSessionProlog()) {
                    super.setState(TestCaseRunnerState.STOPPED);
                    this.listener.showModalDialogBox(
                            "Test Session Error",
                            "We were unable to initialize the Test Session.  The host is not ready.");

                } else {
                    super.setState(TestCaseRunnerState.RUNNING);
                }

                this.listener = null;

                break;

            // Runs one entry: picks it by the shared index, advances the index, loads the TCD and
            // its implementation, builds a context, runs or auto-passes it, then decides whether
            // the current pass is over.
            case RUNNING:

                //
                // RUNNING
                //
                // Run the next universe entry of the current pass
                final UniverseEntry mult_universeEntry;
                // The index is zero-based and reset to 0 when the Standard pass ends, so it always
                // points into the list of the current pass.
                if (this.runningStandardTests) {
                    mult_universeEntry = super.getEnabledStandardEntries().get(super.getCurrentUniverseEntry());
                } else {
                    mult_universeEntry = super.getEnabledCoverageEntries().get(super.getCurrentUniverseEntry());
                }

                // Advanced before running, so the end-of-pass check below compares the number of
                // entries consumed with the list size.
                super.setCurrentUniverseEntry(super.getCurrentUniverseEntry() + 1);

                // Increment our counter for reporting state
                this.testCaseCount++;

                // Create the listener
                this.listener = new HostTcdImplementationListenerImpl(this,
                        mult_universeEntry,
                        this.testCaseCount,
                        this.totalTestCasesToRun);

                updateDutManager(mult_universeEntry);

                // Load the definition
                TestCaseDefinition tcd;
                try {
                    tcd = getTcdApi().getDefinition(mult_universeEntry.getTestCaseId());

                } catch (Exception ex) {
                    // A TCD that cannot be loaded stops the whole session, not only this entry;
                    // the listener for this entry stays set, so STOPPED still runs continuous
                    // tests and the Exceptions Engine.
                    errorf(ex, "We were unable to load TCD %s", mult_universeEntry.getTestCaseId());
                    super.setState(TestCaseRunnerState.STOPPED);
                    return;
                }

                // Now load the Test Case Implementation
                final TcdImplementation tcdImpl;
                try {
                    // isSkipPreConditions returns false in this class; a subclass turns
                    // pre-conditions off for every entry by overriding it.
                    tcdImpl = this.testCaseFactory.getInstance(tcd);
                    if (isSkipPreConditions()) {
                        tcdImpl.setSkipPreConditions();
                    }

                } catch (Exception e) {
                    // An implementation that cannot be created also stops the session, and its
                    // error message goes to the transcript as a runtime error against this test
                    // case.
                    errorf(e, "We were unable to load implementation for TCD %s", tcd);
                    super.setState(TestCaseRunnerState.STOPPED);

                    // Send this to the transcript
                    final CommunicationsDevice commsDevice2 =
                            super.getEgm().getDevice(CommunicationsDevice.class, super.getHostId());
                    final CommunicationsRuntimeError cmd = new CommunicationsRuntimeError(
                            commsDevice2,
                            super.getTestSessionId(),
                            mult_universeEntry.getTestCaseId(),
                            GUID.ZERO,
                            e.getMessage(),
                            Log4jHostLogger.getLastMessageSerialNumber());

                    sendToTranscript(cmd);

                    return;
                } // End try

                // Update listener
                tcdImpl.setListener(this.listener);

                // Initialize the testCaseImplementation with the universe Object
                this.initializeTcdImpl(tcdImpl, super.getEngineResults(), super.getUniverse(),
                        super.getCurrentSchemaVersion());

                // All test case implementation for different universe entries should have a reference to a different Binding object
                final CaldaNixBinding tcdBinding = new CaldaNixBinding(super.getBinding());

                // Create the context
                final TcdImplementationContext context = createTcdImplementationContext(
                        this,
                        super.getEgm(),
                        mult_universeEntry.getDeviceMap(),
                        listener,
                        super.getHostId(),
                        tcdBinding,
                        super.getHostMap());
                // Only the log prefix differs between passes; the progress counter is shared, so
                // the first Coverage entry after 4 Standard ones shows as 5 of 6.
                if (this.runningStandardTests) {
                    infof("Execute TCD %s on device %s [%d of %d]",
                            tcd.getMetadata().getId(),
                            mult_universeEntry.getDeviceUnderTest(),
                            this.testCaseCount,
                            this.totalTestCasesToRun);
                } else {
                    infof("Execute Coverage TCD %s on device %s [%d of %d]",
                            tcd.getMetadata().getId(),
                            mult_universeEntry.getDeviceUnderTest(),
                            this.testCaseCount,
                            this.totalTestCasesToRun);
                }
                infof("    [%s]", tcd.getDescriptionAsText());
                infof("    Device Map:");
                for (DeviceMap.DeviceMapEntry deviceMapEntry : mult_universeEntry.getDeviceMap().getEntries()) {
                    infof("         %-20.20s: %-25.25s %s",
                            deviceMapEntry.getId(),
                            G2sDeviceIdentifier.Utils.toDisplayable(
                                    deviceMapEntry.getDeviceClass(),
                                    deviceMapEntry.getDeviceId()),
                            deviceMapEntry.getPermissions());
                }
                infof("----------------------------------------------------------------------");

                // See if this is a Coverage Test
                boolean runTest = true;
                // A Coverage entry whose command dispatch has already seen is auto-passed instead
                // of executed; an entry with no status, or one not yet processed, runs normally.
                if (!this.runningStandardTests) {

                    // We are running a Coverage Test.

                    // Have we already seen it?
                    final CoverageTestStatus coverageTestStatus
                            = coverageTestStates.get(mult_universeEntry.getTestCaseId());

                    if (coverageTestStatus != null) {
                        if (coverageTestStatus.isProcessed()) {
                            // autoPassCoverageTest writes the result and the transcript records
                            // itself, so the implementation is not executed.
                            autoPassCoverageTest(mult_universeEntry, tcdImpl, context, coverageTestStatus);
                            runTest = false;
                        }

                    }

                }

                // Run the TCD
                boolean passDone = false;
                // A skip request needs no action because the index already points to the next
                // entry; a stop request ends the current pass as if its last entry had just run.
                if (runTest) {
                    try {
                        // Execute Test
                        tcdImpl.execute(context);
                        if (tcdImpl.isSkipRequested()) {
                            // Bounce to the next test
                            infof("The TCD asked that this TCD be skipped.");
                        } else if (tcdImpl.isStopRequested()) {
                            infof("The TCD asked that the Test Session be stopped.  We will try...");
                            passDone = true;
                        }

                    } catch (Throwable e) {
                        // Any Throwable from the test case is logged and written to the transcript
                        // as a runtime error, and the session carries on with the next entry.
                        errorf(e, "The TCD Implementation threw an unexpected exception");

                        // Send this to the transcript
                        final CommunicationsDevice commsDevice2 =
                                super.getEgm().getDevice(CommunicationsDevice.class, super.getHostId());
                        final CommunicationsRuntimeError cmd = new CommunicationsRuntimeError(
                                commsDevice2,
                                super.getTestSessionId(),
                                mult_universeEntry.getTestCaseId(),
                                GUID.ZERO,
                                e.getMessage(),
                                Log4jHostLogger.getLastMessageSerialNumber());

                        sendToTranscript(cmd);
                    }

                }

                infof("----------------------------------------------------------------------");

                // We are done if we have run all the tests in the universe
                if (this.runningStandardTests) {
                    // For example, with 3 Standard entries the index reaches 3 after the third
                    // one, which ends the pass.
                    if (super.getCurrentUniverseEntry()
                            == super.getEnabledStandardEntries().size()) {
                        super.stepStart("", "");
                        super.stepUpdate("All %d Standard Test(s) have finished.",
                                super.getEnabledStandardEntries().size());
                        passDone = true;
                    }
                } else {
                    if (super.getCurrentUniverseEntry()
                            == super.getEnabledCoverageEntries().size()) {
                        super.stepStart("", "");
                        super.stepUpdate("All %d Coverage Test(s) have finished.",
                                super.getEnabledCoverageEntries().size());
                        passDone = true;
                    }
                }

                // Time to shutdown the execution
                context.shutdown();

                // Ending the Standard pass resets the index to 0 for the Coverage pass, or goes to
                // the epilog when there are no Coverage entries; ending the Coverage pass always
                // goes to the epilog. A stop request during the Standard pass therefore still
                // leads into the Coverage pass when it has entries.
                if (passDone) {
                    infof("Pass is done");
                    infof("    runningStandardTests: %s", this.runningStandardTests);
                    if (this.runningStandardTests) {
                        this.runningStandardTests = false;
                        super.setCurrentUniverseEntry(0);
                        if (super.getEnabledCoverageEntries().isEmpty()) {
                            infof("    Done with Standard Tests.  There are not Coverage Tests.  Time to run the Test Session Epilog.");
                            super.setState(TestCaseRunnerState.TEST_SESSION_EPILOG);
                        } else {
                            infof("    Done with Standard Tests.  Time to run Coverage Tests.");
                        }
                    } else {
                        infof("    Time to run the Test Session Epilog.");
                        super.setState(TestCaseRunnerState.TEST_SESSION_EPILOG);
                    }
                }

                break;

            case TEST_SESSION_EPILOG:

                // The epilog's boolean result is not checked; the session stops either way.
                executeTestSessionEpilog();

                super.setState(TestCaseRunnerState.STOPPED);

                break;

            // Winds the session down in order: summary stop, a one-second wait, continuous-test
            // end records, the session end record, continuous tests and the Exceptions Engine, the
            // certification record, listener and report notices, then IDLE.
            case STOPPED:

                //
                // STOPPED
                //

                infof("Test Session is stopping.");

                // Process Summary Data for CVTResult
                super.getEngineResults().getSummary().stopped();

                // Give outstanding reports a moment to come in
                UberDuration.C_1_SECOND.sleep();

                // Continuous-test end records are written before the session end record in the
                // transcript.
                reportContinuousTestsStop();

                // Report Test Session to Transcript NOW
                final CommunicationsDevice commsDevice3 =
                        super.getEgm().getDevice(CommunicationsDevice.class, super.getHostId());
                final CommunicationsEndTestSession endTestSessionCmd
                        = new CommunicationsEndTestSession(commsDevice3, super.getTestSessionId());

                final TranscriptableMessage transcriptableMessage = sendToTranscript(endTestSessionCmd);
                // The end message id is stored alongside the start id kept in STARTING.
                super.setEndTestSessionMessageId(transcriptableMessage.getMessageId());

                // Only when a listener is still set
                if (this.listener != null) {
                    // Execute Continuous Test Cases before executing Exceptions Engine
                    executeContinuousTests(this.listener);

                    // Execute Exceptions Engine
                    executeExceptionsEngine();
                }

                // Compute certification record
                computeCertificationRecord();

                // Tell the engine listener that the test session has stopped
                super.getEngineListenerApi().testSessionStop(super.getTestSessionId());

                infof("Test Session %s has stopped.", super.getTestSessionId());
                // The duration uses the summary dates marked by started() in STARTING and
                // stopped() at the top of this branch.
                infof("* Test Session duration: %s",
                        DateUtil.deltaInDDHHMM(
                                super.getEngineResults().getSummary().getEndDate(),
                                super.getEngineResults().getSummary().getStartDate()));

                // Send out test session stop report
                super.reportTestSessionStop(super.getEngineResults(), super.getCvtExceptions());

                // After this the runner only sleeps on each call until its state changes.
                super.setState(TestCaseRunnerState.IDLE);

                //stop listening for messages
                super.getEgm().clearDispatchListener();

                break;

            case IDLE:

                // Each IDLE call sleeps one second and leaves the state unchanged.
                UberDuration.C_1_SECOND.sleep();

                break;

            case PAUSED:

                // PAUSED behaves like IDLE: one second of sleep and no state change.
                UberDuration.C_1_SECOND.sleep();

                break;

            case CRASHED:

                // CRASHED only logs an error and leaves the state as it is.
                errorf("This should never happen.");

                break;

        } // End switch

    }

    /**
     * Any call throws; transcript command ids come from the commandId field through
     * sendToTranscript instead.
     */
    @Override
    public long getNextCommandId() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Stores the EGM, session summary and configurable values, binds the host under test, resets
     * the entry index, and creates new engine results, certification record and exception list for
     * this session id. It must run before execute reaches STARTING, which rejects missing engine
     * results. The engine results are made by the platform's TestSessionServiceApi from the
     * session summary built here.
     */
    @Override
    public void initialize(
            final CvtEgm theEgm,
            final TestSessionSummary theTestSessionSummary,
            final TestSessionTemplate currentTestSessionTemplate,
            final String cvtVersion,
            final Endpoint endpoint,
            final GUID cvtId,
            final EgmSurvey newEgmSurvey,
            final CvtConfigurableValues theConfigurableValues) {
        ValidateUtils.notNull(theEgm);
        ValidateUtils.notNull(theTestSessionSummary);
        ValidateUtils.notNull(currentTestSessionTemplate);
        ValidateUtils.notNull(cvtVersion);
        ValidateUtils.notNull(endpoint);
        ValidateUtils.notNull(newEgmSurvey);
        ValidateUtils.notNull(theConfigurableValues);

        infof("Initialize Test Case Runner");
        infof("* Test Session ID              : %s", theTestSessionSummary.getTestSessionId());
        infof("* EGM ID                       : %s", theEgm.getEgmId());
        infof("* CVT Version                  : %s", cvtVersion);
        infof("* End Point                    : %s", endpoint);
        infof("* Protocol Type                : %s", currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType());
        infof("* Transport Protocol Version   : %s", currentTestSessionTemplate.getTestSelectionCriteria().getTransportProtocolVersion());
        infof("* G2S Protocol Version         : %s", currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion());
        infof("* Scope Type                   : %s", currentTestSessionTemplate.getTestSelectionCriteria().getScopeType());
        infof("* Current Test Session Template: %s", currentTestSessionTemplate.getName());
        infof("* EGM Survey                   : %s", newEgmSurvey);
        infof("* Configurable Values          : %s", theConfigurableValues);
        infof("* Host Under Test              : %s", super.getHostId());

        // The EGM is stored here before super.getEgm() is read for the session summary below.
        super.setEgm(theEgm);
        super.setTestSessionSummary(theTestSessionSummary);
        setConfigurableValues(theConfigurableValues);

        // We have the host we will test
        getBinding().setVariable(DeviceIdDefinition.HOST_UNDER_TEST, super.getHostId());

        // Start at the first entry
        super.setCurrentUniverseEntry(0);

        // Initialize engine results
        SessionSummary sessionSummary = new SessionSummary(
                cvtVersion,
                endpoint,
                currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType(),
                currentTestSessionTemplate.getTestSelectionCriteria().getTransportProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getScopeType(),
                super.getTestSessionId(),
                currentTestSessionTemplate.getName(),
                super.getEgm().getEgmId(),
                cvtId
        );

        final TestSessionServiceApi testSessionServiceApi =
                ValidateUtils.getIfPresent(
                        PlatformServicesManagerFactoryImpl.getServiceApi(TestSessionServiceApi.class, true),
                        "There is no platform service that implements TestSessionServiceApi");

        super.setEngineResults(testSessionServiceApi.newCvtEngineResults(sessionSummary));

        // Initialize certification record
        super.setCertificationRecord(CertificationRecord.newInstance(super.getTestSessionId()));

        // Initialize CvtExceptions
        super.setCvtExceptions(CvtExceptions.newInstance(super.getTestSessionId()));

        //Initialize EGM Survey
        super.setEgmSurvey(newEgmSurvey);

        //Initialize TestSessionTemplate
        super.setTestSessionTemplate(currentTestSessionTemplate);

        infof("* G2S Schema                   : %s", super.getCurrentSchemaVersion());

    }

    public void setEgmToIdleState() {
        super.getEgm().setEgmToIdleState();
    }

    @Override
    public String toString() {
        return "HostTestCaseUniverseRunner( state=" + getState() + " )";
    }

    /**
     * Overridable hook that builds each entry's context, adding the schema version, session id and
     * the configurable values from initialize to the given arguments.
     */
    protected TcdImplementationContext createTcdImplementationContext(
            final ModernLogger theModernLogger,
            final CvtEgm theEgm,
            final DeviceMap theDeviceMap,
            final TcdImplementation.TcdImplementationListener theTcdImplListener,
            final HostId theHostId,
            final CaldaNixBinding theTcdImplTcdBinding,
            final CvtHostMap theHostMap) {

        return new TcdImplementationContext(
                theModernLogger,
                super.getCurrentSchemaVersion(),
                theEgm,
                theDeviceMap,
                theTcdImplListener,
                theTcdImplTcdBinding,
                theHostMap,
                super.getTestSessionId(),
                this.configurableValues);

    }

    /**
     * Called from a field initializer during construction, before the body of any constructor of
     * this class or a subclass has run, so an override must not rely on instance fields.
     */
    protected TestCaseFactory createTestCaseFactory() {
        return new TestCaseFactoryImpl();
    }

    /**
     * Runs the Exceptions Engine for the host end over this session's results and exceptions,
     * starting at the message chosen by whereToStartTheExceptionEngine. Any Throwable is logged
     * and not rethrown, so STOPPED still computes the certification record and reports the stop.
     */
    protected void executeExceptionsEngine() {
        // Execute Exception Engine
        try {
            final ExceptionsEngineExecutor exceptionsEngineExecutor =
                    new ExceptionsEngineExecutor(
                            TranscriptableMessage.Transcript2MessageEnd.HOST,
                            super.getCurrentSchemaVersion(),
                            super.getEngineResults(),
                            super.getCvtExceptions(),
                            whereToStartTheExceptionEngine(),
                            super.getEgmSurvey(),
                            super.getUniverse(),
                            super.getTestSessionTemplate(),
                            this.listener);

            exceptionsEngineExecutor.execute();

        } catch (Throwable throwable) {
            errorf(throwable, "The Exceptions Engine failed");
        }

    }

    /**
     * Each run uses a fresh executor given this runner; only the prolog's boolean result is acted
     * on by execute.
     */
    protected boolean executeTestSessionEpilog() {
        return new HostTestSessionEpilogExecutor(this).execute();
    }

    protected boolean executeTestSessionProlog() {
        return new HostTestSessionPrologExecutor(this).execute();
    }

    protected CvtConfigurableValues getConfigurableValues() {
        return configurableValues;
    }

    protected TcdImplementation.TcdImplementationListener getListener() {
        return this.listener;
    }

    /**
     * Subclass hook; by default it hands the results, universe and schema version to the
     * implementation's init.
     */
    protected void initializeTcdImpl(
            TcdImplementation tcdImpl,
            final CvtEngineResults theEngineResults,
            final Universe theUniverse,
            final G2SSchemaVersion theCurrentSchemaVersion) {
        tcdImpl.init(theEngineResults, theUniverse, theCurrentSchemaVersion);
    }

    protected boolean isSkipPreConditions() {
        return false;
    }

    /**
     * Records a Coverage Test as done from the command dispatch saw, without running it: it
     * reports the start, adds a CvtResult carrying the dispatched command's message id, writes
     * start, add-result and end records to the transcript marked as skipped, and reports the
     * outcome. The status must be processed, because its message id is only set then.
     */
    private void autoPassCoverageTest(
            UniverseEntry mult_universeEntry,
            final TcdImplementation tcdImpl,
            final TcdImplementationContext context,
            final CoverageTestStatus coverageTestStatus) {

        infof("We do not need to run Coverage Test %s.", mult_universeEntry.getTestCaseId());
        // The context is set here because the implementation's execute is not called for this
        // entry, and the calls below read from the implementation.
        tcdImpl.setContext(context);
        super.reportTestCaseStart(
                tcdImpl.getTestCaseId().getValue(),
                tcdImpl.getTcd().getDescription(),
                mult_universeEntry.getFunctionalGroupCode().getValue(),
                DeviceId.ONE.toDisplayable());

        // Create the Results
        final String comment = "";
        final FunctionalGroupCode functionalGroupCode = tcdImpl.getFunctionalGroupCode();
        final String qualifiedCommandName = tcdImpl.getFunctionalGroupName();
        // The message id comes from the command that marked the status, linking this result to
        // that transcript entry.
        final CvtResult cvtResult = new CvtResult(
                functionalGroupCode,
                coverageTestStatus.getMinorFunctiionalGroup(),
                qualifiedCommandName,
                coverageTestStatus.getTestCaseId(),
                mult_universeEntry.getDeviceUnderTest().getDeviceClass(),
                mult_universeEntry.getDeviceUnderTest().getDeviceId(),
                coverageTestStatus.getMessageId().getValue(),
                false,
                GUID.ZERO,
                ErrorCode.EMPTY,
                comment,
                false,
                false,
                false);

        // The result is added to the engine results before any transcript record is written.
        super.getEngineResults().add(cvtResult);

        AbstractG2SCommand commEventGeneric;

        // Tell the transcript that we have a start
        final CommunicationsDevice commsDevice = tcdImpl.getDevice(CommunicationsDevice.class, super.getHostId());
        // The start record takes device class and id from the device under test and marks the test
        // as not continuous.
        commEventGeneric = new CommunicationsStartTestCase(
                commsDevice,
                super.getTestSessionId(),
                mult_universeEntry.getTestCaseId(),
                mult_universeEntry.getDeviceUnderTest().getDeviceClass(),
                mult_universeEntry.getDeviceUnderTest().getDeviceId(),
                functionalGroupCode.getValue(),
                false,
                mult_universeEntry.getDeviceMap());
        commEventGeneric.setComment("Skipped Coverage Test Case");
        sendToTranscript(commEventGeneric);

        // The add-result record refers to the engine result by its serial number.
        commEventGeneric = new CommunicationsAddCvtResult(
                commsDevice,
                super.getTestSessionId(),
                mult_universeEntry.getTestCaseId(),
                GUID.ZERO,
                "",
                "",
                false,
                false,
                0,
                cvtResult.getSerialNumber());
        sendToTranscript(commEventGeneric);

        commEventGeneric = new CommunicationsEndTestCase(
                commsDevice,
                super.getTestSessionId(),
                mult_universeEntry.getTestCaseId(),
                mult_universeEntry.getDeviceUnderTest().getDeviceClass(),
                mult_universeEntry.getDeviceUnderTest().getDeviceId(),
                functionalGroupCode.getValue(),
                false);
        commEventGeneric.setComment("Skipped Coverage Test Case");
        sendToTranscript(commEventGeneric);

        // Success
        reportTestCaseOutcome(false);

    }

    /**
     * Builds the request parameters, tagged with this session's id, and lets the EGM send them; no
     * waiting happens here.
     */
    private CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(
            final OptionConfigDevice tcdValueBindingDevice,
            final boolean theEnable,
            final String theInhibitText,
            final String theComment) {

        final CvtEgm.EnterOptionConfigModeParams params = new CvtEgm.EnterOptionConfigModeParams();
        params.enable(theEnable);
        params.disableText(theInhibitText);
        params.comment(theComment);
        params.testSessionId(super.getTestSessionId());

        return getEgm().enterOptionConfigMode(tcdValueBindingDevice, params);

    }

    /**
     * The universe could have the same Test Case More Than Once.
     */
    private Collection<UniverseEntry> getEnabledContinuousTests() {
        // Keyed by case id, so a later enabled entry with the same id replaces an earlier one: two
        // enabled entries for one id yield one, the later. Disabled entries are left out.
        final Map<TestCaseId, UniverseEntry> map = CollectionUtil.newMap("map", TestCaseId.class);

        for (UniverseEntry universeEntry : super.getUniverse().getContinuousTests()) {

            if (universeEntry.isEnabled()) {
                map.put(universeEntry.getTestCaseId(), universeEntry);
            }

        }

        return map.values();
    }

    /**
     * For each distinct enabled continuous test, writes one start record per EGM device of the
     * device-under-test's class; for example, 2 continuous tests on a class with 3 devices give 6
     * records.
     */
    private void reportContinuousTestsStart() {
        infof("Report Continuous Tests - Start");

        final CommunicationsDevice commsDevice =
                super.getEgm().getDevice(CommunicationsDevice.class, super.getHostId());

        // Create a unique set of TCD
        for (UniverseEntry universeEntry : getEnabledContinuousTests()) {

            // Create a start / stop for each device
            for (AbstractDevice device : super.getEgm().getAllDevices(universeEntry.getDeviceUnderTest().getDeviceClass())) {

                infof("    Report Continuous Test: %s on %s", universeEntry.getTestCaseId(), device);

                final CommunicationsStartTestCase cmd = new CommunicationsStartTestCase(
                        commsDevice,
                        super.getTestSessionId(),
                        universeEntry.getTestCaseId(),
                        device,
                        universeEntry.getFunctionalGroupCode().getValue(),
                        universeEntry.isContinuous(),
                        universeEntry.getDeviceMap());
                // The comment names the case id so each continuous record can be told apart in the
                // transcript.
                cmd.setComment("Continuous Test " + universeEntry.getTestCaseId().getValue());

                sendToTranscript(cmd);
            }

        }

    }

    /**
     * Mirrors reportContinuousTestsStart with end records, so when the universe and device list
     * are unchanged every start gets a matching end.
     */
    private void reportContinuousTestsStop() {
        infof("Report Continuous Tests - End");

        final CommunicationsDevice commsDevice =
                super.getEgm().getDevice(CommunicationsDevice.class, super.getHostId());

        // Create a unique set of TCD
        for (UniverseEntry universeEntry : getEnabledContinuousTests()) {

            // Create a start / stop for each device
            for (AbstractDevice device : super.getEgm().getAllDevices(universeEntry.getDeviceUnderTest().getDeviceClass())) {

                infof("    Report Continuous Test: %s on %s", universeEntry.getTestCaseId(), device);

                final CommunicationsEndTestCase cmd = new CommunicationsEndTestCase(
                        commsDevice,
                        super.getTestSessionId(),
                        universeEntry.getTestCaseId(),
                        device,
                        universeEntry.getFunctionalGroupCode().getValue(),
                        universeEntry.isContinuous());
                cmd.setComment("Continuous Test " + universeEntry.getTestCaseId().getValue());

                sendToTranscript(cmd);
            }

        }

    }

    /**
     * Every transcript write in this class goes through here; getAndIncrement gives ids 1, 2, 3 in
     * call order, and each record is marked inbound on the client end for the host under test.
     */
    private TranscriptableMessage sendToTranscript(final AbstractG2SCommand cmd) {
        return new SendCommandToTranscript(
                super.getSchemaVersion(),
                cmd,
                super.getEgmId(),
                this.commandId.getAndIncrement(),
                TranscriptManager.Direction.INBOUND,
                TranscriptManager.End.CLIENT,
                super.getHostId()).execute();
    }

    private void setConfigurableValues(final CvtConfigurableValues values) {
        this.configurableValues = values;
    }

    /**
     * When the EGM's descriptor list message id is zero, the Exceptions Engine starts at the
     * session start message id kept in STARTING; otherwise it starts at the descriptor list
     * message.
     */
    private MessageIdType whereToStartTheExceptionEngine() {
        return super.getEgm().getDescriptorListMessage().isZero()
                ? super.getStartTestSessionMessageId()
                : super.getEgm().getDescriptorListMessage();
    }

    /**
     * Tracks whether dispatch has seen a Coverage Test's command on its device under test. A new
     * status is unprocessed with a null message id, and setProcessed fills both.
     */
    private class CoverageTestStatus {

        private MessageIdType messageId;
        private final String minorFunctiionalGroup;
        private boolean processed;
        private final String qualifiedCommandName;
        private final TestCaseId testCaseId;

        CoverageTestStatus(final UniverseEntry universeEntry) {
            this.testCaseId = universeEntry.getTestCaseId();
            // The command name that dispatch compares against comes from the universe entry's
            // coverage command name.
            this.qualifiedCommandName = universeEntry.getCoverageCommandName();
            this.minorFunctiionalGroup = universeEntry.getMinorFunctionalGroup();
        }

        @Override
        public String toString() {
            return "CoverageTestStatus( testCaseId=" + this.testCaseId.toDisplayable()
                    + ", qualifiedCommandName=" + this.qualifiedCommandName
                    + ", processed=" + this.processed + " )";
        }

        MessageIdType getMessageId() {
            return this.messageId;
        }

        String getMinorFunctiionalGroup() {
            return this.minorFunctiionalGroup;
        }

        String getQualifiedCommandName() {
            return this.qualifiedCommandName;
        }

        TestCaseId getTestCaseId() {
            return this.testCaseId;
        }

        boolean isProcessed() {
            return this.processed;
        }

        /**
         * Called each time a matching command is dispatched; the message id from the last call is
         * the one the auto-pass result records.
         */
        void setProcessed(final boolean isProcessed, final MessageIdType theMessageId) {
            this.processed = isProcessed;
            this.messageId = theMessageId;
        }

    } // End class CoverageTestStatus

}
