package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.lang.reflect.Method;
import java.util.Map;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * One step of a test-case implementation, bound to its parent TcdImplementation, a fixed step id
 * and the TestCaseDefinition. Failures raised here are forwarded to the parent, and the transcript
 * calls need init to have run first.
 */
public abstract class TcdImplementationStep<T extends TcdImplementation> extends LoggerProvider {

    /**
     * Marker interface. A step implementing it has its "dispatch" methods collected into the
     * dispatch table at construction and must declare at least one of them.
     */
    public static interface AutomaticDispatch {
    }

    private final T parent;
    private final GUID stepId;
    private final TestCaseDefinition tcd;
    private final Map<String, Method> dispatchTable;
    private TestSessionId testSessionId;
    private Transcript2ServiceApi t2Api;

    protected TcdImplementationStep(final T parent, final GUID stepId,
            final TestCaseDefinition tcd) {
        super(parent);

        this.parent = ValidateUtils.notNull(parent);
        this.stepId = ValidateUtils.notNull(stepId);
        this.tcd = ValidateUtils.notNull(tcd);

        // Keyed by command summary. It stays empty for steps that do not implement
        // AutomaticDispatch.
        dispatchTable = CollectionUtil.newMap("dispatchTable", String.class);

        if (this instanceof AutomaticDispatch) {
            // map each "dispatch" method by the summary of its command parameter type
            for (final Method method : ClassUtil.getAllMethods(getClass(), "dispatch")) {
                // The command type is read from the second parameter, matching the (request,
                // command) order used in dispatchRequest. A dispatch method with fewer than two
                // parameters cannot be mapped.
                final Class<? extends AbstractG2SCommand> commandType = (Class<? extends AbstractG2SCommand>) method.getParameterTypes()[1];
                // "XXX" is the fallback passed in, so a type that yields it is rejected by the
                // next check rather than filed under a shared key.
                final String summary = AbstractG2SCommand.Util.getSummary(commandType, "XXX");
                ValidateUtils.isFalse(summary.equals("XXX"));
                // Two methods whose command types give the same summary share one key, and the
                // later one put replaces the earlier.
                dispatchTable.put(summary, method);
            }
            ValidateUtils.notEmpty(dispatchTable,
                    "This class is marked as dispatchable but has not dispatch methods");
        }
    }
    
    
    /**
     * Records the failure under this step's own id, not marked as belonging to a continuous test.
     */
    public CvtResult addFailure(final G2SSchemaVersion schemaVersion, final String errorCode,
            final MessageIdType messageId, final Object... args) {
        return addFailure(schemaVersion, stepId, errorCode, messageId, args);
    }

    /**
     * Routes a command to the dispatch method registered for its summary. Commands with no entry
     * are ignored without notice, including every command sent to a non-dispatching step.
     */
    public void dispatchRequest(final ContinuousTestEngineRequest request) {
        final String summary = AbstractG2SCommand.Util.getSummary(request.getCommand().getClass(),
                "XXX");
        final Method method = this.dispatchTable.get(summary);
        if (method == null) {
            return;
        }

        try {
            // Arguments follow the (request, command) parameter order the table was built from.
            ClassUtil.invokeMethod(method, this, request, request.getCommand());
        } catch (final ClassUtil.ClassUtilException | IllegalArgumentException ex) {
            // Invocation failures are logged and swallowed, so the caller cannot tell a failed
            // dispatch from an ignored one.
            errorf(ex, "Unable to invoke dispatch method %s", method);
        }
    }

    /**
     * Must run before setComment or setMessageState, which use the transcript API and session id
     * stored here. Until then both are null.
     */
    public void init(final G2SSchemaVersion schemaVersion, final Universe universe,
            final Transcript2ServiceApi newT2Api, final TestSessionId newTestSessionId) {
        this.t2Api = newT2Api;
        this.testSessionId = newTestSessionId;
    }

    /**
     * True only for steps whose constructor filled the dispatch table, which means steps
     * implementing AutomaticDispatch.
     */
    public boolean isDispatchableStep() {
        return !dispatchTable.isEmpty();
    }

    public void setComment(final MessageIdType messageId, final String msg,
            final Object... args) {
        // The parent's test-case id and ": " are prepended to the message before the arguments are
        // formatted into it.
        final String comment = TextUtil.format(parent.getTestCaseId() + ": " + msg, args);
        this.t2Api.setComment(testSessionId.toDatabaseName(), getEgmId(), messageId, comment);
    }

    public void setMessageState(final MessageIdType messageId,
            final TranscriptManager.MessageState messageState) {
        // A false return is only logged as a warning, and the caller is not told.
        if (!this.t2Api.setMessageState(testSessionId.toDatabaseName(), getEgmId(), messageId,
                messageState)) {
            warnf("Unable to set message state '%s' on Message ID %s", messageState, messageId);
        }
    }

    /**
     * Creates a new failure using information provided.
     * 
     * @param schemaVersion the schema version in use
     * @param failureStepId the step-id which failed
     * @param continuousTest whether the failure belongs to a continuous test
     * @param errorCode the error code of the failure
     * @param messageId the message-id that caused the failure
     * @param args the arguments to the placeholders of the failure message
     * 
     * @return the result created by the parent test-case implementation
     */
    protected CvtResult addFailure(final G2SSchemaVersion schemaVersion,
            final GUID failureStepId, final boolean continuousTest,
            final String errorCode, final MessageIdType messageId,
            final Object... args) {

        ValidateUtils.notEmpty(errorCode);
        return parent.addFailure(schemaVersion, failureStepId, continuousTest, errorCode, messageId,
                args);
    }

    /**
     * Creates a new failure using information provided; the failure is not marked as belonging
     * to a continuous test.
     * 
     * @param schemaVersion the schema version in use
     * @param failureStepId the step-id which failed
     * @param errorCode the error code of the failure
     * @param messageId the message-id that caused the failure
     * @param args the arguments to the placeholders of the failure message
     * 
     * @return the result created by the parent test-case implementation
     */
    protected CvtResult addFailure(final G2SSchemaVersion schemaVersion,
            final GUID failureStepId, final String errorCode,
            final MessageIdType messageId, final Object... args) {

        ValidateUtils.notEmpty(errorCode);
        return addFailure(schemaVersion, failureStepId, false, errorCode, messageId, args);
    }

    /**
     * Creates a new failure using information provided, with the placeholder arguments supplied
     * as a map.
     * 
     * @param schemaVersion the schema version in use
     * @param failureStepId the step-id which failed
     * @param continuousTest whether the failure belongs to a continuous test
     * @param errorCode the error code of the failure
     * @param messageId the message-id that caused the failure
     * @param arguments the named arguments to the placeholders of the failure message
     * 
     * @return the result created by the parent test-case implementation
     */
    protected CvtResult addFailure2(final G2SSchemaVersion schemaVersion,
            final GUID failureStepId, final boolean continuousTest,
            final String errorCode, final MessageIdType messageId,
            final Map<String, Object> arguments) {

        ValidateUtils.notEmpty(errorCode);
        return parent.addFailure2(schemaVersion, failureStepId, continuousTest, errorCode,
                messageId, arguments);
    }

    /**
     * Short-hand to obtain reference to {@link DeviceManager} for the EGM associated with this
     * test-case implementation object.
     * 
     * @return the {@link DeviceManager} object for this step.
     */
    protected DeviceManager getDeviceManager() {
        return getEgm().getDeviceManager();
    }

    /**
     * Short-hand to obtain reference to {@link CvtEgm} for the test-case implementation object.
     * 
     * @return the {@link CvtEgm} object for this test-case
     */
    protected CvtEgm getEgm() {
        return parent.getEgm();
    }

    /**
     * Short-hand to obtain reference to the {@link EgmId} of the EGM for the test-case
     * implementation object.
     * 
     * @return the {@link EgmId} object for this test-case.
     */
    protected EgmId getEgmId() {
        return parent.getEgmId();
    }

    /**
     * Short-hand to obtain reference to the {@link HostId} for the EGM and supplied
     * <code>hostType</code>.
     * 
     * @param hostType
     * @return the {@link HostId} object for this step from the supplied host type.
     */
    protected HostId getHostId(final HostType hostType) {
        return parent.getHostId(hostType);

    }

    /**
     * Short-hand method to allow derived class to reference the instance of the {@link TcdImplementation}
     * 
     * @return the instance of the {@link TcdImplementation} that constructed this object
     */
    protected T getParent() {
        return parent;
    }

    /**
     * Null until init has been called.
     */
    protected Transcript2ServiceApi getT2Api() {
        return t2Api;
    }

    /**
     * Short-hand to obtain reference to {@link TestCaseDefinition} for the EGM associated with this
     * test-case implementation object.
     * 
     * @return the {@link TestCaseDefinition} object for this step.
     */
    protected TestCaseDefinition getTcd() {
        return tcd;
    }

    /**
     * Returns the current session-id for the test.
     * 
     * @return the TestSessionId
     */
    protected TestSessionId getTestSessionId() {
        // Null until init has been called.
        return testSessionId;
    }
}
