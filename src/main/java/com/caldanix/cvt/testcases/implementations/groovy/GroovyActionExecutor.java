/*
 * Runs a Groovy action's script after putting two variables into the shared script context. The
 * first, errorException, is a pre-built CvtResultsException carrying the action's error code when
 * one is set. The second, deviceResetMechanismSource, lets the script reach devices, the EGM, the
 * owner host id, the session id and G2S request sending through this executor. The script's return
 * value decides the outcome: a returned CvtResultsException is recorded as a failure using its own
 * arguments. Any other returned Throwable is recorded as failure E-XX-00011 with its message. Any
 * other value records nothing.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.action.GroovyAction;
import com.caldanix.cvt.engine.services.types.DeviceResetMechanismSource;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.testcases.implementations.CvtResultsException;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import uber.prime.logger.Log4jHostLogger;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.UberDuration;

public final class GroovyActionExecutor
    extends ActionExecutor
{
    private final GroovyAction action;

    public GroovyActionExecutor(final GroovyStep parent,
                                final GroovyAction action)
    {
        super(parent);

        this.action = action;
    }

    @Override
    void execute()
    {
        CvtResultsException errorException;
        // An empty error code gives a CvtResultsException without an ErrorCode; otherwise the
        // action's code is wrapped.
        if (action.getErrorCode().isEmpty())
            errorException = new CvtResultsException();
        else
            errorException = new CvtResultsException(new ErrorCode(action.getErrorCode()));

        // Both variables must be set before executeRaw so the script can read and return them.
        getContext().setVariable(new GroovyVariableName("errorException"), errorException);
        getContext().setVariable(new GroovyVariableName("deviceResetMechanismSource" ),
                                 new LocalDeviceResetMechanismSource());

        // The script's exception is expected as its return value, not thrown; a thrown Throwable
        // is only caught here if executeRaw returns it.
        Object output = getContext().executeRaw(action.getGroovyScript());
        if (output instanceof CvtResultsException) {
            // A script may name the message the failure belongs to by setting a "messageId"
            // binding variable. Without it, the failure is tied to the step's start message.
            MessageIdType messageId = (MessageIdType)
                getContext().getBinding().getVariable("messageId", null);
            if (messageId == null)
                messageId = getStartStepMessageId();
            errorException = ((CvtResultsException)output);
            // Requires the returned exception's arguments to hold an "errorCode" entry; its string
            // form selects the failure, and all arguments are passed along to fill the error text.
            CvtResult cvtResult = addFailure(((CvtResultsException)output).getArguments().get("errorCode").toString(),
                                             messageId,
                                             ((CvtResultsException)output).getArguments());
            // The failure's error text is also attached as the comment on the chosen message.
            setComment(messageId, cvtResult.getErrorText());
        }
        else if (output instanceof Throwable) {
            // The exception's message and the logger's last message serial number go in as
            // name/value argument pairs.
            addFailure("E-XX-00011",
                       getStartStepMessageId(),
                       "exceptionMessage",
                       ((Throwable)output).getMessage(),
                       "exceptionId",
                       Long.toString(Log4jHostLogger.getLastMessageSerialNumber()));
        }
    }

    /**
     * As an inner class, it sends every lookup to the enclosing executor, so the script sees the
     * same EGM, owner host and session as this step.
     */
    class LocalDeviceResetMechanismSource
        extends LoggerProvider
        implements DeviceResetMechanismSource
    {
        LocalDeviceResetMechanismSource()
        {
            super(LocalDeviceResetMechanismSource.class, "groovy-drms");
        }

        @Override
        public void stepUpdate(final String msg,
                               final Object...args)
        {
            // Left intentionally empty.
        }

        @Override
        public <T extends AbstractDevice> T getDevice(final Class<T> clazz,
                                                      final HostId hostId)
        {
            return GroovyActionExecutor.this.getDevice(clazz, hostId);
        }

        @Override
        public AbstractDevice getDevice(final G2sDeviceIdentifier targetDevice)
        {
            return GroovyActionExecutor.this.getDevice(targetDevice);
        }

        @Override
        public CvtEgm getEgm()
        {
            return GroovyActionExecutor.this.getEgm();
        }

        @Override
        public HostId getOwnerHostId()
        {
            return GroovyActionExecutor.this.getHostId(HostType.OWNER);
        }

        @Override
        public TestSessionId getTestSessionId()
        {
            return GroovyActionExecutor.this.getTestSessionId();
        }

        /**
         * Each request is tagged with a fixed comment, the session id and this step's GUID, then
         * sent with 30 seconds in milliseconds for both duration arguments and the value 1. The
         * result is logged and returned unchanged.
         */
        @Override
        public TransportAPICallResult sendRequest(final HostId targetHostId,
                                                  final AbstractG2SCommand request)
        {
            infof("    Send request %s", request.getQualifiedCommandName());
            request.setComment("Device Reset Mechanism");
            request.setTestSessionId2(getTestSessionId().toNaturalString());
            request.setStepId2(GroovyActionExecutor.this.getStepId().getGuid());

            TransportAPICallResult result = getEgm().sendRequest(
                targetHostId,
                UberDuration.C_30_SECONDS.asMilliseconds(),
                UberDuration.C_30_SECONDS.asMilliseconds(),
                1,
                request);
            infof("        Result: %s", result);
            return result;
        }
    }
}
