package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartStep;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLineAck;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventAck;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfoAck;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import java.util.Calendar;
import java.util.NavigableMap;
import java.util.Queue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.W3CUtils;

/**
 * Continuous test case. Each nested StepNN class checks one rule over the captured message stream
 * and records failures under E-CM codes.
 */
public class CM_COR_00072 extends CommunicationsContinuousTestCaseSkeleton {

    public  static final GUID STEP_01 = new GUID("{012bd698-3bc6-4cae-9b14-c811e44cd2d5}"); //  1.  For EGMs not using Parallel Session Processing: The EGM connects to the host and sends at least CACHE_SIZE (default is 200) sessions with the commandId incrementing for each command. 2.  For EGMs using Parallel Session Processing the EGM must be such that it initiates more sessions, in parallel, than the connection has allocated for the host. 3.  By the end of the sequence the time stamps on the sessions must range by quarters (0, 15, 30, 45) minutes. 4.  This verifies the host caches each session by the commandId and dateTime - NOTE: CVT can only cache the dateTime to the nearest minute. NOTE: If the EGM cannot or doesn't send sessions in parallel and Parallel Session Processing is being used this step may exhaust the host's connection pool until or if the host resumes processing. 
    public  static final GUID STEP_02 = new GUID("{028b53d9-bc4c-4230-bec4-17852126b64f}"); //  1.  By the end of the sequence the timestamps on the notifications must range by quarters (0, 15, 30, 45) minutes. 2.  Notifications are generated rapidly. 3.  The host must not respond to notifications with an ACK. 
    public  static final GUID STEP_03 = new GUID("{03a2e9c2-63a2-4cad-9a1d-105a8b325f3c}"); //  1.  By the end of the sequence the timestamps on the sessions must range by quarters (0, 15, 30, 45) minutes. 2.  For EGMs that send more sessions than allowed the host must send the oldest session with sessionComplete=false and reply to the other received sessions unless hasSessionTimeouts isn't true. Note some EGMs use the hasSessionTimeouts device state to report the value set in the host's response to G2S_eeIS01, others always report hasSessionTimeouts = true. If hasSessionTimeouts isn't reliable for your EGM then your egm CVT Hook should set it to true and override getHostStepHasSessionTimeouts() to return true. 
    public  static final GUID STEP_04 = new GUID("{0413c8b6-6222-4110-ab2a-c390a614e03d}"); //  1.  By the end of the sequence the timestamps on the sessions must range by quarters (0, 15, 30, 45) minutes. 2.  None of the sessions must have more commands. 3.  For EGMs that send more sessions than allowed the host must send the oldest session with sessionComplete=false and reply to the other received sessions unless hasSessionTimeouts isn't true. Note some EGMs use the hasSessionTimeouts device state to report the value set in the host's response to G2S_eeIS01, others always report hasSessionTimeouts = true. If hasSessionTimeouts isn't reliable for your EGM then your egm CVT Hook should set it to true and override getHostStepHasSessionTimeouts() to return true. 
    public  static final GUID STEP_05 = new GUID("{0514b982-9b83-4c57-a242-984f57e6233e}"); //  1.  By the end of the sequence the timestamps on the sessions must range by quarters (0, 15, 30, 45) minutes. 2.  Some of the session must have more commands. 3.  For EGMs that send more sessions than allowed the host must send the oldest session with sessionComplete=false and reply to the other received sessions unless hasSessionTimeouts isn't true. Note some EGMs use the hasSessionTimeouts device state to report the value set in the host's response to G2S_eeIS01, others always report hasSessionTimeouts = true. If hasSessionTimeouts isn't reliable for your EGM then your egm CVT Hook should set it to true and override getHostStepHasSessionTimeouts() to return true. 
    public  static final GUID STEP_06 = new GUID("{061d3eee-e54e-42be-b795-025e7ad743c1}"); //  1.  By the end of the sequence the timestamps on the sessions must range by quarters (0, 15, 30, 45) minutes. 2.  The protocol versions in the session must vary between the currently supported version and the previous version. 3.  It is up to your G2S EGM to vary G2S version when it sends the sessions. 4.  The host must process all currently supported versions. 
    @SuppressWarnings("unused")
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00072");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00072(final TestCaseDefinition tcd) {

        super(tcd);
    }


    /**
     * For the whole test case, intentional-error requests and G2SACKSaveMe messages are ignored.
     * Everything else falls to the skeleton's rule.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

        if (request.isErrorIntentional()) {
            return true;
        }

        if (request.isCommand(G2SACKSaveMe.class)) {
            return true;
        }

        return super.ignoreCommand(request);
    }

    // Step 01
    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    public static class Step01 extends ContinuousTestCaseStep {

        /**
         * Step 1 checks that host commandIds rise by exactly one. It also checks that a resent
         * command, meaning the same commandId and dateTime, carries a later dateTimeSent. At most
         * 200 commands are remembered for resend detection.
         */
        private static final int CACHE_SIZE = 200;

        /**
         * the last commandId seen
         */
        private long lastCommandId = -1;

        /**
         * the cache of resend commands
         */
        private final NavigableMap<CM_COR_00012.ResendCacheEntry, Calendar> resendCache = CollectionUtil.newTreeMap("resendCache", CM_COR_00012.ResendCacheEntry.class);

        /**
         * set when the previous command was a start step marker
         */
        private boolean startStep;


        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {

            super(parent, CM_COR_00072.STEP_01, tcd);
        }

        /**
         * Only the resend cache is emptied here. lastCommandId and startStep keep their values.
         */
        @Override
        public void cleanUp() {

            this.resendCache.clear();
        }

        /**
         * StartStep markers are let through before the general marker check so they can excuse the
         * next command. Other markers and all EGM-to-host traffic are ignored, so only host
         * commands are checked.
         */
        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

            if (request.isCommand(CommunicationsStartStep.class)) {
                return false;
            }

            if (request.isTranscriptMarker()) {
                return true;
            }

            // ignore EGM to host
            return request.isFromEgm();
        }

        /**
         * Filter the request before processing it.
         *
         * @param request
         */
        @Override
        protected void processedFiltered(final ContinuousTestEngineRequest request) {

            // The step's own filter is applied here, so a StartStep marker reaches processMessage
            // while other markers and EGM traffic do not.
            if (this.ignoreCommand(request)) {
                return;
            }

            if (request.isTranscriptMarker() && !request.isCommand(CommunicationsStartStep.class)) {
                return;
            }

            if (request.isCommand(G2SACKSaveMe.class)) {
                return;
            }

            processMessage(request);
        }


        /**
         * Verify the commandId is one higher than the previous command.
         *
         * @param request
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // Two requests with equal commandId and dateTime count as one command sent again.
            final CM_COR_00012.ResendCacheEntry entry = new CM_COR_00012.ResendCacheEntry(request.getCommandId(), request.getDateTime());

            // if the entry is in the cache check for out of order dateTimeSent
            if (this.resendCache.containsKey(entry)) {

                final Calendar previousDateTimeSent = this.resendCache.get(entry);

                // A resend must have a strictly later dateTimeSent than the cached copy. Equal or
                // earlier fails with E-CM-00042. The cached time is never updated, so every later
                // resend is compared with the first copy.
                if (DateUtil.beforeOrEquals(request.getDateTimeSent(), previousDateTimeSent)) {
                    addFailure("E-CM-00042", request);
                    setComment(request.getMessageId(), "The resent command has the same dateTimeSent as the previous command.");
                }

                // Resends never move lastCommandId and never reach the sequence check.
                return;
            }

            // add to cache
            addEntry(entry, request.getDateTimeSent());

            // if this is the first command save it otherwise check that the current commandId = previous command + 1
            if (this.lastCommandId == -1 && !request.isCommand(CommunicationsStartStep.class)) {
                // The value -1 means no command has been seen yet. The first command only seeds
                // the counter and is not checked.
                this.lastCommandId = request.getCommandId();
                this.startStep = false;
                return;
            }

            if (request.isCommand(CommunicationsStartStep.class)) {
                // A StartStep marker excuses the next command from the +1 rule. lastCommandId
                // keeps the value it had before the marker.
                this.startStep = true;
                return;
            }


            // CommsOnLineAck is exempt from the sequence check but still becomes the new baseline,
            // so the command after it must be its commandId + 1.
            if (!request.isCommand(CommunicationsCommsOnLineAck.class)) {

                // Example: lastCommandId 41 expects 42. A commandId of 44 fails with E-CM-00043
                // unless a StartStep came just before.
                if (((this.lastCommandId + 1) != request.getCommandId()) && !this.startStep) {
                    addFailure("E-CM-00043", request, "lastCommandId", this.lastCommandId, "commandId", request.getCommandId());
                    setComment(request.getMessageId(), "The commandId %d is out of order.", request.getCommandId());
                }

            }


            // re-init startStep flag and update commandId
            this.startStep = false;
            // Every non-resent command, failing or not, becomes the baseline. After 41 then 44, a
            // following 45 passes, so one gap gives one failure.
            this.lastCommandId = request.getCommandId();
        }

        /**
         * Cache to a maximum of {@link #CACHE_SIZE}, evicting the oldest entry
         *
         * @param entry
         * @param dateTimeSent
         */
        private void addEntry(final CM_COR_00012.ResendCacheEntry entry, final Calendar dateTimeSent) {

            // Eviction removes the lowest key in the ResendCacheEntry ordering. With 200 entries
            // cached, the next insert first drops one, so the size never exceeds 200.
            while (this.resendCache.size() >= CACHE_SIZE) {

                CM_COR_00012.ResendCacheEntry lowest = this.resendCache.firstKey();
                this.resendCache.remove(lowest);

            }

            this.resendCache.put(entry, dateTimeSent);
        }
    }

    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    // Step 02
    public static class Step02 extends ContinuousTestCaseStep {

        /**
         * Step 2 checks that the host never answers a notification. An EventAck for one of the
         * last 20 notified eventIds fails with E-CM-00011, and so does a MeterInfoAck whose
         * sessionId is 0.
         */
        private static final int CACHE_SIZE = 20;

        /**
         * cache of egm event reports
         */
        private final Queue<Long> notificationEventReports = CollectionUtil.newConcurrentLinkedQueue("notificationEventReports", Long.class);


        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {

            super(parent, CM_COR_00072.STEP_02, tcd);
        }

        @Override
        public void cleanUp() {

            this.notificationEventReports.clear();
        }

        @Override
        public boolean ignoreCommand(ContinuousTestEngineRequest request) {

            if (request.isTranscriptMarker()) {
                return true;
            }

            return super.ignoreCommand(request);
        }

        /**
         * Verify the host does not respond to a notification with an ack.
         *
         * @param request
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // Only EventReports sent as notifications are remembered. Ordinary reports never make
            // their acks fail.
            if (request.isCommand(EventHandlerEventReport.class)) {
                if (request.isNotification()) {

                    final EventHandlerEventReport command = (EventHandlerEventReport) request.getCommandGeneric();

                    // cache the event, trigger a failure if we see an ack on this
                    this.addEvent(command.getEventReport().getEventId());
                }
            }

            // map the notifications to a response and trigger a failure if one is seen
            if (request.isCommand(EventHandlerEventAck.class)) {

                final EventHandlerEventAck command = (EventHandlerEventAck) request.getCommandGeneric();

                // Only the 20 most recent notified eventIds are held, so an ack for an older one
                // passes unnoticed.
                if (this.notificationEventReports.contains(command.getEventId())) {
                    addFailure(request);
                }

            }

            if (request.isCommand(MetersMeterInfoAck.class)) {
                final MetersMeterInfoAck command = (MetersMeterInfoAck) request.getCommandGeneric();

                if (command.getSessionId() == 0) {
                    addFailure(request);
                }
            }
        }

        /**
         * Cache to a maximum of {@link #CACHE_SIZE}, evicting the oldest entry
         *
         * @param eventId
         */
        private void addEvent(final long eventId) {

            // The queue drops its earliest eventId first. A repeated eventId is stored again, not
            // merged, and takes an extra slot.
            while (this.notificationEventReports.size() >= CACHE_SIZE) {
                this.notificationEventReports.poll();
            }
            this.notificationEventReports.add(eventId);
        }


        private void addFailure(ContinuousTestEngineRequest request) {

            addFailure("E-CM-00011", request);
            setComment(request.getMessageId(), "The host must not send application level responses to notifications.");
        }

    }

    // Step 03
    public static class Step03 extends ContinuousTestCaseStep {

        /**
         * Step 3 checks that each EGM request session gets a host response. Open sessions are kept
         * by sessionId, at most 200. A session still open at eviction or cleanUp fails with
         * E-CM-00010.
         */
        private static final int CACHE_SIZE = 200;

        private final NavigableMap<Long, ContinuousTestEngineRequest> sessions = CollectionUtil.newTreeMap("sessions", Long.class);

        @ClassUtil.NewInstanceConstructor
        public Step03(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {

            super(parent, CM_COR_00072.STEP_03, tcd);
        }

        @Override
        public void cleanUp() {

            // Only the lowest-numbered open session is reported here, so several unanswered
            // sessions produce one failure at cleanUp.
            if (!this.sessions.isEmpty()) {

                final ContinuousTestEngineRequest request = this.sessions.firstEntry().getValue();
                addFailure(request);
            }

            this.sessions.clear();
        }


        /**
         * Notifications are ignored, so they never open a session that would later count as
         * unanswered.
         */
        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

            if (request.isTranscriptMarker()) {
                return true;
            }

            return request.isNotification();
        }


        @Override
        protected void processedFiltered(final ContinuousTestEngineRequest request) {

            if (this.ignoreCommand(request)) {
                return;
            }

            processMessage(request);
        }


        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // A CommsOnLine drops every open session without any failure. This runs before the add
            // below, so a CommsOnLine sent as an EGM request is itself still tracked.
            if (request.isCommand(CommunicationsCommsOnLine.class)) {
                this.sessions.clear();
            }

            final Long sessionId = request.getSessionId();

            // request from EGM
            if (request.isRequest() && request.isFromEgm()) {

                // if we're already aware of them then nothing to do
                if (this.sessions.containsKey(sessionId)) {
                    // A repeated request on an open session keeps the first request as the one
                    // reported.
                    return;
                }

                // add the session to the pile
                this.addEntry(sessionId, request);
            }


            // response from host
            if (request.isResponse() && request.isFromHost()) {

                // remove from sessions
                this.sessions.remove(sessionId);
            }
        }


        /**
         * Cache to a maximum of {@link #CACHE_SIZE}, evicting the oldest entry
         *
         * @param entry
         * @param dateTimeSent
         */
        private void addEntry(final Long entry, final ContinuousTestEngineRequest dateTimeSent) {

            // Eviction takes the lowest sessionId and counts it as unanswered. With 200 sessions
            // open, the next new session forces one failure.
            while (this.sessions.size() >= CACHE_SIZE)
            {
                final Long lowest = this.sessions.firstKey();
                final ContinuousTestEngineRequest request = this.sessions.remove(lowest);

                addFailure(request);
            }

            this.sessions.put(entry, dateTimeSent);
        }


        private void addFailure(ContinuousTestEngineRequest request) {

            addFailure("E-CM-00010", request, "command", request.getQualifiedCommandName());
            setComment(request.getMessageId(), "The host did not send an application level responses to %s.", request.getQualifiedCommandName());
        }
    }

    // Step 04
    public static class Step04 extends ContinuousTestCaseStep {

        /**
         * Step 4 fails with E-CM-00022 on any host message with sessionMore set. EGM traffic and
         * markers are ignored.
         */
        @ClassUtil.NewInstanceConstructor
        public Step04(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {

            super(parent, CM_COR_00072.STEP_04, tcd);
        }

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

            if (request.isTranscriptMarker()) {
                return true;
            }

            return request.isFromEgm();
        }


        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            if (request.isSessionMore()) {

                addFailure("E-CM-00022", request);
                setComment(request.getMessageId(), "The sessionMore must be false.");
            }
        }
    }

    // Step 05
    public static class Step05 extends ContinuousTestCaseStep {

        /**
         * Step 5 checks host messages. A non-empty errorCode other than G2S_none must not come
         * with a command element in g2sBody.
         */
        @ClassUtil.NewInstanceConstructor
        public Step05(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {

            super(parent, CM_COR_00072.STEP_05, tcd);
        }

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

            if (request.isTranscriptMarker()) {
                return true;
            }

            return request.isFromEgm();
        }


        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // An empty errorCode is treated like G2S_none and is not checked.
            if (!request.getErrorCode().isEmpty() && !request.isErrorCode("G2S_none")) {

                final Document document = request.getDocument();

                // get the g2sBody element
                final Element g2sBodyNode = W3CUtils.getChild(document.getDocumentElement(), "g2sBody");
                // Path: g2sBody, then its first element child as the class, then that element's
                // first element child as the command.
                final Element classNode = (Element) W3CUtils.getFirstChild(g2sBodyNode, Node.ELEMENT_NODE);
                final Element commandNode = (Element) W3CUtils.getFirstChild(classNode, Node.ELEMENT_NODE);

                // an error response must not carry a command element
                if (commandNode != null) {
                    addFailure("E-CM-00015", request);
                    setComment(request.getMessageId(), "The errorCode %s is not G2S_none and there is a command element.", request.getErrorCode());
                }

            }
        }

    }

    // Step 06
    public static class Step06 extends ContinuousTestCaseStep {

        /**
         * Step 6 checks host messages. errorText must be empty when errorCode is G2S_none.
         */
        @ClassUtil.NewInstanceConstructor
        public Step06(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {

            super(parent, CM_COR_00072.STEP_06, tcd);
        }


        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

            if (request.isTranscriptMarker()) {
                return true;
            }

            return request.isFromEgm();
        }


        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // A non-empty errorText with any other errorCode passes.
            if (!request.getErrorText().isEmpty() && request.isErrorCode("G2S_none")) {
                addFailure("E-CM-00016", request);
                setComment(request.getMessageId(), "The errorText is '%s' but the error code is G2S_none", request.getErrorText());
            }
        }

    }
}
