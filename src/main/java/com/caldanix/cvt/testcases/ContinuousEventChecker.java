package com.caldanix.cvt.testcases;

import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSupportedEvents;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigSetOptionChange;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.HostDataModelImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.devices.AbstractEvent;
import com.caldanix.gsa.g2s.devices.AssertEventResults;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.gre.rules.eventhandler.EgmEventSubscription;
import com.caldanix.gsa.g2s.gre.rules.eventhandler.EventSubscriptionContract3;

import java.util.Map;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * This is a class which will monitor messages coming into the CVT to ensure we don't get
 * any out of sequence or failing messages.
 */
public final class ContinuousEventChecker extends LoggerProvider {
    /**
     * This event has additional event status.
     */
    public static final String ADDITIONAL_EVENT_STATUS_ELEMENT = "E-EH-00003";

    /**
     * This event code is not in the subscription contract.
     */
    public static final String EVENT_CODE_NOT_IN_CONTRACT = "E-EH-00002";

    /**
     * This event has additional meters.
     */
    public static final String ADDITIONAL_EVENT_METER_ELEMENT = "E-EH-00004";

    /**
     * This event has an additional log.
     */
    public static final String ADDITIONAL_EVENT_LOG_ELEMENT = "E-EH-00005";

    /**
     * This event has log, status or meters missing.
     */
    public static final String MISSING_EVENT_DATA = "E-EH-00006";

    /**
     * Received the wrong device class on this event.
     */
    public static final String WRONG_DEVICE_CLASS = "E-EH-00011";

    /**
     * Received the wrong session type for this event.
     */
    public static final String WRONG_SESSION_TYPE = "E-EH-00012";

    /**
     * Keys of the token map attached to device class and session type errors.
     */
    private static final String EXPECTED_TOKEN = "expected";
    private static final String ACTUAL_TOKEN = "actual";
    private final EventSubscriptionContract3 contract;
    private final HostDataModelImpl hostDataModel;
    private final G2sCommandFactory commandFactory;
    /**
     * Caches the Abstract event class instances as we need to look them up by
     * eventCode.  This will prevent us for looking them up constantly.
     */
    private final Map<String, AbstractEvent> eventCache;

    /**
     * Constructs a new ContinuousEventChecker instance.
     *
     * @param logger        this is the logger instance to use.
     * @param schemaVersion this is the schema version we are using.
     * @param manager       this is the device manager we are to use.
     */
    public ContinuousEventChecker(final ModernLogger logger, final G2SSchemaVersion schemaVersion,
            final DeviceManager manager) {
        super(logger);

        // The data model, factory and contract are all built from the one schema version passed
        // in, and each checker owns its own copies.
        hostDataModel = new HostDataModelImpl(schemaVersion, manager);
        commandFactory = new CvtG2sCommandFactory(schemaVersion);
        contract = new EventSubscriptionContract3(schemaVersion);
        // Event instances are reused across reports; see getEventInstance for how entries are
        // added.
        eventCache = CollectionUtil.newMap("eventCache", String.class);
    }

    /**
     * This function will process the message and return an AssertEventResults instance
     * with the results of this message.
     *
     * @param command this is the message of interest.
     * @return this will return the error results of procesing the message.
     */
    public AssertEventResults processMessage(final AbstractG2SCommand command) {
        // Only eventReport commands add entries. Every other command only updates the contract and
        // the data model and returns empty results.
        AssertEventResults results = new AssertEventResults();

        // need to update our contract, with any updated events from the EGM.
        switch (command.getCommandName()) {
            // These commands change the subscription contract that later event reports are checked
            // against, so they must be applied as they arrive, in order.
            case "descriptorList":
                contract.update((CommunicationsDescriptorList) command);
                break;

            case "supportedEvents":
                contract.update((EventHandlerSupportedEvents) command);
                break;

            case "setEventSub":
                contract.update((EventHandlerSetEventSub) command);
                break;

            case "clearEventSub":
                contract.update((EventHandlerClearEventSub) command);
                break;

            case "eventSubList":
                contract.update((EventHandlerEventSubList) command);
                break;

            case "setOptionChange":
                contract.update((OptionConfigSetOptionChange) command);
                break;

            case "eventReport":
                EventHandlerEventReport eventReport = (EventHandlerEventReport) command;
                // The current event report is set before checking, but hostDataModel.update runs
                // only after the switch, so the checks see the model as it was before this
                // command.
                hostDataModel.setCurrentEventReport(eventReport);

                // now we need to check out the incoming message.
                checkEventReport(eventReport, results);

                break;
            default:
                break;
        }

        // this will perform certain actions against our data model if it is
        // a message we care about.
        hostDataModel.update(command);

        // return the error results.
        return results;
    }

    /**
     * This function will process the message and return an AssertEventResults instance
     * with the results of this message.
     *
     * @param message this is the message of interest.
     * @return this will return the error results of procesing the message.
     */
    public AssertEventResults processMessage(final G2sMessage message) {
        // A message the factory cannot convert is logged and yields empty results, so it never
        // counts as a continuous event error.
        try {
            // create a g2s command from the message passed in.
            AbstractG2SCommand command = commandFactory.newInstance(message);

            // check out our message, this will hopefully be an EventReport.
            return processMessage(command);
        }
        catch (G2sCommandFactory.G2sCommandFactoryException e) {
            errorf("Could not convert G2SMessage to Abstract Command.");
        }

        // return an empty errors.
        return new AssertEventResults();
    }

    /**
     * This will add an event result for a given event.
     *
     * @param results   this will hold the results of the assertion of this message.
     * @param eventCode this is the event code with the an error.
     * @param errorCode this is the error code of the event.
     */
    private void addEventResult(final AssertEventResults results, final String eventCode, final String errorCode) {
        results.addEventResult(eventCode, errorCode);
    }

    /**
     * This will add an event result with a list of error tokens to help identify what the
     * actual error is.
     *
     * @param results   this will hold the results of the assertion of this message.
     * @param eventCode this is the event code with the an error.
     * @param errorCode this is the error code of the event.
     * @param list      this is the list of tokens to apply for this event.
     */
    private void addEventResultWithTokens(final AssertEventResults results, final String eventCode,
            final String errorCode,
            final Object... list) {
        // Tokens come as key/value pairs. For example, (ACTUAL_TOKEN, NOTIFICATION,
        // EXPECTED_TOKEN, REQUEST) becomes {actual=NOTIFICATION, expected=REQUEST}. An odd count
        // fails validation, and each entry is converted with toString, so null entries cannot be
        // used.
        ValidateUtils.isTrue((list.length == 0) || (list.length % 2) == 0,
                "Got the wrong number of args for eventCode %s [list.length=%d].  This is a programming error.", eventCode,
                list.length);
        Map<String, String> map = CollectionUtil.newMap("map", String.class);
        for (int i = 0; i < list.length; i += 2) {
            map.put(list[i].toString(), list[i + 1].toString());
        }
        results.addEventResult(eventCode, errorCode, map);
    }

    /**
     * Perform the error processing of the event report passed in.  There are five things we need to consider
     * 1. Status in the event report.
     * 2. Log in the event report.
     * 3. Meters in the event report.
     * 4. Device class.
     * 5. Session type.
     *
     * @param eventReport this is the event report to process.
     * @param results     this holds the results of the assertion.
     */
    private void checkEventReport(final EventHandlerEventReport eventReport, final AssertEventResults results) {
        EventHandlerDeviceEventReportPayload eventPayload = eventReport.getEventReport();
        AbstractEvent event = getEventInstance(eventPayload.getDevice().getDeviceClass(), eventPayload.getEventCode());

        // An event code with no loadable class produces no results at all, not even
        // EVENT_CODE_NOT_IN_CONTRACT, because the subscription check below is never reached.
        if (event == null) {
            // we couldn't find the event so we are going to return with no errors
            debugf("Not processing %s event code.", eventPayload.getEventCode());
            return;
        }

        // The checks that follow all run regardless of earlier failures, so one report can add
        // several entries. The subscription they receive is null when the contract has no entry
        // for this device and event.
        G2sDeviceIdentifier device = eventPayload.getDevice();

        // should never happen, but you never know.
        if (!event.getEventCode().equals(eventPayload.getEventCode())) {
            // When the loaded class and the reported code disagree, this is logged and thrown
            // rather than added to results, so the caller sees an IllegalArgumentException.
            String error = TextUtil
                    .format("Event %s has wrong event code for this class, it should be %s.", eventPayload.getEventCode(),
                            event.getEventCode());
            errorf("%s - Please tell Dana", error);
            throw new IllegalArgumentException(error);
        }

        // if they aren't the same then we need to flag it as an error, unless its an APE
        // event.
        if ((device.getDeviceClass() != event.getDeviceClass()) && !event.getEventCode().startsWith("G2S_APE")) {
            // Event codes starting with G2S_APE are exempt from the device class check. Any other
            // mismatch is recorded with actual and expected tokens, and checking continues.
            String error = TextUtil
                    .format("Event %s has wrong device class of %s it should be %s.", eventPayload.getEventCode(),
                            device.getDeviceClass(), event.getDeviceClass());
            addEventResultWithTokens(results, eventPayload.getEventCode(), WRONG_DEVICE_CLASS, ACTUAL_TOKEN,
                    device.getDeviceClass(),
                    EXPECTED_TOKEN,
                    event.getDeviceClass());
        }

        // we need to properly handle the error processing, if the subcriptions are different than
        // expected.
        EgmEventSubscription subscription = contract.getSubscription(eventPayload.getDevice(), event);

        // add an error on the subcription failing.
        checkSubscription(subscription, eventReport, results);

        // check out the status.
        checkStatus(subscription, event, eventPayload, results);

        // check items in the log.
        checkLogs(subscription, event, eventPayload, results);

        // now we need to check out the meters that came in on this request to see if
        // they meet the contract for this event.
        checkMeters(subscription, event, eventPayload, results);

        // peformed any final debug log
        if (!results.getResults().isEmpty()) {
            debugf("Event %s has continuous event issues.", eventPayload.getEventCode());
        }
    }

    /**
     * Check out any logs that are associated to this event and any errors that occurred.
     *
     * @param subscription this is the subscription to use for this event.
     * @param event        this is the event we are currently processing.
     * @param eventPayload this is the event payload for an event report.
     * @param results      this holds the accumulated errors.
     */
    private void checkLogs(final EgmEventSubscription subscription, final AbstractEvent event,
            final EventHandlerDeviceEventReportPayload eventPayload, final AssertEventResults results) {
        // The schema version comes from the host data model, which was built with the same version
        // as the contract and the factory.
        AbstractEvent.EventCheckResult logError = event
                .checkLog(subscription, eventPayload, hostDataModel.getSchemaVersion());

        // if we had an error then we need to process it right now.
        if (logError.isError()) {
            // and add it to the error results.
            switch (logError.getError()) {
                case ADDITIONAL_LOG:
                    addEventResult(results, eventPayload.getEventCode(), ADDITIONAL_EVENT_LOG_ELEMENT);
                    break;
                // Missing log, meters and status all map to the same MISSING_EVENT_DATA code, so
                // the result alone does not show which part was missing.
                case MISSING_LOG:
                    addEventResult(results, eventPayload.getEventCode(), MISSING_EVENT_DATA);
                    break;
                // An unrecognised error kind is only logged and adds no entry to results.
                default:
                    errorf("Unknown error status of %s. Please tell Dana.", logError.getError());
                    break;
            }
        }
    }

    /**
     * Check out any meters that are associated to this event and any errors that occurred.
     *
     * @param subscription this is the subscription to use for this event.
     * @param event        this is the event we are currently processing.
     * @param eventPayload this is the event payload for an event report.
     * @param results      this holds the accumulated errors.
     */
    private void checkMeters(final EgmEventSubscription subscription, final AbstractEvent event,
            final EventHandlerDeviceEventReportPayload
                    eventPayload, final AssertEventResults results) {
        AbstractEvent.EventCheckResult meterError = event
                .checkMeters(subscription, eventPayload, hostDataModel.getSchemaVersion());

        // if we had an error then we need to process it right now.
        if (meterError.isError()) {
            // and add it to the error results.
            switch (meterError.getError()) {
                case ADDITIONAL_METER:
                    addEventResult(results, eventPayload.getEventCode(), ADDITIONAL_EVENT_METER_ELEMENT);
                    break;
                case MISSING_METER:
                    addEventResult(results, eventPayload.getEventCode(), MISSING_EVENT_DATA);
                    break;
                // As with logs, an unrecognised meter error kind is only logged.
                default:
                    errorf("Unknown error status of %s. Please tell Dana.", meterError.getError());
                    break;
            }
        }
    }

    /**
     * This function will check out the status for this event, if the status contains an issue
     * then we will produce an error item.
     *
     * @param subscription this is the subscription we are using for this event.
     * @param event        this is the event code we are currently processing.
     * @param eventPayload this is the event report payload.
     * @param results      this will hold the error results.
     */
    private void checkStatus(final EgmEventSubscription subscription, final AbstractEvent event,
            final EventHandlerDeviceEventReportPayload
                    eventPayload, final AssertEventResults results) {
        AbstractEvent.EventCheckResult statusError = event
                .checkStatus(subscription, eventPayload, hostDataModel.getSchemaVersion());

        // if we had an error then we need to process it right now.
        if (statusError.isError()) {
            // an log it.
            switch (statusError.getError()) {
                case ADDITIONAL_STATUS:
                    addEventResult(results, eventPayload.getEventCode(), ADDITIONAL_EVENT_STATUS_ELEMENT);
                    break;
                case MISSING_STATUS:
                    addEventResult(results, eventPayload.getEventCode(), MISSING_EVENT_DATA);
                    break;
                // As with logs, an unrecognised status error kind is only logged.
                default:
                    errorf("Unknown error status of %s. Please tell Dana.", statusError.getError());
                    break;
            }
        }
    }

    /**
     * This is responsible for checking to see if we need to flag an error to the whole system if we have
     * a bad event subscription.
     *
     * @param subscription this is the subscription we are using for this event.
     * @param eventReport  this is the event report payload we are currently processing.
     * @param results      this will hold the error results.
     */
    private void checkSubscription(final EgmEventSubscription subscription, final EventHandlerEventReport eventReport,
            final AssertEventResults results) {
        // A report whose code has no subscription gets EVENT_CODE_NOT_IN_CONTRACT and skips the
        // session type check.
        if (subscription == null) {
            addEventResult(results, eventReport.getEventCode(), EVENT_CODE_NOT_IN_CONTRACT);
        }
        else {
            // check we have got valid session type for this event.
            if (subscription.isEventPersist() && (eventReport.getSessionType() != G2sSessionType.REQUEST)) {
                // A persistent subscription must arrive on a request session and a non-persistent
                // one on a notification session. At most one of these two checks can fire for a
                // report.
                addEventResultWithTokens(results, eventReport.getEventCode(), WRONG_SESSION_TYPE, ACTUAL_TOKEN,
                        eventReport.getSessionType(), EXPECTED_TOKEN, G2sSessionType.REQUEST);
            }
            if (!subscription.isEventPersist() && (eventReport.getSessionType() != G2sSessionType.NOTIFICATION)) {
                addEventResultWithTokens(results, eventReport.getEventCode(), WRONG_SESSION_TYPE, ACTUAL_TOKEN,
                        eventReport.getSessionType(), EXPECTED_TOKEN, G2sSessionType.NOTIFICATION);
            }
        }
    }

    /**
     * This will get the event instance from the cache or create and put it in the cache.
     *
     * @param deviceClass this is the device class for this event.
     * @param eventCode   this is the event code for this event.
     * @return this returns the common items for this event.
     */
    private AbstractEvent getEventInstance(final DeviceClass deviceClass, final String eventCode) {
        // The cache is keyed by event code alone, so the device class first used to resolve a code
        // decides the instance reused for every later report with that code. Only successful
        // lookups are stored. A code whose class cannot be loaded is looked up again on every
        // report and returns null each time.
        if (!eventCache.containsKey(eventCode)) {
            // Any exception here, including one from a null device class, leaves the cache
            // unchanged, so the get below returns null.
            try {
                // The class name is built from the device class element name in lower case plus
                // the event code. For example, element name "noteAcceptor" and code X give
                // com.caldanix.gsa.g2s.devices.noteacceptor.events.X.
                Class<? extends AbstractEvent> clazz = ClassUtil
                        .forName(AbstractEvent.class, "com.caldanix.gsa.g2s.devices." + deviceClass.getElementName()
                                .toLowerCase() + ".events." + eventCode);
                AbstractEvent event = ClassUtil.newInstance(clazz);
                eventCache.put(eventCode, event);
            }
            catch (Exception ex) {
                // something bad happened, can't find the class.
            }
        }
        return eventCache.get(eventCode);
    }
}
