/*
 * Base for test cases that run continuously inside a ContinuousTestEngine: rather than executing
 * once, each instance gets every engine request through processMessage and fans it out to its step
 * objects. The constructor builds those steps by reflection, pairing each field whose name starts
 * with STEP_ with a nested class whose simple name ends in the same suffix. init must run before
 * any other engine-facing call, because it stores the engine that the failure, device and
 * current-test-case methods dereference. Failures from steps go through the parent's addFailure
 * overloads, which report the result to the engine and record a transcript map entry for the
 * offending message.
 */
package com.caldanix.cvt.testcases.implementations.continuous;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngine;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationStep;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.AssertEventResults;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

/**
 * Abstract class for implementing Continuous Test Cases.
 */
public abstract class ContinuousTestCaseSkeleton extends TcdImplementation {

    public static final String E_XX_00014 = "E-XX-00014";

    /**
     * Device class written into every transcript map entry this test case creates.
     */
    private final DeviceClass deviceClass;
    /**
     * Not final and null until init is called; getCurrentTestCase, getDeviceUnderTest and every
     * failure path that adds a transcript entry dereference it.
     */
    private ContinuousTestEngine engine;
    /**
     * Fixed at construction; the two-argument constructor sets it to false. Within this class it
     * is only exposed by the getter and toString.
     */
    private final boolean interestedInAllTestCases;
    /**
     * Filled once in the constructor, in the order the STEP_ fields are returned; that order
     * decides which step sees a request first and whose id reportSuccess uses.
     */
    private final List<ContinuousTestCaseStep> steps;

    protected ContinuousTestCaseSkeleton(final DeviceClass deviceClass, final TestCaseDefinition tcd) {
        this(deviceClass, tcd, false);
    }

    /**
     * Builds one step per STEP_ field; a missing nested class or an unusable constructor aborts
     * construction with a CvtEngineRuntimeException.
     */
    @SuppressWarnings("unchecked")
    protected ContinuousTestCaseSkeleton(final DeviceClass deviceClass, final TestCaseDefinition tcd,
            final boolean interestedInAllTestCases) {
        super(tcd);
        this.deviceClass = deviceClass;
        this.interestedInAllTestCases = interestedInAllTestCases;

        steps = new ArrayList<>();

        // Find the implemented steps.
        final Collection<ClassUtil.UberField> fields = ClassUtil.getAllFields(this.getClass());
        // Fields come from the runtime subclass via ClassUtil.getAllFields, so STEP_ fields
        // declared by concrete test cases are found here.
        for (final ClassUtil.UberField field : fields) {
            if (field.getName().startsWith("STEP_")) {
                // Only the field name matters here; toClass maps it to a nested class by suffix
                // and never reads the field's value.
                final Class<? extends ContinuousTestCaseStep> stepClass = toClass(field);

                try {
                    // Each step class must offer a constructor taking (ContinuousTestCaseSkeleton,
                    // TestCaseDefinition); the step then supplies its own step id to the protected
                    // step constructor.
                    final ClassUtil.UberConstructor<? extends ContinuousTestCaseStep> constructor =
                            ClassUtil.getConstructor(stepClass, ContinuousTestCaseSkeleton.class, TestCaseDefinition.class);
                    // Passes this partly constructed skeleton to the step, so step constructors
                    // must not rely on engine or on fields set after this loop.
                    final ContinuousTestCaseStep step = constructor.newInstance(this, tcd);
                    steps.add(step);
                } catch (final ClassUtil.ClassUtilException e) {
                    throw new CvtEngineRuntimeException(e, "Unable to load Step class: %s", stepClass);
                }
            }
        }

        // Ensures at least one step exists, which getFirstImplementedStepId depends on when
        // reportSuccess runs.
        ValidateUtils.notEmpty(steps, "TCD implementation %s has no steps.", this.getClass());
    }

    /**
     * Validates the error code, records the failure through the base class, then reports it to the
     * engine and adds a transcript entry for the message if one is given.
     */
    @Override
    public CvtResult addFailure(
            final GUID stepId,
            final boolean continuousTest,
            final String errorCode,
            final TranscriptableMessage transcriptableMessage,
            final Object... args) {
        ValidateUtils.notEmpty(errorCode);
        final CvtResult result = super.addFailure(
                stepId, continuousTest, errorCode, transcriptableMessage, args);
        addTranscriptMapEntry(result, transcriptableMessage);
        return result;
    }

    /**
     * Wraps the code in an ErrorCode, always marks the result as continuous, and maps the
     * request's transcriptable message; steps reach this through their addFailure(errorCode,
     * request, args).
     */
    public final CvtResult addFailure(
            final GUID stepId,
            final String errorCode,
            final ContinuousTestEngineRequest request,
            final Object... args) {
        ValidateUtils.notEmpty(errorCode);
        final CvtResult result = addFailure(stepId, new ErrorCode(errorCode), true, request, args);
        addTranscriptMapEntry(result, request);
        return result;
    }

    /**
     * Unlike the other overloads, this one only delegates: it neither reports to the engine nor
     * adds a transcript map entry.
     */
    @Override
    public CvtResult addFailure(
            final GUID stepId,
            final String errorCode,
            final MessageIdType messageId,
            final String... args) {
        ValidateUtils.notEmpty(errorCode);
        return super.addFailure(stepId, errorCode, messageId, args);
    }

    /**
     * Always passes continuousTest as true to the base class, then reports and maps the result
     * like the other message-based overloads.
     */
    @Override
    public CvtResult addFailure(
            final GUID stepId,
            final String errorCode,
            final TranscriptableMessage transcriptableMessage,
            final Object... args) {
        final CvtResult result = super.addFailure(stepId, true, errorCode, transcriptableMessage, args);
        addTranscriptMapEntry(result, transcriptableMessage);
        return result;
    }

    /**
     * @return The Current test case or null.
     */
    public CommunicationsStartTestCase getCurrentTestCase() {
        // Throws if called before init, since engine is still null; the result itself may be null
        // when no test case is current.
        return engine.getCurrentTestCase();
    }

    /**
     * @return Device Under Test
     */
    @Override
    public G2sDeviceIdentifier getDeviceUnderTest() {
        return engine.getDeviceUnderTest();
    }

    /**
     * @return the list of IDs of all the steps implemented in this test case.
     */
    public Collection<GUID> getStepIds() {
        // Returns a new list in step order, so callers can change it without affecting the steps.
        final List<GUID> result = new ArrayList<>();

        for (final ContinuousTestCaseStep cTcd : steps) {
            result.add(cTcd.getStepId());
        }

        return result;
    }

    /**
     * This method is for test case implementations that can ignore the command before
     * it is passed onto any test steps. Override this method to ignore commands.
     *
     * @param request
     * @return true to ignore the request
     */
    public boolean ignoreCommand(@SuppressWarnings("unused") final ContinuousTestEngineRequest request) {
        // Checked in processMessage before any step; returning true here skips every step for that
        // request.
        return false;
    }

    public void init(
            final ContinuousTestEngine theEngine,
            final CvtEngineResults newResults,
            final Universe newUniverse,
            final Transcript2ServiceApi t2Api,
            final G2SSchemaVersion schemaVersion,
            final DeviceManager deviceManager) {
        // The engine is stored before the steps are initialised because the loop below reads the
        // test session id from it.
        this.engine = ValidateUtils.notNull(theEngine);
        super.init(newResults, newUniverse, schemaVersion);

        // Every step receives the same schema version, universe, transcript API, session id and
        // device manager.
        steps.stream().forEach(
                step -> {
                    step.init(
                            schemaVersion, newUniverse, t2Api, engine.getTestSessionId(),
                            deviceManager);
                });
    }

    /**
     * @return interestedInAllTestCases
     */
    public boolean isInterestedInAllTestCases() {
        return interestedInAllTestCases;
    }

    /**
     * Called by engine when a CommandFactoryException occurs. Passes the error on to every step.
     *
     * @param transcriptableMessage
     * @param document
     * @param e
     */
    public final void processCommandFactoryError(
            final TranscriptableMessage transcriptableMessage,
            final Document document,
            final G2sCommandFactory.G2sCommandFactoryException e) {

        // Every step is told, in step order; the default step handler does nothing.
        steps.forEach(step -> step.processCommandFactoryError(transcriptableMessage, document, e));
    }

    /**
     * Called by the engine for a request that is filtered out instead of being processed as normal.
     * Passes the request on to every step.
     *
     * @param request the filtered request
     */
    public void processFiltered(final ContinuousTestEngineRequest request) {
        // Routes to each step's processedFiltered hook, which is empty unless a step overrides it.
        steps.forEach(step -> step.processedFiltered(request));
    }

    public final void processMessage(final ContinuousTestEngineRequest request) {
        // The test-case-level filter runs first and can drop the request for all steps at once.
        if (ignoreCommand(request)) {
            return;
        }

        // This is where the engine pushes the message to each of the steps in tha test case.
        for (final ContinuousTestCaseStep step : steps) {
            // A step that ignores the request is skipped without affecting the steps after it.
            if (step.ignoreCommand(request)) {
                continue;
            }

            // Same branch as ContinuousTestCaseStep.execute: dispatchable steps receive
            // dispatchRequest, others their own processMessage.
            if (step.isDispatchableStep()) {
                step.dispatchRequest(request);
            } else {
                step.processMessage(request);
            }
        }
    }

    /**
     * Called by engine when a G2sMessageValidationException occurs.
     *
     * @param transcriptableMessage
     * @param document
     * @param e
     */
    public final void processValidationError(
            final TranscriptableMessage transcriptableMessage,
            final Document document,
            final G2SMessageValidationException e) {

        steps.forEach(step -> step.processValidationError(transcriptableMessage, document, e));

    }

    public final void processXmlParsingError(
            final TranscriptableMessage transcriptableMessage,
            final W3CUtils.W3CUtilsException e) {
        steps.forEach(step -> step.processXmlParsingError(transcriptableMessage, e));
    }

    /**
     * Call this method to report the test case as having succeeded.
     *
     * @param deviceUnderTest       DeviceClass of the device under test.
     * @param deviceUnderTestDeviceId
     */
    public void reportSuccess(final DeviceClass deviceUnderTest, final DeviceId deviceUnderTestDeviceId) {
        // The success is credited to the first step built, marked continuous, and tied to
        // MessageIdType.ZERO, not to any particular message.
        addSuccess(getFirstImplementedStepId(), true, deviceUnderTest, deviceUnderTestDeviceId, MessageIdType.ZERO);
        // reportTestOutcome is called with false after the success has been recorded.
        reportTestOutcome(false);
    }

    /**
     * Calls cleanUp() on all steps in this test case, then the tearDown() method of the superclass.
     */
    @Override
    public void tearDown() {

        // Steps are cleaned up in step order before the base class tears down, so step cleanUp can
        // still use base-class state.
        for (final ContinuousTestCaseStep cTcd : steps) {
            cTcd.cleanUp();
        }

        super.tearDown();
    }

    @Override
    public final String toString() {

        return getClass().getSimpleName() +
                "( testCaseId=" + getTestCaseId().toDisplayable() +
                ", interestedInAllTestCases=" + interestedInAllTestCases +
                " )";
    }

    /**
     * Use this method to update the TranscriptMap entry with a CVT result.
     *
     * @param entry         the CVT result.
     * @param startTestCase the current test case.
     */
    public void updateTranscriptMapEntry(final CvtResult entry, final CommunicationsStartTestCase startTestCase) {
        // Works on the shared transcript map in getResults; steps reach this through their
        // package-private updateTranscriptMapEntry.
        getResults().getTranscriptMap().update(entry, startTestCase);
    }

    /**
     * Records the failure through the base-class addFailure2, then reports it to the engine and,
     * for a non-null message, adds a transcript map entry.
     */
    protected CvtResult addFailure2(final G2SSchemaVersion schemaVersion,
            final TranscriptableMessage transcriptableMessage,
            final GUID stepId, final boolean continuousTest, final String errorCode, final MessageIdType messageId,
            final Map<String, Object> args) {
        final CvtResult result = super.addFailure2(
                schemaVersion,
                stepId,
                continuousTest,
                errorCode,
                messageId,
                args
        );
        addTranscriptMapEntry(result, transcriptableMessage);
        return result;
    }

    @Override
    protected boolean checkPreConditions() {
        // Continuous test cases check no preconditions here.
        return true;
    }

    @Override
    protected final void doExecute() {
        // This path always throws: continuous test cases do their work through processMessage and
        // the process error methods, not doExecute.
        throw new UberRuntimeException("This should never be called");
    }

    private void addTranscriptMapEntry(final CvtResult result, final ContinuousTestEngineRequest request) {
        // Dereferences request, so a null request fails here rather than being treated as having
        // no message.
        addTranscriptMapEntry(result, request.getTranscriptableMessage());
    }

    private void addTranscriptMapEntry(final CvtResult result, final TranscriptableMessage transcriptableMessage) {
        // The engine is told of every result, including those with no transcriptable message.
        engine.reportCvtResult(result);

        // With a null message, only the engine report above happens and the transcript map is left
        // alone.
        if (transcriptableMessage != null) {
            // The entry is keyed by test case id, this class's device class, the device under
            // test's id, the functional group code and the message id; getDeviceUnderTest needs
            // the engine set.
            final TranscriptMap.TranscriptMapEntry newEntry =
                    getResults().getTranscriptMap().add(
                            getTestCaseId(),
                            deviceClass,
                            getDeviceUnderTest().getDeviceId(),
                            getFunctionalGroupCode(),
                            transcriptableMessage.getMessageId());
            // The newly added entry is then updated with the same message id, looked up by the
            // entry id that add returned.
            getResults().getTranscriptMap().update(newEntry.getId(), transcriptableMessage.getMessageId());
        }
    }

    private GUID getFirstImplementedStepId() {
        // Safe to take the first element because the constructor rejects an implementation with no
        // steps.
        return CollectionUtil.getFirst(steps).getStepId();
    }

    /**
     * The cast is unchecked, so any nested class matching by name is treated as a step class.
     */
    @SuppressWarnings("unchecked")
    private Class<? extends ContinuousTestCaseStep> toClass(final ClassUtil.UberField field) {
        // Drops the five characters of "STEP_", leaving the suffix; for a field named STEP_2 the
        // suffix is "2".
        final String number = field.getName().substring(5);

        // getDeclaredClasses lists only classes declared directly in the runtime subclass, not
        // those of its superclasses.
        for (final Class<?> clazz : getClass().getDeclaredClasses()) {
            // Matching is by name ending: with suffix "2", a class named Step2 matches, and the
            // first match found is returned.
            if (clazz.getSimpleName().endsWith(number)) {
                return (Class<? extends ContinuousTestCaseStep>) clazz;
            }
        }

        throw new CvtEngineRuntimeException("Unable to find a class that maps to field " + field);
    }

    /**
     * A single step of a continuous test case, built by the skeleton from a STEP_ field and fed
     * requests and error callbacks by it.
     */
    public static abstract class ContinuousTestCaseStep
            extends TcdImplementationStep<ContinuousTestCaseSkeleton> {

        /**
         * Kept alongside the parent given to the base class; the addFailure methods read it
         * directly to get the current test case.
         */
        private final ContinuousTestCaseSkeleton parent;
        private final GUID stepId;

        protected ContinuousTestCaseStep(final ContinuousTestCaseSkeleton parent, final GUID stepId,
                final TestCaseDefinition tcd) {
            super(parent, stepId, tcd);
            this.parent = parent;

            // The id is checked for null first, then for emptiness, before it is used by
            // getStepId.
            this.stepId = ValidateUtils.notNull(stepId);
            ValidateUtils.notEmpty(stepId, "stepId cannot be the empty string");
        }

        /**
         * Override to clean up in case of tear down of test case.
         */
        public void cleanUp() {
        }

        /**
         * Same choice the skeleton makes in processMessage, but without either ignoreCommand
         * check.
         */
        public final void execute(final ContinuousTestEngineRequest request) {
            if (isDispatchableStep()) {
                dispatchRequest(request);
            } else {
                processMessage(request);
            }
        }

        public GUID getStepId() {
            return stepId;
        }

        /**
         * Override this method to keep the step from processing a command.
         *
         * @param request
         * @return true to ignore the request
         */
        public boolean ignoreCommand(@SuppressWarnings("unused") final ContinuousTestEngineRequest request) {
            return false;
        }

        public void init(
                final G2SSchemaVersion schemaVersion,
                final Universe universe,
                final Transcript2ServiceApi newT2Api,
                final TestSessionId newTestSessionId,
                final DeviceManager deviceManager) {
            // Every argument except deviceManager is passed to the base step; subclasses that need
            // the device manager can override this method.
            super.init(schemaVersion, universe, newT2Api, newTestSessionId);
        }

        /**
         * Called by engine when a CommandFactoryException occurs.
         *
         * @param transcriptableMessage
         * @param document
         * @param e
         */
        public void processCommandFactoryError(
                @SuppressWarnings("unused") final TranscriptableMessage transcriptableMessage,
                @SuppressWarnings("unused") final Document document,
                @SuppressWarnings("unused") final G2sCommandFactory.G2sCommandFactoryException e) {
            // Default to NO-OP for test case steps.
        }

        /**
         * Called by engine when a G2sMessageValidationException occurs.
         *
         * @param transcriptableMessage
         * @param document
         * @param e
         */
        public void processValidationError(
                @SuppressWarnings("unused") final TranscriptableMessage transcriptableMessage,
                @SuppressWarnings("unused") final Document document,
                @SuppressWarnings("unused") final G2SMessageValidationException e) {
            // Default to NO-OP for test case steps.
        }

        public void processXmlParsingError(
                @SuppressWarnings("unused") final TranscriptableMessage transcriptableMessage,
                @SuppressWarnings("unused") final W3CUtils.W3CUtilsException e) {
            // Default to NO-OP.
        }

        /**
         * Delegates to the parent so that the failure is also reported to the engine and recorded
         * in the transcript map.
         */
        protected CvtResult addFailure2(final G2SSchemaVersion schemaVersion,
                final TranscriptableMessage transcriptableMessage, final GUID stepId, final boolean continuousTest,
                final String errorCode, final MessageIdType messageId,
                final Map<String, Object> args) {
            return getParent().addFailure2(
                    schemaVersion,
                    transcriptableMessage,
                    stepId,
                    continuousTest,
                    errorCode,
                    messageId,
                    args
            );
        }

        /**
         * Override this to handle requests that were filtered out.
         *
         * @see ContinuousTestCaseSkeleton#processFiltered(ContinuousTestEngineRequest)
         */
        protected void processedFiltered(final ContinuousTestEngineRequest request) {
        }

        /**
         * Called for each request this step does not ignore, unless the step is dispatchable.
         */
        protected abstract void processMessage(final ContinuousTestEngineRequest request);

        /**
         * Package-private bridge to the parent's shared transcript map.
         */
        void updateTranscriptMapEntry(final CvtResult entry, final CommunicationsStartTestCase startTestCase) {
            getParent().updateTranscriptMapEntry(entry, startTestCase);
        }

        public void addFailure(
                final AbstractG2SCommand command,
                final ContinuousTestEngineRequest request,
                final GUID failedStepId,
                final AssertEventResults.AssertEventResult result,
                final Map<String, Object> arguments) {
            // The failure takes its schema version and message id from the command, its error code
            // from the assert result, and is always marked continuous.
            CvtResult r = addFailure2(
                    command.getSchemaVersion(),
                    request.getTranscriptableMessage(),
                    failedStepId,
                    true,
                    result.getErrorCode(),
                    command.getMessageId(),
                    arguments
            );
            // The transcript comment uses the error text built for the result, and the message is
            // then flagged as SPECIAL_ERROR.
            setComment(command.getMessageId(), r.getErrorText());
            setMessageState(command.getMessageId(), TranscriptManager.MessageState.SPECIAL_ERROR);
            // The transcript map is linked to a test case only while one is current; otherwise
            // only the entry added by the parent remains.
            if (parent.getCurrentTestCase() != null) {
                updateTranscriptMapEntry(r, parent.getCurrentTestCase());
            }
        }

        public CvtResult addFailure(final String errorCode, final ContinuousTestEngineRequest request,
                final Object... args) {
            // Rejects an empty code and a null request before anything is recorded.
            ValidateUtils.notEmpty(errorCode);
            ValidateUtils.notNull(request);
            // Uses this step's own id, so the failure is attributed to this step.
            final CvtResult result = getParent().addFailure(stepId, errorCode, request, args);
            // The error text is passed as an argument to "%s", so any percent signs in it are not
            // read as format specifiers.
            setComment(request.getMessageId(), "%s", result.getErrorText());
            setMessageState(request.getMessageId(), TranscriptManager.MessageState.SPECIAL_ERROR);
            if (parent.getCurrentTestCase() != null) {
                updateTranscriptMapEntry(result, parent.getCurrentTestCase());
            }
            return result;
        }

        public CvtResult addFailure(final String errorCode, final TranscriptableMessage transcriptableMessage,
                final Object... args) {
            // The parent overload used here tolerates a null message, but the lines after it call
            // getMessageId, so transcriptableMessage must not be null.
            ValidateUtils.notEmpty(errorCode);
            final CvtResult result = getParent().addFailure(
                    stepId,
                    true,
                    errorCode,
                    transcriptableMessage,
                    args
            );
            // Comment, SPECIAL_ERROR state and the optional test case link follow the same
            // sequence as the request-based overload.
            setComment(transcriptableMessage.getMessageId(), result.getErrorText());
            setMessageState(transcriptableMessage.getMessageId(), TranscriptManager.MessageState.SPECIAL_ERROR);
            if (parent.getCurrentTestCase() != null) {
                updateTranscriptMapEntry(result, parent.getCurrentTestCase());
            }
            return result;
        }
    }
}
