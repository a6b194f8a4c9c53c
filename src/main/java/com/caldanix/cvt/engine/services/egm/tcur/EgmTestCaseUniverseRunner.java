/*
 * Runs one EGM test session as a state machine: each call to execute does the work of the current
 * TestCaseRunnerState and sets the next one, moving from STARTING through TEST_SESSION_PROLOG,
 * RUNNING (one universe entry per call), TEST_SESSION_EPILOG and STOPPED to IDLE. initialize must
 * come first, because it stores the EGM, configurable values and engine results that STARTING
 * checks and every later state reads. The listener field is shared across states: prolog clears
 * it, each RUNNING entry replaces it, and STOPPED uses a non-null listener to decide whether
 * continuous tests and the exceptions engine run. enterOptionConfigModeMode is a separate entry
 * point that sends the mode change and then polls the transcript until a terminal event appears or
 * a configurable timeout passes.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.tcur.exceptions.ExceptionsEngineExecutor;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListener;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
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
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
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

import uber.prime.logger.Log4jHostLogger;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Runs the test cases of a universe against an EGM.
 */
public class EgmTestCaseUniverseRunner
        extends EgmTestCaseUniverseRunnerSkeleton
{
    /**
     * Written only by initialize and read when building each TCD context and the option config
     * timeout; volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile CvtConfigurableValues configurableValues;
    /**
     * Rebuilt for the prolog and for each RUNNING entry, and set to null once the prolog ends, so
     * a session whose prolog fails or that never reaches RUNNING arrives at STOPPED with null here
     * and skips the continuous tests and exceptions engine.
     */
    private EgmTcdImplementationListenerImpl listener;
    /**
     * Built by the overridable createTestCaseFactory during construction, after the skeleton
     * constructor returns but before any subclass constructor body or subclass field initializer
     * runs, so an override must not rely on subclass fields.
     */
    private final TestCaseFactory testCaseFactory = createTestCaseFactory();

    //==================================================================================================================
    // CONSTRUCTORS
    //==================================================================================================================
    public EgmTestCaseUniverseRunner(
            final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener testCaseRunnerListener,
            final CvtHostMap hostMap)
    {
        // Fixes the title and the logger name, then goes through the protected variant that
        // supplies this class as the class argument.
        this("EGM Test Case Universe Runner", "tcur", schemaVersion, testCaseRunnerListener, hostMap);
    }

    /**
     * Hands every argument straight to the skeleton; a subclass can pass its own class here so the
     * skeleton receives that class instead of this one.
     */
    protected EgmTestCaseUniverseRunner(
            final String title,
            final Class<?> clazz,
            final String logger,
            final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener testCaseRunnerListener,
            final CvtHostMap hostMap)
    {
        super(title, clazz, logger, schemaVersion, testCaseRunnerListener, hostMap);
    }

    /**
     * Supplies EgmTestCaseUniverseRunner.class for subclasses that keep a custom title and logger
     * but not a custom class.
     */
    protected EgmTestCaseUniverseRunner(
            final String title,
            final String logger,
            final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener testCaseRunnerListener,
            final CvtHostMap hostMap)
    {
        this(title, EgmTestCaseUniverseRunner.class, logger, schemaVersion, testCaseRunnerListener, hostMap);
    }

    //==================================================================================================================
    // enterOptionConfigModeMode
    //==================================================================================================================
    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigModeMode(
            final OptionConfigDevice optionConfigDevice,
            final boolean enable,
            final String disableText,
            final String comment)
    {
        // Exiting first asks the EGM for its option config mode status and returns a non-error
        // result at once if the EGM is not in that mode; otherwise the mode change is sent and the
        // transcript is polled for the terminal event. In every result built here, the first
        // constructor argument is the error flag that isError later returns.
        infof("TestCaseUniverseRunner#enterOptionConfigMode");
        // Tell Step Progress that we are working on entering or exiting Option Config Mode.
        final String terminalEventCode;
        // enable picks which event code ends the wait below; only the exit path does the
        // preliminary status query.
        if (enable)
        {
            stepUpdate("Trying to enter option config mode...");
            terminalEventCode = "G2S_CBE211";
            infof("    Trying to enter option config mode...");
        }
        else
        {
            stepUpdate("Trying to exit option config mode...");
            terminalEventCode = "G2S_CBE205";
            infof("    Trying to exit option config mode...");

            infof("    Send %s", "optionConfig.getOptionConfigModeStatus");
            final OptionConfigGetOptionConfigModeStatus request =
                    new OptionConfigGetOptionConfigModeStatus(optionConfigDevice);
            // The status request goes straight to the EGM with the same two 30000 arguments that
            // sendToTranscript uses.
            final TransportAPICallResult result = getEgm().sendRequest(
                    30000,
                    30000,
                    request);
            infof("    Response: %s", result);
            // The response is parsed as TcdImplementationContext#sendRequest does. Anything other
            // than a response of this command type returns an error result.
            AbstractG2SCommand command = null;
            // Only a non-error ResponseAPICallResult that carries a response body gets parsed; a
            // parse exception is logged and leaves command null, so it falls into the failure
            // branch below.
            if (result instanceof ResponseAPICallResult responseResult && !result.isError()
                    && responseResult.getResponse() != null)
            {
                try
                {
                    command = new G2sCommandFactory(getSchemaVersion()).newInstance(G2SMessageFactory.getInstance(
                            responseResult.<TransportMessageInbound>getResponse().getDOM(), "internal", getSchemaVersion()),
                            result.getRequestMessageId());
                }
                catch (final Exception e)
                {
                    errorf(e, "Unable to parse the %s", "optionConfig.optionConfigModeStatus");
                }
            }
            // A null command or any other command type means the status is unknown, so step
            // progress is cleared and an error result is returned without trying to exit.
            if (!(command instanceof OptionConfigOptionConfigModeStatus response))
            {
                stepUpdate("");
                return new CvtEgm.EnterOptionConfigModeResult(
                        true,
                        "We failed to read the option config mode status.");
            }
            infof("    response.status.optionConfigModeStatus: %s", response.getStatus().isOptionConfigModeStatus());
            // Already out of the mode: nothing was sent, so there is no event to wait for, and the
            // result is a success.
            if (!response.getStatus().isOptionConfigModeStatus())
            {
                infof("    We are not in Option Config Mode so there is no reason to exit Option Config Mode.");
                return new CvtEgm.EnterOptionConfigModeResult(false, "We are good.");
            }
        }

        // Both paths reach here; on exit only when the status query reported that the EGM is in
        // option config mode. An error result stops the method before any transcript polling.
        final CvtEgm.EnterOptionConfigModeResult result =
                enterOptionConfigMode(optionConfigDevice, enable, disableText, comment);
        infof("    result: %s", result);
        if (result.isError())
        {
            // Clear the step progress.
            stepUpdate("");
            return result;
        }


        // Now we will look for the appropriate event in the transcript

        final G2sCommandFactory commandFactory = new G2sCommandFactory(getSchemaVersion());
        final G2sDeviceStatusFactory deviceStatusFactory = G2sDeviceStatusFactory.getInstance(getSchemaVersion());

        // The configured timeout defaults to 60000 and is cast to int for Calendar.add in
        // milliseconds, so it must fit in an int; with the default, the deadline is one minute
        // from now.
        final CvtConfigurableValues.ConfigurableEntry timeout =
                getConfigurableValues().getEntry("${enterOptionConfigMode.timeOut}", 60000L);

        // Keeps every transcript message id already examined across poll passes, because each pass
        // rebuilds its T3 view and may return earlier messages again.
        final Set<MessageIdType> messageIds = CollectionUtil.newSet("messageIds", MessageIdType.class);

        final Calendar endDate = DateUtil.newInstance();
        endDate.add(Calendar.MILLISECOND, (int)timeout.getValue());

        // The lookup runs once before polling; notNull throws with the given text if no platform
        // service provides the transcript API.
        final Transcript2ServiceApi api = PlatformServicesManagerFactoryImpl.newInstance()
                                                                                                   .getInstance()
                                                                                                   .getServiceApi(Transcript2ServiceApi.class)
                                                                                                   .get();
        ValidateUtils.notNull(api, "There is no platform service that implements Transcript2ServiceApi");

        infof("    Monitoring the transcript...");
        boolean gotEvent = false;
        boolean done = false;
        // Polls until a terminal condition sets done or the deadline passes; each pass reads
        // transcript messages for this test session tied to the message id of the mode change
        // result.
        while (!done && DateUtil.isNowLessThan(endDate))
        {
            // A new T3 is created on every pass so that messages added since the last pass are
            // included.
            final T3 t3 = new T3(api, getTestSessionId(), result.getMessageIdType());
            for (final TranscriptableMessage message : t3.getMessages())
            {
                // Messages seen on an earlier pass are skipped, so each one is logged and examined
                // exactly once.
                if (messageIds.contains(message.getMessageId()))
                {
                    continue;
                }

                // The id is recorded before any checks, so intentional-error messages and messages
                // that fail to parse are also never looked at again.
                messageIds.add(message.getMessageId());

                infof("        #%-8.8s %s", message.getMessageId(), message.getQualifiedCommandName());
                // Messages flagged as intentional errors are marked seen but otherwise ignored.
                if (message.isErrorIntentional())
                {
                    // ignore it
                }
                else if (message.isCommand("eventHandler.eventReport"))
                {
                    // Only event reports whose event code equals the terminal code chosen above
                    // are considered; all other commands and codes pass by.
                    if (message.getEventCode().equals(terminalEventCode))
                    {
                        // For exit, the terminal event alone is enough: done ends the while loop
                        // and break leaves the message loop.
                        if (!enable)
                        {
                            infof("                We have exited Option Config Mode!");
                            done = true;
                            break;
                        }

                        // gotEvent is set only on the enter path, and only when the terminal event
                        // arrives, even if its status info later fails to match.
                        gotEvent = true;
                        // test it -- it should indicate that LockedDevice is OptionConfig
                        // parse it.
                        try
                        {
                            infof("            parse it.");
                            // The event is parsed from the transcript content, and the transcript
                            // id is copied onto the parsed message before the command factory
                            // builds the event report from it.
                            final G2sMessage msg = G2SMessageFactory.getInstance(
                                    message.getContent(),
                                    getSchemaVersion());
                            msg.setMessageId(message.getMessageId());

                            final EventHandlerEventReport eventReport =
                                    (EventHandlerEventReport)commandFactory.newInstance(msg);

                            infof("            eventReport: %s", eventReport);
                            // Entry is confirmed only by a cabinet device status whose locked
                            // device matches both the device class and the device id of the option
                            // config device; a match on only one of them keeps polling.
                            for (final EventHandlerDeviceEventReportPayload.DeviceStatusInfo statusInfo : eventReport.getEventReport()
                                                                                                                     .getStatusInfo())
                            {
                                infof("                statusInfo  : %s [%s]", statusInfo, statusInfo.getClass());
                                final G2sDeviceStatus deviceStatus = deviceStatusFactory.getInstance(statusInfo.getStatusElement());
                                if (deviceStatus instanceof CabinetDeviceStatus cds)
                                {
                                    infof("                cabinetDeviceStatus.lockedDevice: %s", cds.getLockedDevice());
                                    if ( cds.getLockedDevice().getDeviceClass().equals(optionConfigDevice.getDeviceClass())
                                            && cds.getLockedDevice().getDeviceId().equals(optionConfigDevice.getDeviceId()))
                                    {
                                        infof("                We are in Option Config Mode!");
                                        done = true;
                                        break;
                                    }
                                }
                            }
                            // Carries the break from the status loop out of the message loop; done
                            // then ends the while loop.
                            if (done)
                            {
                                break;
                            }
                        }
                        catch (final G2SMessageValidationException |
                                     G2sCommandFactory.G2sCommandFactoryException |
                                     EventHandlerDeviceEventReportPayload.EventHandlerDeviceEventReportPayloadException e)
                        {
                            // Ignore this message.
                        }
                    }
                }
            }

            // Sleeps one second between passes that did not finish, so the default 60000 timeout
            // allows roughly sixty passes, fewer when each pass takes time.
            if (!done)
            {
                //noinspection BusyWait
                UberDuration.C_1_SECOND.sleep();
            }

        }

        // clear out ...
        stepUpdate("");

        // The deadline passed without done: an error is logged, and also the missing event when
        // gotEvent stayed false.
        if (!done)
        {
            errorf("We failed to %s option config mode.", enable ? "enter" : "exit");
            // On exit gotEvent is never set, so an exit timeout always logs the missing event as
            // well.
            if (!gotEvent)
            {
                errorf("We never saw expected event %s.", terminalEventCode);
            }
            // The message names the same direction as the log line, "enter" or "exit", chosen from
            // enable.
            return new CvtEgm.EnterOptionConfigModeResult(
                    true,
                    "We failed to " + (enable ? "enter" : "exit") + " option config mode.");
        }

        // Reached only when done was set by the matching terminal event.
        return new CvtEgm.EnterOptionConfigModeResult(false, "We made it.");
    }


    //==================================================================================================================
    // execute
    //==================================================================================================================
    @Override
    public void execute()
            throws Exception
    {
        // When the runner is no longer running, the state is forced to STOPPED before the switch,
        // so this call performs the shutdown work.
        if (!isRunning())
        {
            setState(TestCaseRunnerState.STOPPED);
        }

        // Exactly one case runs per call; the next call runs whatever state this case left behind.
        switch (getState())
        {
            // ------------------------------------------------------------------------------------
            case STARTING:
                // Signal TestSessionStart event
                getEngineListenerApi().testSessionStart(getTestSessionId());
                // The engine listener and the report hear about the session start before the
                // engine results are checked.
                reportTestSessionStart(getTestSessionId());

                // Engine results are created by initialize; a null here means initialize was not
                // called and stops the session with an exception.
                ValidateUtils.notNull(
                        getEngineResults(),
                        "Nobody set the engine results before we got started.");
                getEngineResults().getSummary().started();

                // Set before the entries are listed, so an empty universe below can still override
                // it with STOPPED.
                setState(TestCaseRunnerState.TEST_SESSION_PROLOG);

                infof("Test Session has started.");
                infof("Expected Standard Tests To Execute: %d", getEnabledStandardEntries().size());
                // The log flags filtered, continuous and disabled entries with warnings; only the
                // remaining ones go to info.
                for (final UniverseEntry entry : getEnabledStandardEntries())
                {
                    if (entry.isFiltered())
                    {
                        warnf("    TCD: %s [%s]", entry.getTestCaseId(), entry.getState());
                    }
                    else if (entry.isContinuous())
                    {
                        warnf("    TCD: %s [%s][Continuous]", entry.getTestCaseId(), entry.getState());
                    }
                    else if (!entry.isEnabled())
                    {
                        warnf("    TCD: %s [%s][Disabled]", entry.getTestCaseId(), entry.getState());
                    }
                    else
                    {
                        infof("    TCD: %s [%s]", entry.getTestCaseId(), entry.getState());
                    }
                }

                {
                    // The start-session command goes to the transcript, and its request message id
                    // is stored; whereToStartTheExceptionEngine falls back to it when the EGM has
                    // no descriptor list message.
                    final CommunicationsDevice communicationsDevice =
                            getEgm().getDevice(CommunicationsDevice.class, getHostId());
                    final CommunicationsStartTestSession command =
                            new CommunicationsStartTestSession(communicationsDevice, getTestSessionId());
                    final TransportAPICallResult result = sendToTranscript(command);
                    setStartTestSessionMessageId(result.getRequestMessageId());
                }

                // With no entries, the prolog and RUNNING are skipped and STOPPED runs next; the
                // continuous-test start report below is still sent, and STOPPED sends the matching
                // end report.
                if (getEnabledStandardEntries().isEmpty())
                {
                    // Warning
                    warnf("Test Case Runner was sent a universe with no enabled Standard tests.  There is nothing to do.");
                    setState(TestCaseRunnerState.STOPPED);
                }

                // Start reports for continuous tests go out on every STARTING call, after the
                // start-session command.
                reportContinuousTestsStart();

                break;

            // ------------------------------------------------------------------------------------
            case TEST_SESSION_PROLOG:
                // The prolog listener has no universe entry and position 0 of 0, since it is not
                // tied to a test case.
                this.listener = new EgmTcdImplementationListenerImpl(this, null, 0, 0);

                // A failed prolog skips every test case and goes to STOPPED; the dialog is shown
                // through the prolog listener before it is cleared.
                if (!executeTestSessionProlog())
                {
                    setState(TestCaseRunnerState.STOPPED);
                    this.listener.showModalDialogBox(
                            "Test Session Error",
                            "We were unable to initialize the Test Session.  The EGM is not reachable.  Please return to the Home screen and select a connected EGM.");
                }
                else
                {
                    setState(TestCaseRunnerState.RUNNING);
                }

                // Cleared in both outcomes, which is why a failed prolog reaches STOPPED with no
                // listener.
                this.listener = null;
                break;

            // ------------------------------------------------------------------------------------
            case RUNNING:
                {
                    // The entry at the current index is taken and the index advanced at once, so
                    // the listener and the log get a 1-based position: the first call uses index 0
                    // and reports 1 of N.
                    final UniverseEntry universeEntry = getEnabledStandardEntries().get(getCurrentUniverseEntry());
                    setCurrentUniverseEntry(getCurrentUniverseEntry() + 1);

                    this.listener = new EgmTcdImplementationListenerImpl(
                            this,
                            universeEntry,
                            getCurrentUniverseEntry(),
                            getEnabledStandardEntries().size());

                    // The DUT manager is updated for this entry before its TCD is loaded.
                    updateDutManager(universeEntry);

                    // See if we load the TCD.  If you can't then stop
                    final TestCaseDefinition tcd;
                    try
                    {
                        // If the definition cannot be loaded, the session goes to STOPPED with
                        // only a log entry; no runtime error is sent to the transcript and no
                        // context exists yet to shut down.
                        tcd = getTcdApi().getDefinition(universeEntry.getTestCaseId());
                    }
                    catch (final Exception e)
                    {
                        errorf(e, "We were unable to load TCD %s", universeEntry.getTestCaseId());
                        setState(TestCaseRunnerState.STOPPED);
                        return;
                    }

                    // See if we load the TCD implementation.
                    final TcdImplementation tcdImpl;
                    try
                    {
                        // The factory maps the definition to its implementation; when
                        // isSkipPreConditions is true, the implementation is told to skip its
                        // preconditions.
                        tcdImpl = this.testCaseFactory.getInstance(tcd);

                        if (this.isSkipPreConditions())
                        {
                            tcdImpl.setSkipPreConditions();
                        }
                    }
                    catch (final Exception e)
                    {
                        // If no implementation loads, the session stops and a runtime error naming
                        // the test case, with GUID.ZERO and the last logger serial number, is
                        // written to the transcript.
                        errorf(e, "We were unable to load implementation for TCD %s", tcd);
                        setState(TestCaseRunnerState.STOPPED);
                        final CommunicationsDevice communicationsDevice =
                                getEgm().getDevice(CommunicationsDevice.class, getHostId());
                        final CommunicationsRuntimeError cmd = new CommunicationsRuntimeError(
                                communicationsDevice,
                                getTestSessionId(),
                                universeEntry.getTestCaseId(),
                                GUID.ZERO,
                                e.getMessage(),
                                Log4jHostLogger.getLastMessageSerialNumber());
                        sendToTranscript(cmd);
                        return;
                    }

                    // The listener is attached before init and execute, so both report through
                    // this entry's listener.
                    tcdImpl.setListener(this.listener);

                    // Initialization happens through an overridable hook, receiving the engine
                    // results, the universe and the current schema version.
                    initializeTcdImpl(tcdImpl, getEngineResults(), getUniverse(), getCurrentSchemaVersion());

                    // Each test case gets its own binding built from the runner's binding.
                    final CaldaNixBinding tcdBinding = new CaldaNixBinding(getBinding());
                    // The context is built through an overridable hook using this runner as
                    // logger, the entry's device map, and the shared host id and host map.
                    final TcdImplementationContext context = createTcdImplementationContext(
                            this,
                            getEgm(),
                            universeEntry.getDeviceMap(),
                            this.listener,
                            getHostId(),
                            tcdBinding,
                            getHostMap());

                    // Before we start call the protocol implementation
                    infof("Execute TCD %s on device %s [%d of %d]",
                            tcd.getMetadata()
                               .getId(),
                            universeEntry.getDeviceUnderTest(),
                            getCurrentUniverseEntry(),
                            getEnabledStandardEntries().size());
                    infof("    [%s]", tcd.getDescriptionAsText());
                    infof("    Device Map:");
                    // Logs each device map entry with its id, a displayable device identifier and
                    // its permissions.
                    for (final DeviceMap.DeviceMapEntry entry : universeEntry.getDeviceMap().getEntries())
                    {
                        infof("         %-20.20s: %-25.25s %s",
                                entry.getId(),
                                G2sDeviceIdentifier.Utils.toDisplayable(entry.getDeviceClass(), entry.getDeviceId()),
                                entry.getPermissions());
                    }
                    infof("----------------------------------------------------------------------");
                    try
                    {
                        // A stop request from the TCD sends the session to the epilog rather than
                        // straight to STOPPED, so epilog clean-up still runs.
                        tcdImpl.execute(context);

                        if (tcdImpl.isStopRequested())
                        {
                            // Go through the epilog state so that any clean-up required
                            // for whatever TCD just set this can be executed.
                            infof("The TCD asked that the Test Session be stopped.  We will try...");
                            setState(TestCaseRunnerState.TEST_SESSION_EPILOG);
                        }
                    }
                    catch (final Throwable t)
                    {
                        // Any Throwable from the TCD is logged and written to the transcript as a
                        // runtime error, but the state stays RUNNING, so the next call moves on to
                        // the next entry.
                        errorf(t, "The TCD Implementation threw an unexpected exception");
                        final CommunicationsDevice communicationsDevice =
                                getEgm().getDevice(CommunicationsDevice.class, getHostId());
                        final CommunicationsRuntimeError cmd = new CommunicationsRuntimeError(
                                communicationsDevice,
                                getTestSessionId(),
                                universeEntry.getTestCaseId(),
                                GUID.ZERO,
                                t.getMessage(),
                                Log4jHostLogger.getLastMessageSerialNumber());
                        sendToTranscript(cmd);
                    }
                    infof("----------------------------------------------------------------------");

                    // After the last entry the session moves to the epilog; with three entries,
                    // the third call raises the index to 3, which equals the size.
                    if (getCurrentUniverseEntry() == getEnabledStandardEntries().size())
                    {
                        stepStart("", "");
                        stepUpdate("All %d Standard Test(s) have finished.", getEnabledStandardEntries().size());
                        setState(TestCaseRunnerState.TEST_SESSION_EPILOG);
                    }

                    // The context is shut down whether the TCD finished normally or threw, but
                    // only on this path, since the early returns above happen before a context
                    // exists.
                    context.shutdown();
                }

                break;

            // ------------------------------------------------------------------------------------
            case TEST_SESSION_EPILOG:
                // The epilog's boolean result is ignored; STOPPED always follows.
                executeTestSessionEpilog();
                setState(TestCaseRunnerState.STOPPED);
                break;

            // ------------------------------------------------------------------------------------
            case STOPPED:
                // STOPPED marks the summary stopped, pauses one second, and reports
                // continuous-test ends before sending the end-session command.
                infof("Test Session is stopping.");

                // Signal TestSessionStop event
                getEngineResults().getSummary().stopped();

                // give things a second to settle.
                //noinspection BusyWait
                UberDuration.C_1_SECOND.sleep();

                // The end reports cover the same enabled continuous tests and devices as the start
                // reports sent in STARTING.
                reportContinuousTestsStop();

                {
                    // The end-session request message id is stored the same way as the start one.
                    final CommunicationsDevice communicationsDevice =
                            getEgm().getDevice(CommunicationsDevice.class, getHostId());
                    final CommunicationsEndTestSession command =
                            new CommunicationsEndTestSession(communicationsDevice, getTestSessionId());
                    final TransportAPICallResult transcriptableMessage = sendToTranscript(command);
                    setEndTestSessionMessageId(transcriptableMessage.getRequestMessageId());
                }

                // Continuous tests and the exceptions engine run only when a test-case listener
                // remains from RUNNING; they reuse the last entry's listener.
                if (this.listener != null)
                {
                    executeContinuousTests(this.listener);
                    executeExceptionsEngine();
                }

                // Compute the CertificationRecord.
                computeCertificationRecord();

                // The engine listener hears of the stop after the certification record is
                // computed, then the duration is logged.
                getEngineListenerApi().testSessionStop(getTestSessionId());

                infof("Test Session %s has stopped.", getTestSessionId());
                // Duration is the summary's end date minus its start date, as set by stopped() and
                // started().
                infof("* Test Session duration: %s", DateUtil.deltaInDDHHMM(
                        getEngineResults().getSummary().getEndDate(),
                        getEngineResults().getSummary().getStartDate()));
                // Report the results.
                reportTestSessionStop(getEngineResults(), getCvtExceptions());

                // IDLE is where a finished session rests; later calls only sleep.
                setState(TestCaseRunnerState.IDLE);
                break;

            // ------------------------------------------------------------------------------------
            case IDLE:
                //noinspection BusyWait
                UberDuration.C_1_SECOND.sleep();
                // Each IDLE call sleeps one second, so repeated calls do not spin.
                break;

            // ------------------------------------------------------------------------------------
            case PAUSED:
                //noinspection BusyWait
                UberDuration.C_1_SECOND.sleep();
                // PAUSED also just sleeps one second per call; the state is changed elsewhere.
                break;

            // ------------------------------------------------------------------------------------
            case CRASHED:
                // CRASHED only logs and leaves the state unchanged.
                errorf("This should never happen.");
                break;
        }
    }

    /**
     * This runner does not hand out command ids; every call throws.
     */
    @Override
    public long getNextCommandId()
    {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    //==================================================================================================================
    // initialize
    //==================================================================================================================
    @Override
    public void initialize(
            final CvtEgm theEgm,
            final TestSessionSummary newTestSessionSummary,
            final TestSessionTemplate currentTestSessionTemplate,
            final String cvtVersion,
            final Endpoint endpoint,
            final GUID cvtId,
            final EgmSurvey newEgmSurvey,
            final CvtConfigurableValues newConfigurableValues)
    {
        // Every argument except cvtId is checked for null; cvtId goes straight into the
        // SessionSummary.
        ValidateUtils.notNull(theEgm);
        ValidateUtils.notNull(newTestSessionSummary);
        ValidateUtils.notNull(currentTestSessionTemplate);
        ValidateUtils.notNull(cvtVersion);
        ValidateUtils.notNull(endpoint);
        ValidateUtils.notNull(newEgmSurvey);
        ValidateUtils.notNull(newConfigurableValues);

        infof("Initialize Test Case Runner");
        infof("* Test Session ID              : %s", newTestSessionSummary.getTestSessionId());
        infof("* EGM ID                       : %s", theEgm.getEgmId());
        infof("* CVT Version                  : %s", cvtVersion);
        infof("* End Point                    : %s", endpoint);
        infof("* Protocol Type                : %s", currentTestSessionTemplate.getTestSelectionCriteria()
                                                                               .getProtocolType());
        infof("* Transport Protocol Version   : %s", currentTestSessionTemplate.getTestSelectionCriteria()
                                                                               .getTransportProtocolVersion());
        infof("* G2S Protocol Version         : %s", currentTestSessionTemplate.getTestSelectionCriteria()
                                                                               .getG2sProtocolVersion());
        infof("* Scope Type                   : %s", currentTestSessionTemplate.getTestSelectionCriteria()
                                                                               .getScopeType());
        infof("* Current Test Session Template: %s", currentTestSessionTemplate.getName());
        infof("* EGM Survey                   : %s", newEgmSurvey);
        infof("* Configurable Values          : %s", newConfigurableValues);

        // Stored before the SessionSummary is built, because that summary reads getEgm() and
        // getTestSessionId().
        setEgm(theEgm);
        setTestSessionSummary(newTestSessionSummary);
        setConfigurableValues(newConfigurableValues);

        // Set the 'index' back to zero
        setCurrentUniverseEntry(0);

        //noinspection SpellCheckingInspection
        final SessionSummary summary = new SessionSummary(
                cvtVersion,
                endpoint,
                currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType(),
                currentTestSessionTemplate.getTestSelectionCriteria()
                                          .getTransportProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getScopeType(),
                getTestSessionId(),
                currentTestSessionTemplate.getName(),
                getEgm().getEgmId(),
                cvtId);

        // If the service isn't registered, you get an exception
        final TestSessionServiceApi api = ValidateUtils.getIfPresent(
                PlatformServicesManagerFactoryImpl.getServiceApi(TestSessionServiceApi.class, true),
                "There is no platform service that implements TestSessionServiceApi");

        // Engine results come from the test session service; STARTING later checks they are
        // present and calls started() on their summary.
        setEngineResults(api.newCvtEngineResults(summary));

        // Get a new CertificationRecord ready
        setCertificationRecord(CertificationRecord.newInstance(getTestSessionId()));

        // Get a new CvtExceptions ready
        setCvtExceptions(CvtExceptions.newInstance(getTestSessionId()));

        setEgmSurvey(newEgmSurvey);

        // Set this here so we have one early.
        setTestSessionTemplate(currentTestSessionTemplate);

        // Logged last, after the template and other session state are in place.
        infof("* G2S Schema                   : %s", getCurrentSchemaVersion());
    }

    //==================================================================================================================
    // sendToTranscript
    //==================================================================================================================

    /**
     * Utility.
     */
    public TransportAPICallResult sendToTranscript(final AbstractG2SCommand command)
    {
        // Sends any command to the EGM with the same two 30000 arguments as the other requests
        // here, and returns the raw result; callers read its request message id.
        return getEgm().sendRequest(
                30000,
                30000,
                command);
    }

    //==================================================================================================================
    // setEgmToIdleState
    //==================================================================================================================
    public void setEgmToIdleState()
    {
        // Delegates to the EGM.
        getEgm().setEgmToIdleState();
    }

    //==================================================================================================================
    // * From Object
    //==================================================================================================================

    @Override
    public String toString()
    {
        // Shows class name, serial number, EGM and current state.
        return getClass().getSimpleName() + "( #" + getSerialNumber() + ", egm=" + getEgm() + ", state=" + getState()
                + " )";
    }

    //==================================================================================================================
    // Protected methods
    //==================================================================================================================
    protected TcdImplementationContext createTcdImplementationContext(
            final ModernLogger logger,
            final CvtEgm egm,
            final DeviceMap deviceMap,
            final TcdImplementation.TcdImplementationListener tcdListener,
            final HostId hostId,
            final CaldaNixBinding binding,
            final CvtHostMap hostMap)
    {
        // Every context shares the runner's current schema version, test session id and
        // configurable values; the other arguments come from the caller.
        return new TcdImplementationContext(
                logger,
                getCurrentSchemaVersion(),
                egm,
                deviceMap,
                tcdListener,
                binding,
                hostMap,
                getTestSessionId(),
                this.configurableValues);
    }

    protected TestCaseFactory createTestCaseFactory()
    {
        // Default factory; subclasses can override it, keeping in mind that it runs during
        // construction.
        return new TestCaseFactoryImpl();
    }

    protected void executeExceptionsEngine()
    {
        // Any Throwable is logged, so a failing exceptions engine does not prevent STOPPED from
        // computing the certification record and reporting the stop.
        try
        {
            // The engine starts its analysis at the message chosen by
            // whereToStartTheExceptionEngine and receives the results, exceptions, survey,
            // universe and template that initialize stored.
            final ExceptionsEngineExecutor e = new ExceptionsEngineExecutor(
                    // We could be at the Runtime or we could be at the Client.
                    // If we are having the GSA EGM Simulator running bad cards then we will be at the Client
                    // If we are running the bad cards software in the EGM then we will be at the Runtime.
                    TranscriptableMessage.Transcript2MessageEnd.CLIENT,
                    this.getCurrentSchemaVersion(),
                    getEngineResults(),
                    getCvtExceptions(),
                    whereToStartTheExceptionEngine(),
                    getEgmSurvey(),
                    getUniverse(),
                    getTestSessionTemplate(),
                    this.listener);

            e.execute();
        }
        catch (final Throwable t)
        {
            errorf(t, "The Exceptions Engine failed");
        }
    }

    protected boolean executeTestSessionEpilog()
    {
        // A new executor is built for each epilog run, given this runner, and its boolean result
        // is returned.
        final EgmTestSessionEpilogExecutor executor = new EgmTestSessionEpilogExecutor(this);
        return executor.execute();
    }

    protected boolean executeTestSessionProlog()
    {
        // A false result sends the session to STOPPED and shows the "EGM is not reachable" dialog.
        final EgmTestSessionPrologExecutor executor = new EgmTestSessionPrologExecutor(this);
        return executor.execute();
    }

    protected CvtConfigurableValues getConfigurableValues()
    {
        // May be null until initialize has run.
        return this.configurableValues;
    }

    protected TcdImplementation.TcdImplementationListener getListener()
    {
        // Null outside a prolog or test case unless a RUNNING entry left one behind.
        return this.listener;
    }

    protected void initializeTcdImpl(
            final TcdImplementation tcdImpl,
            final CvtEngineResults cvtEngineResults,
            final Universe universe,
            final G2SSchemaVersion schemaVersion)
    {
        // Default initialization hands the engine results, universe and schema version to the
        // implementation.
        tcdImpl.init(cvtEngineResults, universe, schemaVersion);
    }

    protected boolean isSkipPreConditions()
    {
        // Defaults to false; a subclass returning true makes RUNNING call setSkipPreConditions on
        // every loaded implementation.
        return false;
    }

    private CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(
            final OptionConfigDevice optionConfigDevice,
            final boolean enable,
            final String disableText,
            final String comment)
    {
        // Packs the mode change request with the session id, so the EGM sends it tagged with this
        // test session.
        final CvtEgm.EnterOptionConfigModeParams params = new CvtEgm.EnterOptionConfigModeParams();
        params.enable(enable);
        params.disableText(disableText);
        params.comment(comment);
        params.testSessionId(getTestSessionId());

        return getEgm().enterOptionConfigMode(optionConfigDevice, params);
    }

    /**
     * Determine the Continuous Tests to be run.  This method will get a list of Continuous
     * tests, make sure they are enabled and then create a unique list of them by TestCaseId.
     * Generally they will only run each Continuous Test once regardless of where it shows
     * in the Universe.
     */
    private Collection<UniverseEntry> getEnabledContinuousTests()
    {
        // Keyed by test case id, so when one id appears several times among the enabled continuous
        // tests, the later entry replaces the earlier and the id is reported once.
        final Map<TestCaseId, UniverseEntry> map = CollectionUtil.newMap("map", TestCaseId.class);
        for (final UniverseEntry entry : getUniverse().getContinuousTests())
        {
            // Disabled continuous entries are left out entirely, even when another entry with the
            // same id is enabled.
            if (entry.isEnabled())
            {
                map.put(entry.getTestCaseId(), entry);
            }
        }
        return map.values();
    }

    //==================================================================================================================
    // Continuous Tests
    //==================================================================================================================
    private void reportContinuousTestsStart()
    {
        infof("Report Continuous Tests - Start");
        // One communications device, found by host id, sends every start report.
        final CommunicationsDevice commsDevice = getEgm().getDevice(CommunicationsDevice.class, getHostId());

        // For each Universe entry that is a Continuous Test...
        for (final UniverseEntry universeEntry : getEnabledContinuousTests())
        {
            // For each device where this particular Continuous Test would run.
            for (final AbstractDevice device : getEgm().getAllDevices(universeEntry.getDeviceUnderTest()
                                                                                   .getDeviceClass()))
            {
                // Each enabled continuous test is reported once for every EGM device of its
                // device-under-test class.
                infof("    Report Continuous Test: %s on %s", universeEntry.getTestCaseId(), device);

                // The start command carries the entry's functional group code, continuous flag and
                // device map.
                final CommunicationsStartTestCase command = new CommunicationsStartTestCase(
                        commsDevice,
                        getTestSessionId(),
                        universeEntry.getTestCaseId(),
                        device,
                        universeEntry.getFunctionalGroupCode().getValue(),
                        universeEntry.isContinuous(),
                        universeEntry.getDeviceMap());
                command.setComment("Continuous Test " + universeEntry.getTestCaseId().getValue());
                // The result is not examined, so a failed report does not stop the session start.
                getEgm().sendRequest(30000, 30000, command);
                // The result is ignored since this is just informational
            }
        }
    }

    private void reportContinuousTestsStop()
    {
        // Repeats the start loop's selection, so each start report gets a matching end report.
        infof("Report Continuous Tests - End");
        final CommunicationsDevice commsDevice = getEgm().getDevice(CommunicationsDevice.class, getHostId());

        // For each Universe entry that is a Continuous Test...
        for (final UniverseEntry universeEntry : getEnabledContinuousTests())
        {
            // For each device where this particular Continuous Test would run.
            for (final AbstractDevice device : getEgm().getAllDevices(universeEntry.getDeviceUnderTest()
                                                                                   .getDeviceClass()))

            {
                // Uses the same per-device pairing as the start report.
                infof("    Report Continuous Test: %s on %s", universeEntry.getTestCaseId(), device);

                // Unlike the start command, the end command does not carry the device map.
                final CommunicationsEndTestCase command = new CommunicationsEndTestCase(
                        commsDevice,
                        getTestSessionId(),
                        universeEntry.getTestCaseId(),
                        device,
                        universeEntry.getFunctionalGroupCode().getValue(),
                        universeEntry.isContinuous());
                command.setComment("Continuous Test " + universeEntry.getTestCaseId().getValue());
                // The result is ignored here as well.
                getEgm().sendRequest(30000, 30000, command);
                // The result is ignored since this is just informational
            }
        }
    }

    private void setConfigurableValues(final CvtConfigurableValues configurableValues)
    {
        // Called only from initialize.
        this.configurableValues = configurableValues;
    }

    private MessageIdType whereToStartTheExceptionEngine()
    {
        // A zero descriptor list message means the EGM has none, so the exceptions engine starts
        // at the start-test-session message recorded in STARTING instead.
        return getEgm().getDescriptorListMessage().isZero() ? getStartTestSessionMessageId()
                                                            : getEgm().getDescriptorListMessage();
    }
}
