package com.caldanix.cvt.testcases;

import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.implementations.analyzer.EventAnalyzer;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageSelector;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigSetOptionChange;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.datamodel.HostDataModelImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.devices.AbstractEvent;
import com.caldanix.gsa.g2s.devices.AssertEventResults;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.gre.rules.eventhandler.EventSubscriptionContract3;

import java.util.Collection;
import java.util.Map;

import uber.prime.exceptions.UberLocationException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The standard event checker is the way that the majority of test cases will assert that a particular event (and
 * possibly the state of the EGM) is correct.  This provides a bunch of methods and abstractions that makes testing
 * events a lot easier.
 */
public class StandardEventChecker extends LoggerProvider {

    // =================================================================================================================
    // Private Property(ies)
    // =================================================================================================================

    private final G2sCommandFactory commandFactory;
    private final EventSubscriptionContract3 contract;
    /**
     * Keyed by event code alone, so one event instance is reused for that code whichever device
     * class reports it.
     */
    private final Map<String, AbstractEvent> eventCache;
    private final HostDataModelImpl runningDataModel;
    private final G2SSchemaVersion schemaVersion;


    // =================================================================================================================
    // Public Constructor(s)
    // =================================================================================================================

    /**
     * Constructor.
     *
     * @param schemaVersion The G2S schema version.  cannot be null.
     */
    public StandardEventChecker(final G2SSchemaVersion schemaVersion) {
        this(schemaVersion, null);
    }

    /**
     * Constructor.
     *
     * @param schemaVersion The G2S schema version.  cannot be null.
     * @param deviceManager The device manager.  Can be null.
     */
    public StandardEventChecker(final G2SSchemaVersion schemaVersion, final DeviceManager deviceManager) {
        super(StandardEventChecker.class, "sec2");
        // A schema version without "cvt" in its name is only logged as an error. Construction
        // still goes on.
        if (!schemaVersion.getSchemaVersion()
                          .getSchemaVersion()
                          .contains("cvt")) {
            LoggerFacade.errorf(
                new UberLocationException(),
                "The CvtG2sCommandFactory should not be called with a non-CVT schema instance.  Please tell Jordan."
            );
            LoggerFacade.errorf("* Schema Version: %s", schemaVersion);
        }
        this.schemaVersion = ValidateUtils.notNull(schemaVersion);
        this.eventCache = CollectionUtil.newMap("eventCache", String.class);
        // The running data model gets the same schema version and an optional device manager. A
        // null manager can be supplied later through setDeviceManager.
        this.runningDataModel = new HostDataModelImpl(schemaVersion, deviceManager);
        this.commandFactory = new CvtG2sCommandFactory(schemaVersion);
        this.contract = new EventSubscriptionContract3(schemaVersion);
    }


    // =================================================================================================================
    // Public Method(s)
    // =================================================================================================================

    /**
     * Process the G2S message that was sent by the Host to the EGM.
     */
    public void processMessage(final AbstractG2SCommand command) {
        // Commands that change descriptors, subscriptions or option limits update the contract
        // first. Every command, whatever its name, then updates the running data model.
        this.debugf("Process Message: %s", command.getQualifiedCommandName());

        // Update the Event Subscription Contract based on what command the Host has sent us.
        switch (command.getQualifiedCommandName()) {

            // Get an updated copy of the list of connected devices (and the messages they support).
            case "communications.descriptorList":
                contract.update((CommunicationsDescriptorList) command);
                break;

            // Remove this from our copy of the Host's Event Subscription data model.
            case "eventHandler.clearEventSub":
                contract.update((EventHandlerClearEventSub) command);
                break;

            // Add or modify this from our copy of the Host's Event Subscription data model.
            case "eventHandler.setEventSub":
                contract.update((EventHandlerSetEventSub) command);
                break;

            // Obtained a full copy of the Host's Event Subscription data model.
            case "eventHandler.eventSubList":
                // NOTE: This does not handle the case where the Host sent an eventSubList but not everything fit
                // NOTE: into a single message.
                contract.update((EventHandlerEventSubList) command);
                break;

            // Remember when this started because we might need to know if an event happened before this message or after
            // ... such is real life.
            case "communications.startStep":
                // The step start time lets later checks tell events raised before this step from
                // events raised after it.
                this.runningDataModel.setStepStart(command.getT2DateTime());
                break;

            // Only logged.
            case "communications.endStep":
                this.debugf("Processing %s", command.getQualifiedCommandName());
                break;

            // Understand which events are currently limited or unlimited.
            case "optionConfig.setOptionChange":
                contract.update((OptionConfigSetOptionChange) command);
                break;

            default:
                // Pass.  No need to do anything here.
                break;
        }

        // Update the data model with the content of the message.
        this.runningDataModel.update(command);
    }


    /**
     * Converts the passed-in message into an event report and checks that event against the current running data
     * model.
     */
    public AssertEventResults sendEventReportToEventChecker(
        final TranscriptableMessage transcriptableMessage,
        final EventAnalyzer.EventAnalyzerRequest eventAnalyzerRequest
    ) {
        this.infof("Send Event %s To Event Checker", transcriptableMessage.getEventCode());
        this.infof("* Transcriptable message: %s", transcriptableMessage);

        final AssertEventResults invalidReport = new AssertEventResults();
        try {
            // A validation or factory failure is logged and reported as E-CM-00001, as the
            // analyzers report a response that is not schema valid.
            G2sMessage message = G2SMessageFactory.getInstance(transcriptableMessage, this.schemaVersion);
            EventHandlerEventReport command = this.commandFactory.newInstance(EventHandlerEventReport.class, message);
            return this.checkEventReport(command, eventAnalyzerRequest);
        } catch (G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
            this.errorf(e, "Unable to process message: %s", transcriptableMessage);
            invalidReport.addEventResult(transcriptableMessage.getEventCode(), "E-CM-00001");
        }
        return invalidReport;
    }

    /**
     * Replaces the running data model's device manager, including one left null by the
     * one-argument constructor.
     */
    public void setDeviceManager(final DeviceManager deviceManager) {
        this.runningDataModel.setDeviceManager(deviceManager);
    }

    /**
     * Forwards the selector to the running data model, which uses it for transcript messages.
     */
    public void setMessageSelector(final TranscriptableMessageSelector messageSelector) {
        this.runningDataModel.setTranscriptableMessageSelector(messageSelector);
    }

    // =================================================================================================================
    // Inner Method(s)
    // =================================================================================================================

    private AssertEventResults checkEventReport(
        final EventHandlerEventReport eventReport,
        final EventAnalyzer.EventAnalyzerRequest eventAnalyzerRequest
    ) {
        AssertEventResults results = new AssertEventResults();

        // Get the event from the event report.  This message exists so we can determine the deviceClass of the
        // device that generated the event so we can figure out which event to load.
        EventHandlerDeviceEventReportPayload eventPayload = eventReport.getEventReport();
        // The reporting device's class decides which package the event class is loaded from.
        AbstractEvent event = this.getEventInstance(
            eventPayload.getDevice()
                        .getDeviceClass(),
            eventPayload.getEventCode()
        );
        // An event code with no matching event class yields an empty result, so such events never
        // produce errors.
        if (event == null) {
            this.warnf("Not processing %s event code.", eventPayload.getEventCode());
            return results;
        }

        // Let the actual event instance (e.g. AFT (take 2)) handle whatever specific event things it has to do.
        this.runningDataModel.setEventParams(eventAnalyzerRequest.getEventParams());
        this.runningDataModel.setCurrentEventReport(eventReport);
        Collection<AbstractEvent.StandardEventError> errors =
            event.assertStandardEvent(this.runningDataModel, this.contract, eventAnalyzerRequest.isRetry());

        // Transfer all of the event errors to the AssertEventResults bucket so they can be
        // sorted out by the caller.
        for (AbstractEvent.StandardEventError error : errors) {
            // Each error is recorded under the report's event code, with its mapped error code and
            // its parameters.
            results.addEventResult(
                eventReport.getEventCode(),
                lookUpErrorCode(error),
                error.getErrorParams()
            );
        }
        return results;
    }

    private AbstractEvent getEventInstance(final DeviceClass deviceClass, final String eventCode) {
        // Failed lookups are not cached, so an unknown code is looked up again on every call.
        if (!this.eventCache.containsKey(eventCode)) {
            try {
                // With an element name of "Cabinet" and event code "X", the class loaded is
                // com.caldanix.gsa.g2s.devices.cabinet.events.X, because the element name is
                // lower-cased first.
                Class<? extends AbstractEvent> clazz = ClassUtil.forName(
                    AbstractEvent.class,
                    "com.caldanix.gsa.g2s.devices." +
                    deviceClass.getElementName()
                               .toLowerCase() +
                    ".events." +
                    eventCode
                );
                AbstractEvent event = ClassUtil.newInstance(clazz);
                this.eventCache.put(eventCode, event);
            } catch (Exception e) {
                // Not concerned...nothing is cached and the lookup below returns null.
            }
        }
        return this.eventCache.get(eventCode);
    }

    private String lookUpErrorCode(final AbstractEvent.StandardEventError error) {
        // Each error kind maps to its own fixed code string.
        switch (error.getErrorCode()) {
            case METER_INFO_ERROR:
                return "E-EH-00015";

            case METERS_NOT_BALANCED:
                return "E-EH-00023";

            case MISSING_DEVICE_LOG:
                return "E-EH-00020";

            case MISSING_DEVICE_STATUS:
                return "E-EH-00024";

            case STATUS_INFO_ERROR:
                return "E-EH-00013";

            case TOO_MANY_TRANSACTION_INFO:
                return "E-EH-00017";

            case TRANSACTION_INFO_ERROR:
                return "E-EH-00014";

            case WRONG_DEVICE_IN_METERS:
                return "E-EH-00022";

            case WRONG_DEVICE_IN_PAYLOAD:
                return "E-EH-00016";

            case WRONG_DEVICE_STATUS:
                return "E-EH-00025";

            case WRONG_LOG_NAME:
                return "E-EH-00019";

            case WRONG_LOG_CHILD_ELEMENT_COUNT:
                return "E-EH-00073";

            case EVENT_SHOULD_NOT_BE_GENERATED:
                return "E-EH-00028";

            case WRONG_LOG_MISSING_CHILD_ELEMENT:
                return "E-EH-00074";

            case WRONG_LOG_NAMESPACE:
                return "E-EH-00018";

            case WRONG_METER_INFO_TYPE:
                return "E-EH-00021";

            case WRONG_STATUS_NAME:
                return "E-EH-00026";

            case WRONG_STATUS_NAMESPACE:
                return "E-EH-00027";

            case TRANSACTION_ID_MUST_BE_ZERO:
                return "E-EH-00041";

            case TRANSACTION_ID_MUST_BE_NON_ZERO:
                return "E-EH-00042";

            case MISSING_METER_SET:
                return "E-EH-00058";

            // An unmapped error kind is logged and reported by its enum name instead.
            default:
                this.errorf("Unknown error code : %s", error.getErrorCode());
                return error.getErrorCode()
                            .toString();
        }
    }

}
