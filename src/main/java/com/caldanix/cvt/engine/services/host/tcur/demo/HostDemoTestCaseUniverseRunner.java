/*
 * Runs a demonstration host test session as a state machine: each call to execute handles one
 * state (starting, prolog, one test case, epilog, stop, idle) and sets the next. A session first
 * walks the enabled standard entries, then the enabled coverage entries, using the shared
 * current-entry index, and then wraps up. Test cases come from a demo factory, run against a
 * context built per entry, and are logged to the transcript as G2S communications commands. The
 * prolog and epilog are stubs that only log a warning and succeed. The initialize method must run
 * before a session starts, because it stores the EGM, the configurable values, the engine results,
 * the certification record and the exceptions object that the states use.
 */
package com.caldanix.cvt.engine.services.host.tcur.demo;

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
import com.caldanix.cvt.engine.services.egm.tcur.demo.DemoTestCaseFactoryImpl;
import com.caldanix.cvt.engine.services.egm.tcur.exceptions.ExceptionsEngineExecutor;
import com.caldanix.cvt.engine.services.host.tcur.HostTcdImplementationListenerImpl;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerSkeleton;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.types.SendCommandToTranscript;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListener;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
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
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import uber.prime.logger.Log4jHostLogger;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

public class HostDemoTestCaseUniverseRunner extends HostTestCaseUniverseRunnerSkeleton {

    /**
     * Source of the ids for transcript commands sent by sendToTranscript; it starts at 1 and is
     * separate from nextCommandId.
     */
    private final AtomicLong commandId = new AtomicLong( 1 );

    /**
     * Set in initialize and read when each test case context is built; being volatile, a thread
     * that builds a context sees the latest stored values.
     */
    private volatile CvtConfigurableValues configurableValues;
    /**
     * Filled during STARTING with one status per coverage entry that is enabled, not filtered, not
     * continuous and flagged as coverage. It is keyed by test case id, so two such entries with
     * the same id leave only the later one's status.
     */
    private final Map<TestCaseId, CoverageTestStatus> coverageTestStates;

    /**
     * Null outside the prolog and before the first test case; after a test case runs it holds that
     * test case's listener, and STOPPED runs continuous tests and the exceptions engine only when
     * it is non-null.
     */
    private HostTcdImplementationListenerImpl listener;
    /**
     * Counter behind getNextCommandId; it starts at 1 and is not shared with the transcript
     * counter commandId.
     */
    private final AtomicLong nextCommandId;
    /**
     * This is set true at each session start and cleared then when there are no standard entries, or
     * after the standard pass ends.
     */
    private boolean runningStandardTests = true;

    //---------------------------------
    // This is a demo Test Case Runner and needs to make its own Test Case Factory
    //---------------------------------
    private final TestCaseFactory testCaseFactory = createTestCaseFactory();

    /**
     * Reset to 0 in STARTING and incremented once per RUNNING step in both passes, so numbering
     * carries on across passes. With 3 standard and 2 coverage tests the logs read 1 to 3 of 5,
     * then 4 and 5 of 5.
     */
    private int testCaseCount;

    /**
     * Set in STARTING as the number of enabled standard entries plus enabled coverage entries, for
     * example 3 + 2 = 5; it is only used as the "of N" figure in listeners and logs.
     */
    private int totalTestCasesToRun;

    /**
     * Uses "tcur" as the logger name and passes this class as the logging class through the
     * title-and-logger constructor.
     */
    public HostDemoTestCaseUniverseRunner( final G2SSchemaVersion schemaVersion, final TestCaseRunnerListener testCaseRunnerListener, final CvtHostMap hostMap ) {
        this( "Host Test Case Universe Runner", "tcur", schemaVersion, testCaseRunnerListener, hostMap );

    }

    /**
     * Takes the class so that subclasses can log under their own type; the counters and the
     * coverage map are built here, and every other constructor chains to this one.
     */
    protected HostDemoTestCaseUniverseRunner( final String title, final Class<?> clazz, final String logger, final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener testCaseRunnerListener, final CvtHostMap hostMap ) {
        super( title, clazz, logger, schemaVersion, testCaseRunnerListener, hostMap );

        this.coverageTestStates = CollectionUtil.newMap( "coverageTestStates", TestCaseId.class );
        this.nextCommandId = new AtomicLong( 1 );
    }

    protected HostDemoTestCaseUniverseRunner( final String title, final String logger, final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener testCaseRunnerListener, final CvtHostMap hostMap ) {
        this( title, HostDemoTestCaseUniverseRunner.class, logger, schemaVersion, testCaseRunnerListener, hostMap );
    }

    /**
     * Ignores every argument and returns a fixed result built with true and a fixed message; the
     * device is not contacted.
     */
    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigModeMode(final OptionConfigDevice optionConfigDevice,final boolean enable,final String disableText,final String comment) {
        return new CvtEgm.EnterOptionConfigModeResult(true,"This should never be called.");
    }

    /**
     * Each call performs one state step and returns, so callers must call it repeatedly. Whenever
     * isRunning() is false, the state is forced to STOPPED first, so the next dispatch runs the
     * wrap-up branch.
     */
    @Override
    public void execute() throws Exception {

        if( !isRunning() ) {
            this.setState( TestCaseRunnerState.STOPPED );
        }

        switch( getState() ) {

        case STARTING: {

            // Listeners and the session-start report are notified before the engine results are
            // checked, so both happen even when the check below throws.
            getEngineListenerApi().testSessionStart( getTestSessionId() );
            reportTestSessionStart( getTestSessionId() );

            // Engine results should be set.
            //
            ValidateUtils.notNull( getEngineResults(),
                    "Nobody set the engine results before we got started." );

            // Marks the summary start time; STOPPED later calls stopped(), and the two dates give
            // the duration that is logged at the end.
            getEngineResults().getSummary().started();

            // Move into the Prolog Phase
            //
            setState( TestCaseRunnerState.TEST_SESSION_PROLOG );

            // Computed before the pass flags are set, so it counts both lists even when one of
            // them is empty.
            this.totalTestCasesToRun = getEnabledStandardEntries().size() + getEnabledCoverageEntries().size();

            infof( "Test Session has started." );
            infof( "Expected Standard Tests To Execute: %d", getEnabledStandardEntries().size() );
            for( final UniverseEntry entry : getEnabledStandardEntries() ) {
                // Only logs the entries; entries that are filtered, continuous, coverage or
                // disabled are flagged as warnings but stay in the list and still run.
                if( entry.isFiltered() ) {
                    warnf( "    TCD: %s [%s]", entry.getTestCaseId(), entry.getState() );
                }
                else if( entry.isContinuous() ) {
                    warnf( "    TCD: %s [%s][Continuous]", entry.getTestCaseId(), entry.getState() );
                }
                else if( entry.isCoverage() ) {
                    warnf( "    TCD: %s [%s][Coverage]", entry.getTestCaseId(), entry.getState() );
                }
                else if( !entry.isEnabled() ) {
                    warnf( "    TCD: %s [%s][Disabled]", entry.getTestCaseId(), entry.getState() );
                }
                else {
                    infof( "    TCD: %s [%s]", entry.getTestCaseId(), entry.getState() );
                }
            }
            // In this loop an entry receives a CoverageTestStatus only when it falls through every
            // check: not filtered, not continuous, enabled and marked as coverage.
            infof( "Expected Coverage Tests To Execute: %d", getEnabledCoverageEntries().size() );
            for( final UniverseEntry entry : getEnabledCoverageEntries() ) {
                if( entry.isFiltered() ) {
                    warnf( "    TCD: %s [%s]", entry.getTestCaseId(), entry.getState() );
                }
                else if( entry.isContinuous() ) {
                    warnf( "    TCD: %s [%s][Continuous]", entry.getTestCaseId(), entry.getState() );
                }
                else if( !entry.isEnabled() ) {
                    warnf( "    TCD: %s [%s][Disabled]", entry.getTestCaseId(), entry.getState() );
                }
                else if( !entry.isCoverage() ) {
                    warnf( "    TCD: %s [%s]", entry.getTestCaseId(), entry.getState() );
                }
                else {
                    this.coverageTestStates.put( entry.getTestCaseId(), new CoverageTestStatus( entry ) );
                    infof( "    TCD: %s [%s][Coverage]", entry.getTestCaseId(), entry.getState() );
                }
            }

            //------------------------------------------------
            // Transcript: Commands: STARTING   (Step 10)
            //------------------------------------------------

            // 4.1 81-40:COMMUNICATIONS:startTestSession

            final CommunicationsDevice communicationsDevice = getEgm().getDevice( CommunicationsDevice.class, getHostId() );
            // The message id of startTestSession is saved because whereToStartTheExceptionEngine
            // falls back to it when the EGM has no descriptor list message id.
            final CommunicationsStartTestSession command = new CommunicationsStartTestSession( communicationsDevice, getTestSessionId() );
            final TranscriptableMessage result = sendToTranscript( command );
            // This is done before the continuous-test start reports below, so the session start
            // comes first in the transcript.
            setStartTestSessionMessageId( result.getMessageId() );

            // If there are no Standard Test Cases only Coverage Test Cases maybe we
            // should assume that any TCD marked as a Coverage Test for a Standard
            // Test Case is really an error and we should fail the Session.
            //
            runningStandardTests = true;
            // With no standard entries, RUNNING reads straight from the coverage list. With both
            // lists empty, STOPPED replaces the prolog state set above, so the session goes
            // directly to wrap-up.
            if( getEnabledStandardEntries().isEmpty() ) {
                runningStandardTests = false;
                if( getEnabledCoverageEntries().isEmpty() ) {
                    // Woops. There are not Standard or Coverage Test Cases to run.
                    warnf( "Test Case Runner was sent a universe with no enabled Standard and "
                            + "no enabled Coverage tests.  There is nothing to do." );
                    setState( TestCaseRunnerState.STOPPED );
                }
            }

            // Fake the Continuous Tests Report

            reportContinuousTestsStart();

            // Reset per session so the "[n of N]" numbering restarts at 1.
            testCaseCount = 0;

            break;
        }

        case TEST_SESSION_PROLOG:

            // A listener without an entry, numbered 0 of 0, exists only so that a prolog failure
            // can show its dialog. Clearing it afterwards keeps STOPPED from running continuous
            // tests or the exceptions engine when no test case ran.
            listener = new HostTcdImplementationListenerImpl( this, null, 0, 0 );

            // In demo mode executeTestSessionProlog always returns true, so this branch moves to
            // RUNNING unless a subclass overrides the prolog.
            if( !executeTestSessionProlog() ) {
                setState( TestCaseRunnerState.STOPPED );
                listener.showModalDialogBox( "Test Session Error", "We were unable to initialize the Test Session.  The host is not ready." );
            }
            else {
                setState( TestCaseRunnerState.RUNNING );
            }
            listener = null;

            break;

        case RUNNING: {
            //------------------------------------------------
            // Transcript: Commands: RUNNING  (Steps 20 through 70)
            //------------------------------------------------

            UniverseEntry universeEntry;
            if( this.runningStandardTests ) {
                // The shared index points into whichever list the current pass uses; initialize
                // sets it to 0, and so does the switch to coverage.
                universeEntry = getEnabledStandardEntries().get( getCurrentUniverseEntry() );
            }
            else {
                universeEntry = getEnabledCoverageEntries().get( getCurrentUniverseEntry() );
            }

            // Increment now. Although the actual test will run later.
            //
            setCurrentUniverseEntry( getCurrentUniverseEntry() + 1 );

            // demo
            testCaseCount++;

            // A fresh listener per test case carries its position and the total. The last one
            // stays in the field after the final test case, and STOPPED hands it to the continuous
            // tests and the exceptions engine.
            this.listener = new HostTcdImplementationListenerImpl( this, universeEntry, this.testCaseCount, this.totalTestCasesToRun );

            updateDutManager( universeEntry );

            // Finally load the TCD.
            //
            TestCaseDefinition tcd;

            try {
                // A TCD that fails to load stops the session at once. No context exists yet, so
                // nothing needs shutting down before the return.
                tcd = getTcdApi().getDefinition( universeEntry.getTestCaseId() );
            }
            catch( final Exception e ) {
                errorf( e, "We were unable to load TCD %s", universeEntry.getTestCaseId() );
                this.setState( TestCaseRunnerState.STOPPED );
                return;
            }

            // Get the implementation from the factory
            //
            TcdImplementation tcdImpl;

            try {
                // When the factory cannot build an implementation, the session stops, and a
                // runtimeError naming the test case goes to the transcript with a zero GUID, the
                // exception message and the last log message serial number.
                tcdImpl = this.testCaseFactory.getInstance( tcd );
                // isSkipPreConditions is a hook that returns false here; a subclass that returns
                // true makes every implementation skip its preconditions.
                if( this.isSkipPreConditions() ) {
                    tcdImpl.setSkipPreConditions();
                }
            }
            catch( final Exception e ) {
                errorf( e, "We were unable to load implementation for TCD %s", tcd );
                this.setState( TestCaseRunnerState.STOPPED );

                // Send Communications Runtime Error message to transcript

                final CommunicationsDevice communicationsDevice = getEgm().getDevice( CommunicationsDevice.class, getHostId() );
                final CommunicationsRuntimeError cmd = new CommunicationsRuntimeError( communicationsDevice, getTestSessionId(), universeEntry.getTestCaseId(), GUID.ZERO,
                        e.getMessage(), Log4jHostLogger.getLastMessageSerialNumber() );
                sendToTranscript( cmd );

                return;
            }

            // So the TCD has a handle to the listener;
            //
            tcdImpl.setListener( this.listener );

            // Give TCD the Binding & Engine Results Objects and the schema version
            //
            initializeTcdImpl( tcdImpl, getEngineResults(), getUniverse(), getCurrentSchemaVersion() );

            // Each test case gets its own CaldaNixBinding built from the runner's binding, which
            // carries the HOST_UNDER_TEST variable set in initialize.
            final CaldaNixBinding tcdBinding = new CaldaNixBinding( getBinding() );

            final TcdImplementationContext context =
                    createTcdImplementationContext( this, getEgm(), universeEntry.getDeviceMap(), this.listener, getHostId(), tcdBinding, getHostMap() );

            if( this.runningStandardTests ) {
                infof( "Execute TCD %s on device %s [%d of %d]", tcd.getMetadata().getId(), universeEntry.getDeviceUnderTest(), this.testCaseCount, this.totalTestCasesToRun );
            }
            else {
                infof( "Execute Coverage TCD %s on device %s [%d of %d]", tcd.getMetadata().getId(), universeEntry.getDeviceUnderTest(), this.testCaseCount, this.totalTestCasesToRun );
            }
            infof( "    [%s]", tcd.getDescriptionAsText() );
            infof( "    Device Map:" );
            for( final DeviceMap.DeviceMapEntry entry : universeEntry.getDeviceMap().getEntries() ) {
                // The id is padded or cut to exactly 20 characters and the device identifier to
                // 25, so the permission columns line up.
                infof( "         %-20.20s: %-25.25s %s", entry.getId(), G2sDeviceIdentifier.Utils.toDisplayable( entry.getDeviceClass(), entry.getDeviceId() ), entry.getPermissions() );
            }

            infof( "----------------------------------------------------------------------" );

            // runTest is false only after an auto-pass, which has already written the start,
            // result and end entries.
            boolean runTest = true;
            // Auto-pass applies only in the coverage pass and only when the test case's status
            // exists and is processed; otherwise the coverage TCD runs like a standard one.
            if( !this.runningStandardTests ) {
                final CoverageTestStatus state = this.coverageTestStates.get( universeEntry.getTestCaseId() );
                if( (state != null) &&
                        state.isProcessed() ) {
                    autoPassCoverageTest( universeEntry, tcdImpl, context, state );
                    runTest = false;
                }
            }

            boolean passDone = false;

            if( runTest ) {

                //-------------------------------------
                // Execute the test!!!!
                //-------------------------------------

                try {
                    // A skip request is only logged. A stop request ends just the current pass: in
                    // the standard pass the runner then moves on to coverage tests, and in the
                    // coverage pass it moves to the epilog.
                    tcdImpl.execute( context );

                    if ( tcdImpl.isSkipRequested() ) {
                        infof(  "The TCD asked that this TCD be skipped." );
                    }
                    else if( tcdImpl.isStopRequested() ) {
                        infof( "The TCD asked that the Test Session be stopped.  We will try..." );
                        passDone = true;
                    }
                }
                catch (final Throwable t) {
                    errorf( t, "The TCD Implementation threw an unexpected exception" );
                    //------------------------------------------------
                    // Transcript: Commands: STARTING   (Step 5)
                    //------------------------------------------------

                    // 3.1 81-36:COMMUNICATIONS:runtimeError

                    final CommunicationsDevice communicationsDevice = getEgm().getDevice( CommunicationsDevice.class, getHostId() );
                    final CommunicationsRuntimeError cmd =
                            new CommunicationsRuntimeError( communicationsDevice, getTestSessionId(), universeEntry.getTestCaseId(), GUID.ZERO, t.getMessage(),
                                    Log4jHostLogger.getLastMessageSerialNumber() );
                    sendToTranscript( cmd );
                }
            }

            infof( "----------------------------------------------------------------------" );

            //------------------------------------------------
            // Transcript: Commands: RUNNING  (Step 70)
            //------------------------------------------------

            if( this.runningStandardTests ) {
                // The index was advanced before the test ran, so equality with the list size means
                // the last entry just ran. With 3 standard entries, the third call leaves the
                // index at 3, which ends the pass.
                if( this.getCurrentUniverseEntry() == this.getEnabledStandardEntries().size() ) {
                    stepStart( "", "" );
                    stepUpdate( "All %d Standard Test(s) have finished.", this.getEnabledStandardEntries().size() );

                    passDone = true;
                }
            }
            else {
                if( this.getCurrentUniverseEntry() == this.getEnabledCoverageEntries().size() ) {
                    stepStart( "", "" );
                    stepUpdate( "All %d Coverage Test(s) have finished.", this.getEnabledCoverageEntries().size() );

                    passDone = true;
                }
            }

            // Reached on every path once the context exists, whether the test ran, was auto-passed
            // or threw.
            context.shutdown();

            // When a pass is done, switch from Standard to Coverage tests or move on to the Epilog

            if( passDone ) {
                infof( "Pass is done" );
                infof( "    runningStandardTests: %s", this.runningStandardTests );
                // Ending the standard pass resets the index to 0 for the coverage list, and goes
                // straight to the epilog when that list is empty; ending the coverage pass always
                // goes to the epilog.
                if( this.runningStandardTests ) {
                    this.runningStandardTests = false;
                    setCurrentUniverseEntry( 0 );
                    if( this.getEnabledCoverageEntries().isEmpty() ) {
                        infof( "    Done with Standard Tests.  There are not Coverage Tests.  Time to run the Test Session Epilog." );
                        this.setState( TestCaseRunnerState.TEST_SESSION_EPILOG );
                    }
                    else {
                        infof( "    Done with Standard Tests.  Time to run Coverage Tests." );
                    }
                }
                else {
                    infof( "    Time to run the Test Session Epilog." );
                    this.setState( TestCaseRunnerState.TEST_SESSION_EPILOG );
                }
            }

            break;
        }
        // executeTestSessionEpilog's result is ignored; the session stops either way.
        case TEST_SESSION_EPILOG: {
            //------------------------------------------------
            // Start Test Session Epilogue   (Step 150 through 160)
            //------------------------------------------------
            executeTestSessionEpilog();

            this.setState( TestCaseRunnerState.STOPPED );
            break;
        }
        case STOPPED: {
            //------------------------------------------------
            // Wrap Up   (Step 170)
            //------------------------------------------------

            //
            // If we fail in the prolog, then skip the loop and end the test
            // session

            infof( "Test Session is stopping." );

            // Stamps the end date used below for the duration in days, hours and minutes.
            getEngineResults().getSummary().stopped();

            UberDuration.C_1_SECOND.sleep();

            // Fake the Continuous Tests Report

            reportContinuousTestsStop();

            //------------------------------------------------
            // Transcript: Stopping   (Step 2)
            //------------------------------------------------

            // 4.2 81-32:COMMUNICATIONS:endTestSession

            final CommunicationsDevice communicationsDevice = getEgm().getDevice( CommunicationsDevice.class, getHostId() );
            final CommunicationsEndTestSession command = new CommunicationsEndTestSession( communicationsDevice, getTestSessionId() );
            // The session end is recorded before the continuous tests and the exceptions engine
            // run; the end message id is stored through setEndTestSessionMessageId.
            final TranscriptableMessage transcriptableMessage = sendToTranscript( command );
            setEndTestSessionMessageId( transcriptableMessage.getMessageId() );

            // The listener is non-null only when at least one test case ran in RUNNING, so a
            // session stopped in STARTING or by a failed prolog skips both steps.
            if( this.listener != null ) {
                executeContinuousTests( this.listener );
                executeExceptionsEngine();
            }

            // Size cert record
            //
            computeCertificationRecord();

            // Notify whoever
            //
            getEngineListenerApi().testSessionStop( getTestSessionId() );

            infof( "Test Session %s has stopped.", getTestSessionId() );

            // Summary report
            //
            infof( "* Test Session duration: %s", DateUtil.deltaInDDHHMM( getEngineResults().getSummary().getEndDate(), getEngineResults().getSummary().getStartDate() ) );

            reportTestSessionStop( getEngineResults(), getCvtExceptions() );

            // Return to idle

            this.setState( TestCaseRunnerState.IDLE );

            // Disable the dispatch listener

            getEgm().clearDispatchListener();

            break;
        }
        // The one-second sleeps in IDLE and PAUSED keep the repeated calls to execute from
        // spinning while nothing happens.
        case IDLE:

            // Waiting for a new session to be assigned... bring
            // tragic music in the violins.

            UberDuration.C_1_SECOND.sleep();
            break;

        case PAUSED:
            // Do a little wait, check the state.
            UberDuration.C_1_SECOND.sleep();
            break;

        // CRASHED is only logged; the state is left unchanged.
        case CRASHED:
            errorf( "This should never happen." );
            break;
        }

    }

    @Override
    public long getNextCommandId() {
        // Returns 1, then 2, then 3, and so on, safe across threads through AtomicLong; these ids
        // are independent of the ids put on transcript commands.
        return this.nextCommandId.getAndIncrement();
    }

    @Override
    public void initialize( final CvtEgm theEgm, final TestSessionSummary newTestSessionSummary, final TestSessionTemplate currentTestSessionTemplate, final String cvtVersion, final Endpoint endpoint,
            final GUID cvtId, final EgmSurvey newEgmSurvey, final CvtConfigurableValues newConfigurableValues ) {

        ValidateUtils.notNull( theEgm );
        ValidateUtils.notNull( newTestSessionSummary );
        ValidateUtils.notNull( currentTestSessionTemplate );
        ValidateUtils.notNull( cvtVersion );
        ValidateUtils.notNull( endpoint );
        ValidateUtils.notNull( newEgmSurvey );
        ValidateUtils.notNull( newConfigurableValues );

        infof( "Initialize Test Case Runner" );
        infof( "* Test Session ID              : %s", newTestSessionSummary.getTestSessionId() );
        infof( "* EGM ID                       : %s", theEgm.getEgmId() );
        infof( "* CVT Version                  : %s", cvtVersion );
        infof( "* End Point                    : %s", endpoint );
        infof( "* Protocol Type                : %s", currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType() );
        infof( "* Transport Protocol Version   : %s", currentTestSessionTemplate.getTestSelectionCriteria().getTransportProtocolVersion() );
        infof( "* G2S Protocol Version         : %s", currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion() );
        infof( "* Scope Type                   : %s", currentTestSessionTemplate.getTestSelectionCriteria().getScopeType() );
        infof( "* Current Test Session Template: %s", currentTestSessionTemplate.getName() );
        infof( "* EGM Survey                   : %s", newEgmSurvey );
        infof( "* Configurable Values          : %s", newConfigurableValues );
        infof( "* Host Under Test              : %s", getHostId() );

        // Save this information
        //
        setEgm( theEgm );
        setTestSessionSummary( newTestSessionSummary );
        setConfigurableValues( newConfigurableValues );

        // Set important host info into binding for TCDs that need it
        //
        getBinding().setVariable( DeviceIdDefinition.HOST_UNDER_TEST, getHostId() );

        // Reset universe iterator
        //
        setCurrentUniverseEntry( 0 );

        final SessionSummary summary = new SessionSummary( cvtVersion, endpoint,
                currentTestSessionTemplate.getTestSelectionCriteria().getProtocolType(),
                currentTestSessionTemplate.getTestSelectionCriteria().getTransportProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getG2sProtocolVersion(),
                currentTestSessionTemplate.getTestSelectionCriteria().getScopeType(), getTestSessionId(),
                currentTestSessionTemplate.getName(), getEgm().getEgmId(), cvtId );

        // Initialize the engine results & set into test case runner
        //
        final TestSessionServiceApi api = ValidateUtils.getIfPresent(
                PlatformServicesManagerFactoryImpl.getServiceApi( TestSessionServiceApi.class, true ),
                "There is no platform service that implements TestSessionServiceApi" );
        setEngineResults( api.newCvtEngineResults( summary ) );

        // The certification record and the exceptions object are made per session; STOPPED fills
        // the record and passes the exceptions to the exceptions engine and the stop report.
        setCertificationRecord( CertificationRecord.newInstance( getTestSessionId() ) );

        setCvtExceptions( CvtExceptions.newInstance( getTestSessionId() ) );

        // Save test session template & egm survey
        //
        setEgmSurvey( newEgmSurvey );
        setTestSessionTemplate( currentTestSessionTemplate );

        infof( "* G2S Schema                   : %s", getCurrentSchemaVersion() );
    }

    public void setEgmToIdleState() {
        // Delegates to the EGM stored by initialize, so it must not be called before then.
        getEgm().setEgmToIdleState();
    }

    @Override
    public String toString() {
        return "HostTestCaseUniverseRunner( state=" + getState() + " )";
    }

    // ----------------------------------------------------------------
    // Protected Interfaces
    // ----------------------------------------------------------------

    protected TcdImplementationContext createTcdImplementationContext( final ModernLogger logger, final CvtEgm egm, final DeviceMap deviceMap,
            final TcdImplementation.TcdImplementationListener tcdListener, final HostId hostId,
            final CaldaNixBinding binding, final CvtHostMap hostMap ) {

        // The configurable values come from the field set in initialize rather than from a
        // parameter, so a subclass overriding this method can choose its own.
        return new TcdImplementationContext(
                logger,
                getCurrentSchemaVersion(),
                egm,
                deviceMap,
                tcdListener,
                binding,
                hostMap,
                getTestSessionId(),
                this.configurableValues
        );
    }

    protected TestCaseFactory createTestCaseFactory() {
        // Called from the field initializer, before any constructor body runs, so an override must
        // not rely on subclass fields.
        return new DemoTestCaseFactoryImpl();
    }

    protected void executeExceptionsEngine() {
        // Throwable is caught so that a failure here still lets STOPPED compute the certification
        // record, notify listeners and return to IDLE.
        try {
            new ExceptionsEngineExecutor(
                    TranscriptableMessage.Transcript2MessageEnd.HOST,
                    getCurrentSchemaVersion(),
                    getEngineResults(),
                    getCvtExceptions(),
                    whereToStartTheExceptionEngine(),
                    getEgmSurvey(),
                    getUniverse(),
                    getTestSessionTemplate(),
                    this.listener ).execute();
        }
        catch( final Throwable t ) {
            errorf( t, "The Exceptions Engine failed" );
        }
    }

    protected boolean executeTestSessionEpilog() {
        // Always returns true, so STOPPED follows the epilog state without any epilog commands
        // being sent.
        warnf( "Robin, we are not executing the Test Session Epilog in DEMO mode." );
        return true;
    }

    protected boolean executeTestSessionProlog() {
        // Always returns true, so the prolog always leads to RUNNING in demo mode.
        warnf( "Robin, we are not executing the Test Session Prolog in DEMO mode." );
        return true;
    }

    protected CvtConfigurableValues getConfigurableValues() {
        return this.configurableValues;
    }

    protected TcdImplementation.TcdImplementationListener getListener() {
        return this.listener;
    }

    protected void initializeTcdImpl( final TcdImplementation tcdImpl, final CvtEngineResults cvtEngineResults, final Universe universe, final G2SSchemaVersion schemaVersion ) {
        tcdImpl.init( cvtEngineResults, universe, schemaVersion );
    }

    protected boolean isSkipPreConditions() {
        return false;
    }

    // ----------------------------------------------------------------
    // Private Methods
    // ----------------------------------------------------------------

    private void autoPassCoverageTest( final UniverseEntry universeEntry, final TcdImplementation tcdImpl, final TcdImplementationContext context, final CoverageTestStatus state ) {
        //-------------------------------------
        // Skip the test case and just let it be auto passed
        //-------------------------------------

        infof( "We do not need to run Coverage Test %s.", universeEntry.getTestCaseId() );
        // The context is set first, because the test case id, description, functional group and
        // the communications device below are read through the implementation.
        tcdImpl.setContext( context );
        reportTestCaseStart( tcdImpl.getTestCaseId().getValue(), tcdImpl.getTcd().getDescription(), universeEntry.getFunctionalGroupCode().getValue(), DeviceId.ONE.toDisplayable() );

        final String errorText = "";
        final FunctionalGroupCode functinoalGroupCode = tcdImpl.getFunctionalGroupCode();
        final String functionalGroupName = tcdImpl.getFunctionalGroupName();
        final CvtResult result =
                new CvtResult( functinoalGroupCode, state.getMinorFunctiionalGroup(), functionalGroupName, state.getTestCaseId(), universeEntry.getDeviceUnderTest().getDeviceClass(),
                        universeEntry.getDeviceUnderTest().getDeviceId(), state.getMessageId().getValue(), false, GUID.ZERO, ErrorCode.EMPTY, errorText, false, false, false );
        // The result goes into the engine results before the transcript entries, and its serial
        // number is then carried by the addCvtResult command.
        getEngineResults().add( result );

        final CommunicationsDevice commsDevice = tcdImpl.getDevice( CommunicationsDevice.class, getHostId() );

        // Start test case
        AbstractG2SCommand pass = new CommunicationsStartTestCase(
                commsDevice, getTestSessionId(),
                universeEntry.getTestCaseId(), universeEntry.getDeviceUnderTest().getDeviceClass(),
                universeEntry.getDeviceUnderTest().getDeviceId(),
                functinoalGroupCode.getValue(), false, universeEntry.getDeviceMap() );
        pass.setComment( "Skipped Coverage Test Case" );
        sendToTranscript( pass );

        // Add CVT result
        pass = new CommunicationsAddCvtResult( commsDevice, getTestSessionId(), universeEntry.getTestCaseId(),
                GUID.ZERO, "", "", false,
                false, 0, result.getSerialNumber() );
        sendToTranscript( pass );

        // End test case
        pass = new CommunicationsEndTestCase( commsDevice, getTestSessionId(),
                universeEntry.getTestCaseId(), universeEntry.getDeviceUnderTest().getDeviceClass(),
                universeEntry.getDeviceUnderTest().getDeviceId(), functinoalGroupCode.getValue(), false );
        pass.setComment( "Skipped Coverage Test Case" );
        sendToTranscript( pass );

        reportTestCaseOutcome( false );
    }

    /**
     * Keeps one enabled continuous entry per test case id; when two enabled entries share an id,
     * the later one replaces the earlier one in the map.
     */
    private Collection<UniverseEntry> getEnabledContinuousTests() {

        // Collect the enabled continuous tests, one per test case id
        //
        final Map<TestCaseId, UniverseEntry> map = CollectionUtil.newMap( "map", TestCaseId.class );
        for( final UniverseEntry entry : this.getUniverse().getContinuousTests() ) {
            if( entry.isEnabled() ) {
                map.put( entry.getTestCaseId(), entry );
            }
        }
        return map.values();
    }

    /**
     * Writes a startTestCase for each enabled continuous test on every EGM device of its device
     * class; a test whose class has 3 devices gives 3 commands. STOPPED writes the matching ends
     * in reportContinuousTestsStop.
     */
    private void reportContinuousTestsStart() {

        infof( "Report Continuous Tests - Start" );

        final CommunicationsDevice commsDevice = getEgm().getDevice( CommunicationsDevice.class, getHostId() );

        for( final UniverseEntry universeEntry : getEnabledContinuousTests() ) {

            for( final AbstractDevice device : getEgm().getAllDevices( universeEntry.getDeviceUnderTest().getDeviceClass() ) ) {

                infof( "    Report Continuous Test: %s on %s", universeEntry.getTestCaseId(), device );

                final CommunicationsStartTestCase command = new CommunicationsStartTestCase(
                        commsDevice,
                        getTestSessionId(),
                        universeEntry.getTestCaseId(),
                        device,
                        universeEntry.getFunctionalGroupCode().getValue(),
                        universeEntry.isContinuous(),
                        universeEntry.getDeviceMap()
                );
                command.setComment( "Continuous Test " + universeEntry.getTestCaseId().getValue() );
                sendToTranscript( command );
            }
        }
    }

    private void reportContinuousTestsStop() {

        infof( "Report Continuous Tests - End" );

        // Goes over the same entries and devices as the start report, so each start gets an end as
        // long as the universe and device set are unchanged.
        final CommunicationsDevice commsDevice = getEgm().getDevice( CommunicationsDevice.class, getHostId() );

        for( final UniverseEntry universeEntry : getEnabledContinuousTests() ) {

            for( final AbstractDevice device : getEgm().getAllDevices( universeEntry.getDeviceUnderTest().getDeviceClass() ) ) {

                infof( "    Report Continuous Test: %s on %s", universeEntry.getTestCaseId(), device );

                final CommunicationsEndTestCase command = new CommunicationsEndTestCase(
                        commsDevice,
                        getTestSessionId(),
                        universeEntry.getTestCaseId(),
                        device,
                        universeEntry.getFunctionalGroupCode().getValue(),
                        universeEntry.isContinuous()
                );
                command.setComment( "Continuous Test " + universeEntry.getTestCaseId().getValue() );
                sendToTranscript( command );
            }
        }
    }

    private TranscriptableMessage sendToTranscript( final AbstractG2SCommand command ) {
        // Each command gets the next commandId value and is recorded as inbound at the client end
        // for this host. The message returned lets callers keep its message id.
        return new SendCommandToTranscript(
                getSchemaVersion(),
                command,
                getEgmId(),
                this.commandId.getAndIncrement(),
                TranscriptManager.Direction.INBOUND,
                TranscriptManager.End.CLIENT,
                getHostId()
        ).execute();
    }

    private void setConfigurableValues( final CvtConfigurableValues configurableValues ) {
        this.configurableValues = configurableValues;
    }

    private MessageIdType whereToStartTheExceptionEngine() {
        // The EGM's descriptor list message id is the preferred starting point. When it is zero,
        // the exceptions engine starts from the startTestSession message saved in STARTING.
        return getEgm().getDescriptorListMessage().isZero() ? getStartTestSessionMessageId() : getEgm().getDescriptorListMessage();
    }

    // ---------------------------------------------
    // Inner Classes
    // ---------------------------------------------

    private class CoverageTestStatus {

        CoverageTestStatus( final UniverseEntry entry ) {
            this.testCaseId = entry.getTestCaseId();
            this.qualifiedCommandName = entry.getCoverageCommandName();
            this.minorFunctiionalGroup = entry.getMinorFunctionalGroup();
        }

        @Override
        public String toString() {
            return "CoverageTestStatus( testCaseId=" + this.testCaseId.toDisplayable() + ", qualifiedCommandName=" + this.qualifiedCommandName + ", processed=" + this.processed + " )";
        }

        MessageIdType getMessageId() {
            return this.messageId;
        }

        String getMinorFunctiionalGroup() {
            return this.minorFunctiionalGroup;
        }

        TestCaseId getTestCaseId() {
            return this.testCaseId;
        }

        boolean isProcessed() {
            return this.processed;
        }

        private MessageIdType messageId;
        private final String minorFunctiionalGroup;
        private boolean processed;
        private final String qualifiedCommandName;
        private final TestCaseId testCaseId;
    }
}
