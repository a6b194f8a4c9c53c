/*
 * Runs test-case logic against one EGM. It holds the session's device map, host map, schema
 * version and a Groovy binding, and evaluates Groovy scripts, expressions and templates against
 * that shared binding. The constructor fills the binding with the device under test and the EGM
 * objects, then builds one GroovyShell on it, so every later execute call works with the same
 * variables. Requests to the EGM go out through CvtEgm and their responses are parsed into G2S
 * command objects. Transcript records for the test session are read, commented and marked through
 * the Transcript2 service API. Option config mode is entered or left by sending the request and
 * then polling the transcript until the expected event report arrives or a configurable timeout
 * passes.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseErrors;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.Assertion;
import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.GroovyExpression;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.implementations.CvtResultsException;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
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
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceStatus;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceStatus;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import groovy.lang.GroovyShell;
import groovy.transform.ThreadInterrupt;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.customizers.ASTTransformationCustomizer;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;
import org.codehaus.groovy.syntax.SyntaxException;

import uber.core.utils.GroovyUtil;
import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.Displayable;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.types.UberObject;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

public class TcdImplementationContext extends LoggerProvider
{
    /**
     * Shared Groovy variables: the shell is built on its toBinding() form, templates run on its
     * getBinding() form, and the dump methods list its variables.
     */
    private final CaldaNixBinding binding;
    private final CvtConfigurableValues configurableValues;
    private final DeviceMap deviceMap;
    private final CvtEgm egm;
    private final G2sCommandFactory g2sCommandFactory;
    /**
     * Created once in the constructor with the default imports and the ThreadInterrupt transform,
     * then reused for every script and expression, so variables a script writes to the binding
     * carry over to later calls.
     */
    private final GroovyShell groovyEngine;
    private final CvtHostMap hostMap;
    private final TcdImplementation.TcdImplementationListener listener;
    /**
     * DEBUG switches script logging to warn level with sorted bindings and numbered lines; any
     * other mode logs at debug level.
     */
    private final TcdImplementationMode mode;
    private final G2SSchemaVersion schemaVersion;
    /**
     * Transcript service used for draining, flushing, reading, commenting and marking messages;
     * every record call here passes the session's database name and EgmId.ALL.
     */
    private final Transcript2ServiceApi t2Api;
    private final TestSessionId testSessionId;

    /**
     * Progress callback: enterOptionConfigMode reports each phase through it and passes an empty
     * description to clear the display on its failure and final paths.
     */
    public static interface TcdImplementationContextStepUpdate
    {
        void stepUpdate(String description, Object... args);
    }

    /**
     * Static forms of the error-text lookup; each one delegates to the private Util class.
     */
    public static String getErrorText(final Assertion assertion, final Object... args)
    {
        return Util.getErrorText(assertion, args);
    }

    public static String getErrorText(final ErrorCode errorCode, final Map<String, Object> args)
    {
        return Util.getErrorText(errorCode, args);
    }

    public static String getErrorText(final ErrorCode errorCode, final Object... args)
    {
        return Util.getErrorText(errorCode, args);
    }

    /**
     * Defaults to STANDARD mode with argument checks turned on.
     */
    public TcdImplementationContext(final ModernLogger logger, final G2SSchemaVersion schemaVersion, final CvtEgm egm, final DeviceMap deviceMap, final TcdImplementation.TcdImplementationListener listener, final CaldaNixBinding binding, final CvtHostMap hostMap, final TestSessionId testSessionId, final CvtConfigurableValues cvtConfigurableValues)
    {
        this(logger, schemaVersion, egm, deviceMap, listener, binding, hostMap, testSessionId, cvtConfigurableValues, TcdImplementationMode.STANDARD);
    }

    /**
     * Turns argument checks on.
     */
    public TcdImplementationContext(final ModernLogger logger, final G2SSchemaVersion schemaVersion, final CvtEgm egm, final DeviceMap deviceMap, final TcdImplementation.TcdImplementationListener listener, final CaldaNixBinding binding, final CvtHostMap hostMap, final TestSessionId testSessionId, final CvtConfigurableValues cvtConfigurableValues, final TcdImplementationMode mode)
    {
        this(logger, schemaVersion, egm, deviceMap, listener, binding, hostMap, testSessionId, cvtConfigurableValues, mode, true);
    }

    /**
     * When checkArguments is false, the flag is handed to each ValidateUtils call and the lookup
     * of the device under test in the EGM is skipped. schemaVersion is checked regardless, and
     * deviceMap must still be non-null, because its device under test is read unconditionally
     * below.
     */
    public TcdImplementationContext(final ModernLogger logger, final G2SSchemaVersion schemaVersion, final CvtEgm egm, final DeviceMap deviceMap, final TcdImplementation.TcdImplementationListener listener, final CaldaNixBinding binding, final CvtHostMap hostMap, final TestSessionId testSessionId, final CvtConfigurableValues cvtConfigurableValues, final TcdImplementationMode mode, final boolean checkArguments)
    {
        super(logger);
        this.schemaVersion = ValidateUtils.notNull(schemaVersion, "The schemaVersion argument cannot be null");
        this.egm = ValidateUtils.notNull(checkArguments, egm, "The egm argument cannot be null");
        this.deviceMap = ValidateUtils.notEmpty(checkArguments, deviceMap, "The deviceMap is empty.  You do not have a defined device under test.  That is a bad thing.");
        this.listener = ValidateUtils.notNull(checkArguments, listener, "The listener argument cannot be null");
        this.binding = ValidateUtils.notNull(checkArguments, binding, "The groovy binding is missing.  This is almost ALWAYS caused by the wrong version of Groovy.");
        this.hostMap = ValidateUtils.notNull(checkArguments, hostMap, "The hostMap argument cannot be null");
        this.testSessionId = ValidateUtils.notNull(checkArguments, testSessionId, "The testSessionId argument cannot be null");
        this.configurableValues = ValidateUtils.notNull(checkArguments, cvtConfigurableValues, "The configurableValues argument cannot be null");
        this.mode = ValidateUtils.notNull(checkArguments, mode, "The mode argument cannot be null");

        final DeviceMap.DeviceMapEntry deviceUnderTest = deviceMap.getDeviceUnderTest();

        // The device under test must name a single device; an all-devices ID is rejected even when
        // checks are off.
        ValidateUtils.isFalse(deviceUnderTest.getDeviceId().isAll(), "The deviceUnderTest can never be -1.");

        if (checkArguments)
        {
            // Confirms that the EGM really has the device under test before any script can refer
            // to it.
            final AbstractDevice devUnderTest = egm.getDevice(deviceUnderTest);
            ValidateUtils.notNull(devUnderTest, "The deviceUnderTest %s does not exist in the EGM.", deviceUnderTest);
        }

        // One factory for this schema version parses the responses in sendRequest and the mode
        // status query in enterOptionConfigMode.
        this.g2sCommandFactory = new CvtG2sCommandFactory(schemaVersion);

        // Publishes the device under test to scripts under the DEVICE_UNDER_TEST name.
        this.binding.setVariable(DeviceIdDefinition.DEVICE_UNDER_TEST, deviceUnderTest);
        this.t2Api = createT2Api();
        this.binding.setVariable(new GroovyVariableName("caldanixBinding"), this.binding);

        // Scripts see 'egm' only when the EGM has a smart EGM; 'cvtEgm' and 'caldanixBinding' are
        // always bound.
        if (this.egm.getSmartEgm() != null)
        {
            this.binding.setVariable(new GroovyVariableName("egm"), this.egm.getSmartEgm());
        }

        this.binding.setVariable(new GroovyVariableName("cvtEgm"), this.egm);

        // Scripts and expressions can use the classes from getImports without writing import
        // statements.
        final ImportCustomizer ic = new ImportCustomizer();

        ic.addImports(getImports());

        final CompilerConfiguration config = new CompilerConfiguration().addCompilationCustomizers(ic);
        // ThreadInterrupt makes compiled scripts check the thread's interrupt flag, so a running
        // script can be stopped by interrupting its thread.
        config.addCompilationCustomizers(new ASTTransformationCustomizer(ThreadInterrupt.class));
        this.groovyEngine = new GroovyShell(this.binding.toBinding(), config);

        this.binding.inject(this.configurableValues);
    }

    /**
     * Drains the transcript with a 30-second limit and returns what the service reports.
     */
    public boolean drainTranscript()
    {
        return drainTranscript(UberDuration.C_30_SECONDS);
    }

    public boolean drainTranscript(final UberDuration timeOut)
    {
        return t2Api.drain(timeOut);
    }

    /**
     * Sends the enter or exit request, then watches the transcript for an event report carrying
     * the expected terminal event code. When exiting, it first asks the device for its mode
     * status. It returns success at once if the device is not in option config mode, or an error
     * if the status can't be read. stepUpdate must be non-null. The wait length comes from the
     * enterOptionConfigMode.timeOut configurable value, 60000 ms by default.
     */
    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final G2sCommandDevice optionConfigDevice, final boolean enable, final String disableText, final String comment, final TcdImplementationContextStepUpdate stepUpdate)
    {
        infof("TcdImplementation#enterOptionConfigMode");

        final CabinetDevice cabinetDevice = getDevice(CabinetDevice.class, getEgm().getHostId());
        // The cabinet status can be inspected only when this host owns the cabinet device or is a
        // guest of it. This flag picks both the terminal event code and how entry into the mode is
        // confirmed.
        final boolean canReadCabinetDevice = ((cabinetDevice != null) && (cabinetDevice.isOwner(getEgm().getHostId()) || cabinetDevice.isGuestHost(getEgm().getHostId())));

        String terminalEventCode;

        if (enable)
        {
            stepUpdate.stepUpdate("Trying to enter option config mode...");
            infof("    Trying to enter option config mode...");
            // The event code that ends the wait depends on whether the cabinet device can be read.
            terminalEventCode = canReadCabinetDevice ? "G2S_CBE211" : "G2S_OCE101";
        }
        else
        {
            stepUpdate.stepUpdate("Trying to exit option config mode...");
            terminalEventCode = canReadCabinetDevice ? "G2S_CBE205" : "G2S_OCE102";

            infof("    Trying to exit option config mode...");
            infof("    Send %s", "optionConfig.getOptionConfigModeStatus");

            // The current mode is queried first, so a device that is already out of option config
            // mode needs no exit request.
            final OptionConfigGetOptionConfigModeStatus request = new OptionConfigGetOptionConfigModeStatus(optionConfigDevice);
            final TransportAPICallResult result = getEgm().sendRequest(30000L, 30000L, request);
            infof("    Response: %s [%s]", result, result.getClass());

            // Parsed as sendRequest below does. Anything other than a response of this command
            // type returns an error result.
            AbstractG2SCommand command = null;
            if (result instanceof final ResponseAPICallResult callResult && !result.isError() && callResult.getResponse() != null)
            {
                try
                {
                    command = g2sCommandFactory.newInstance(G2SMessageFactory.getInstance(callResult.<TransportMessageInbound>getResponse().getDOM(), "internal", getSchemaVersion()), result.getRequestMessageId());
                }
                catch (final Exception e)
                {
                    errorf(e, "Unable to parse the %s", "optionConfig.optionConfigModeStatus");
                }
            }
            if (!(command instanceof final OptionConfigOptionConfigModeStatus response))
            {
                stepUpdate.stepUpdate("");
                return new CvtEgm.EnterOptionConfigModeResult(true, "We failed to read the option config mode status.");
            }
            // A null status gives no answer, so the code logs the response and goes on to send the
            // exit request anyway.
            if (response.getStatus() != null)
            {
                infof("    response.status.optionConfigModeStatus: %s", response.getStatus().isOptionConfigModeStatus());

                if (!response.getStatus().isOptionConfigModeStatus())
                {
                    infof("    We are not in option config mode so there is no reason to exit.");
                    return new CvtEgm.EnterOptionConfigModeResult(false, "We are good.");
                }
            }
            else
            {
                warnf("    TcdImplementationContext#enterOptionConfigMode - response.status is null.  Why is that?");
                warnf("        response          : %s", response);
                warnf("        response.messageId: %s", response.getMessageId());
            }
        }

        // Sends the actual request through CvtEgm. An error result is returned as is, without any
        // transcript monitoring.
        final CvtEgm.EnterOptionConfigModeResult result = enterOptionConfigMode(optionConfigDevice, enable, disableText, comment);

        infof("    result: %s", result);

        if (result.isError())
        {
            stepUpdate.stepUpdate("");
            return result;
        }

        // These parse the event reports that are read from the transcript content below.
        final G2sCommandFactory commandFactory = new G2sCommandFactory(getSchemaVersion());
        final G2sDeviceStatusFactory deviceStatusFactory = G2sDeviceStatusFactory.getInstance(getSchemaVersion());

        // The entry value is cast to int milliseconds. With the default of 60000, the loop stops
        // one minute after this point.
        final CvtConfigurableValues.ConfigurableEntry timeout = getConfigurableValues().getEntry("${enterOptionConfigMode.timeOut}", 60000L);

        // Message IDs already seen. Each pass re-reads the messages, and this set keeps any
        // message from being logged or checked twice.
        final Set<MessageIdType> messageIds = CollectionUtil.newSet("messageIds", MessageIdType.class);
        final Calendar endDate = DateUtil.newInstance();
        endDate.add(Calendar.MILLISECOND, (int)timeout.getValue());

        infof("    Monitoring the transcript...");

        boolean done = false;
        // Each pass rescans until done is set or the deadline passes; the inner breaks set done
        // first.
        while (!done && DateUtil.isNowLessThan(endDate))
        {
            // A new T3 is built on each pass from the transcript API, the session and the
            // request's message ID, and its getMessages result is scanned.
            final T3 t3 = new T3(t2Api, testSessionId, result.getMessageIdType());

            for (final TranscriptableMessage message : t3.getMessages())
            {
                if (messageIds.contains(message.getMessageId()))
                {
                    continue;
                }

                messageIds.add(message.getMessageId());
                infof("        #%-8.8s %s", message.getMessageId(), message.getQualifiedCommandName());

                // Only non-intentional eventHandler.eventReport messages with the terminal event
                // code count; all other messages are skipped.
                if (message.isErrorIntentional() || !message.isCommand("eventHandler.eventReport") || !message.getEventCode().equals(terminalEventCode))
                {
                    continue;
                }

                // Exiting needs no further proof: the terminal event alone ends the wait.
                if (!enable)
                {
                    infof("                We have exited Option Config Mode!");
                    done = true;
                    break;
                }
                else if (!canReadCabinetDevice)
                {
                    infof("             We can't tell if we have actually entered option config mode but the EGM says it has so trust it.");
                    done = true;
                    break;
                }

                // The cabinet device status in the event report tells us which device is locked

                try
                {
                    // Parses the stored content as an eventHandler.eventReport and looks for a
                    // cabinet status whose locked device has the same class and ID as
                    // optionConfigDevice. For example, a locked optionConfig device 1 matches only
                    // when optionConfigDevice is optionConfig device 1.
                    infof("            parse it.");
                    final G2sMessage msg = G2SMessageFactory.getInstance(message.getContent(), getSchemaVersion());
                    msg.setMessageId(message.getMessageId());
                    final EventHandlerEventReport eventReport = (EventHandlerEventReport)commandFactory.newInstance(msg);
                    infof("            eventReport: %s", eventReport);
                    for (final EventHandlerDeviceEventReportPayload.DeviceStatusInfo statusInfo : eventReport.getEventReport().getStatusInfo())
                    {
                        infof("                statusInfo  : %s", statusInfo);
                        final G2sDeviceStatus deviceStatus = deviceStatusFactory.getInstance(statusInfo.getStatusElement());

                        if (deviceStatus instanceof final CabinetDeviceStatus cabinetStatus)
                        {
                            infof("                cabinetDeviceStatus.lockedDevice: %s", cabinetStatus.getLockedDevice());

                            if (cabinetStatus.getLockedDevice().getDeviceClass().equals(optionConfigDevice.getDeviceClass()) && cabinetStatus.getLockedDevice().getDeviceId().equals(optionConfigDevice.getDeviceId()))
                            {
                                infof("                We are in Option Config Mode!");
                                done = true;
                                break;
                            }
                        }
                    }
                }
                catch (final G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException | EventHandlerDeviceEventReportPayload.EventHandlerDeviceEventReportPayloadException mve)
                {
                    // A report that fails validation or parsing is skipped, and the scan goes on
                    // with the next message.
                    continue;
                }

                // Stops scanning this pass once the inner loop has found the locked device.
                if (done)
                {
                    break;
                }
            }

            // Waits one second between passes so the transcript is not re-read in a tight loop.
            if (!done)
            {
                UberDuration.C_1_SECOND.sleep();
            }
        }

        stepUpdate.stepUpdate("");

        // The deadline passed without the expected event, so an error result is returned.
        if (!done)
        {
            errorf("We failed to %s option config mode.", enable ? "enter" : "exit");
            return new CvtEgm.EnterOptionConfigModeResult(true, "We failed to " + (enable ? "enter" : "exit") + " option config mode.");
        }

        return new CvtEgm.EnterOptionConfigModeResult(false, "We made it.");
    }

    /**
     * Evaluates the script and reduces its value to a boolean: null is false, a Boolean is itself,
     * and text that parses as a long is true when it is non-zero. For example, a script ending in
     * 5 gives true and one ending in "0" gives false. A throwable returned by executeRaw gives
     * false, because its text is not a number.
     */
    public boolean execute(final GroovyScript groovyScript)
    {
        final Object value = executeRaw(groovyScript);
        if (value == null)
        {
            return false;
        }
        if (value instanceof Boolean)
        {
            return (boolean)value;
        }

        final String text = value.toString();
        if (MathUtil.isValidLong(text))
        {
            final long lvalue = Long.parseLong(text);
            return lvalue != 0;
        }
        return false;
    }

    /**
     * Runs a Groovy template against the binding and returns the resulting text. Any throwable,
     * including CvtResultsException, is logged and turns into null instead of being thrown.
     */
    public String execute(final GroovyTemplate template)
    {
        debugf("Execute groovy template: '%s'", template);

        debugf("* Bindings: %s", getBinding());

        for (final Map.Entry<String, Object> entry : getBinding().getVariables().entrySet())
        {
            debugf("    %s=%s", entry.getKey(), entry.getValue());
        }

        debugf("* Expression  : %s", template);

        try
        {
            final String value = GroovyUtil.executeTemplate(getBinding().getBinding(), template.getValue());
            debugf("Groovy Template return value: %s", value);
            return value;
        }
        catch (final Throwable t)
        {
            if (t instanceof CvtResultsException)
            {
                infof("Groovy Template threw a CVT Results exception: %s", t);
                return null;
            }
            else
            {
                errorf(t, "Groovy Template threw an unexpected exception.");
            }

            return null;
        }
    }

    /**
     * Hands the request to the listener; the binding and unit test data are not used here.
     */
    public DutResponse executeDutStatement(final DutRequest request, final CaldaNixBinding caldaNixBinding, final UnitTestData unitTestData)
    {
        return this.listener.executeDutRequest(request);
    }

    /**
     * Does nothing in this class; being public and non-final, it can be overridden.
     */
    public void executeNoOp(final CaldaNixBinding caldaNixBinding, final UnitTestData unitTestData)
    {
    }

    public void executeNoResponse(final GroovyScript groovyScript)
    {
        executeRaw(groovyScript);
    }

    /**
     * Evaluates one expression in the shared shell. Failures are not thrown: the caught throwable
     * itself is returned, so callers must check the value's type, as getDevice does when it tests
     * for G2sDeviceIdentifier.
     */
    public Object executeRaw(final GroovyExpression expression)
    {
        debugf("Execute groovy expression: '%s'", expression);

        debugf("* Bindings: %s", getBinding());

        for (final Map.Entry<String, Object> entry : getBinding().getVariables().entrySet())
        {
            infof("    %s=%s", entry.getKey(), entry.getValue());
        }

        debugf("* Expression  : %s", expression);

        try
        {
            final Object value = groovyEngine.evaluate(expression.getValue());
            debugf("Groovy return value: %s", value);
            return value;
        }
        catch (final Throwable t)
        {
            if (t instanceof CvtResultsException)
            {
                infof("Groovy engine threw a CVT Results exception: %s", t);
                return t;
            }
            else
            {
                errorf(t, "Groovy engine threw an unexpected exception.");
            }

            return t;
        }
    }

    /**
     * Builds the runnable text with createScript, logs it, and evaluates it. Like the expression
     * form, it returns throwables rather than throwing them. A compile failure that holds a syntax
     * error is turned into a GroovySyntaxError carrying the message and position.
     */
    public Object executeRaw(final GroovyScript groovyScript)
    {
        final String scriptToRun = createScript(groovyScript);

        // DEBUG mode logs sorted bindings and the numbered script at warn level; other modes log
        // at debug level.
        if (this.getMode() == TcdImplementationMode.DEBUG)
        {
            dump(scriptToRun);
        }
        else
        {
            dump(groovyScript, scriptToRun);
        }

        try
        {
            final Object value = groovyEngine.evaluate(scriptToRun);

            if (this.getMode() == TcdImplementationMode.DEBUG)
            {
                if (value == null)
                {
                    warnf("    Groovy Script returned the null value.");
                }
                else
                {
                    warnf("    Return value: %s [%s]", value, value.getClass());
                }
            }
            else
            {
                debugf("Groovy return value: %s", value);
            }

            return value;
        }
        catch (final Throwable t)
        {
            if (t instanceof CvtResultsException)
            {
                infof("Groovy engine threw a CVT Results exception: %s", t);
                return t;
            }
            else if (t instanceof final MultipleCompilationErrorsException compilationException)
            {
                for (final Object error : compilationException.getErrorCollector().getErrors())
                {
                    if (error instanceof final SyntaxErrorMessage syntaxErrorMessage)
                    {
                        final SyntaxException syntaxException = syntaxErrorMessage.getCause();

                        final int lineNumber = syntaxException.getLine();
                        final int startColumn = syntaxException.getStartColumn();

                        return new GroovySyntaxError(syntaxException.getOriginalMessage() + ": @ line " + lineNumber + ", column " + startColumn + ".");
                    }
                }

                // A compile failure that holds no syntax error message is returned as the
                // exception itself.
                return t;
            }
            else
            {
                errorf(t, "Groovy engine threw an unexpected exception.");
            }

            return t;
        }
    }

    /**
     * Does nothing in this class; being public and non-final, it can be overridden.
     */
    public void expectRequest(final String command, final CaldaNixBinding caldaNixBinding, final UnitTestData unitTestData)
    {
    }

    /**
     * Flushes the transcript with a 30-second limit and returns the service's answer.
     */
    public boolean flushTranscript()
    {
        return t2Api.flush(UberDuration.C_30_SECONDS);
    }

    public CaldaNixBinding getBinding()
    {
        return binding;
    }

    public CvtConfigurableValues getConfigurableValues()
    {
        return configurableValues;
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId)
    {
        return egm.getDevice(clazz, hostId);
    }

    /**
     * Resolves a device reference in order. A numeric reference is taken as a device ID of the
     * device under test's class. Otherwise the device map entry for that reference is used. If
     * there is no entry, the reference is evaluated as Groovy and a resulting G2sDeviceIdentifier
     * is looked up. For example, reference 2 with a cabinet device under test gives cabinet device
     * 2.
     */
    public AbstractDevice getDevice(final DeviceIdReference deviceIdRef)
    {
        if (deviceIdRef.isLong())
        {
            final DeviceMap.DeviceMapEntry deviceUnderTestEntry = deviceMap.getDeviceUnderTest();
            return getDevice(new DeviceIdentifierImpl(deviceUnderTestEntry.getDeviceClass(), deviceIdRef.asDeviceId()));
        }

        final DeviceMap.DeviceMapEntry entry = deviceMap.getEntry(deviceIdRef);
        if (entry == null)
        {
            // Groovy evaluation errors come back as throwables, which fail the instanceof test and
            // fall through to the null check below.
            final Object groovyObject = executeRaw(new GroovyExpression(deviceIdRef));
            if (groovyObject != null && groovyObject instanceof G2sDeviceIdentifier)
            {
                return getDevice((G2sDeviceIdentifier)groovyObject);
            }
        }

        // entry is null here only when the Groovy fallback gave no device identifier; the check
        // then throws, naming the map and the reference.
        ValidateUtils.notNull(entry, "This deviceMap %s did not contain an entry for Device ID Ref '%s'", deviceMap, deviceIdRef);
        return this.egm.getDevice(entry);
    }

    public AbstractDevice getDevice(final G2sDeviceIdentifier device)
    {
        return egm.getDevice(device);
    }

    public DeviceMap getDeviceMap()
    {
        return deviceMap;
    }

    public G2sDeviceIdentifier getDeviceUnderTest()
    {
        return deviceMap.getDeviceUnderTest();
    }

    public CvtEgm getEgm()
    {
        return egm;
    }

    public EgmId getEgmId()
    {
        return getEgm().getEgmId();
    }

    public HostId getHostId(final HostType hostType)
    {
        return hostMap.getHostId(hostType);
    }

    public TcdImplementation.TcdImplementationListener getListener()
    {
        return listener;
    }

    public TcdImplementationMode getMode()
    {
        return mode;
    }

    public G2SSchemaVersion getSchemaVersion()
    {
        return schemaVersion;
    }

    /**
     * Reads up to 5000 transcript records for the session, starting at startMessageId, which must
     * be non-zero.
     */
    public Collection<? extends TranscriptableMessage> getTranscript(final MessageIdType startMessageId)
    {
        ValidateUtils.isTrue(!startMessageId.isZero(), "startMessageId can never be zero here");

        debugf("TcdImplementationContext#getTranscript");

        debugf("* Start Message ID: %s", startMessageId);

        return this.t2Api.getTranscriptRecords(testSessionId.toDatabaseName(), EgmId.ALL, startMessageId, 5_000, true);
    }

    public void markCommsChannelLost(final CommunicationsDevice commsDevice)
    {
        egm.markChannelLost();
    }

    /**
     * Stamps the request with the test case and step IDs and sends it through CvtEgm with the
     * given timeout, time to live, delivery attempts and routing flags. The outcome is wrapped in
     * a SendRequestResult. A non-response result or an error is wrapped as is. A missing response
     * body counts as success only for a notification. A response body is parsed into a command
     * object, and a parse failure is wrapped as the exception.
     */
    public SendRequestResult sendRequest(final HostId targetHostId, final TransportMessageOutbound request, final CaldaNixBinding caldaNixBinding, final UnitTestData unitTestData, final UberDuration timeout, final UberDuration timeToLive, final int maxDeliveryAttempts, final boolean forceThroughChannel, final boolean directSend, final TestCaseId testCaseId, final GUID stepId)
    {
        request.setTestCaseId2(testSessionId.toNaturalString());

        request.setTestCaseId2(testCaseId.getValue());
        request.setStepId2(stepId.getValue());

        final TransportAPICallResult result = getEgm().sendRequest(targetHostId, timeout.asMilliseconds(), timeToLive.asMilliseconds(), maxDeliveryAttempts, forceThroughChannel, directSend, request);

        if (result instanceof final ResponseAPICallResult callResult)
        {
            if (callResult.isError())
            {
                return new SendRequestResult(callResult);
            }

            final TransportMessageInbound tmi = callResult.getResponse();

            // No response body: for a notification that is the expected outcome; otherwise it is
            // an error tied to the request's message ID.
            if (tmi == null)
            {
                if (request.isNotification())
                {
                    return new SendRequestResult(false, "Notification has been delivered.");
                }

                errorf("TcdImplementationContext#sendRequest: we expected there to be a response but there was none [callResult=%s].", callResult);
                return new SendRequestResult("There was no response.", result.getRequestMessageId());
            }

            // A response to a notification is logged, but it is still parsed and returned.
            if (request.isNotification())
            {
                warnf("The CVT sent a notification and the EGM sent back a response.  Not what we expected but we will let it slide.");
            }

            try
            {
                final G2sMessage message = G2SMessageFactory.getInstance(tmi.getDOM(), "internal", getSchemaVersion());
                final AbstractG2SCommand response = g2sCommandFactory.newInstance(message, result.getRequestMessageId());
                return new SendRequestResult(response, result.getRequestMessageId());
            }
            catch (final Exception e)
            {
                return new SendRequestResult(e);
            }
        }

        // Any other kind of transport result is wrapped unchanged.
        return new SendRequestResult(result);
    }

    /**
     * Formats the comment with TextUtil.format, then stores it on the transcript record. A comment
     * that contains 'TCD' only draws a warning and is still stored; a zero message ID stores
     * nothing.
     */
    public void setComment(final MessageIdType messageId, final String msg, final Object... args)
    {
        final String comment = TextUtil.format(msg, args);

        debugf("TcdImplementationContext#setComment");

        debugf("* EGM ID    : %s", getEgmId());
        debugf("* Message ID: %s", messageId);
        debugf("* Comment   : %s", comment);

        if (comment.contains("TCD"))
        {
            warnf("The comment '%s' contains the phrase 'TCD'.  That is verbotten (FB 9096).  Please tell Dana.", comment);
        }

        if (messageId.isZero())
        {
            errorf("TcdImplementationContext#setComment was called with a zero Message ID.  Nothing will be done.");
            return;
        }

        t2Api.setComment(testSessionId.toDatabaseName(), EgmId.ALL, messageId, comment);
    }

    /**
     * Passes the config straight to the EGM; the binding and unit test data are not used.
     */
    public void setG2sAckResponseManager(final G2sAckResponseManagerConfig config, final CaldaNixBinding binding, final UnitTestData unitTestData)
    {
        getEgm().setG2sAckResponseManagerConfig(config);
    }

    /**
     * Sets a transcript record's state. With a zero message ID it returns false without calling
     * the service; otherwise it returns the service's result.
     */
    public boolean setMessageState(final MessageIdType messageId, final TranscriptManager.MessageState messageState)
    {
        debugf("TcdImplementationContext#setMessageState");

        debugf("* EGM ID       : %s", getEgmId());
        debugf("* Message ID   : %s", messageId);
        debugf("* Message State: %s", messageState);

        if (messageId.isZero())
        {
            errorf("TcdImplementationContext#setMessageState was called with a zero Message ID.  Nothing will be done.");
            return false;
        }

        final boolean result = t2Api.setMessageState(testSessionId.toDatabaseName(), EgmId.ALL, messageId, messageState);

        debugf("* Result    : %s", result);
        return result;
    }

    /**
     * Delegates to the EGM; the binding and unit test data are not used.
     */
    public CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params, final CaldaNixBinding caldaNixBinding, final UnitTestData unitTestData)
    {
        return getEgm().setOptionChange(optionConfigDevice, params);
    }

    /**
     * Passes the config straight to the EGM; the binding and unit test data are not used.
     */
    public void setResponseManager(final ResponseManagerConfig config, final CaldaNixBinding binding, final UnitTestData unitTestData)
    {
        getEgm().setResponseManagerConfig(config);
    }

    /**
     * The binding, the name and the value must all be non-null; a null value is rejected rather
     * than stored.
     */
    public final void setVariable(final GroovyVariableName name, final Object value)
    {
        ValidateUtils.notNull(binding, "binding cannot be null");
        ValidateUtils.notNull(name, "name argument cannot be null");
        ValidateUtils.notNull(value, "value cannot be null");

        binding.setVariable(name, value);
    }

    /**
     * Asks the listener whether the run should stop.
     */
    public boolean shouldWeStop()
    {
        return listener.shouldWeStop();
    }

    /**
     * Does nothing in this class; it can be overridden, as can the prolog hooks below.
     */
    public void shutdown()
    {
    }

    public void testCasePrologStart()
    {
    }

    public void testCasePrologStop()
    {
    }

    @Override
    public String toString()
    {
        return "TcdImplementationContext()";
    }

    /**
     * Does nothing in this class; being public and non-final, it can be overridden.
     */
    public void waitForResponse(final TransportMessageOutbound request, final String command, final CaldaNixBinding caldaNixBinding, final UnitTestData unitTestData)
    {
    }

    /**
     * Looks up the Transcript2 service from the platform services manager; the notNull check
     * throws if no service comes back.
     */
    protected Transcript2ServiceApi createT2Api()
    {
        final Transcript2ServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(Transcript2ServiceApi.class).get();
        ValidateUtils.notNull(api, "There is no platform service that implements TestSessionServiceApi");

        return api;
    }

    String[] getImports()
    {
        // these are added as imports into ALL groovy script execution

        return new String[]{
            EgmId.class.getCanonicalName(),
            HostId.class.getCanonicalName(),
            DeviceId.class.getCanonicalName(),
            DeviceClass.class.getCanonicalName(),
            G2sMeterValue.class.getCanonicalName()
        };
    }

    /**
     * Turns a script into runnable text; empty or unwrapped scripts are returned as is. Otherwise
     * leading import lines stay at the top, and four logging helpers are added that forward to a
     * 'logger' variable the binding must provide. The remaining lines become the body of main(),
     * whose value the script returns. For example, 'import a.B', 'x = 1', 'x + 1' yields that
     * import, the helpers, and a main() holding both statements, so the value is 2.
     */
    private String createScript(final GroovyScript groovyScript)
    {
        if (groovyScript.isEmpty() || !groovyScript.isWrap())
        {
            return groovyScript.getGroovyScript();
        }

        final UberStringBuilder script = new UberStringBuilder();

        final String[] lines = groovyScript.getGroovyScript().split("\n");

        int currentLine = 0;
        while (currentLine < lines.length)
        {
            // Leading whitespace is dropped before the test. The first line that doesn't start
            // with 'import' ends the scan, and the decrement puts it back for the body loop. A
            // blank line before the imports therefore ends the scan, and any later import lines go
            // into main().
            final String line = TextUtil.trimLeft(lines[currentLine++]);

            if (!line.startsWith("import"))
            {
                currentLine--;
                break;
            }

            script.append(line);
            script.append("\n");
        }

        script.append("\n");
        // Script-level helpers let wrapped code call debugf, infof, warnf and errorf directly.
        script.append("void debugf(String msg, Object... args)\n");
        script.append("{\n");
        script.append("\tlogger.debugf(msg, args);\n");
        script.append("}\n");
        script.append("\n");
        script.append("void infof(String msg, Object... args)\n");
        script.append("{\n");
        script.append("\tlogger.infof(msg, args);\n");
        script.append("}\n");
        script.append("\n");
        script.append("void warnf(String msg, Object... args)\n");
        script.append("{\n");
        script.append("\tlogger.warnf(msg, args);\n");
        script.append("}\n");
        script.append("\n");
        script.append("void errorf(String msg, Object... args)\n");
        script.append("{\n");
        script.append("\tlogger.errorf(msg, args);\n");
        script.append("}\n");
        script.append("\n");
        script.append("Object main()\n");
        script.append("{\n");

        // Each remaining line is left-trimmed and indented with one tab, so its original
        // indentation is replaced, including inside multi-line strings.
        while (currentLine < lines.length)
        {
            final String line = lines[currentLine++];
            script.append("\t");
            script.append(TextUtil.trimLeft(line));
            script.append("\n");
        }

        script.append("}\n");

        script.append("\n");
        // The value of main() becomes the value that evaluate hands back to executeRaw.
        script.append("return main();");

        return script.toString();
    }

    /**
     * Debug-level log of the script, each binding variable with its name padded or cut to 27
     * characters, and the text to run.
     */
    private void dump(final GroovyScript groovyScript, final String scriptToRun)
    {
        debugf("Execute groovy: '%s'", groovyScript);

        debugf("    Current Binding");

        for (final Map.Entry<String, Object> entry : getBinding().getVariables().entrySet())
        {
            if (entry.getValue() == null)
            {
                debugf("        %-27.27s = %s", entry.getKey(), entry.getValue());
            }
            else
            {
                debugf("        %-27.27s = %s", entry.getKey(), entry.getValue());
            }
        }

        debugf("    Groovy Script  : %s", scriptToRun);
    }

    /**
     * Warn-level log for DEBUG mode: the binding variables in sorted order, then each script line
     * numbered from 1, so reported compile positions can be matched against it.
     */
    private void dump(final String scriptToRun)
    {
        warnf("Execute Groovy");

        warnf("    Current Binding");

        for (final Map.Entry<String, Object> entry : getBinding().getVariablesSorted().entrySet())
        {
            if (entry.getValue() == null)
            {
                warnf("        %-27.27s = %s", entry.getKey(), entry.getValue());
            }
            else
            {
                warnf("        %-27.27s = %s", entry.getKey(), entry.getValue());
            }
        }

        warnf("    Groovy Script:");

        final String[] lines = scriptToRun.split("\n");

        int i = 1;
        for (final String line : lines)
        {
            warnf("        %4d. %s", i++, line);
        }
    }

    /**
     * Packs the session, enable flag, disable text and comment into EnterOptionConfigModeParams,
     * and lets CvtEgm send the request.
     */
    private CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final G2sDeviceIdentifier optionConfigDevice, final boolean enable, final String disableText, final String comment)
    {
        final CvtEgm.EnterOptionConfigModeParams params = new CvtEgm.EnterOptionConfigModeParams();
        params.testSessionId(testSessionId);
        params.enable(enable);
        params.disableText(disableText);
        params.comment(comment);
        return getEgm().enterOptionConfigMode(optionConfigDevice, params);
    }

    /**
     * Returned, not thrown, by executeRaw when a script fails to compile with a syntax error; its
     * message holds the error text plus the line and column.
     */
    public static final class GroovySyntaxError extends UberRuntimeException
    {
        GroovySyntaxError(final String message)
        {
            super(message);
        }

        private static final long serialVersionUID = 0x01;

    }

    /**
     * Builds error text by looking up the code's template in TestCaseErrors and substituting the
     * arguments through a Properties object.
     */
    private static class Util
    {
        public static String getErrorText(final Assertion assertion, final Object... args)
        {
            // Goes through the varargs form, so an unknown code gives fallback text rather than an
            // exception.
            return getErrorText(assertion.getErrorCode(), args);
        }

        /**
         * Unlike the varargs form, an error code with no entry fails the notNull check instead of
         * returning fallback text.
         */
        public static String getErrorText(final ErrorCode errorCode, final Map<String, Object> args)
        {
            ValidateUtils.notNull(errorCode);
            final TestCaseErrors.TestCaseError testCaseError = TestCaseErrors.getInstance().getError(errorCode);
            ValidateUtils.notNull(testCaseError);

            final Properties props = mapProperties(args);

            return TextUtil.substitute(testCaseError.getText(), props, "<<ECHO>>");
        }

        public static String getErrorText(final ErrorCode errorCode, final Object... args)
        {
            ValidateUtils.notNull(errorCode);
            final TestCaseErrors.TestCaseError testCaseError = TestCaseErrors.getInstance().getError(errorCode);
            // An unknown code still returns text, naming the code's value.
            if (testCaseError == null)
            {
                return "Unable to translate error code " + errorCode.getValue() + " into an error text.";
            }

            final Properties props = mapProperties(args);

            return TextUtil.substitute(testCaseError.getText(), props, "<<ECHO>>");
        }

        /**
         * Each map value is converted with mapToString and stored under its key.
         */
        private static Properties mapProperties(final Map<String, Object> args)
        {
            final Properties props = PropertiesUtil.newProperties();

            for (final Map.Entry<String, Object> entry : args.entrySet())
            {
                final Object arg = entry.getValue();
                final String text = mapToString(arg);
                props.put(entry.getKey(), text);
            }

            return props;
        }

        /**
         * Reads the arguments as key, value pairs, so the count must be even. For example,
         * ("count", 3, "device", dev) gives count=3, and device is set to the device's display
         * text.
         */
        private static Properties mapProperties(final Object... args)
        {
            final Properties props = PropertiesUtil.newProperties();

            for (int i = 0; i < args.length; i += 2)
            {
                final Object arg = args[i + 1];
                final String text = mapToString(arg);
                props.put(args[i], text);
            }

            return props;
        }

        /**
         * Converts one argument to text. The checks run in order, so an object that is both an
         * UberObject and Displayable uses toNaturalString. Examples: the Integer 7 gives "7", null
         * gives "<<arg is null>>", and a Double gives "<<arg is class java.lang.Double>>".
         */
        private static String mapToString(final Object arg)
        {
            final String text;

            if (arg instanceof UberObject)
            {
                text = ((UberObject)arg).toNaturalString();
            }
            else if (arg instanceof Displayable)
            {
                text = ((Displayable)arg).toDisplayable();
            }
            else if (arg instanceof String)
            {
                text = (String)arg;
            }
            else if (arg instanceof Long)
            {
                text = Long.toString((Long)arg);
            }
            else if (arg instanceof Integer)
            {
                text = Long.toString((Integer)arg);
            }
            else if (arg instanceof Calendar)
            {
                text = DateUtil.formatXML((Calendar)arg);
            }
            else if (arg instanceof G2sDeviceIdentifier)
            {
                text = G2sDeviceIdentifier.Utils.toDisplayable((G2sDeviceIdentifier)arg);
            }
            else if (arg instanceof Collection)
            {
                // Joins the elements with commas and no spaces; for example, a list of 1, 2, 3
                // gives "1,2,3". Each element must be non-null, because toString is called on it.
                final UberStringBuilder builder = new UberStringBuilder();

                final Collection<Object> items = (Collection<Object>)arg;

                for (final Object obj : items)
                {
                    if (!builder.isEmpty())
                    {
                        builder.append(",");
                    }
                    builder.append(obj.toString());
                }

                text = builder.toString();
            }
            else if (arg == null)
            {
                text = "<<arg is null>>";
            }
            else
            {
                text = "<<arg is " + String.valueOf(arg.getClass()) + ">>";
            }

            return text;
        }
    }
}
