/*
 * Holds the shared state and control surface of a thread that runs an EGM test universe;
 * subclasses supply initialize, execute and getNextCommandId. The constructor builds a Groovy
 * binding on a helper thread, then hands it to a DutManager, and initThread later looks up the TCD
 * and EGM builder services. startEngine, pauseEngine, resumeEngine and stopEngine move the state
 * through setState, which notifies the TestCaseRunnerListener, while the running loop reads it
 * through shouldWeStop and isPaused. Step and test-case reports feed engineResults, its transcript
 * map and the engine listener stub, so setEngineResults must run before reportStepResult,
 * reportTestCaseStart, reportTestCaseStop or reportTestCaseOutcome.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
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
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.UpdateResult;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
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
import com.caldanix.cvt.testcases.TcdImplementation.TcdImplementationListener;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups.FunctionalGroup;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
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
import uber.prime.utils.ValidateUtils;

/**
 * The purpose of this skeletal class is represents an EGM test universe runner.
 */
public abstract class EgmTestCaseUniverseRunnerSkeleton extends LongRunningThreadSkeleton {

    /**
     * Fixed send settings: a timeout of 35000, a time-to-live of 30000 and one delivery attempt.
     * There are no setters, so every instance carries these same values, and the timeout is 5000
     * longer than the time-to-live.
     */
    static class SendParameter {
        private final int maxDeliveryAttempts;
        private final long timeOut;
        private final long timeToLive;

        SendParameter() {
            this.timeOut = 35000L;
            this.timeToLive = 30000L;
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
            // With the fixed values this yields "SendParameter( maxDeliveryAttempts=1,
            // timeOut=35000, timeToLive=30000 )".
            return "SendParameter("
                    + " maxDeliveryAttempts=" + maxDeliveryAttempts
                    + ", timeOut=" + timeOut
                    + ", timeToLive=" + timeToLive
                    + " )"
            ;
        }
    }

    /**
     * Populate the default binding for test cases and other elements to be
     * processed by the Groovy engine or templating engine.
     *
     * @param schemaVersion The G2S Schema Version to be used.
     * @param binding       The Groovy Binding to be augmented.
     */
    public static void populateDefaultBinding(final G2SSchemaVersion schemaVersion, final CaldaNixBinding binding) {
        // Unwraps the CaldaNixBinding to its underlying Groovy Binding and fills that, so
        // variables set here are visible through the wrapper.
        populateDefaultBinding(schemaVersion, binding.getBinding());
    }

    /**
     * Populate the default binding for test cases and other elements to be
     * processed by the Groovy engine or templating engine.
     *
     * @param schemaVersion The G2S Schema Version to be used.
     * @param binding       The Groovy Binding to be augmented.
     */
    private static void populateDefaultBinding(final G2SSchemaVersion schemaVersion, final Binding binding) {
        // setTestSessionTemplate later writes this same key again with the schema derived from the
        // template's protocol version, replacing the constructor-time value.
        binding.setVariable(GROOVY_BINDING_SCHEMA_VERSION, schemaVersion);

        binding.setVariable("logger", LoggerFacade.getInstance("Groovy", "groovy"));

        binding.setVariable("insideOfEclipse", EclipseUtil.isInsideOfEclipse());
        binding.setVariable("insideContinuousIntegration", ContinuousIntegrationUtils.isInsideContinuousIntegration());
        binding.setVariable("forever", Long.MAX_VALUE);

        // Starts as null; the constructor replaces it only when a CvtEgmEngineListenerServiceApi
        // is present, so scripts may find null here.
        binding.setVariable("engineListener", null);
    }

    /**
     * Shared by populateDefaultBinding and setTestSessionTemplate so both writes land on the same
     * binding variable.
     */
    private static final String GROOVY_BINDING_SCHEMA_VERSION = "schemaVersion";
    private final TestCaseRunnerListener testCaseRunnerListener;
    private final DutManager dutManager;
    private final G2SSchemaVersion schemaVersion;
    private final CvtHostMap hostMap;
    private final CvtEngineListenerStubServiceApi engineListenerApi;

    /**
     * Sticky: setState sets it when the state becomes CRASHED and nothing in this class clears it,
     * so isCrashed stays true after later state changes.
     */
    private volatile boolean crashed;
    /**
     * Volatile so that a state written by startEngine, pauseEngine or stopEngine from another
     * thread is seen by the runner loop through shouldWeStop and isPaused.
     */
    private volatile TestCaseRunnerState state;
    private volatile TestSessionType testSessionType;
    private volatile TestSessionSummary testSessionSummary;
    private volatile TestSessionTemplate testSessionTemplate;
    private volatile Universe universe;
    /**
     * Index into the universe entries; it starts at 0 and is only changed by subclasses through
     * setCurrentUniverseEntry.
     */
    private volatile int currentUniverseEntry;
    private volatile CvtEgm egm;
    private volatile TcdServiceApi tcdApi;
    private EgmBuilderServiceApi egmApi;
    /**
     * Final, so setUniverse clears and refills it in place; getEnabledStandardEntries hands out
     * this same list, so callers see each rebuild.
     */
    private final List<UniverseEntry> enabledStandardEntries;
    private volatile EgmSurvey egmSurvey;
    private CvtExceptions cvtExceptions;
    private volatile CvtEngineResults engineResults;
    private final CaldaNixBinding binding;
    /**
     * Set by reportTestCaseStart and consumed and cleared by reportTestCaseStop, so only one test
     * case can be open at a time.
     */
    private TranscriptMap.TranscriptMapEntry curerntTranscriptMapEntry;
    /**
     * Both message ids start at ZERO and are passed as given into the continuous test executor's
     * configuration.
     */
    private MessageIdType startTestSessionMessageId;
    private MessageIdType endTestSessionMessageId;
    private volatile CertificationRecord certificationRecord;

    /**
     * Constructs a new Test Case Universe Runner skeleton.
     *
     * @param title                     the thread title
     * @param clazz                     the class handed to the thread skeleton
     * @param category                  the thread category
     * @param schemaVersion             the G2S Schema version
     * @param testCaseRunnerListener    The basic test case runner listener
     * @param hostMap                   The host map
     */
    protected EgmTestCaseUniverseRunnerSkeleton(
            final String title,
            final Class<?> clazz,
            final String category,
            final G2SSchemaVersion schemaVersion,
            final TestCaseRunnerListener testCaseRunnerListener,
            final CvtHostMap hostMap
    ) {
        // The raw Class cast lets an arbitrary Class<?> be passed to the thread skeleton's
        // constructor.
        super(title, (Class) clazz, category);

        this.testCaseRunnerListener = ValidateUtils.notNull(testCaseRunnerListener);
        this.schemaVersion = ValidateUtils.notNull(schemaVersion);
        this.hostMap = ValidateUtils.notNull(hostMap);

        // Starting in IDLE makes isTestSessionInProgress false, so pauseEngine and stopEngine
        // refuse until startEngine has been called.
        this.state = TestCaseRunnerState.IDLE;
        this.testSessionType = TestSessionType.CONTINUOUS;
        this.startTestSessionMessageId = MessageIdType.ZERO;
        this.endTestSessionMessageId = MessageIdType.ZERO;

        // Placeholder summary so getTestSessionId and getTestSessionDate return ZERO values
        // instead of failing before setTestSessionSummary runs.
        this.testSessionSummary = TestSessionSummary.newInstance(
                EgmId.UNDEFINED, TestSessionId.ZERO, DateUtil.ZERO_CALENDAR, "Undefined"
        );
        this.currentUniverseEntry = 0;

        this.enabledStandardEntries = new ArrayList<>();

        // Both service lookups go through getIfPresent with a message, so construction fails when
        // either service is not registered.
        engineListenerApi = ValidateUtils.getIfPresent(
                PlatformServicesManagerFactoryImpl.getServiceApi(CvtEngineListenerStubServiceApi.class, true),
                "Could not find CVT Engine Listener Stub Service. Probably a configuration problem."
        );
        final Transcript2ServiceApi t2Api = ValidateUtils.getIfPresent(
                PlatformServicesManagerFactoryImpl.getServiceApi(Transcript2ServiceApi.class, true),
                "Could not find Transcript2 Service. Probably a configuration problem."
        );

        // The default binding is built on its own thread, waiting at most 30 seconds.
        final GroovyBindingThread gThread = new GroovyBindingThread();
        // The helper is an inner class that reads this instance's schemaVersion, which is why it
        // is started only after schemaVersion has been assigned above.
        final Thread t = ThreadManagerUtil.newInstance(gThread, "groovy-binding");
        t.start();

        ThreadUtil.join(t, UberDuration.C_30_SECONDS);

        // If the thread threw before creating the binding, or has not finished within 30 seconds,
        // newBinding is still null. Construction then logs an error and fails with an
        // IllegalStateException.
        this.binding = gThread.newBinding;
        if (binding == null) {
            errorf("We have a Groovy problem.  This service has not started properly.");
            throw new IllegalStateException("We have a Groovy problem.  This service has not started properly.");
        } else {

            // Binds the canonical name of the Endpoint class to Endpoint.HOST.
            binding.setVariable(new GroovyVariableName(Endpoint.class.getCanonicalName()), Endpoint.HOST);

            // Replaces the null engineListener from populateDefaultBinding only when the service
            // exists; otherwise scripts keep seeing null.
            PlatformServicesManagerFactoryImpl.getServiceApi(CvtEgmEngineListenerServiceApi.class, true).ifPresent(it ->
                    binding.setVariable(new GroovyVariableName("engineListener"), it)
            );
        }

        // Built last because it needs the finished binding as well as the listener and service
        // handles obtained above.
        this.dutManager = new DutManager(testCaseRunnerListener, engineListenerApi, t2Api, binding);
    }

    /**
     * Pass a DUT response received from the DUT on to the DUT manager.
     *
     * @param response the DUT response
     */
    public void dutResponse(final DutResponse response) {
        dutManager.dutResponse(response);
    }

    public abstract void execute() throws Exception;

    public DutResponse executeDutRequest(final DutRequest request) {
        // Sends the request for whatever EGM setEgm stored, so it depends on setEgm having run
        // first.
        return dutManager.executeDutRequest(getEgm(), request);
    }

    public Object executeScript(final GroovyScript script) {
        return executeScript(this.binding, script);
    }

    public Object executeScript(final CaldaNixBinding theBinding, final GroovyScript script) {

        // A new shell is created per call. Compilation errors and runtime exceptions are logged,
        // and the exception is returned as the result, as TcdImplementationContext.executeRaw does.
        final GroovyShell groovyEngine = new GroovyShell(theBinding.toBinding());

        try {
            return groovyEngine.evaluate(script.getGroovyScript());
        } catch (MultipleCompilationErrorsException e) {
            errorf(e, "Groovy script failed with an exception");
            return e;
        } catch (Exception e) {
            errorf(e, "Groovy script failed with an exception");
            return e;
        }
    }

    public CaldaNixBinding getBinding() {
        return binding;
    }

    public CertificationRecord getCertificationRecord() {
        return this.certificationRecord;
    }

    public CvtExceptions getCvtExceptions() {
        return this.cvtExceptions;
    }

    public DutManager getDutManager() {
        return this.dutManager;
    }

    /**
     * Dereferences egm directly, so it fails until setEgm has been called; computeEgmsToIgnore
     * relies on it to skip this runner's own EGM.
     */
    public EgmId getEgmId() { return this.egm.getEgmId(); }

    public EgmSurvey getEgmSurvey() {
        return this.egmSurvey;
    }

    public final MessageIdType getEndTestSessionMessageId() {
        return endTestSessionMessageId;
    }

    public CvtEngineResults getEngineResults() {
        return this.engineResults;
    }

    public abstract long getNextCommandId();

    public final MessageIdType getStartTestSessionMessageId() {
        return startTestSessionMessageId;
    }

    public Calendar getTestSessionDate() {
        // Reads from the current summary, so before setTestSessionSummary it returns the ZERO date
        // of the constructor's placeholder.
        return this.testSessionSummary.getTestSessionDate();
    }

    public TestSessionId getTestSessionId() {
        return this.testSessionSummary.getTestSessionId();
    }

    public TestSessionType getTestSessionType() {
        return this.testSessionType;
    }

    public Universe getUniverse() {
        return this.universe;
    }

    public abstract void initialize(
            CvtEgm egm,
            TestSessionSummary summary,
            TestSessionTemplate template,
            String testSessionName,
            Endpoint testSessionEndpoint,
            GUID guid,
            EgmSurvey egmSurvey,
            CvtConfigurableValues engineConfiguration

    );

    public boolean isCrashed() {
        return this.crashed;
    }

    public boolean isIdleState() {
        return this.state == TestCaseRunnerState.IDLE;
    }

    public boolean isPaused() {
        return this.state == TestCaseRunnerState.PAUSED;
    }

    public boolean isTestSessionInProgress() {
        // Every state but IDLE counts as in progress, including STOPPED and CRASHED; so stopEngine
        // succeeds again on a stopped runner and pauseEngine can move a STOPPED runner to PAUSED.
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

    public void pause() {
        // Unlike pauseEngine, this sets PAUSED without checking whether a session is in progress.
        setState(TestCaseRunnerState.PAUSED);
    }

    public UpdateResult pauseEngine() {
        if (!isTestSessionInProgress()) {
            return new UpdateResult("There is no test session in progress.");
        }
        setState(TestCaseRunnerState.PAUSED);
        return new UpdateResult();
    }

    /**
     * Add the result of this step to the engine results.  Also, report this
     * result to the listeners.
     *
     * @param logger  The logger to send information to
     * @param result  The CVT Result object
     */
    public void reportStepResult(final ModernLogger logger, final CvtResult result) {
        // Continuous-test results are logged only when they fail, while other results are always
        // logged; any failure is logged at error level. For example, a passing continuous result
        // is added silently, but a passing standard one is logged at info level.
        if (!result.isContinuousTest() || result.isFailed()) {
            if (result.isFailed()) {
                logger.errorf("       Add CVT Result: %s", result);
            } else {
                logger.infof("        Add CVT Result: %s", result);
            }
        }
        // Links the result to whichever entry the transcript map reports as current, so results
        // reported while a test case is open can be matched to it.
        if (this.engineResults.getTranscriptMap().getCurrentMapEntry() != null) {
            result.setIdRef(this.engineResults.getTranscriptMap().getCurrentMapEntry().getId());
        }

        this.engineResults.add(result);
        // Every result is stored and passed to the runner listener, but only failures mark the
        // session summary as failed and reach the engine listener stub.
        if (result.isFailed()) {
            this.testSessionSummary.setFailure(true);
            getEngineListenerApi().stepResult(result);
        }

        this.testCaseRunnerListener.reportStepResult(result);
    }

    public void reportStepStarted(final GUID id, final String description) {
        getEngineListenerApi().stepStart(id, description);
    }

    /**
     * This method is called when execution of a single step of a TCD begins.
     */
    public void reportStepStarted(final StepActivity step, final MessageIdType startMessageId) {
        // Reports the step under its id and its description as text.
        reportStepStarted(step.getId(), step.getDescriptionAsText());
    }

    public void reportStepStarted(final String id, final String description) {
        getEngineListenerApi().stepStart(id, description);
    }

    public void reportStepStopped(final GUID id) {
        getEngineListenerApi().stepEnd(id);
    }

    public void reportStepStopped(final StepActivity step, final MessageIdType endMessageId) {
        reportStepStopped(step.getId());
    }

    public void reportStepStopped(final String id) {
        getEngineListenerApi().stepEnd(id);
    }

    public void reportTestCaseOutcome(final boolean error) {
        // A true error argument counts the test case as failed in the results summary.
        this.engineResults.getSummary().reportTestCaseOutcome(error);
    }

    /**
     * Report the start of execution of a Test Case.
     */
    public void reportTestCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
        getEngineListenerApi().testCaseStart(testCaseId, description, functionalGroupName, deviceId);
    }

    /**
     * Report the start of execution of a Test Case.
     */
    public void reportTestCaseStart(
            final TcdImplementation tcdImplementation,
            final UniverseEntry entry,
            final int totalTestCases,
            final int currentTestCase,
            final MessageIdType startMessageId
    ) {
        G2sDeviceIdentifier deviceUnderTest = entry.getDeviceUnderTest();

        // Opens a transcript map entry from the test case id, device class, device id, functional
        // group code and start message id, and keeps it for reportTestCaseStop to close.
        this.curerntTranscriptMapEntry = this.engineResults.getTranscriptMap().add(
                tcdImplementation.getTestCaseId(),
                deviceUnderTest.getDeviceClass(),
                deviceUnderTest.getDeviceId(),
                entry.getFunctionalGroupCode(),
                startMessageId
        );

        // Falls back to "Unknown" when the schema version of the TCD's context defines no
        // functional group for this device class and code.
        String functionalGroupName = "Unknown";
        FunctionalGroup fg =
                tcdImplementation.getContext().getSchemaVersion().getFunctionalGroups().getFunctionalGroup(
                        deviceUnderTest.getDeviceClass(),
                        entry.getFunctionalGroupCode().getValue()
                );
        if (fg != null) {
            functionalGroupName = fg.getName();
        }
        // Passes the position currentTestCase of totalTestCases so the listener can show progress
        // through the run.
        getEngineListenerApi().testCaseStart(
                tcdImplementation.getTestCaseId(),
                tcdImplementation.getTcd().getDescriptionAsText(),
                tcdImplementation.getTestCaseId().getClassName(),
                entry.getFunctionalGroupCode(),
                functionalGroupName,
                deviceUnderTest.getDeviceId(),
                currentTestCase,
                totalTestCases
        );
    }

    /**
     * Report the finish of execution of a test case.
     */
    public void reportTestCaseStop(
            final TcdImplementation tcdImplementation,
            final UniverseEntry entry,
            final TestOutcome testOutcome,
            final MessageIdType endMessageId
    ) {
        // Fails when there is no open entry, for example when stop is called twice or without a
        // matching start.
        ValidateUtils.notNull(this.curerntTranscriptMapEntry);

        // Any outcome other than SUCCESS is counted as a failed test case.
        this.engineResults.getSummary().reportTestCaseOutcome(testOutcome != TestOutcome.SUCCESS);

        // Closes the entry opened at start by recording the end message id against its id.
        this.engineResults.getTranscriptMap().update(this.curerntTranscriptMapEntry.getId(), endMessageId);

        getEngineListenerApi().testCaseEnd(tcdImplementation.getTestCaseId(), testOutcome);

        // Clearing it makes the next stop fail unless a new start has opened an entry.
        this.curerntTranscriptMapEntry = null;
    }

    public UpdateResult resumeEngine(final TestSessionType newTestSessionType) {
        // Resuming is allowed only from PAUSED; any other state, including STOPPED, returns an
        // UpdateResult carrying this message.
        if (!isPaused()) {
            return new UpdateResult("The test session is not paused.");
        }
        // The type is written before the state, and both fields are volatile, so a thread that
        // sees RUNNING also sees the new session type.
        setTestSessionType(newTestSessionType);
        setState(TestCaseRunnerState.RUNNING);
        return new UpdateResult();
    }

    public final void setEndTestSessionMessageId(final MessageIdType endTestSessionMessageId) {
        this.endTestSessionMessageId = endTestSessionMessageId;
    }

    public final void setStartTestSessionMessageId(final MessageIdType startTestSessionMessageId) {
        this.startTestSessionMessageId = startTestSessionMessageId;
    }

    /**
     * Set a universe with which to perform testing and collect its enabled,
     * non-continuous entries in sorted order.
     */
    public void setUniverse(final Universe universe) {
        this.universe = universe;

        // The list is final and handed out by getEnabledStandardEntries, so it is emptied in place
        // rather than replaced; a null universe leaves it empty.
        this.enabledStandardEntries.clear();
        if (this.universe != null) {
            for (final UniverseEntry entry : this.universe.getEnabledEntries()) {
                if (!entry.isContinuous()) {
                    enabledStandardEntries.add(entry);
                }
            }
        }
        // Sorted by the natural ordering of UniverseEntry. For example, five enabled entries of
        // which two are continuous leave three, and the debug line reports "3 standard test(s)".
        Collections.sort(this.enabledStandardEntries);

        debugf("Reconciled Universe contains %d standard test(s).", this.enabledStandardEntries.size());
    }

    public boolean shouldWeStop() {
        // Only STOPPED asks the loop to stop; CRASHED and PAUSED return false here.
        return (state == TestCaseRunnerState.STOPPED);
    }

    public void showModalDialogBox(final String title, final String content) {
        this.getEngineListenerApi().showModalDialogBox(title, content);
    }

    public UpdateResult startEngine(final TestSessionType newTestSessionType) {
        // No precondition is checked, so this restarts from any state, including one where a
        // session is already in progress.
        setTestSessionType(newTestSessionType);
        setState(TestCaseRunnerState.STARTING);

        return new UpdateResult();
    }

    /**
     * Report the start of a step to the engine listener.
     *
     * @param guid        The unique ID of the step
     * @param description The description
     */
    public void stepStart(final GUID guid, final String description) {
        getEngineListenerApi().stepStart(guid, description);
    }

    /**
     * Report the start of a step to the engine listener.
     *
     * @param guid        The unique ID of the step
     * @param description The description
     */
    public void stepStart(final String guid, final String description) {
        getEngineListenerApi().stepStart(guid, description);
    }

    public void stepUpdate(final String message, final Object... args) {
        // The message is formatted with its arguments before being sent to the listener as one
        // string.
        getEngineListenerApi().stepUpdate(TextUtil.format(message, args));
    }

    public UpdateResult stopEngine() {
        // Refuses only in IDLE, because isTestSessionInProgress is true in every other state.
        if (!isTestSessionInProgress()) {
            return new UpdateResult("There is no test session in progress.");
        }
        setState(TestCaseRunnerState.STOPPED);

        return new UpdateResult();
    }

    @Override
    public String toString() {
        // egm is concatenated directly, so before setEgm the text shows "egm=null".
        return this.getClass().getSimpleName()
                + "( #" + getSerialNumber()
                + ", egm=" + egm
                + " )";
    }

    public void updateProgressBar(final int index, final int maximumValue, final String message) {
        getEngineListenerApi().updateProgressBar(index, maximumValue, message);
    }

    /**
     * Compute certification record.
     */
    protected void computeCertificationRecord() {
        // Depends on getCurrentSchemaVersion, so the test session template and the engine results
        // must both be set before this runs.
        this.certificationRecord = getEngineResults().toCertificationRecord(getCurrentSchemaVersion(), this.cvtExceptions);
    }

    /**
     * Execute continuous tests.  Create a {@link ContinuousTestEngineExecutor} to make this happen.
     */
    protected void executeContinuousTests(final TcdImplementationListener listener) {

        // EGMs returned here are passed to the executor, so other EGMs that are offline and
        // flagged for the comms disabled dance are left out of continuous testing.
        final Collection<EgmId> egmIdsToIgnore = computeEgmsToIgnore();

        final ContinuousTestEngineExecutorConfig config = new ContinuousTestEngineExecutorConfig(
                getCurrentSchemaVersion(),
                getUniverse(),
                getEgmSurvey(),
                getEngineResults(),
                listener,
                this.startTestSessionMessageId,
                this.endTestSessionMessageId,
                egmIdsToIgnore,
                getEgm().getDeviceManager()
        );

         new ContinuousTestEngineExecutor(config).execute();
    }

    /**
     * @return the G2S Schema version matching the protocol version of the current test session template.
     */
    protected G2SSchemaVersion getCurrentSchemaVersion() {
        // Maps the template's G2S protocol version to the matching CVT schema; the template must
        // already be set or this fails.
        switch (getTestSessionTemplate().getTestSelectionCriteria().getG2sProtocolVersion()) {
            case V1_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_110_CVT);
            case V2_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_210_CVT);
            case V3_0_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_300_CVT);
            case V3_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_310_CVT);
        }

        // Any protocol version not listed above is logged with a location exception and falls back
        // to the default schema.
        errorf(new UberLocationException(), "We should never get in here!");

        return G2SSchemaVersion.getDefault();
    }

    protected int getCurrentUniverseEntry() {
        return this.currentUniverseEntry;
    }

    /**
     * @return A CVT EGM
     */
    protected CvtEgm getEgm() {
        return this.egm;
    }

    /**
     * @return The enabled, non-continuous entries of the {@link Universe}.
     */
    protected List<UniverseEntry> getEnabledStandardEntries() {
        return this.enabledStandardEntries;
    }

    protected CvtEngineListenerStubServiceApi getEngineListenerApi() {
        return this.engineListenerApi;
    }

    protected HostId getHostId() {
        // Returns the host id registered for the OWNER host type in the host map.
        return this.hostMap.getHostId(HostType.OWNER);
    }

    protected CvtHostMap getHostMap() {
        return this.hostMap;
    }

    /**
     * @return the G2S Schema version to use.
     */
    protected G2SSchemaVersion getSchemaVersion() {
        return this.schemaVersion;
    }

    protected TestCaseRunnerState getState() {
        return this.state;
    }

    protected TcdServiceApi getTcdApi() {
        return this.tcdApi;
    }

    protected TestSessionSummary getTestSessionSummary() {
        return this.testSessionSummary;
    }

    protected TestSessionTemplate getTestSessionTemplate() {
        return testSessionTemplate;
    }

    protected void initThread() {
        // The TCD service is required and construction of the thread's state fails without it,
        // whereas the EGM builder service is optional.
        this.tcdApi = ValidateUtils.getIfPresent(
                PlatformServicesManagerFactoryImpl.getServiceApi(TcdServiceApi.class, true),
                "Platform service TcdServiceApi is not available."
        );

        // A null egmApi makes computeEgmsToIgnore return an empty list, so no other EGM is
        // ignored.
        this.egmApi = PlatformServicesManagerFactoryImpl.getServiceApi(EgmBuilderServiceApi.class, true).orElse(null);
    }

    protected void reportTestSessionStart(final TestSessionId testSessionId) {
        // The DUT manager is given the session id at start and reset to ZERO at stop, so DUT
        // traffic is tagged only while a session runs.
        this.dutManager.setTestSessionId(testSessionId);
        this.testCaseRunnerListener.reportTestSessionStart(testSessionId);
    }

    protected void reportTestSessionStop(final CvtEngineResults testSessionResults, final CvtExceptions exceptionRecord) {
        this.dutManager.setTestSessionId(TestSessionId.ZERO);
        this.testCaseRunnerListener.reportTestSessionStop(testSessionResults, exceptionRecord);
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

    /**
     * @param theEngineResults The CVT Engine Results; must not be null.
     */
    protected void setEngineResults(final CvtEngineResults theEngineResults) {

        // Rejects null here because the report methods dereference engineResults without checking.
        this.engineResults = ValidateUtils.notNull(theEngineResults);
    }

    protected void setState(final TestCaseRunnerState newState) {
        // The listener is notified on every call, even when the new state equals the old one.
        this.state = newState;
        if (this.state == TestCaseRunnerState.CRASHED) {
            this.crashed = true;
        }

        if (this.testCaseRunnerListener != null) {
            this.testCaseRunnerListener.stateChanged(newState);
        }

    }

    protected void setTestSessionSummary(final TestSessionSummary testSessionSummary) {
        this.testSessionSummary = testSessionSummary;
    }

    protected void setTestSessionTemplate(final TestSessionTemplate template) {
        this.testSessionTemplate = template;

        // The template is stored first because getCurrentSchemaVersion reads it to choose the
        // schema bound to scripts.
        binding.setVariable(new GroovyVariableName(GROOVY_BINDING_SCHEMA_VERSION), getCurrentSchemaVersion());
    }

    protected void setTestSessionType(final TestSessionType testSessionType) {
        this.testSessionType = testSessionType;
    }

    protected void updateDutManager(final UniverseEntry universeEntry) {
        this.dutManager.update(universeEntry);
    }

    /*
     * Other EGMs that do the comms disabled dance and are not online are ignored.
     */
    private Collection<EgmId> computeEgmsToIgnore() {
        infof("Compute EGMs to Ignore");

        final List<EgmId> egmIdsToIgnore = new ArrayList<>();
        // Without the EGM builder service there is nothing to inspect, so no EGM is ignored.
        if (this.egmApi == null) {
            return egmIdsToIgnore;
        }

        for (final CommsManagerEGM candidateEgm : this.egmApi.getEgms()) {
            infof("    Consider: %s", candidateEgm);

            // The runner's own EGM is never ignored.
            if (candidateEgm.getEgmId().equals(getEgmId())) {
                continue;
            }

            // Looks up the candidate's communications device for the OWNER host of this runner's
            // host map.
            final CommunicationsDevice commsDevice = candidateEgm.getDevice(
                    CommunicationsDevice.class,
                    this.hostMap.getEntry(HostType.OWNER).getHostId()
            );

            // A candidate with no such device is logged and kept, not ignored.
            if (commsDevice == null) {
                warnf("        No comms device found.  That is odd.");
                continue;
            }

            infof("        commsDevice: %s", commsDevice);
            infof("            Comms State         : %s", commsDevice.getCommsState());
            infof("            Comms Disabled Dance: %s", commsDevice.isDoCommsDisabledDance());
            // Both conditions must hold: a flagged EGM that is ONLINE is kept, and an offline EGM
            // without the flag is kept.
            if (commsDevice.isDoCommsDisabledDance()
                    && commsDevice.getCommsState() != CommunicationsState.ONLINE
            ) {
                infof("            We will ignore EGM ID %s", candidateEgm.getEgmId());
                egmIdsToIgnore.add(candidateEgm.getEgmId());
            }
        }

        return egmIdsToIgnore;
    }

    /**
     * newBinding is a plain field that the constructor reads after joining this thread; if
     * creation or population throws, it stays null or unusable and the constructor rejects it.
     */
    private class GroovyBindingThread extends ShortRunningThread {

        CaldaNixBinding newBinding;

        GroovyBindingThread() {
            super();
        }

        @Override
        protected void execute() throws Exception {

            try {
                // Catching Throwable keeps a Groovy failure inside this thread, where it is only
                // logged, and leaves the decision to the constructor's null check.
                this.newBinding = new CaldaNixBinding();
                populateDefaultBinding(EgmTestCaseUniverseRunnerSkeleton.this.getSchemaVersion(), this.newBinding);
            } catch (Throwable t) {
                errorf(t, "We got a Groovy Binding problem");
            }
        }
    }
}
