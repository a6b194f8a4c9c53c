/*
 * Checks an EGM's subscription and meter behaviour as a continuous test case, with two independent
 * steps fed the same stream of requests. Step01 records pending event and meter subscription set
 * or clear actions per session, applies them when the matching list reply arrives, and fails when
 * a get for tracked subscriptions is answered by a list missing one that should be set. Step02
 * keeps the last value of each continuously increasing meter and fails when a later meterInfo
 * reports a smaller one. A commsOnLine flagging lost subscriptions or reset meters wipes the
 * matching step's state.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSupportedEvents;
import com.caldanix.gsa.g2s.commands.meters.MetersClearMeterSub;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterSub;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterSubList;
import com.caldanix.gsa.g2s.commands.meters.MetersSetMeterSub;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition;
import com.caldanix.gsa.g2s.datamodel.MeterInfoUtil;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.NormalizedMeter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.TextUtil;

public final class CM_COR_00088 extends CommunicationsContinuousTestCaseSkeleton {
    /**
     * Step identifiers handed to each step's super constructor: Step01 uses STEP_01 and Step02
     * uses STEP_02.
     */
    public static final GUID STEP_01 = new GUID("{01ac3270-9163-47f1-b210-ea94d89c54d2}");
    public static final GUID STEP_02 = new GUID("{0259e320-aa02-48d6-80c8-395f88c84a60}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00088");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00088(final TestCaseDefinition tcd) {
        super(tcd);
    }

    /**
     * Each check returns true at once, so an intentional error, for example, is ignored whatever
     * the parent would decide; only requests matching none of the four fall through to the
     * parent's rule.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        if (request.isCommand(G2SACKSaveMe.class)) {
            return true;
        }

        if (request.isErrorIntentional()) {
            return true;
        }

        if (request.isTranscriptMarker()) {
            return true;
        }

        if (request.isNonSchemaBasedCommand()) {
            return true;
        }

        return super.ignoreCommand(request);
    }

    /**
     * Tracks subscriptions as the host changes them and checks EGM list replies against them; all
     * five collections are shared by the event and meter paths and emptied only by cleanUp or a
     * subscription-lost commsOnLine.
     */
    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        /**
         * Pending event actions per session: a later non-empty set or clear in the same session
         * replaces the earlier one, and entries stay after being applied until an
         * eventHandler.error in that session or cleanUp removes them.
         */
        private final Map<Long, Set<EventAction>> eventActions = CollectionUtil.newMap("eventActions", Long.class);
        /**
         * One record per supported event of the owner's communications device, each with a set
         * flag starting false; because the flag is not part of equality, a repeated
         * supportedEvents keeps the existing record and its flag.
         */
        private final Set<EventSubRecord> eventSubs = CollectionUtil.newSet("eventSubs", EventSubRecord.class);
        /**
         * At most one pending meter action per session; the last set or clear seen in that session
         * wins.
         */
        private final Map<Long, MeterAction> meterActions = CollectionUtil.newMap("meterActions", Long.class);
        /**
         * Meter subscription types currently believed active for the cabinet device.
         */
        private final Set<MeterSubType> meterSubs = CollectionUtil.newSet("meterSubs", MeterSubType.class);
        /**
         * Sessions whose next list reply must be verified; it is a list, so each matching get
         * filter adds one entry and each list reply or error removes only one, and event and meter
         * checks share it keyed only by session id.
         */
        private final List<Long> sessionsToCheck = CollectionUtil.newArrayList("sessionsToCheck");

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        /**
         * Drops all tracked subscriptions and pending work before the parent's clean-up runs.
         */
        @Override
        public void cleanUp() {
            eventActions.clear();
            meterActions.clear();
            eventSubs.clear();
            meterSubs.clear();
            sessionsToCheck.clear();

            super.cleanUp();
        }

        /**
         * Handles one request: each recognised event command returns after updating state, except
         * an eventHandler.error, which drops this session's pending check and actions and then
         * falls through harmlessly.
         */
        protected void processEventSubscriptions(final ContinuousTestEngineRequest request) {
            // Rebuilt per call from the owner host id, so only events for this communications
            // device, or the all-devices wildcard on set, clear and get, are tracked.
            G2sDeviceIdentifier commsDevice = new DeviceIdentifierImpl(DeviceClass.COMMUNICATIONS,
                    DeviceId.getInstance(getParent().getHostId(HostType.OWNER)));
            Long sessionId = request.getSessionId();

            if (request.isCommand(EventHandlerSupportedEvents.class)) {
                EventHandlerSupportedEvents cmd = (EventHandlerSupportedEvents) request.getCommandGeneric();
                cmd.getSupportedEvents().stream().filter(e -> e.getDevice().equals(commsDevice))
                        .forEach(e -> eventSubs.add(new EventSubRecord(e.getDevice().getDeviceClass(), e.getDevice()
                                .getDeviceId(), e.getEventCode())));

                return;
            }

            // Only a non-empty action set is stored, so a setEventSub naming other devices only
            // leaves any earlier pending action for this session in place.
            if (request.isCommand(EventHandlerSetEventSub.class)) {
                EventHandlerSetEventSub cmd = (EventHandlerSetEventSub) request.getCommandGeneric();
                Set<EventAction> actions = CollectionUtil.newSet("actions", EventAction.class);
                cmd.getEventSubscriptions().forEach(e -> {
                    if (e.getDevice().isAll() || e.getDevice().equals(commsDevice)) {
                        actions.add(new EventAction(e.getDevice(), e.getEventCode(), true));
                    }
                });

                if (!actions.isEmpty()) {
                    this.eventActions.put(sessionId, actions);
                }

                return;
            }

            if (request.isCommand(EventHandlerClearEventSub.class)) {
                EventHandlerClearEventSub cmd = (EventHandlerClearEventSub) request.getCommandGeneric();
                Set<EventAction> actions = CollectionUtil.newSet("actions", EventAction.class);
                cmd.getFilters().forEach(e -> {
                    if (e.getDevice().isAll() || e.getDevice().equals(commsDevice)) {
                        actions.add(new EventAction(e.getDevice(), e.getEventCode(), false));
                    }
                });

                if (!actions.isEmpty()) {
                    this.eventActions.put(sessionId, actions);
                }

                return;
            }

            // A check is queued for a wildcard device filter, or for the communications device
            // with code G2S_all; a get for a single communications event code queues nothing.
            if (request.isCommand(EventHandlerGetEventSub.class)) {
                EventHandlerGetEventSub cmd = (EventHandlerGetEventSub) request.getCommandGeneric();
                cmd.getFilters()
                        .forEach(e -> {
                            if (e.getDevice().isAll()
                                    || (e.getDevice().equals(commsDevice) && (e.getEventCode().equals("G2S_all")))) {
                                sessionsToCheck.add(sessionId);
                            }
                        });

                return;
            }

            if (request.getCommand().getQualifiedCommandName().equals("eventHandler.error")) {
                // remove is passed a Long object, so it removes one occurrence of the session id
                // rather than an index.
                sessionsToCheck.remove(sessionId);
                eventActions.remove(sessionId);
            }

            // Pending actions are applied first, so the check below compares the reply against
            // state that already includes this session's set or clear.
            if (request.isCommand(EventHandlerEventSubList.class)) {
                EventHandlerEventSubList cmd = (EventHandlerEventSubList) request.getCommandGeneric();

                Set<EventAction> actions = eventActions.get(sessionId);

                if (actions != null) {
                    actions.forEach(e -> {
                        if (e.device.isAll() || e.device.equals(commsDevice)) {
                            // G2S_all flips every record's flag; any other code flips only records
                            // with that code, e.g. a clear of code X marks X unset and leaves the
                            // rest.
                            if (e.eventCode.equals("G2S_all")) {
                                eventSubs.forEach(r -> r.set = e.set);
                            }
                            else {
                                eventSubs.stream().filter(item -> item.eventCode.equals(e.eventCode))
                                        .forEach(item -> item.set = e.set);
                            }
                        }
                    });
                }

                if (sessionsToCheck.contains(sessionId)) {
                    sessionsToCheck.remove(sessionId);

                    Set<String> egmEvents = CollectionUtil.newSet("egmEvent", String.class);
                    // Reported codes are limited to the communications device, then each record
                    // marked set must find its code here; with records A and B set and a reply
                    // listing only A, B is reported and the loop returns, so one reply yields at
                    // most one failure.
                    cmd.getEventSubscriptions().stream().filter(e -> e.getDevice().equals(commsDevice))
                            .forEach(e -> egmEvents.add(e.getEventCode()));

                    for (EventSubRecord record : eventSubs) {
                        if (record.set) {
                            boolean result = egmEvents.remove(record.eventCode);
                            if (!result) {
                                reportFailure(request, record.eventCode);
                                return;
                            }
                        }
                    }
                }

                return;
            }
        }

        /**
         * A commsOnLine returns without reaching the subscription handlers; when it reports lost
         * subscriptions it clears the recorded subscriptions but not pending actions or queued
         * checks.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            infof("Processing %s", request.getQualifiedCommandName());
            if (request.isCommand(CommunicationsCommsOnLine.class)) {
                CommunicationsCommsOnLine cmd = (CommunicationsCommsOnLine) request.getCommandGeneric();
                if (cmd.isSubscriptionLost()) {
                    eventSubs.clear();
                    meterSubs.clear();
                }
                return;
            }

            // Every other request goes through both handlers; each acts only on the commands it
            // recognises.
            processEventSubscriptions(request);
            processMeterSubscriptions(request);
        }

        /**
         * Unlike the event handler, the branches here do not return, so every test is evaluated
         * for each request.
         */
        protected void processMeterSubscriptions(final ContinuousTestEngineRequest request) {
            Long sessionId = request.getSessionId();

            if (request.isCommand(MetersSetMeterSub.class)) {
                MetersSetMeterSub cmd = (MetersSetMeterSub) request.getCommandGeneric();
                // A set is recorded only when its device list is present and some entry is the
                // wildcard or a cabinet-class device.
                if (cmd.getDeviceMetersSubscriptions() != null) {
                    if (cmd.getDeviceMetersSubscriptions().stream().anyMatch(
                            sub -> sub.getDevice().isAll() || sub.getDevice().getDeviceClass() == DeviceClass.CABINET)) {
                        meterActions.put(sessionId, new MeterAction(cmd.getMeterSubType(), true));
                    }
                }
            }

            if (request.isCommand(MetersClearMeterSub.class)) {
                MetersClearMeterSub cmd = (MetersClearMeterSub) request.getCommandGeneric();
                // A clear is recorded whatever devices it names.
                meterActions.put(sessionId, new MeterAction(cmd.getMeterSubType(), false));
            }

            if (request.isCommand(MetersGetMeterSub.class)) {
                MetersGetMeterSub cmd = (MetersGetMeterSub) request.getCommandGeneric();
                // A check is queued only if the requested type is currently believed subscribed,
                // and it is keyed by the command's own session id.
                if (meterSubs.contains(cmd.getMeterSubType())) {
                    sessionsToCheck.add(Long.valueOf(cmd.getSessionId()));
                }
            }

            if (request.getCommand().getQualifiedCommandName().equals("meters.error")) {
                sessionsToCheck.remove(sessionId);
                meterActions.remove(sessionId);
            }

            // The pending action is applied before the check, so a set earlier in this session is
            // already counted as subscribed.
            if (request.isCommand(MetersMeterSubList.class)) {
                MetersMeterSubList cmd = (MetersMeterSubList) request.getCommandGeneric();
                MeterAction action = meterActions.get(sessionId);

                if (action != null) {
                    if (action.set) {
                        meterSubs.add(action.meterSubType);
                    }
                    else {
                        meterSubs.remove(action.meterSubType);
                    }
                }

                if (sessionsToCheck.contains(sessionId)) {
                    sessionsToCheck.remove(sessionId);
                    // Only a believed-subscribed type is checked, and the reply must contain a
                    // cabinet-class device entry; a null device list counts as not found, e.g.
                    // type X subscribed with a reply listing only non-cabinet devices fails.
                    if (meterSubs.contains(cmd.getSubscriptionList().getMeterSubType())) {
                        boolean found = false;
                        if (cmd.getSubscriptionList().getDeviceMetersSubscriptions() != null) {
                            found = cmd.getSubscriptionList().getDeviceMetersSubscriptions().stream().anyMatch(
                                    sub -> sub.getDevice().getDeviceClass() == DeviceClass.CABINET);
                        }

                        if (!found) {
                            reportFailure(request, cmd.getSubscriptionList().getMeterSubType());
                        }
                    }
                }
            }
        }

        /**
         * Meter failure: records E-CM-00068, the same code as event failures, against the reply
         * and attaches a comment naming the subscription type.
         */
        private void reportFailure(final ContinuousTestEngineRequest request, final MeterSubType type) {
            TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();

            addFailure("E-CM-00068", transcriptableMessage);

            setComment(transcriptableMessage
                    .getMessageId(),
                    "A meter subscription for %s the cabinet device that should be set was not. This is an "
                            + "indication of lost meter subscriptions.",
                    type);
        }

        /**
         * Event failure: same failure code as the meter variant, with a comment naming the missing
         * event code.
         */
        private void reportFailure(final ContinuousTestEngineRequest request, final String eventCode) {
            TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();

            addFailure("E-CM-00068", transcriptableMessage);

            setComment(transcriptableMessage
                    .getMessageId(),
                    "A communications event subscription for %s that should be set was not. This is an indication of "
                            + "lost event subscriptions.",
                    eventCode);
        }

        /**
         * A pending set or clear for one device and event code; equals and hashCode use the same
         * fields (device class, device id, code, flag), so a set of actions collapses exact
         * duplicates.
         */
        static class EventAction {
            G2sDeviceIdentifier device;
            String eventCode;
            boolean set;

            EventAction(final G2sDeviceIdentifier device, final String ec, final boolean set) {
                this.device = device;
                this.eventCode = ec;
                this.set = set;
            }

            @Override
            public boolean equals(final Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                EventAction other = (EventAction) obj;
                if (!device.getDeviceClass().equals(other.device.getDeviceClass())) {
                    return false;
                }
                if (!device.getDeviceId().equals(other.device.getDeviceId())) {
                    return false;
                }
                if (!eventCode.equals(other.eventCode)) {
                    return false;
                }
                if (set != other.set) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                final int prime = 37;
                int result = 17;
                result = prime * result + HashUtil.calculate(device.getDeviceClass());
                result = prime * result + HashUtil.calculate(device.getDeviceId());
                result = prime * result + HashUtil.calculate(eventCode);
                result = prime * result + HashUtil.calculate(set);
                return result;
            }

            @Override
            public String toString() {
                // The device is left out of the text, only the code and the flag are shown.
                return TextUtil.format("%s %b", this.eventCode, this.set);
            }
        }

        /**
         * One supported event with a mutable set flag; the flag is excluded from equals and
         * hashCode, so flipping it on a record already in eventSubs keeps the set's lookups valid.
         */
        static class EventSubRecord {
            DeviceClass deviceClass;
            DeviceId deviceId;
            String eventCode;
            boolean set;

            EventSubRecord(final DeviceClass dc, final DeviceId di, final String ec) {
                this.deviceClass = dc;
                this.deviceId = di;
                this.eventCode = ec;
            }

            @Override
            public boolean equals(final Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                EventSubRecord other = (EventSubRecord) obj;
                if (!deviceClass.equals(other.deviceClass)) {
                    return false;
                }
                if (!deviceId.equals(other.deviceId)) {
                    return false;
                }
                if (!eventCode.equals(other.eventCode)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                final int prime = 37;
                int result = 17;
                result = prime * result + HashUtil.calculate(deviceClass);
                result = prime * result + HashUtil.calculate(deviceId);
                result = prime * result + HashUtil.calculate(eventCode);
                return result;
            }

            @Override
            public String toString() {
                return TextUtil.format("%s %b", this.eventCode, this.set);
            }
        }

        /**
         * A pending meter set or clear for one subscription type; equality and hash use both
         * fields.
         */
        static class MeterAction {
            MeterSubType meterSubType;
            boolean set;

            MeterAction(final MeterSubType meterSubType, final boolean set) {
                this.meterSubType = meterSubType;
                this.set = set;
            }

            @Override
            public boolean equals(final Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                MeterAction other = (MeterAction) obj;
                if (!meterSubType.equals(other.meterSubType)) {
                    return false;
                }
                if (set != other.set) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                final int prime = 37;
                int result = 17;
                result = prime * result + HashUtil.calculate(meterSubType);
                result = prime * result + HashUtil.calculate(set);
                return result;
            }
        }
    }

    /**
     * Detects meter decreases by comparing each increasing meter against the last value seen under
     * the same normalized key.
     */
    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        /**
         * Last value seen per normalized meter key; cleared on cleanUp or a commsOnLine reporting
         * reset meters.
         */
        private final Map<NormalizedMeter.NormalizedMeterKey, NormalizedMeter> metersMap = CollectionUtil.newMap(5000);

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        @Override
        public void cleanUp() {
            metersMap.clear();

            super.cleanUp();
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // No return here, but a commsOnLine is never also a meterInfo, so it only resets the
            // baseline.
            if (request.isCommand(CommunicationsCommsOnLine.class)) {
                CommunicationsCommsOnLine cmd = (CommunicationsCommsOnLine) request.getCommandGeneric();
                if (cmd.isMetersReset()) {
                    metersMap.clear();
                }
            }

            if (request.isCommand(MetersMeterInfo.class)) {
                MetersMeterInfo cmd = (MetersMeterInfo) request.getCommandGeneric();
                // Flattens the reply into normalized meters, interpreted per the request's schema
                // version, so they can be compared by key.
                List<NormalizedMeter> meters = MeterInfoUtil.convertToFlatMeters(
                        request.getSchemaVersion(), cmd.getMeterInfo());

                validateMeters(request, meters);
            }
        }

        /**
         * Records E-CM-00069 against the reply, with a comment giving the meter key and both
         * formatted values.
         */
        private void reportFailure(final ContinuousTestEngineRequest request,
                final NormalizedMeter previous,
                final NormalizedMeter current) {
            TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();

            addFailure("E-CM-00069", transcriptableMessage);

            setComment(transcriptableMessage
                    .getMessageId(),
                    "A meter that is supposed to be continuously increasing has decreased this is an indication of "
                            + "meter resets. %s (previous=%s current=%s).",
                    current.getKey(),
                    previous.format(),
                    current.format());
        }

        private void validateMeters(final ContinuousTestEngineRequest request, final List<NormalizedMeter> meters) {
            for (NormalizedMeter meter : meters) {
                // Skip unknowns
                if (meter.getMeterGroupType() == G2sMeterGroupDefinition.MeterGroupType.UNKNOWN) {
                    continue;
                }

                // The comparison is strict, so an equal value passes; the current meter is stored
                // even after a failure, so 100 then 90 fails once and a later 95 passes against
                // the new baseline of 90.
                if (meter.isMeterIncreasing()) {
                    NormalizedMeter previous = metersMap.get(meter.getKey());
                    if (previous != null && previous.getMeterValue().greaterThan(meter.getMeterValue())) {
                        this.reportFailure(request, previous, meter);
                    }

                    metersMap.put(meter.getKey(), meter);
                }
            }
        }
    }
}
