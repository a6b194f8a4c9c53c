/*
 * Defines continuous test case CM-COR-00002 with two steps over the message stream. Step01 checks
 * that non-host notifications carry only commands allowed as notifications, and records E-CM-00009
 * otherwise. Step02 feeds host requests and client-end non-requests into a SessionMap, which
 * reports back through its callback methods. Expired entries record E-CM-00010, while completed
 * sessions and unexpected responses record nothing. The test case drops transcript markers before
 * deferring to the base ignore rules.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00002 extends CommunicationsContinuousTestCaseSkeleton {
    // ------------------------------------------------------------------------
    // Constant(s)
    // ------------------------------------------------------------------------

    public static final GUID STEP_01 = new GUID("{63cb6d18-c219-4d95-0021-4c4d157b8e5f}");
    public static final GUID STEP_02 = new GUID("{1babf0b7-7f56-4f8a-00fe-9c6b250a5305}");
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00002");

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00002(final TestCaseDefinition tcd) {
        super(tcd);
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // Transcript markers are ignored before the base is asked, so a marker is ignored whatever
        // the base would decide. Every other request gets the base decision.
        if (request.isTranscriptMarker()) {
            return true;
        }
        return super.ignoreCommand(request);
    }

    // ------------------------------------------------------------------------
    // Inner classes
    // ------------------------------------------------------------------------

    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        /**
         * Process message.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Filters run in order: host messages, intentional errors, non-notifications and then
            // transport errors all return silently, leaving only non-host notifications to check.
            if (request.isFromHost())
                return;
            if (request.isErrorIntentional())
                return;
            if (!request.isNotification())
                return; // We only care about notifications
            if (request.isTransportError())
                return;

            // The following commands can be sent as notifications
            if (request.isCommand(EventHandlerEventReport.class))
                return;
            if (request.isCommand(MetersMeterInfo.class))
                return;
            // This command is matched by its qualified name string rather than by a command class.
            if (request.isCommand("smartCard.smartCardMsg"))
                return;

            // Any other command fails here, with the command token set to its qualified name. For
            // example, a notification holding MetersMeterInfo returns above, while one holding any
            // command other than the three allowed ones is recorded here.
            addFailure("E-CM-00009", request, "command", request.getQualifiedCommandName());
            setComment(request.getMessageId(), "The command %s cannot be sent as a notification.",
                    request.getQualifiedCommandName());
        }
    }

    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
            implements SessionMap.SessionMapCallback {
        // We create one SessionMap for the EGM and one for the host
        private final SessionMap egmSessionMap;
        private final SessionMap hostSessionMap;

        /**
         * Each map is built with the parent, one transcript end and this step as its
         * SessionMapCallback, so the report methods below are invoked through the maps.
         */
        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
            this.egmSessionMap = new SessionMap(parent, TranscriptableMessage.Transcript2MessageEnd.CLIENT, this);
            this.hostSessionMap = new SessionMap(parent, TranscriptableMessage.Transcript2MessageEnd.HOST, this);
        }

        /**
         * Called during clean up.
         */
        @Override
        public void cleanUp() {
            // The transcript is closed so we won't get any more messages
            // As for any messages remaining, just delete them
            this.egmSessionMap.flush();
            this.hostSessionMap.flush();
            super.cleanUp();
        }

        /**
         * Report a completed session.
         *
         * @param entry   the entry.
         * @param request the request that triggered the callback.
         */
        @Override
        public void reportCompletedSession(final SessionMap.Entry entry, final ContinuousTestEngineRequest request) {
            // A completed session is accepted without recording anything.
            ;
        }

        /**
         * Report expired entry.
         *
         * @param entry the entry.
         */
        @Override
        public void reportExpiredEntry(final SessionMap.Entry entry) {
            // An entry whose request is an intentional error is not reported. Any other expired
            // entry records E-CM-00010 with its command name and a comment keyed by its message
            // id.
            if (entry.getRequest().isErrorIntentional())
                return;

            addFailure("E-CM-00010", entry.getRequest(), "command",
                    entry.getRequest().getQualifiedCommandName());
            setComment(entry.getRequest().getMessageId(), "The request has no response and no error.");
        }

        /**
         * Report an unexpected response.
         */
        @Override
        public void reportUnexpectedResponse(final ContinuousTestEngineRequest request) {
            // The intentional-error check returns early, and the other path also records nothing,
            // so an unexpected response never produces a failure in this step.
            if (request.isErrorIntentional())
                return;

            // Unmatched responses are thrown away
        }

        /**
         * Process message.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Save-me acknowledgements are not tracked
            if (request.isCommand(G2SACKSaveMe.class))
                return;

            // Both branches add to hostSessionMap: from the client end only non-requests are
            // added, and from the host end only requests. A host request and the client's later
            // response therefore meet in the same map. There is no default branch, so a message
            // from any other end is dropped.
            switch (request.getEnd()) {
                case CLIENT:
                    // EGM responses complete host sessions; EGM requests are not tracked
                    if (!request.isRequest())
                        this.hostSessionMap.add(request);
                    break;

                case HOST:
                    // Only do this if it's a request. Ignore errors and responses.
                    if (request.isRequest())
                        this.hostSessionMap.add(request);
                    break;
            }
        }
    }
}
