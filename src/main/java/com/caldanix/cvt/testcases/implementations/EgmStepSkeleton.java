package com.caldanix.cvt.testcases.implementations;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.GroovyExpression;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.CommandAction;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.core.types.tcd.action.ExpectRequestAction;
import com.caldanix.cvt.core.types.tcd.action.JavaImplementationAction;
import com.caldanix.cvt.core.types.tcd.action.NoOpAction;
import com.caldanix.cvt.core.types.tcd.action.ResponseManagerAction;
import com.caldanix.cvt.core.types.tcd.action.SendNotificationAction;
import com.caldanix.cvt.core.types.tcd.action.SendRequestAction;
import com.caldanix.cvt.core.types.tcd.action.SendRequestFromDocumentAction;
import com.caldanix.cvt.core.types.tcd.action.WaitForResponseAction;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForEvent;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.TcdImplementationMode;
import com.caldanix.cvt.testcases.implementations.analyzer.EventAnalyzer;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ResponseSkeleton;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.AssertEventResults;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseSkeleton;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.core.utils.GroovyUtil;
import uber.prime.logger.Log4jHostLogger;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

public abstract class EgmStepSkeleton extends LoggerProvider {

    private final TcdImplementation parent;
    private final GUID stepId;
    private final String stepName;
    private boolean cancelHit;
    private boolean terminateTestCase;
    private MessageIdType startStepMessageId;

    protected EgmStepSkeleton(final TcdImplementation parent, final GUID stepId) {
        super(parent);
        this.parent = parent;
        this.stepId = ValidateUtils.notNull(stepId);
        // Uses the runtime class, so the name is that of the concrete subclass rather than this
        // skeleton.
        this.stepName = getClass().getSimpleName();
        this.cancelHit = false;
        this.terminateTestCase = false;
    }

    /**
     * Unlike the varargs overload, this goes through addResult with failed set to true and returns
     * the created result.
     */
    public CvtResult addFailure(final String errorCode, final MessageIdType messageId, final Map<String, Object> args) {
        return addResult(true, errorCode, messageId, args);
    }

    /**
     * Delegates to the parent's own addFailure and returns nothing, unlike the Map overload.
     */
    public void addFailure(final String errorCode, final MessageIdType messageId, final String... args) {
        this.parent.addFailure(this.stepId, errorCode, messageId, args);
    }

    public final CvtResult addResult(final boolean failed, final String errorCode, final MessageIdType messageId, final Map<String, Object> args) {
        return this.parent.addResult(this.stepId, failed, errorCode, messageId, args);
    }

    public final CvtResult addResult(final boolean failed, final String errorCode, final MessageIdType messageId, final Object... args) {
        return this.parent.addResult(this.stepId, failed, errorCode, messageId, args);
    }

    public void configG2sAckResponseManager(final G2sAckResponseManagerConfig config, final UnitTestData unitTestData) {
        this.parent.configG2sAckResponseManager(config, unitTestData);
    }

    public void configResponseManager(final ResponseManagerConfig config, final UnitTestData unitTestData) {
        this.parent.configResponseManager(config, unitTestData);
    }

    /**
     * The bound is the message id set in execute(). Before the first execute() it is null.
     */
    public T3 createT3() {
        return new T3(this, getStartStepMessageId());
    }

    public void dump(final T3 t3) {
        dump(t3, "    ");
    }

    /**
     * Logs one line per T3 message, with a layout that depends on the command. Each regex takes
     * only the first matching attribute and falls back to UNKNOWN/Unknown/RECEIVED when none is
     * found.
     */
    public void dump(final T3 t3, final String indenter) {

        // Yes it is a little bit confusing!  With what we have here, we are logging the content of T3.  Here we are looking
        // for anything that has gone through the system that is in the range of the Step that was just executed.

        // Here we deal with the actual raw XML.  That's fine for some things, but if we want more content from the XML then
        // we are going to have to do some parsing.  For the most part we can express what has happened in a much nicer way
        // than through the raw XML.

        infof("%sT3: %d messages", indenter, t3.getSize());

        // We do allow things to go doo-dally as we are testing GSA.  But there is a limit ...
        if (t3.getSize() > 32) {
            warnf("%s    ======================================================================================", indenter);
            warnf("%s    We have too many records in T3.  This is probably an issue with the Response Managers.", indenter);
            warnf("%s    ======================================================================================", indenter);

            warnf("%s    Response Manager Config", indenter);
            if (getEgm().getResponseManager() == null || getEgm().getResponseManager().getConfig() == null) {
                warnf("%s        The Response Manager does not currently exist.", indenter);
            }
            else {
                if (getEgm().getResponseManager().getConfig().getResponses().isEmpty()) {
                    warnf("%s        Configuration is empty.", indenter);
                }
                else {
                    for (final ResponseSkeleton r : getEgm().getResponseManager().getConfig().getResponses()) {
                        warnf("%s        %s", indenter, r);
                    }
                }
            }

            warnf("%s    G2S ACK Response Manager Config", indenter);
            if (getEgm().getG2sAckResponseManager() == null || getEgm().getG2sAckResponseManager().getConfig() == null) {
                warnf("%s        The G2S ACK Response Manager does not currently exist.", indenter);
            }
            else {
                if (getEgm().getG2sAckResponseManager().getConfig().isEmpty()) {
                    warnf("%s        Configuration is empty.", indenter);
                }
                else {
                    for (final G2sAckResponseSkeleton r : getEgm().getG2sAckResponseManager().getConfig().getResponses()) {
                        warnf("%s        %s", indenter, r);
                    }
                }
            }
        }

        for (final TranscriptableMessage message : t3.getMessages()) {

            final String marker;
            // The marker is a blank for messages from this step's EGM and an asterisk for any
            // other EGM.
            if (getEgmId().equals(message.getEgmId())) {
                marker = " ";  // This message comes from this EGM
            } else {
                marker = "*";  // Hey - this message is not the one we are currently processing
            }

            // For the all-important 'communications.waitForEvent' command, we want to present some
            // of the details.  Rather than force th user to parse the XML.
            if (message.isCommand("communications.waitForEvent")) {

                String text;
                Pattern pattern;
                Matcher matcher;

                pattern = Pattern.compile("event-code=\\\"([^\\\"]+)\\\"");
                matcher = pattern.matcher(message.getContent().getContent());
                String eventCode = "UNKNOWN";
                if (matcher.find()) {
                    eventCode = matcher.group(1);
                }

                pattern = Pattern.compile("event-text=\\\"([^\\\"]+)\\\"");
                matcher = pattern.matcher(message.getContent().getContent());
                String eventText = "Unknown";
                if (matcher.find()) {
                    eventText = matcher.group(1);
                }

                pattern = Pattern.compile("outcome=\\\"([^\\\"]+)\\\"");
                CommunicationsWaitForEvent.Outcome outcome = CommunicationsWaitForEvent.Outcome.RECEIVED;
                matcher = pattern.matcher(message.getContent().getContent());
                if (matcher.find()) {
                    text = matcher.group(1);
                    // valueOf throws IllegalArgumentException when the attribute text is not an
                    // exact constant name. That exception propagates out of dump, through
                    // doAssertions, and ends up as E-XX-00011 in doExecute.
                    outcome = CommunicationsWaitForEvent.Outcome.valueOf(text);
                }

                // Formats like %-6.6s both pad and truncate, so every column keeps a fixed width.
                // For example, a 10-character message id prints as its first 6 characters.
                infof("%s    %-6.6s [%-8.8s] [%-8.8s] %s %-40.40s %-10.10s %-30.30s %s", indenter, message.getMessageId(), message.getSessionId(), message.getDeviceId(), marker, message.getQualifiedCommandName(), eventCode, eventText, outcome);
            }
            else if (message.isCommand("communications.waitForRequest")) {
                String text;
                Pattern pattern;
                Matcher matcher;

                pattern = Pattern.compile("request-command=\\\"([^\\\"]+)\\\"");
                matcher = pattern.matcher(message.getContent().getContent());
                String command = "UNKNOWN";
                if (matcher.find()) {
                    command = matcher.group(1);
                }

                pattern = Pattern.compile("outcome=\\\"([^\\\"]+)\\\"");
                CommunicationsWaitForEvent.Outcome outcome = CommunicationsWaitForEvent.Outcome.RECEIVED;
                matcher = pattern.matcher(message.getContent().getContent());
                if (matcher.find()) {
                    text = matcher.group(1);
                    outcome = CommunicationsWaitForEvent.Outcome.valueOf(text);
                }

                infof("%s    %-6.6s [%-8.8s] [%-8.8s] %s %-40.40s %-30.30s %s", indenter, message.getMessageId(), message.getSessionId(), message.getDeviceId(), marker, message.getQualifiedCommandName(), command, outcome);
            }

            // The 'communications.dutResult' is generated AFTER 'waitForEvent' and reflects what actually happened
            // once the timeout period has been exceeded or the event has be received.
            // We want to show the overall results here.
            else if (message.isCommand("communications.dutResult")) {
                Pattern pattern;
                Matcher matcher;

                pattern = Pattern.compile("outcome=\\\"([^\\\"]+)\\\"");
                matcher = pattern.matcher(message.getContent().getContent());
                String outcome = "UNKNOWN";
                if (matcher.find()) {
                    outcome = matcher.group(1);
                }

                infof("%s    %-6.6s [%-8.8s] [%-8.8s] %s %-40.40s %s", indenter, message.getMessageId(), message.getSessionId(), message.getDeviceId(), marker, message.getQualifiedCommandName(), outcome);
            }

            // An event report comes flying down the pipe.  And there either is or is no
            // handler for it.
            else if (message.isCommand("eventHandler.eventReport")) {
                infof("%s    %-6.6s [%-8.8s] [%-8.8s] %s %-40.40s %s", indenter, message.getMessageId(), message.getSessionId(), message.getDeviceId(), marker, message.getQualifiedCommandName(), message.getSummary());
            }

            // For a G2SACK the error code is what matters.
            else if (message.isCommand("G2SACK")) {
                infof("%s    %-6.6s [%-8.8s] [%-8.8s] %s %s: %s", indenter, message.getMessageId(), message.getSessionId(), message.getDeviceId(), marker, message.getQualifiedCommandName(), message.getErrorCode());
            }

            // For everything else (this could be argued as not enough), we show a little less information.
            else {
                infof("%s    %-6.6s [%-8.8s] [%-8.8s] %s %s [%s]", indenter, message.getMessageId(), message.getSessionId(), message.getDeviceId(), marker, message.getQualifiedCommandName(), message.getEnd());
            }

            debugf("%s       associatedAck    : %s", indenter, message.getAssociatedAck());
            debugf("%s       associatedCommand: %s", indenter, message.getAssociatedCommand());

            // The full message content is logged only in DEBUG mode.
            if (getMode() == TcdImplementationMode.DEBUG) {
                infof("%s        %s", indenter, message.getContent());
            }

        }

    }

    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final OptionConfigDevice optionConfigDevice, final boolean enable, final String disableText, final String comment) {
        return this.parent.enterOptionConfigMode(optionConfigDevice, enable, disableText, comment);
    }

    /**
     * A stop request is checked before the step is reported as started. A stopped step therefore
     * has no start or stop report and no start message id.
     */
    public boolean execute() {

        // Having this here allows us to stop any step in any test case at any time.
        if (shouldWeStop()) {
            errorf(" The test session is stopping.  The step will exit.");
            return false;
        }

        final Calendar startDate = DateUtil.newInstance();
        // Must be set before doExecute. createT3 uses this id to bound the messages that belong to
        // this step.
        this.startStepMessageId = this.parent.reportStepStarted(this.stepId);

        final boolean result = doExecute();

        if (result) {
            infof("    Assertions all passed, success record will be added.");
            // A success record is added only for a true result. Failures record their own results
            // along the way.
            this.parent.addSuccess(getStepId(), this.startStepMessageId);
        }

        // Runs whatever the result, because doExecute catches everything it throws.
        this.parent.reportStepStopped(this.stepId);

        final Calendar endDate = DateUtil.newInstance();
        infof("    Step Duration: %s", DateUtil.deltaInHHMMSSmmm(endDate, startDate));

        return result;
    }

    /**
     * Returns the raw evaluation result, while the GroovyTemplate overload returns the rendered
     * String.
     */
    public Object execute(final GroovyExpression groovyExpression) {
        return getContext().executeRaw(groovyExpression);
    }

    public String execute(final GroovyTemplate groovyTemplate) {
        return getContext().execute(groovyTemplate);
    }

    /**
	 * Indicates to the simulator that a command request can be expected.  Then, when a request comes in the correct
	 * response (or response) is made.
	 *
	 * @param command  The "family.command" of the expected command.
	 */
    public final void expectRequest(final String command, final CaldaNixBinding binding, final UnitTestData unitTestData) {
        this.parent.expectRequest(command, binding, unitTestData);
    }

    public TranscriptableMessage.Transcript2MessageEnd farEnd() {
        return this.parent.farEnd();
    }

    public TcdImplementationContext getContext() {
        return this.parent.getContext();
    }

    public abstract String getDescription();

    public abstract String getDescriptionAsText();

    public <T extends AbstractDevice> T getDevice(final Class<T> clazz, final DeviceId deviceId) {
        return this.parent.getDevice(clazz, deviceId);
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId) {
        return this.parent.getDevice(clazz, hostId);
    }

    public G2sDeviceIdentifier getDeviceUnderTest() {
        return this.parent.getDeviceUnderTest();
    }

    public CvtEgm getEgm() {
        return this.parent.getEgm();
    }

    public EgmId getEgmId() {
        return this.parent.getEgmId();
    }

    public HostId getHostId(final HostType hostType) {
        return this.parent.getHostId(hostType);
    }

    public TcdImplementation getParent() {
        return parent;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return this.parent.getSchemaVersion();
    }

    public MessageIdType getStartStepMessageId() {
        return startStepMessageId;
    }

    public GUID getStepId() {
        return stepId;
    }

    public TestCaseId getTestCaseId() {
        return this.parent.getTestCaseId();
    }

    public TestSessionId getTestSessionId() {
        return this.parent.getTestSessionId();
    }

    /**
     * The skeleton itself only reads this flag to log after doActions. Setting it does not stop
     * the events or assertions from running.
     */
    public final boolean isCancelHit() {
        return cancelHit;
    }

    public boolean isEgmEndPoint() {
        return this.parent.isEgmEndPoint();
    }

    /**
     * Matching is exact and case-sensitive against the message's error code. An empty collection
     * gives false. Each candidate is checked against "G2S_all" before it is compared, so a
     * "G2S_all" placed after a match is never checked.
     */
    public boolean isErrorCode(final TranscriptableMessage transcriptableMessage, final Collection<String> errorCodes) {
        final String eCode = transcriptableMessage.getErrorCode();
        for (final String errorCode : errorCodes) {
            ValidateUtils.isFalse("G2S_all".equals(errorCode));
            // The message must carry an error code, or equals is called on null.
            if (eCode.equals(errorCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as the Collection overload.
     */
    public boolean isErrorCode(final TranscriptableMessage transcriptableMessage, final String... errorCodes) {
        final String eCode = transcriptableMessage.getErrorCode();
        for (final String errorCode : errorCodes) {
            ValidateUtils.isFalse("G2S_all".equals(errorCode));
            if (eCode.equals(errorCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only stored and returned here. Nothing in this class acts on it.
     */
    public final boolean isTerminateTestCase() {
        return terminateTestCase;
    }

    public AssertEventResults sendEventReportToEventChecker(final TranscriptableMessage transcriptableMessage, final EventAnalyzer.EventAnalyzerRequest eventAnalyzerRequest) {
        return this.parent.sendEventReportToEventChecker(transcriptableMessage, eventAnalyzerRequest);
    }

    /**
     *
     * @param targetHostId The target device ID
     * @param command The message to send to the DUT
     * @param timeout The time out when we want to receive an ACK
     * @param timeToLive How long are we prepared for the message to exist as sent to the target
     * @param maxDeliveryAttempts How many attempts are we prepared for the remote host to have to send before forcing the issue
     * @param forceThroughChannel Forces the command to be sent through the Channel connection (this is useful for some commands as they are not sent as requests)
     * @param directSend  Places the message straight onto the TransportLayer_simple with a null ackMessageHandler so we can send direct on the Channel
     * @param unitTestData The unit test data for any EGM message
     * @return The result of the request.
     */
    public final SendRequestResult sendRequest(final HostId targetHostId,
                                               final TransportMessageOutbound command,
                                               final UberDuration timeout,
                                               final UberDuration timeToLive,
                                               final int maxDeliveryAttempts,
                                               final boolean forceThroughChannel,
                                               final boolean directSend,
                                               final UnitTestData unitTestData) {
        // The parent takes unitTestData before the timing arguments and also gets this step's id,
        // so results can be tied to the step.
        return this.parent.sendRequest(targetHostId, command, unitTestData, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, directSend, this.stepId);
    }

    /**
     *
     * @param targetHostId The target device ID
     * @param command The message to send to the DUT
     * @param timeout The time out when we want to receive an ACK
     * @param timeToLive How long are we prepared for the message to exist as sent to the target
     * @param maxDeliveryAttempts How many attempts are we prepared for the remote host to have to send before forcing the issue
     * @param forceThroughChannel Forces the command to be sent through the Channel connection (this is useful for some commands as they are not sent as requests)
     * @param unitTestData The unit test data for any EGM message
     * @return The result of the request.
     */
    public final SendRequestResult sendRequest(final HostId targetHostId,
                                               final TransportMessageOutbound command,
                                               final UberDuration timeout,
                                               final UberDuration timeToLive,
                                               final int maxDeliveryAttempts,
                                               final boolean forceThroughChannel,
                                               final UnitTestData unitTestData) {
        // directSend is always false on this path.
        return sendRequest(targetHostId, command, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, false, unitTestData);
    }

    /**
     * Timeout, time-to-live and maximum delivery attempts come from the CommandAction variables,
     * evaluated against the current binding. A value that cannot be parsed is returned inside the
     * SendRequestResult rather than thrown. The channel is not forced and the send is not direct.
     */
    public SendRequestResult sendRequest(final HostId targetHostId, final TransportMessageOutbound command, final UnitTestData unitTestData) {

        final GroovyTemplate sendTimeOut = CommandAction.VARIABLE_SEND_TIME_OUT;
        final GroovyTemplate sendTimeToLive = CommandAction.VARIABLE_SEND_TIME_TO_LIVE;
        final GroovyTemplate sendMaxDeliveryAttempts = CommandAction.VARIABLE_SEND_MAX_DELIVERY_ATTEMPTS;

        try {
            return sendRequest(targetHostId, command, sendTimeOut.toDuration(getBinding()), sendTimeToLive.toDuration(getBinding()), sendMaxDeliveryAttempts.toInteger(getBinding()), false, unitTestData);
        } catch (final NumberFormatException | GroovyUtil.GroovyUtilException e) {
            errorf(e, "Unable to process the send request");
            return new SendRequestResult(e);
        }
    }

    public void sendToEventChecker(final AbstractG2SCommand eventReport) {
        this.parent.sendToEventChecker(eventReport);
    }

    public MessageIdType sendToTranscript(final AbstractG2SCommand command) {
        return this.parent.sendToTranscript(command);
    }

    public final void setCancelHit(final boolean cancelHit) {
        this.cancelHit = cancelHit;
    }

    public void setComment(final MessageIdType messageId, final String msg, final Object... parameters) {
        this.parent.setComment(messageId, msg, parameters);
    }

    public CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams setOptionChangeParams, final CaldaNixBinding binding, final UnitTestData unitTestData) {
        return this.parent.setOptionChange(optionConfigDevice, setOptionChangeParams, binding, unitTestData);
    }

    public final void setTerminateTestCase(final boolean terminateTestCase) {
        this.terminateTestCase = terminateTestCase;
    }

    public void stepUpdate(final String fmt, final Object... parameters) {
        this.parent.stepUpdate(fmt, parameters);
    }

    public TranscriptableMessage.Transcript2MessageEnd thisEnd() {
        return this.parent.thisEnd();
    }


    public void waitForResponse(final TransportMessageOutbound request, final String command, final UnitTestData unitTestData) {
        this.parent.waitForResponse(request, command, unitTestData);
    }

    protected abstract CustomStandardEgmTestCaseSkeleton.ActionResult doActions();

    /**
     * Order matters. Draining first lets late events from this step's early actions reach the
     * transcript. T3 is then built and handed to the standard event checker, and only after that
     * is the subclass's assertion method called.
     */
    protected boolean doAssertions() {

        // We need to make sure that all outstanding messages in the transcript are processed before we do any assertions.
        // This is specialist for the EGM-based stuff only (we don't want input tests to do this).
        //
        // The DUT may still be producing some of the events, and those would have been generated by very early actions taken in
        // this step (for example, configuring an option that causes it to generate an event will not have been processed until the option is changed, and then
        // the DUT can are about its business).  An assertion would fail because as far as T3 knows an event has not occurred
        // because no events were processed (even though, if we could be bothered to wait a wee bit longer, we might find that it shows up -
        // because the DUT actually did generate the event).
        //
        // The only way to counteract this problem is, before any assertion, is to drain the transcript (process all of the messages waiting to come through).
        drainTranscript();

        final T3 t3 = createT3();
        updateStandardEventChecker(t3);

        // An empty T3 counts as a failure: E-XX-00012 is recorded against the step-start message
        // and the subclass assertions never run.
        if (t3.isEmpty()) {
            errorf("    T3 is empty so no assertions can be executed.  This is a problem.  Please tell Sam.");
            errorf("    * this                  : %s", this);
            errorf("    * parent                : %s", this.parent);
            errorf("    * startStepMessageId    : %s", getStartStepMessageId());
            addResult(true, "E-XX-00012", getStartStepMessageId());
            return false;
        }

        dump(t3);

        return doAssertions(t3);
    }

    protected abstract boolean doAssertions(final T3 t3);

    protected abstract void doEvents();

    /**
     * Runs preamble, actions, events, optional assertions and the event flush in that order. A
     * preamble returning false ends the step at once and skips the flush. Cancel is only logged
     * here, and events still run after it. When the actions ask for no assertions, the result
     * stays true.
     */
    protected boolean doExecute() {

        boolean result = true;

        try {
            if (!doPreamble()) {
                return false;
            }

            infof("1.  Do Actions");
            final CustomStandardEgmTestCaseSkeleton.ActionResult actionResult = doActions();
            if (isCancelHit()) {
                infof("    CANCEL has been hit.");
            }

            infof("2.  Do Events");
            doEvents();

            if (actionResult == CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS) {
                infof("3.  Do Assertions");
                result = doAssertions();
            }

            // All of the event handler for this should be done.  We now flush that information out.
            flushEvents();

        } catch (final Throwable t) {
            errorf(t, "The Step %s has thrown an exception", getStepId());
            String msg = t.getMessage();
            // Some exceptions carry no message, so the class name is used to keep the
            // exceptionMessage argument non-null.
            if (msg == null) {
                msg = t.getClass().getSimpleName();
            }
            addResult(true, "E-XX-00011", getStartStepMessageId(),
                    "exceptionMessage", msg,
                    "exceptionId", Long.toString(Log4jHostLogger.getLastMessageSerialNumber()));
            result = false;
        }

        return result;
    }

    protected abstract boolean doPreamble();

    protected CaldaNixBinding getBinding() {
        return this.parent.getBinding();
    }

    protected TcdImplementationMode getMode() {
        return this.parent.getMode();
    }

    protected String getStepName() {
        return stepName;
    }

    protected TestCaseDefinition getTcd() {
        return this.parent.getTcd();
    }

    /**
     * Never returns null. A step id missing from the TCD procedure, or a step without a
     * java-implementation action, is logged and gives an empty UnitTestData.
     */
    protected final UnitTestData getUnitTestData() {

        final StepActivity stepActivity = getTcd().getProcedure().getStep(this.stepId);
        if (stepActivity == null) {
            warnf("For some strange reason there is no step with ID '%s' for TCD %s", this.stepId, getTcd());
            return new UnitTestData();
        }

        final JavaImplementationAction javaImplementationAction = stepActivity.getActions().getAction(JavaImplementationAction.class);
        if (javaImplementationAction == null) {
            warnf("    There is no <java-implementation /> element for step with ID '%s' for TCD %s", this.stepId, getTcd());
            return new UnitTestData();
        }

        return javaImplementationAction.getUnitTestData();
    }

    /**
     * These overloads all replace a null UnitTestData on the action with a new empty one, so
     * callers never see null.
     */
    protected UnitTestData getUnitTestData(final CommandAction action) {
        UnitTestData unitTestData = action.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final DutAction action) {
        UnitTestData unitTestData = action.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final ExpectRequestAction expectRequestAction) {
        UnitTestData unitTestData = expectRequestAction.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final NoOpAction action) {
        UnitTestData unitTestData = action.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final ResponseManagerAction responseManagerAction) {
        UnitTestData unitTestData = responseManagerAction.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final SendNotificationAction action) {
        UnitTestData unitTestData = action.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final SendRequestAction sendRequestAction) {
        UnitTestData unitTestData = sendRequestAction.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final SendRequestFromDocumentAction action) {
        UnitTestData unitTestData = action.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected UnitTestData getUnitTestData(final WaitForResponseAction waitForResponseAction) {
        UnitTestData unitTestData = waitForResponseAction.getUnitTestData();
        if (unitTestData == null) {
            return new UnitTestData();
        }
        return unitTestData;
    }

    protected void logStepNumber(final EgmStepSkeleton step, int stepNumber) {
        this.parent.logStepNumber(step, stepNumber);
    }

    protected boolean shouldWeStop() {
        return getContext().shouldWeStop();
    }

    /**
     * Waits up to 60 seconds in total, asking the parent for one-second drains, and returns as
     * soon as a drain reports success. If the deadline passes it only logs an error, so the caller
     * still builds T3 and runs assertions on whatever has arrived.
     */
    private void drainTranscript() {

        final Calendar startTime = DateUtil.newInstance();
        final Calendar deadline = DateUtil.newInstance(startTime);            // Absolutely arbitrary.
        deadline.add(Calendar.SECOND, 60);

        while (DateUtil.isNowLessThan(deadline)) {
            boolean result = this.parent.drainTranscript(UberDuration.C_1_SECOND);
            if (result) {
                return;
            }

            final Calendar now = DateUtil.newInstance();
            long delta = now.getTimeInMillis() - startTime.getTimeInMillis();
            // Clamped so a clock that steps backwards never yields a negative elapsed time. No
            // progress update is sent while the elapsed time is zero.
            delta = Math.max(delta, 0L);
            if (delta > 0) {
                stepUpdate("Processing back logged messages - %s.", DateUtil.deltaInMMSS(delta));
            }
        }

        errorf("We were unable to drain T2 sufficiently to create T3.  Please tell Examplesoft.");

    }


    /**
     * Builds a new T3 after the assertions and forwards every event report in it to the event
     * checker.
     */
    private void flushEvents() {

        // It is hugely intrusive to the developer to expect them to do this procedurally.  We can just as easily do it programmatically.  We do need to evaluate
        // what has occurred after the Step causing that occurrance has executed.  It might be that the developer will find this a pain, but I rather think they will
        // welcome the fact that things 'flush' themselves.

        final G2sCommandFactory commandFactory = new G2sCommandFactory(getSchemaVersion());
        final T3 t3 = createT3();

        // For the moment we simply get all of the event reports from T3 and send them down to the event checker for processing.

        for (final TranscriptableMessage msg_t2 : t3.getEventReports()) {
            try {
                final G2sMessage g2sMessage = G2SMessageFactory.getInstance(msg_t2, getSchemaVersion());

                @SuppressWarnings("rawtypes")
                final AbstractG2SCommand eventReport = commandFactory.newInstance(g2sMessage);

                // Send it down to the event checker.
                sendToEventChecker(eventReport);
            }
            catch (final G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
            }
        }
    }

    private void updateStandardEventChecker(T3 t3) {
        this.parent.updateStandardEventChecker(t3);
    }
}
