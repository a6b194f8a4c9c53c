/*
 * Base class for the long-running thread that runs one test session against an EGM and reports its
 * progress. The constructor builds a shared Groovy binding on a helper thread and hands it to a
 * DutManager. Subclasses drive the session through the protected setters and the report methods,
 * which feed the engine results, the transcript map, the engine listener service and the
 * TestCaseRunnerListener. The volatile state field is written by the start, pause, resume and stop
 * calls and read through shouldWeStop, isPaused and isTestSessionInProgress. setEngineResults,
 * setEgm and setTestSessionTemplate must run before the methods that dereference those values.
 */
package com.caldanix.cvt.engine.services.host.tcur;

import static com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl.getServiceApi;
import static uber.prime.utils.ValidateUtils.getIfPresent;
import static uber.prime.utils.ValidateUtils.notNull;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.SchemaLoader;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.tcur.DutManager;
import com.caldanix.cvt.engine.services.egm.tcur.continuous.ContinuousTestEngineExecutor;
import com.caldanix.cvt.engine.services.egm.tcur.continuous.ContinuousTestEngineExecutorConfig;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListener;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.codehaus.groovy.control.MultipleCompilationErrorsException;

import uber.prime.exceptions.UberLocationException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.threads.ShortRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ContinuousIntegrationUtils;
import uber.prime.utils.DateUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ThreadUtil;

/**
 * A <code>TestCaseUniverseRunner</code> is responsible for executing tests based on a TSC and associated Universe.
 * A predefined set of processing is applied to support clients in listening and handling various events.  These
 * include all the test steps, test case starts/stops, test session starts/stops and control of state.  Essentially
 * this is the entry into the CaldaNix engine.
 *
 */
public abstract class HostTestCaseUniverseRunnerSkeleton extends LongRunningThreadSkeleton {

    // User variable to get the given schema version associated with the current active universe with in a TCD implementation
    private static final String GROOVY_BINDING_SCHEMA_VERSION = "schemaVersion";


    /**
     * Defines and conveys information so that Groovy implementations have access to functionality necessary
     * to execute a test case script and provide reporting to the "system".  A Groovy TCD which interacts with
     * an EGM is implemented via the standard conventions and parameter passing required by Groovy.  This
     * encapsulates the required conveyance of that information: the schema version, a logger, whether we run
     * inside Eclipse or inside Continuous Integration, and "forever" (a really long time).
     *
     * @param schemaVersion Which G2S Schema version is the Engine supporting for the given session.
     * @param binding The binding to populate
     */
    public static void populateDefaultBinding(final G2SSchemaVersion schemaVersion, final CaldaNixBinding binding) {
        // Public entry point for a CaldaNixBinding. It populates the underlying Groovy binding.
        populateDefaultBinding(schemaVersion, binding.getBinding());
    }

    /**
     * Defines and conveys information so that Groovy implementations have access to functionality necessary
     * to execute a test case script and provide reporting to the "system".  A Groovy TCD which interacts with
     * an EGM is implemented via the standard conventions and parameter passing required by Groovy.  This
     * encapsulates the required conveyance of that information.
     *
     * @param binding The binding to populate
     */
    private static void populateDefaultBinding(final G2SSchemaVersion schemaVersion, final Binding binding) {
        // Scripts see the constructor's schema version here until setTestSessionTemplate
        // overwrites this same variable with the version derived from the template.
        binding.setVariable(GROOVY_BINDING_SCHEMA_VERSION, schemaVersion);
        binding.setVariable("logger", LoggerFacade.getInstance("Groovy", "groovy"));
        binding.setVariable("insideOfEclipse", EclipseUtil.isInsideOfEclipse());
        binding.setVariable("insideContinuousIntegration", ContinuousIntegrationUtils.isInsideContinuousIntegration());
        // Long.MAX_VALUE gives scripts a ready value for an effectively unbounded wait or count.
        binding.setVariable("forever", Long.MAX_VALUE);
    }

    /**
     * Null when the helper thread failed or had not finished within the 30-second join.
     * executeScript, setTestSessionTemplate and updateDutManager use it without a null check.
     */
    private final CaldaNixBinding binding;
    /**
     * Set by computeCertificationRecord or by setCertificationRecord; null until one of them runs.
     */
    private volatile CertificationRecord certificationRecord;
    /**
     * Sticky flag: setState sets it to true on CRASHED, and nothing shown here ever resets it, so
     * it stays true after later state changes.
     */
    private volatile boolean crashed;
    /**
     * The transcript entry of the test case in progress. reportTestCaseStart sets it and
     * reportTestCaseStop closes and clears it, so the two calls must alternate.
     */
    private TranscriptMap.TranscriptMapEntry curerntTranscriptMapEntry;
    /**
     * Starts at 0 and changes only through setCurrentUniverseEntry.
     */
    private volatile int currentUniverseEntry;

    /**
     * Passed to toCertificationRecord when the certification record is computed.
     */
    private CvtExceptions cvtExceptions;

    private final DutManager dutManager;

    /**
     * Null until setEgm. getEgmId, executeDutRequest and executeContinuousTests dereference it.
     */
    private volatile CvtEgm egm;

    // The API that will allow the use of the EGM builder.
    private EgmBuilderServiceApi egmApi;

    private volatile EgmSurvey egmSurvey;

    // Enabled coverage entries of the current Universe.
    private final List<UniverseEntry> enabledCoverageEntries;

    /** List of enabled standard (neither coverage nor continuous) Universe entries. */
    private final List<UniverseEntry> enabledStandardEntries;

    /**
     * Starts at MessageIdType.ZERO; it is handed to the continuous test executor as the session's
     * closing message id.
     */
    private MessageIdType endTestSessionMessageId;

    /**
     * Required service. The constructor fails through getIfPresent when no platform service
     * provides it.
     */
    private final CvtEngineListenerStubServiceApi engineListenerApi;

    /**
     * Null until setEngineResults. Every report method and computeCertificationRecord dereference
     * it.
     */
    private volatile CvtEngineResults engineResults;

    private final CvtHostMap hostMap;

    /**
     * Fixed at construction and used for the default binding. getCurrentSchemaVersion derives its
     * version from the template instead, so the two can differ.
     */
    private final G2SSchemaVersion schemaVersion;

    private MessageIdType startTestSessionMessageId;

    /**
     * Volatile so that control calls made on other threads reach the runner thread that polls it.
     */
    private volatile TestCaseRunnerState state;

    /**
     * Resolved in initThread, so it is null before that method runs.
     */
    private volatile TcdServiceApi tcdApi;

    private final TestCaseRunnerListener testCaseRunnerListener;

    /**
     * Holds a placeholder summary until a subclass calls setTestSessionSummary.
     */
    private volatile TestSessionSummary testSessionSummary;

    private volatile TestSessionTemplate testSessionTemplate;

    /**
     * Defaults to CONTINUOUS; startEngine and resumeEngine replace it.
     */
    private volatile CvtEngineServiceApi.TestSessionType testSessionType;

    /**
     * Partitioned into the two enabled-entry lists by setUniverse.
     */
    private volatile Universe universe;

    protected HostTestCaseUniverseRunnerSkeleton(final String title,  final Class<?> clazz, final String category, final G2SSchemaVersion schemaVersion,
                                                        final TestCaseRunnerListener testCaseRunnerListener, final CvtHostMap hostMap) {
        // The title, class and category are passed straight to the long-running thread base.
        super(title, clazz, category);

        // notNull guards these three arguments, so later methods can rely on them without null
        // checks.
        this.testCaseRunnerListener = notNull(testCaseRunnerListener);
        this.schemaVersion = notNull(schemaVersion);
        this.hostMap = notNull(hostMap);

        // Initialize any state
        state = TestCaseRunnerState.IDLE;

        // Start from a defined state: a continuous session type, with both session message ids at
        // ZERO.
        testSessionType = CvtEngineServiceApi.TestSessionType.CONTINUOUS;
        startTestSessionMessageId = MessageIdType.ZERO;
        endTestSessionMessageId = MessageIdType.ZERO;

        // Placeholder summary, so getTestSessionDate and getTestSessionId return the zero calendar
        // and TestSessionId.ZERO before a real session starts.
        testSessionSummary = TestSessionSummary.newInstance(EgmId.UNDEFINED, TestSessionId.ZERO, DateUtil.ZERO_CALENDAR, "Undefined");
        currentUniverseEntry = 0;

        enabledStandardEntries = new ArrayList<>();
        enabledCoverageEntries = new ArrayList<>();

        // getIfPresent turns an empty lookup into a failure carrying this formatted message, so
        // construction cannot finish without the listener service.
        engineListenerApi = getIfPresent(
                getServiceApi(CvtEngineListenerStubServiceApi.class, true),
                "There is no platform service that implements %s", CvtEngineListenerStubServiceApi.class.getSimpleName());

        // Used here only to hand on to the DutManager.
        final Transcript2ServiceApi t2Api = getIfPresent(
                getServiceApi(Transcript2ServiceApi.class, true),
                "There is no platform service that implements %s", Transcript2ServiceApi.class.getSimpleName());

        // Groovy is slow.  Make sure that the initial creation of GroovyBinding can happen behind the scenes.
        final GroovyBindingThread gThread = new GroovyBindingThread();
        // schemaVersion was assigned above, before this thread starts, because the thread reads it
        // through getSchemaVersion.
        final Thread t = ThreadManagerUtil.newInstance(gThread, "groovy-binding");
        t.start();
        // Waits at most 30 seconds. If Groovy setup takes longer, the next line can still read
        // null.
        ThreadUtil.join(t, UberDuration.C_30_SECONDS);
        // Read only after the join, so a value the helper thread finished writing is seen here.
        binding = gThread.newBinding;
        // A missing binding is only logged and construction goes on, leaving the runner without
        // Groovy support. Otherwise Endpoint.EGM is stored under Endpoint's canonical class name.
        if (binding == null) errorf("We have a Groovy problem.  This service has not started properly.");
        else binding.setVariable(new GroovyVariableName(Endpoint.class.getCanonicalName()), Endpoint.EGM);

        // The DutManager receives the same binding object that the runner's scripts use.
        dutManager = new DutManager(testCaseRunnerListener, engineListenerApi, t2Api, binding);
    }

    public void dutResponse(final DutResponse response) {
        // Passes a DUT response straight to the DutManager.
        dutManager.dutResponse(response);
    }

    public abstract void execute() throws Exception;

    public DutResponse executeDutRequest(final DutRequest request) {
        // Sends the request through the DutManager against the current EGM, so setEgm must have
        // run first.
        return dutManager.executeDutRequest(getEgm(), request);
    }

    /**
     * Execute a Groovy script which may be embedded within a given TestCaseDefinition.
     *
     * @param script The Groovy script to execute.
     * @return The return object from the Groovy script.  Might simply be a null.
     */
    public Object executeScript(final GroovyScript script) {
        // Evaluates the script against the runner's shared binding.
        return executeScript(binding, script);
    }

    /**
     * Execute a Groovy script.  This is a low-level version of this method for cases where the Groovy script
     * is not associated with a TestCaseDefinition (a Groovy script which exists outside of TCD world).
     *
     * @param theBinding The Binding for the Groovy script
     * @param script The actual Groovy script
     * @return The return object from the Groovy script.  Might simply be a null.
     */
    public Object executeScript(final CaldaNixBinding theBinding, final GroovyScript script) {
        // Creates a new GroovyShell on every call, built from whatever binding the caller
        // supplies.
        final GroovyShell groovyEngine = new GroovyShell(theBinding.toBinding());
        try {
            return groovyEngine.evaluate(script.getGroovyScript());
        }
        catch (final MultipleCompilationErrorsException e) {
            // Compilation errors and runtime exceptions are handled the same way: they are logged
            // and returned as the script's result instead of being thrown.
            errorf(e, "Groovy script failed with an exception");
            // Callers must check whether the returned object is an exception to tell a failure
            // apart from a real result.
            return e;
        }
        catch (final Exception e) {
            errorf(e, "Groovy script failed with an exception");
            return e;
        }
    }

    /**
     * Obtain the Groovy CaldaNixBinding object, if Groovy is available.  Groovy is an interpreted language
     * which is only used in specific cases.  If this is not available (verify prior to use) then do not
     * try to use it!
     *
     * @return Either the Groovy binding, or null.
     */
    public CaldaNixBinding getBinding() { return binding; }

    public CertificationRecord getCertificationRecord() { return certificationRecord; }

    public CvtExceptions getCvtExceptions() { return cvtExceptions; }

    public DutManager getDutManager() { return dutManager; }

    public EgmId getEgmId() {
        // Throws a NullPointerException when called before setEgm.
        return egm.getEgmId();
    }

    public EgmSurvey getEgmSurvey() {
        return egmSurvey;
    }

    public final MessageIdType getEndTestSessionMessageId() {
        return endTestSessionMessageId;
    }

    public CvtEngineResults getEngineResults() {
        return engineResults;
    }

    public abstract long getNextCommandId();

    public final MessageIdType getStartTestSessionMessageId() {
        return startTestSessionMessageId;
    }

    public Calendar getTestSessionDate() {
        // Reads from the current summary, which is the zero-calendar placeholder until a real
        // summary is set.
        return testSessionSummary.getTestSessionDate();
    }

    public TestSessionId getTestSessionId() {
        return testSessionSummary.getTestSessionId();
    }

    public CvtEngineServiceApi.TestSessionType getTestSessionType() { return testSessionType; }

    public Universe getUniverse() { return universe; }

    public abstract void initialize(CvtEgm egm, TestSessionSummary summary, TestSessionTemplate testSessionTemplate, String description, Endpoint endpoint,
                                    GUID securityKey, EgmSurvey egmSurvey, CvtConfigurableValues configurableValues);

    public boolean isCrashed() { return crashed; }

    public boolean isIdleState() {
        return this.state == TestCaseRunnerState.IDLE;
    }

    public boolean isPaused() {
        return this.state == TestCaseRunnerState.PAUSED;
    }

    public boolean isTestSessionInProgress() {
        // Every state except IDLE counts as in progress, including STOPPED and CRASHED. A state
        // not listed here falls to default and counts as not in progress.
        switch (this.state) {
            case IDLE:
                return false;
            case STARTING:
            case RUNNING:
            case TEST_SESSION_PROLOG:
            case TEST_SESSION_EPILOG:
            case PAUSED:
            case STOPPED:
            case CRASHED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same state change as pauseEngine, but without a result object.
     */
    public void pause() {
        setState(TestCaseRunnerState.PAUSED);
    }

    public CvtEngineServiceApi.UpdateResult pauseEngine() {
        // Returns an empty UpdateResult to satisfy the engine API's return type.
        setState(TestCaseRunnerState.PAUSED);
        return new CvtEngineServiceApi.UpdateResult();
    }

    public void reportStepResult(final ModernLogger logger, final CvtResult result) {
        // Logs failures at error level and non-continuous passes at info level. Passing continuous
        // results are not logged, to keep the log short.
        if (!result.isContinuousTest() || result.isFailed()) {
            if (result.isFailed()) logger.errorf("       Add CVT Result: %s", result);
            else logger.infof("        Add CVT Result: %s", result);
        }
        // When a transcript entry is current, the result is tagged with its id, so it can be
        // traced to the test case that produced it.
        final var realWorldTranscriptMapEntry = engineResults.getTranscriptMap().getCurrentMapEntry();
        if (realWorldTranscriptMapEntry != null) result.setIdRef(engineResults.getTranscriptMap().getCurrentMapEntry().getId());
        engineResults.add(result);
        // Only failures mark the session summary as failed and go to the engine listener. Every
        // result still reaches the runner listener below.
        if (result.isFailed()) {
            testSessionSummary.setFailure(true);
            getEngineListenerApi().stepResult(result);
        }
        this.testCaseRunnerListener.reportStepResult(result);
    }

    public void reportStepStarted(final GUID id, final String description) {
        // The GUID and String overloads of the step methods forward directly to the engine
        // listener.
        getEngineListenerApi().stepStart(id, description);
    }

    public void reportStepStarted(final StepActivity step, final MessageIdType startMessageId) {
        // Forwards using the step's id and text description.
        reportStepStarted(step.getId(), step.getDescriptionAsText());
    }

    public void reportStepStarted(final String id, final String description) {
        getEngineListenerApi().stepStart(id, description);
    }

    public void reportStepStopped(final GUID id) {
        getEngineListenerApi().stepEnd(id);
    }

    public void reportStepStopped(final StepActivity step, final MessageIdType endMessageId) {
        // Forwards using the step's id.
        reportStepStopped(step.getId());
    }

    public void reportStepStopped(final String id) {
        getEngineListenerApi().stepEnd(id);
    }

    public void reportTestCaseOutcome(final boolean error) {
        // Passing true counts the test case as an error in the results summary.
        engineResults.getSummary().reportTestCaseOutcome(error);
    }

    public void reportTestCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
        getEngineListenerApi().testCaseStart(testCaseId, description, functionalGroupName, deviceId);
    }

    /**
     * Opens a transcript map entry for this test case and keeps it for reportTestCaseStop.
     * currentTestCase and totalTestCases are passed on to the listener for progress display.
     */
    public void reportTestCaseStart(final TcdImplementation tcdImplementation, final UniverseEntry entry, final int totalTestCases, final int currentTestCase,
                                    final MessageIdType startMessageId) {

        final G2sDeviceIdentifier deviceUnderTest = entry.getDeviceUnderTest();

        // Create a new TranscriptMapEntry
        curerntTranscriptMapEntry = engineResults.getTranscriptMap().add(tcdImplementation.getTestCaseId(), deviceUnderTest.getDeviceClass(),
                deviceUnderTest.getDeviceId(), entry.getFunctionalGroupCode(), startMessageId);

        // Falls back to "Unknown" when the schema has no functional group for this device class
        // and code.
        String functionalGroupName = "Unknown";
        // The lookup uses the schema version from the TCD's context, not the runner's own
        // schemaVersion field.
        final G2sFunctionalGroups.FunctionalGroup fg = tcdImplementation.getContext().getSchemaVersion().getFunctionalGroups().getFunctionalGroup(
                deviceUnderTest.getDeviceClass(), entry.getFunctionalGroupCode().getValue());
        if (fg != null) {
            functionalGroupName = fg.getName();
        }

        getEngineListenerApi().testCaseStart(tcdImplementation.getTestCaseId(), tcdImplementation.getTcd().getDescriptionAsText(),
                tcdImplementation.getTestCaseId().getClassName(), entry.getFunctionalGroupCode(), functionalGroupName, deviceUnderTest.getDeviceId(),
                currentTestCase, totalTestCases);
    }

    /**
     * Must follow a matching reportTestCaseStart; otherwise the notNull check on the current
     * transcript entry fails.
     */
    public void reportTestCaseStop(final TcdImplementation tcdImplementation, final UniverseEntry entry, final TestOutcome testOutcome,
                                   final MessageIdType endMessageId) {
        // Update the current TranscriptMapEntry
        notNull(curerntTranscriptMapEntry);

        // Any outcome other than SUCCESS counts as an error.
        engineResults.getSummary().reportTestCaseOutcome(testOutcome != TestOutcome.SUCCESS);

        // Closes the transcript entry by recording the message id that ended the test case.
        engineResults.getTranscriptMap().update(curerntTranscriptMapEntry.getId(), endMessageId);

        getEngineListenerApi().testCaseEnd(tcdImplementation.getTestCaseId(), testOutcome);

        // Clearing the entry makes a second stop without a new start fail the check above.
        curerntTranscriptMapEntry = null;
    }

    public CvtEngineServiceApi.UpdateResult resumeEngine(final CvtEngineServiceApi.TestSessionType newTestSessionType) {
        // The session type is updated before the state changes to RUNNING, so listeners notified
        // of RUNNING can read the new type.
        setTestSessionType(newTestSessionType);
        setState(TestCaseRunnerState.RUNNING);
        return new CvtEngineServiceApi.UpdateResult();
    }

    public final void setEndTestSessionMessageId(final MessageIdType endTestSessionMessageId) {
        this.endTestSessionMessageId = endTestSessionMessageId;
    }

    public final void setStartTestSessionMessageId(final MessageIdType startTestSessionMessageId) {
        this.startTestSessionMessageId = startTestSessionMessageId;
    }

    /**
     * Rebuilds both enabled lists from the new universe, or leaves both empty when it is null.
     */
    public void setUniverse(final Universe universe) {
        this.universe = universe;

        // The lists are cleared in place, so list references returned earlier by the getters show
        // the new contents.
        enabledStandardEntries.clear();
        enabledCoverageEntries.clear();

        if (this.universe != null) {
            for (final UniverseEntry entry : this.universe.getEnabledEntries()) {
                // The coverage check comes first, so an entry that is both coverage and continuous
                // goes to the coverage list. Continuous-only entries go to neither list. For
                // enabled entries A (coverage), B (continuous) and C (neither), coverage holds [A]
                // and standard holds [C].
                if (entry.isCoverage()) enabledCoverageEntries.add(entry);
                else if (!entry.isContinuous()) enabledStandardEntries.add(entry);
            }
        }

        debugf("Reconciled Universe contains %d standard test(s), %d coverage test(s).", enabledStandardEntries.size(), enabledCoverageEntries.size());
    }

    public boolean shouldWeStop() {
        // Only STOPPED asks the runner to stop; CRASHED and PAUSED do not.
        return this.state == TestCaseRunnerState.STOPPED;
    }

    public void showModalDialogBox(final String title, final String content) {
        getEngineListenerApi().showModalDialogBox(title, content);
    }

    public CvtEngineServiceApi.UpdateResult startEngine(final CvtEngineServiceApi.TestSessionType newTestSessionType) {
        setTestSessionType(newTestSessionType);
        // Sets STARTING, not RUNNING; only resumeEngine in this class moves the state to RUNNING.
        setState(TestCaseRunnerState.STARTING);
        return new CvtEngineServiceApi.UpdateResult();
    }

    public void stepStart(final GUID guid, final String description) {
        getEngineListenerApi().stepStart(guid, description);
    }

    public void stepStart(final String guid, final String description) {
        getEngineListenerApi().stepStart(guid, description);
    }

    public void stepUpdate(final String message, final Object...args) {
        // Formats the message with its arguments before sending it, so the listener receives
        // finished text.
        getEngineListenerApi().stepUpdate(TextUtil.format(message, args));
    }

    public CvtEngineServiceApi.UpdateResult stopEngine() {
        // Only sets the state; the runner must poll shouldWeStop to act on it.
        setState(TestCaseRunnerState.STOPPED);
        return new CvtEngineServiceApi.UpdateResult();
    }

    public void updateProgressBar(final int current, final int max, final String message) {
        getEngineListenerApi().updateProgressBar(current, max, message);
    }

    protected void computeCertificationRecord() {
        // Needs both engineResults and a template, because getCurrentSchemaVersion reads the
        // template.
        certificationRecord = getEngineResults().toCertificationRecord(getCurrentSchemaVersion(), cvtExceptions);
    }

    protected void executeContinuousTests(final TcdImplementation.TcdImplementationListener tcdExecutedListener) {
        // EGMs other than the one under test whose comms are down are left out of the continuous
        // tests.
        final Collection<EgmId> egmIdsToIgnore = computeEgmsToIgnore();
        // The full universe is passed here, because setUniverse keeps continuous-only entries out
        // of both enabled lists.
        final ContinuousTestEngineExecutorConfig config = new ContinuousTestEngineExecutorConfig(
                getCurrentSchemaVersion(),
                getUniverse(),
                getEgmSurvey(),
                getEngineResults(),
                tcdExecutedListener,
                startTestSessionMessageId,
                endTestSessionMessageId,
                egmIdsToIgnore,
                getEgm().getDeviceManager());
        final ContinuousTestEngineExecutor executor = new ContinuousTestEngineExecutor(config);
        executor.execute();
    }

    protected G2SSchemaVersion getCurrentSchemaVersion() {
        // Maps the template's G2S protocol version to the matching CVT schema. A template must be
        // set, or this dereferences null.
        switch(getTestSessionTemplate().getTestSelectionCriteria().getG2sProtocolVersion()) {
            case V1_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_110_CVT);
            case V2_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_210_CVT);
            case V3_0_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_300_CVT);
            case V3_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_310_CVT);

            default:
                // An unmapped protocol version is logged with a location exception and falls back
                // to the default schema version.
                errorf(new UberLocationException(), "We should never get in here!");
                return G2SSchemaVersion.getDefault();
        }
    }

    protected int getCurrentUniverseEntry() {
        return currentUniverseEntry;
    }

    protected CvtEgm getEgm() {
        return egm;
    }

    protected List<UniverseEntry> getEnabledCoverageEntries() {
        return enabledCoverageEntries;
    }

    protected List<UniverseEntry> getEnabledStandardEntries() {
        return enabledStandardEntries;
    }

    protected CvtEngineListenerStubServiceApi getEngineListenerApi() {
        return engineListenerApi;
    }

    protected HostId getHostId() {
        // The host id registered for the OWNER host type.
        return hostMap.getHostId(HostType.OWNER);
    }

    protected CvtHostMap getHostMap() {
        return hostMap;
    }

    protected G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    protected TestCaseRunnerState getState() {
        return state;
    }

    protected TcdServiceApi getTcdApi() {
        return tcdApi;
    }

    protected TestSessionSummary getTestSessionSummary() {
        return testSessionSummary;
    }

    protected TestSessionTemplate getTestSessionTemplate() {
        return testSessionTemplate;
    }

    /**
     * Standard initialization required post creation of an instance.  This implementation retrieves
     * references to required services (as appropriate).  A subclass should override this method
     * if additional initialization is required.
     */
    protected void initThread() {
        // TcdServiceApi is required and fails through getIfPresent; the EGM builder is optional
        // and stays null when absent.
        tcdApi = getIfPresent(getServiceApi(TcdServiceApi.class, true),
                "There is no platform service that implements the TcdServiceApi API");

        // Theoretically, the EGM builder service can be missing, so the reference can (should) be null.
        egmApi = PlatformServicesManagerFactoryImpl.getServiceApi(EgmBuilderServiceApi.class, true).orElse(null);
    }

    protected void reportTestSessionStart(final TestSessionId testSessionId) {
        // The DutManager gets the session id before the listener is told the session has started.
        dutManager.setTestSessionId(testSessionId);
        testCaseRunnerListener.reportTestSessionStart(testSessionId);
    }

    protected void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {
        // Resets the DutManager to TestSessionId.ZERO when the session ends.
        dutManager.setTestSessionId(TestSessionId.ZERO);
        testCaseRunnerListener.reportTestSessionStop(results, exceptions);
    }

    protected void setCertificationRecord(final CertificationRecord certificationRecord) {
        this.certificationRecord = certificationRecord;
    }

    protected void setCurrentUniverseEntry(final int currentUniverseEntry) {
        this.currentUniverseEntry = currentUniverseEntry;
    }

    protected void setCvtExceptions(final CvtExceptions cvtExceptions) {
        this.cvtExceptions = cvtExceptions;
    }

    protected void setEgm(final CvtEgm egm) {
        this.egm = egm;
    }

    protected void setEgmSurvey(final EgmSurvey egmSurvey) {
        this.egmSurvey = egmSurvey;
    }

    protected void setEngineResults(final CvtEngineResults engineResults) {
        // Rejects null, because every report method dereferences this field.
        this.engineResults = notNull(engineResults);
    }

    protected void setState(final TestCaseRunnerState newState) {
        // The state is written before listeners are notified, so a listener that reads it sees the
        // new value.
        this.state = newState;

        // CRASHED also sets the sticky crashed flag, which later state changes do not undo.
        if (this.state == TestCaseRunnerState.CRASHED) crashed = true;

        // Every state change is passed on to the runner listener.
        if (testCaseRunnerListener != null) testCaseRunnerListener.stateChanged(newState);
    }

    protected void setTestSessionSummary(final TestSessionSummary testSessionSummary) {
        this.testSessionSummary = testSessionSummary;
    }

    /**
     * Needs a non-null binding; this throws when Groovy setup failed in the constructor.
     */
    protected void setTestSessionTemplate(final TestSessionTemplate template) {
        this.testSessionTemplate = template;

        // Once a new template comes in - regenerate the Groovy latest schema at play.
        binding.setVariable(new GroovyVariableName(GROOVY_BINDING_SCHEMA_VERSION), getCurrentSchemaVersion());
    }

    protected void setTestSessionType(final CvtEngineServiceApi.TestSessionType testSessionType) {
        this.testSessionType = testSessionType;
    }

    protected void updateDutManager(final UniverseEntry universeEntry) {
        // Exposes the device under test to scripts through the shared binding, then lets the
        // DutManager switch to this entry.
        final DeviceMap.DeviceMapEntry deviceUnderTest = universeEntry.getDeviceMap().getDeviceUnderTest();

        getBinding().setVariable(DeviceIdDefinition.DEVICE_UNDER_TEST, deviceUnderTest);

        dutManager.update(universeEntry);
    }

    /**
     * Returns an empty list when no EGM builder service is present. The EGM under test is never
     * ignored.
     */
    private Collection<EgmId> computeEgmsToIgnore() {
        infof("Compute EGMs to Ignore");

        final List<EgmId> egmIdsToIgnore = new ArrayList<>();

        if (egmApi == null) return egmIdsToIgnore;

        for (final CommsManagerEGM candidateEgm : egmApi.getEgms()) {
            infof("    Consider: %s", candidateEgm);
            if (candidateEgm.getEgmId().equals(getEgmId())) continue;
            // Looks up the EGM's communications device for the OWNER host.
            final CommunicationsDevice commsDevice = candidateEgm.getDevice(
                    CommunicationsDevice.class, hostMap.getEntry(HostType.OWNER).getHostId());
            // An EGM without a comms device is only warned about and skipped, so it is not added
            // to the ignore list.
            if (commsDevice == null) {
                warnf("        No comms device found.  That is odd.");
                continue;
            }
            infof("        commsDevice: %s", commsDevice);
            infof("            Comms State         : %s", commsDevice.getCommsState());
            infof("            Comms Disabled Dance: %s", commsDevice.isDoCommsDisabledDance());
            // Only EGMs that do the comms-disabled dance and are not ONLINE are ignored. An EGM
            // with the dance off is kept whatever its comms state.
            if (commsDevice.isDoCommsDisabledDance() && commsDevice.getCommsState() != CommunicationsState.ONLINE) {
                infof("            We will ignore EGM ID %s", candidateEgm.getEgmId());
                egmIdsToIgnore.add(candidateEgm.getEgmId());
            }
        }

        return egmIdsToIgnore;
    }

    /**
     * Fixed send settings: a 35 * 1000 = 35000 timeout, a 30 * 1000 = 30000 time to live and one
     * delivery attempt, so the timeout exceeds the time to live by 5000.
     */
    static class SendParameter {
        private final int maxDeliveryAttempts;
        private final long timeOut;
        private final long timeToLive;

        SendParameter() {
            this.timeOut = 35 * 1000L;
            this.timeToLive = 30 * 1000L;
            this.maxDeliveryAttempts = 1;
        }


        public int getMaxDeliveryAttempts() {
            return maxDeliveryAttempts;
        }


        public long getTimeOut() {
            return timeOut;
        }


        public long getTimeToLive() {
            return timeToLive;
        }

        @Override
        public String toString() {
            return "SendParameter( maxDeliveryAttempts=" + this.maxDeliveryAttempts
                    + ", timeOut=" + this.timeOut + ", timeToLive=" + this.timeToLive + " )";
        }
    }

    /**
     * A simple Thread class which allows Groovy Binding to be initialized on a separate thread.  As
     * this operation is slow we do it behind the scenes.  The creating thread reads newBinding after
     * joining this thread.
     */
    private class GroovyBindingThread extends ShortRunningThread {
        /**
         * Written on the helper thread and read by the constructor after the join; it stays null
         * if creation throws.
         */
        CaldaNixBinding newBinding;

        GroovyBindingThread() { super(); }

        @Override
        protected void execute() throws Exception {
            try {
                newBinding = new CaldaNixBinding();
                // Fills the new binding with the runner's fixed schema version and the default
                // script variables.
                populateDefaultBinding(getSchemaVersion(), newBinding);
            }
            catch (final Throwable t) {
                // Catches Throwable, so even a Groovy class-loading error is only logged and the
                // constructor ends up with a null binding.
                errorf(t, "We got a Groovy Binding problem");
            }
        }
    }
}
