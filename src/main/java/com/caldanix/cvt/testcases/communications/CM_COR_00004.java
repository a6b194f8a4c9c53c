/*
 * Checks the event reports a device sends during a continuous test. Each step feeds
 * eventHandler.eventReport commands into its own EventBuffer, a sorted window of at most 50
 * entries keyed by eventDateTime and eventId. While adding, the buffer calls report hooks for
 * exact duplicates, changed date/times or codes, reused or out-of-order ids, and evicted entries.
 * The base step leaves every hook empty, and each of the five steps overrides one hook to turn
 * that finding into a numbered failure plus a message comment. Step02 also decides which reports
 * reach its buffer by tracking whether a single all-device, all-event subscription is active.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.HashUtil;

public class CM_COR_00004 extends CommunicationsContinuousTestCaseSkeleton
{
    public static final String COMMENT_END_ALL_SUBSCRIPTIONS  = "End All Event Subscriptions";

    public static final String COMMENT_START_ALL_SUBSCRIPTIONS  = "Start All Event Subscriptions";

    /**
     * Each STEP_xx identifier is passed to the superclass constructor by the step class with the
     * same number.
     */
    public static final GUID STEP_01 = new GUID("{cd4836e5-fa37-455d-00f2-b28f0d89b31b}");

    public static final GUID STEP_02 = new GUID("{f0f5eddf-4c61-4593-0056-5c2d4f2d8810}");

    public static final GUID STEP_03 = new GUID("{bcaa83e6-18d5-472f-002f-b099657fa0ee}");

    public static final GUID STEP_04 = new GUID("{22d94a40-1cfc-497a-bf2d-2424e4115133}");

    public static final GUID STEP_05 = new GUID("{69121195-ff4c-40b0-9262-5db1a3413c4f}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00004");

    /**
     * Shared base of the five steps: owns one EventBuffer, routes every processed request into it,
     * and declares the empty report hooks that the buffer calls and subclasses override.
     */
    protected abstract static class CM_COR_00004Step extends ContinuousTestCaseStep
    {
        /**
         * Non-static inner class, so add and cleanUp can call the enclosing step's report hooks
         * and debugf directly; entries stays sorted ascending by Entry.compareTo after every add.
         */
        public class EventBuffer
        {

            /**
             * Upper bound on buffered entries: when the list already holds 50, add evicts the
             * earliest-sorted entry before appending, so the list never grows past 50.
             */
            private static final int EVENT_CACHE_SIZE = 50;

            /**
             * Snapshot of one event report plus the request it came from; equals, hashCode and
             * compareTo use only eventDateTime and eventId, so two equal entries may still differ
             * in eventCode and messageId.
             */
            class Entry implements Comparable<Entry>
            {
                private final String eventCode;

                private final Calendar eventDateTime;

                private final long eventId;

                private final MessageIdType messageId;

                /**
                 * Starts false and is set once add flags the entry as out of order, so the
                 * out-of-order hook fires at most once per entry.
                 */
                private boolean reported;

                /**
                 * Kept so hooks can attach failures and comments to the request that carried this
                 * report.
                 */
                private final ContinuousTestEngineRequest request;

                Entry(final ContinuousTestEngineRequest request, final EventHandlerEventReport eventReport)
                {
                    this.request = request;
                    this.eventCode = eventReport.getEventCode();
                    this.eventId = eventReport.getEventReport().getEventId();
                    this.eventDateTime = eventReport.getEventReport().getEventDateTime();
                    this.messageId = eventReport.getMessageId();
                }

                @Override
                public int compareTo(final Entry obj)
                {
                    // eventDateTime is the primary key and eventId only breaks ties: two reports
                    // at the same time with ids 7 and 5 sort as 5, then 7. Returns 0 exactly when
                    // both keys match, which agrees with equals.
                    int x = this.eventDateTime.compareTo(obj.eventDateTime);
                    if (x != 0)
                    {
                        return x;
                    }

                    // Compared explicitly rather than by subtraction, since the difference of two
                    // longs cast to int could overflow or flip sign.
                    if (this.eventId < obj.eventId)
                    {
                        return -1;
                    }
                    else if (this.eventId > obj.eventId)
                    {
                        return 1;
                    }

                    return 0;
                }

                @Override
                public boolean equals(final Object obj)
                {
                    if (obj == null)
                    {
                        return false;
                    }
                    if (obj == this)
                    {
                        return true;
                    }

                    if (obj instanceof Entry)
                    {
                        Entry entry = (Entry)obj;
                        // Equal only when both eventId and eventDateTime match; the same two
                        // fields feed hashCode, keeping the equals/hashCode contract.
                        if (this.eventId == entry.eventId)
                        {
                            return this.eventDateTime.equals(entry.eventDateTime);
                        }
                    }

                    return false;
                }

                public String getEventCode()
                {
                    return this.eventCode;
                }

                public Calendar getEventDateTime()
                {
                    return this.eventDateTime;
                }

                @Override
                public int hashCode()
                {
                    // Usual 17/37 combination of the date/time hash and the eventId hash;
                    // eventCode is left out, matching equals.
                    int retval = 17;
                    retval = retval * 37 + this.eventDateTime.hashCode();
                    retval = retval * 37 + HashUtil.calculate(this.eventId);
                    return retval;
                }

                @Override
                public String toString()
                {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Entry( ");
                    sb.append("eventCode=").append(this.eventCode).append(", ");
                    sb.append("eventId=").append(this.eventId).append(", ");
                    sb.append("eventDateTime=").append(DateUtil.formatXML(this.eventDateTime)).append(", ");
                    sb.append("messageId=").append(this.messageId).append(" )");
                    return sb.toString();
                }

                long getEventId()
                {
                    return this.eventId;
                }

                MessageIdType getMessageId()
                {
                    return this.messageId;
                }

                ContinuousTestEngineRequest getRequest()
                {
                    return this.request;
                }

                boolean isReported()
                {
                    return this.reported;
                }

                void setReported(final boolean reported)
                {
                    this.reported = reported;
                }

            }
            final List<Entry> entries = new ArrayList<Entry>();

            EventBuffer()
            {

            }

            /**
             * Runs the checks in a fixed order: exact duplicate, changed date/time for a known id,
             * reused id, eviction, insert and sort, then the out-of-order scan. Requests that are
             * not eventHandler.eventReport commands return before any hook is called.
             */
            void add(final ContinuousTestEngineRequest request)
            {
                if (!request.isCommand("eventHandler.eventReport"))
                {
                    return;
                }

                EventHandlerEventReport eventReport = (EventHandlerEventReport)request.getCommand();
                Entry entry = new Entry(request, eventReport);

                // An entry with the same eventId and eventDateTime is treated as a resend: only
                // the duplicate-key and changed-code hooks can fire, and the new entry is not
                // stored, so the list never holds two equal entries.
                Entry existingEntry = findEntry(entry);
                if (existingEntry != null)
                {
                    reportDuplicateKey(entry);

                    if (!existingEntry.getEventCode().equals(entry.getEventCode()))
                    {
                        reportEventCodeChanged(existingEntry, entry);
                    }
                    return;
                }

                // Reached only when no exact match exists, so an entry found here by id normally
                // has a different date/time; the equals check still guards the hook.
                Entry sameIdEntry = findEntryByEventId(entry);
                if (sameIdEntry != null && !sameIdEntry.getEventDateTime().equals(entry.getEventDateTime()))
                {
                    reportEventDateTimeChanged(sameIdEntry, entry);
                }

                // Exact duplicates returned earlier, so an id match here means the id came back
                // with a different date/time; the loop stops after reporting the first such entry.
                for (Entry e : this.entries)
                {
                    if (e.getEventId() == eventReport.getEventReport().getEventId())
                    {
                        reportDuplicateEventId(e);
                        break;
                    }
                }
                // Index 0 is, after the previous sort, the entry with the earliest date/time
                // (lowest id on ties); it is reported and removed before the new entry is added.
                // Example: with 50 entries, a 51st report evicts the oldest and the list stays at
                // 50.
                if (this.entries.size() >= EVENT_CACHE_SIZE)
                {
                    Entry firstEntry = this.entries.remove(0);
                    reportRemovedEntry(firstEntry);
                }

                this.entries.add(entry);
                // Sorting after each append keeps compareTo order; the new entry may land
                // anywhere, including ahead of entries that arrived before it.
                Collections.sort(this.entries);

                debugf("entries: %s", this.entries.size());
                for (Entry e : this.entries)
                {
                    debugf("    %s / %d %s : %s",
                        e.getEventDateTime(),
                        e.getEventId(),
                        e.getEventCode(),
                        e);
                }

                // After sorting by date/time, any entry whose eventId drops below its predecessor is out of order.
                Entry lastEntry = null;
                // Flagged entries are collected and removed after the loop, since removing from an
                // ArrayList inside a for-each over it would throw ConcurrentModificationException.
                List<Entry> entriesToDelete = new ArrayList<Entry>();
                for (Entry e : this.entries)
                {
                    if (lastEntry != null)
                    {
                        // Example: ids 3, 4, 2, 5 in date/time order flag the entry with id 2
                        // (below 4); lastEntry then moves to that entry, so 5 is compared with 2.
                        if (e.getEventId() < lastEntry.getEventId())
                        {
                            // Flagged entries are dropped from the buffer without passing through
                            // reportRemovedEntry.
                            if (!e.isReported())
                            {
                                reportEventIdOutOfOrder(e, lastEntry);
                                e.setReported(true);
                                entriesToDelete.add(e);
                            }
                        }
                    }
                    lastEntry = e;
                }

                this.entries.removeAll(entriesToDelete);
            }

            /**
             * Empties the buffer through cleanUp, so every remaining entry is passed to
             * reportRemovedEntry in sorted order before the list is cleared.
             */
            void clear()
            {
                cleanUp();
                this.entries.clear();
            }

            private void cleanUp()
            {
                // Removing from the front makes the reportRemovedEntry calls follow ascending
                // date/time order, the order in which Step02 compares consecutive ids.
                while (!this.entries.isEmpty())
                {
                    Entry entry = this.entries.remove(0);
                    reportRemovedEntry(entry);
                }
            }

            /**
             * Linear search with Entry.equals (same eventId and eventDateTime); returns the first
             * match, or null when there is none.
             */
            private Entry findEntry(final Entry newEntry)
            {
                for (Entry entry : this.entries)
                {
                    if (entry.equals(newEntry))
                    {
                        return entry;
                    }
                }

                return null;
            }

            /**
             * Linear search on eventId alone; returns the first match in sorted order, or null.
             */
            private Entry findEntryByEventId(final Entry newEntry)
            {
                for (Entry entry : this.entries)
                {
                    if (entry.getEventId() == newEntry.getEventId())
                    {
                        return entry;
                    }
                }

                return null;
            }
        }

        /**
         * One buffer per step instance, so each step keeps its own window and receives its own
         * hook calls.
         */
        private final EventBuffer buffer = new EventBuffer();

        protected CM_COR_00004Step(final ContinuousTestCaseSkeleton parent,
                                   final GUID stepId,
                                   final TestCaseDefinition tcd)
        {
            super(parent, stepId, tcd);
        }

        /**
         * Flushes the buffer, reporting each remaining entry as removed, before the superclass
         * cleanup runs.
         */
        @Override
        public void cleanUp()
        {
            this.buffer.clear();
            super.cleanUp();
        }

        protected void clear()
        {
            this.buffer.clear();
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // Every request goes to the buffer, which discards anything that is not an event
            // report.
            this.buffer.add(request);
        }

        /**
         * This and the following hooks do nothing here; each step overrides only the one it turns
         * into a failure, so that step ignores the other findings.
         */
        protected void reportDuplicateEventId(final EventBuffer.Entry entry)
        {

        }

        protected void reportDuplicateKey(final EventBuffer.Entry entry)
        {

        }

        protected void reportEventCodeChanged(final EventBuffer.Entry entry, final EventBuffer.Entry newEntry)
        {

        }

        protected void reportEventDateTimeChanged(final EventBuffer.Entry entry, final EventBuffer.Entry newEntry)
        {

        }

        protected void reportEventIdOutOfOrder(final EventBuffer.Entry entry, final EventBuffer.Entry lastEntry)
        {

        }

        protected void reportRemovedEntry(final EventBuffer.Entry entry)
        {

        }
    }

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00004(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
        // Session retries and transcript markers are skipped; every other request is processed,
        // and the superclass filter is not consulted.
        if (request.isSessionRetry() || request.isTranscriptMarker())
        {
            return true;
        }

        return false;
    }

    /**
     * Fails E-EH-00033 when an eventId comes back with a different eventDateTime inside the
     * current buffer window.
     */
    public static class Step01 extends CM_COR_00004Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            if (request.isCommand(CommunicationsCommsOnLine.class))
            {
                CommunicationsCommsOnLine cmd = (CommunicationsCommsOnLine)request.getCommandGeneric();
                // On a device reset the buffer is emptied, so ids seen before the reset are not
                // compared with later ones; the reset message itself is not buffered, and because
                // Step01 leaves reportRemovedEntry empty, the flush reports nothing.
                if (cmd.isDeviceReset())
                {
                    clear();
                    return;
                }
            }

            super.processMessage(request);
        }

        @Override
        protected void reportDuplicateEventId(final CM_COR_00004Step.EventBuffer.Entry entry)
        {
            addFailure(
                "E-EH-00033",
                entry.getRequest(),
                "eventId",
                entry.getEventId());

            setComment(
                entry.getMessageId(),
                "The eventId %d is reused.",
                entry.getEventId());
        }
    }

    /**
     * Checks that event reports received while one all-device, all-event subscription is active
     * leave the buffer with strictly increasing eventIds.
     */
    public static class Step02 extends CM_COR_00004Step
    {
        /**
         * True while the latest setEventSub was an all-device, all-event subscription and no
         * clearEventSub has arrived since.
         */
        private boolean inAllSubscriptions;

        /**
         * eventId of the last entry passed to reportRemovedEntry; -1 means there is no earlier id
         * to compare against.
         */
        private long lastEventId = -1;

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_02, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            if (request.isCommand(EventHandlerSetEventSub.class))
            {
                boolean originalInAllSubscriptions = this.inAllSubscriptions;
                this.inAllSubscriptions = processSetEventSub(request);
                // lastEventId is reset only when the subscription was not already active, so
                // resending the all-subscription keeps the comparison chain going.
                if (!originalInAllSubscriptions)
                {
                    this.lastEventId = -1;
                }
                return;
            }

            if (request.isCommand(EventHandlerClearEventSub.class))
            {
                this.inAllSubscriptions = false;
                return;
            }

            // Event reports reach the buffer only while the flag is set; every other command,
            // device resets included, is dropped without calling the base processMessage.
            if (request.isCommand(EventHandlerEventReport.class))
            {
                if (this.inAllSubscriptions)
                {
                    super.processMessage(request);
                }
                return;
            }
        }

        @Override
        protected void reportRemovedEntry(final CM_COR_00004Step.EventBuffer.Entry entry)
        {
            ContinuousTestEngineRequest request = entry.getRequest();
            EventHandlerEventReport eventReport = (EventHandlerEventReport)request.getCommandGeneric();
            // Entries leave the buffer in sorted order, so each one is compared with the previous
            // removal: an id not strictly greater fails E-EH-00034. Example: previous 41, then 41
            // or 40 fails while 42 or 45 passes; lastEventId is updated either way.
            if (this.lastEventId != -1)
            {
                if (this.lastEventId >= eventReport.getEventReport().getEventId())
                {
                    addFailure(
                        "E-EH-00034",
                        request,
                        "eventId",
                        eventReport.getEventReport().getEventId());

                    setComment(
                        request.getMessageId(),
                        "The eventId %d is not contiguous.",
                        eventReport.getEventReport().getEventId());
                }
            }
            this.lastEventId = eventReport.getEventReport().getEventId();
        }

        /**
         * Returns true only for a setEventSub carrying exactly one subscription whose device class
         * and device id are both the all value and whose eventCode is the literal G2S_all; any
         * other shape returns false and ends the active state.
         */
        private boolean processSetEventSub(final ContinuousTestEngineRequest request)
        {
            debugf(
                "Step2: got a setEventSub [#%s]",
                request.getTranscriptableMessage().getMessageId());
            EventHandlerSetEventSub setEventSub = (EventHandlerSetEventSub)request.getCommand();

            Collection< ? extends EventHandlerDeviceEventSubscription> eventSubs = setEventSub.getEventSubscriptions();
            // Any count other than one, zero included, returns false.
            if (eventSubs.size() != 1)
            {
                debugf("       Too many event subs. allSubsActive is now false.");
                return false;
            }

            EventHandlerDeviceEventSubscription eventSub = CollectionUtil.getFirst(eventSubs);
            if (!eventSub.getDevice().getDeviceClass().isAll())
            {
                debugf("       deviceClass is not G2S_all. allSubsActive is now false.");
                return false;
            }

            if (!eventSub.getDevice().getDeviceId().isAll())
            {
                debugf("       deviceId is not G2S_all. allSubsActive is now false.");
                return false;
            }

            // String comparison from the literal side, so a null eventCode yields false rather
            // than throwing.
            boolean result = "G2S_all".equals(eventSub.getEventCode());

            debugf("       allSubsActive is now %s.", result);
            return result;
        }
    }

    /**
     * Fails E-EH-00035 for each buffered entry whose eventId is lower than that of the entry
     * sorted just before it.
     */
    public static class Step03 extends CM_COR_00004Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step03(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_03, tcd);
        }

        @Override
        protected void reportEventIdOutOfOrder(final CM_COR_00004Step.EventBuffer.Entry entry, final CM_COR_00004Step.EventBuffer.Entry lastEntry)
        {
            ContinuousTestEngineRequest request = entry.getRequest();
            EventHandlerEventReport eventReport = (EventHandlerEventReport)entry.getRequest().getCommandGeneric();
            EventHandlerEventReport lastEventReport = (EventHandlerEventReport)lastEntry.getRequest().getCommandGeneric();

            infof("Step03#reportEventIdOutOfOrder");
            infof("    entry                                  : %s", entry);
            infof("    entry.request.transcriptableMessage    : %s", entry.getRequest().getTranscriptableMessage());
            infof("    lastEntry                              : %s", lastEntry);
            infof("    lastEntry.request.transcriptableMessage: %s", lastEntry.getRequest().getTranscriptableMessage());
            // Records the flagged id together with the predecessor's eventDateTime, showing which
            // earlier-sorted event carried the higher id.
            addFailure(
                "E-EH-00035",
                request,
                "eventId",
                eventReport.getEventReport().getEventId(),
                "lastEventDateTime",
                lastEventReport.getEventReport().getEventDateTime());

            setComment(
                request.getMessageId(),
                "The eventIds are not continuously increasing.  Received %d.",
                eventReport.getEventReport().getEventId());
        }
    }

    /**
     * Fails E-EH-00036 when a report reuses a buffered eventId with a different eventDateTime.
     */
    public static class Step04 extends CM_COR_00004Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step04(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_04, tcd);
        }

        @Override
        protected void reportEventDateTimeChanged(final CM_COR_00004Step.EventBuffer.Entry entry, final CM_COR_00004Step.EventBuffer.Entry newEntry)
        {
            // newEntry is the incoming report, so the failure points at the message that changed
            // the date/time, while the comment shows the old and new values.
            ContinuousTestEngineRequest request = newEntry.getRequest();
            EventHandlerEventReport eventReport = (EventHandlerEventReport)request.getCommandGeneric();

            addFailure(
                "E-EH-00036",
                request,
                "eventId",
                eventReport.getEventReport().getEventId());

            setComment(
                request.getMessageId(),
                "The eventDateTime changed from %s to %s for the same eventId.",
                entry.getEventDateTime(),
                newEntry.getEventDateTime());
        }
    }

    /**
     * Fails E-EH-00037 when a report repeats a buffered eventId and eventDateTime but carries a
     * different eventCode.
     */
    public static class Step05 extends CM_COR_00004Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step05(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_05, tcd);
        }

        @Override
        protected void reportEventCodeChanged(final CM_COR_00004Step.EventBuffer.Entry entry, final CM_COR_00004Step.EventBuffer.Entry newEntry)
        {
            // The failure is attached to the newer request; the comment shows the stored code
            // first and the incoming code second.
            ContinuousTestEngineRequest request = newEntry.getRequest();
            EventHandlerEventReport eventReport = (EventHandlerEventReport)request.getCommandGeneric();

            addFailure(
                "E-EH-00037",
                request,
                "eventId",
                eventReport.getEventReport().getEventId());

            setComment(
                request.getMessageId(),
                "The eventCode changed from %s to %s for the same eventDateTime/eventId.",
                entry.getEventCode(),
                newEntry.getEventCode());
        }
    }
}
