package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;

/**
 * <h4>SATS Test Case: CM-COR-00035</h4>
 * <p>
 * This test case is identical to CM-COR-00006
 * </p>
 */
public class CM_COR_00035 extends CommunicationsContinuousTestCaseSkeleton
{
    // ==============================================================================================
    // = MEMBERS
    // ==============================================================================================

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00035");

    // == TEST STEPS ================================================================================

    public static final GUID STEP_01 = new GUID("{013654b0-39f3-4b8b-8007-8f5c0f9c2237}");
    /**
     * Each step GUID begins with its two-digit step number; the values identify the steps and must
     * stay distinct.
     */
    public static final GUID STEP_02 = new GUID("{02535165-6bfc-43b5-00f8-75def2ea4766}");
    public static final GUID STEP_03 = new GUID("{034a382d-be60-41e0-8012-884f695646c0}");
    public static final GUID STEP_04 = new GUID("{04b36026-a241-4763-00a4-9fe3c32c6a7c}");
    public static final GUID STEP_05 = new GUID("{05dd0dd5-a6f2-4c7f-0024-fa35052ec5b3}");
    public static final GUID STEP_06 = new GUID("{0635473e-27b8-49c7-80fd-31bf9ca9e45f}");
    public static final GUID STEP_07 = new GUID("{075eb5f6-1e84-4f0f-8021-2fa9107c3c32}");

    // ==============================================================================================
    // = CONSTRUCTORS
    // ==============================================================================================

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00035(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

    // ==============================================================================================
    // = COMMUNICATIONS_CONTINUOUS_TEST_CASE_SKELETON IMPLEMENTATION
    // ==============================================================================================

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
        // == BYPASS MESSAGES THAT ARE TRANSCRIPT MARKERS ===========================================

        if (request.isTranscriptMarker()) return true;
        // Transcript markers are dropped here for every step, before the per-step filters run.
        return super.ignoreCommand(request);
    }

    // ==============================================================================================
    // = INNER CLASSES
    // ==============================================================================================

    /**
     * Step Name: ExpectingVerifyMessageStructuralCompliance<br>
     * Step Description: Expecting a message to validate the XML message structure.<br>
     */
    public static class Step01 extends CmCor00006Step
    {
        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_01, tcd);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION =========================================

        @Override
        public void processValidationError(
            final TranscriptableMessage tm, final Document doc, final G2SMessageValidationException validationException)
        {
            // Always ignore intentional errors
            if (tm.isErrorIntentional()) return;

            // Always ignore Transport Errors
            if (tm.isTransportError()) return;

            // Report the Failure
            addFailure("E-CM-00018", tm);
            // Schema failures and parse failures share the code E-CM-00018; only the comment text
            // tells them apart.
            setComment(tm.getMessageId(),
                "The XML of this message is invalid against the schema.");
        }

        /**
         * Called when an XML Parsing Exception Occurs
         *
         * @param xmlParseException the thrown parsing exception.
         */
        @Override
        public void processXmlParsingError(final TranscriptableMessage tm, final W3CUtils.W3CUtilsException xmlParseException)
        {
            // Always ignore intentional errors
            if (tm.isErrorIntentional()) return;

            // Always ignore Transport Errors
            if (tm.isTransportError()) return;

            // Report the Failure
            addFailure("E-CM-00018", tm);
            // This uses the same failure code as a schema failure. No Document is passed here, so
            // the message text is the only detail recorded.
            setComment(tm.getMessageId(),
                "The XML of this message failed to parse.");
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION =================================================

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // Nothing to do; just here because this base class is abstract.
        }
    }

    /**
     * Step Name: VerifyDeviceIdAttributeMatch<br>
     * Step Description: Verify that the deviceId of a response matches the deviceId of its request.<br>
     */
    public static class Step02 extends CmCor00006Step implements SessionMap.SessionMapCallback
    {
        // == MEMBERS ===============================================================================
        private final SessionMap hostSessionMap = new SessionMap(
            this, TranscriptableMessage.Transcript2MessageEnd.HOST, this);

        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_02, tcd);
        }

        // == IMPLEMENTATION ========================================================================

        @Override
        public void cleanUp()
        {
            // Flush the session map before the base cleanup, so anything the flush reports still
            // reaches this step while it is live.
            this.hostSessionMap.flush();
            super.cleanUp();
        }

        // == CONTINUOUS_TEST_CASE_STEP =============================================================

        /**
         * Ignores g2sAck messages; every other message is inspected.
         *
         * @param request the request being inspected.
         */
        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // == IGNORE G2S_ACKS =======================================================================
            if (request.isCommand(G2SACKSaveMe.class)) return true;

            // This returns false instead of deferring to CmCor00006Step, so intentional-error
            // messages are inspected too; only g2sAcks are skipped.
            return false;
        }

        /**
         * Called by the session map when a session completes.
         *
         * @param entry   the entry holding the request of the session.
         * @param request the response that completed the session.
         */
        @Override
        public void reportCompletedSession(
            final SessionMap.Entry entry,
            final ContinuousTestEngineRequest request)
        {
            // The request held in the entry supplies the expected deviceId; a response whose
            // deviceId differs fails with E-CM-00019.
            String requestDeviceId = entry.getRequest().getTranscriptableMessage().getDeviceId();
            String responseDeviceId = request.getTranscriptableMessage().getDeviceId();

            // == IF THE DEVICE IDS DON'T MATCH RAISE A FAILURE =========================================
            if (! requestDeviceId.equals(responseDeviceId))
            {
                // The failure names the response's deviceId, not the request's.
                addFailure("E-CM-00019", request, "deviceId", responseDeviceId);
            }
        }

        /**
         * Called by the session map when an entry expires.
         *
         * @param entry the entry that is being reported.
         */
        @Override
        public void reportExpiredEntry(SessionMap.Entry entry)
        {
            // == DO NOTHING ============================================================================
        }

        /**
         * Called by the session map when it receives a response that does not match any entry in the map.
         *
         * @param request the incoming response that does not match any entry in the map.
         */
        @Override
        public void reportUnexpectedResponse(ContinuousTestEngineRequest request)
        {
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION =================================================

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // == IF THE MESSAGE HAS A SESSION THEN ADD IT TO THE SESSION MAP ===========================
            switch (request.getEnd())
            {
                // Only CLIENT-end responses and HOST-end requests go into the map, which pairs
                // them into sessions; CLIENT requests and HOST responses are not tracked.
                case CLIENT:
                    if (!request.isRequest())
                    {
                        // == ADD THE RESPONSE TO THE SESSION MAP ===================================================
                        this.hostSessionMap.add(request);
                    }
                    break;

                // A HOST-end request registers an entry that a later CLIENT-end response can
                // complete through reportCompletedSession.
                case HOST:
                    if (request.isRequest())
                    {
                        // == ADD THE REQUEST TO THE SESSION MAP ====================================================
                        this.hostSessionMap.add(request);
                    }
                    break;
            }
        }
    }

    /**
     * Step Name: HostMessageDeviceClassValue<br>
     * Step Description: Verify that every response matches a previously sent request.<br>
     */
    public static class Step03 extends CmCor00006Step implements SessionMap.SessionMapCallback
    {
        // == MEMBERS ===============================================================================
        private final SessionMap hostSessionMap = new SessionMap(
            this, TranscriptableMessage.Transcript2MessageEnd.HOST, this);

        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step03(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_03, tcd);
        }

        // == IMPLEMENTATION ========================================================================

        @Override
        public void cleanUp()
        {
            // As in Step02, flush before the base cleanup so callbacks triggered by the flush
            // still reach this step.
            this.hostSessionMap.flush();
            super.cleanUp();
        }

        // == CONTINUOUS_TEST_CASE_STEP =============================================================

        /**
         * Ignores g2sAck messages; every other message is inspected.
         *
         * @param request the request being inspected.
         */
        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // == IGNORE G2S_ACKS =======================================================================
            if (request.isCommand(G2SACKSaveMe.class)) return true;

            // Like Step02, this bypasses the base filter, so intentional errors are inspected here
            // as well.
            return false;
        }

        /**
         * Called by the session map when a session completes.
         *
         * @param entry   the entry holding the request of the session.
         * @param request the response that completed the session.
         */
        @Override
        public void reportCompletedSession(
            final SessionMap.Entry entry,
            final ContinuousTestEngineRequest request)
        {
            //not used
        }

        /**
         * Called by the session map when an entry expires.
         *
         * @param entry the entry that is being reported.
         */
        @Override
        public void reportExpiredEntry(SessionMap.Entry entry)
        {

        }

        /**
         * Called by the session map when it receives a response that does not match any entry in the map.
         *
         * @param request the incoming response that does not match any entry in the map.
         */
        @Override
        public void reportUnexpectedResponse(ContinuousTestEngineRequest request)
        {
            // == RESPONSE DOES NOT HAVE A MATCHING REQUEST ENTRY REGISTERED WITH THIS STEP =============
            addFailure("E-CM-00020", request);
        }

        //==============================================================================
        //= CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION
        //==============================================================================

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // == IF THE MESSAGE HAS A SESSION THEN ADD IT TO THE SESSION MAP ===========================
            switch (request.getEnd())
            {
                // This uses the same routing as Step02. A CLIENT response with no registered HOST
                // request is what reportUnexpectedResponse turns into E-CM-00020.
                case CLIENT:
                    if (!request.isRequest())
                    {
                        // == ADD THE RESPONSE TO THE SESSION MAP ===================================================
                        this.hostSessionMap.add(request);
                    }
                    break;

                case HOST:
                    if (request.isRequest())
                    {
                        // == ADD THE REQUEST TO THE SESSION MAP ====================================================
                        this.hostSessionMap.add(request);
                    }
                    break;
            }
        }

        /**
         * Both error callbacks notify the map first and then defer to the base step, so the base
         * handling still runs for bad messages.
         */
        @Override
        public void processValidationError (final TranscriptableMessage tm, final Document doc,
                                            final G2SMessageValidationException validationException)
        {
            // Notify the Session Map that this message is invalid
            hostSessionMap.reportBadMessage(tm);

            // Then do the super work
            super.processValidationError(tm, doc, validationException);
        }

        /**
         * Called when an XML Parsing Exception Occurs
         *
         * @param xmlParseException the thrown parsing exception.
         */
        @Override
        public void processXmlParsingError(final TranscriptableMessage tm, final W3CUtils.W3CUtilsException xmlParseException)
        {
            // Notify the Session Map that this message is invalid
            hostSessionMap.reportBadMessage(tm);

            // Then do the super work
            super.processXmlParsingError(tm, xmlParseException);
        }
    }

    /**
     * Step Name: SuccessfullyOpenedSession_NoSessionMore<br>
     * Step Description: Expecting a message without sessionMore set.<br>
     */
    public static class Step04 extends CmCor00006Step
    {
        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step04(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_04, tcd);
        }

        /**
         * Only g2sAcks are skipped here; the base class still drops intentional errors.
         */
        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // ==========================================================================================
            // ==  BYPASS ALL G2S_ACKS ==================================================================
            // ==========================================================================================

            if(request.isCommand(G2SACKSaveMe.class))
            {
                return true;
            }

            // == EVERYTHING ELSE MUST BE INSPECTED =====================================================
            return super.ignoreCommand(request);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION ================================================

        @Override protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // Requests and responses alike are checked; only g2sAcks and intentional errors are
            // exempt from this rule.
            if(request.isSessionMore())
            {
                addFailure("E-CM-00022", request);
                setComment(request.getMessageId(), "The sessionMore must be false.");
            }
        }
    }

    /**
     * Step Name: SuccessfullyOpenedSession_CommandAbsentOnError<br>
     * Step Description: Expect no command element when the errorCode is not G2S_none.<br>
     */
    public static class Step05 extends CmCor00006Step {
        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step05(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_05, tcd);
        }

        @Override public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // ==========================================================================================
            // ==  BYPASS ALL G2S_ACKS ==================================================================
            // ==========================================================================================

            if(request.isCommand(G2SACKSaveMe.class))
            {
                return true;
            }

            // == EVERYTHING ELSE MUST BE INSPECTED =====================================================
            return super.ignoreCommand(request);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION ================================================

        @Override protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // An empty errorCode is treated the same as G2S_none, so the body is inspected only
            // for a real error code.
            if((request.getErrorCode().isEmpty()) || (request.isErrorCode("G2S_none")))
            {
                // =================================================================================
                // == WITH NO ERROR CODE THERE IS NOTHING TO VALIDATE
                // =================================================================================

                return;
            }

            // ==========================================================================================
            // INSPECT THE DOCUMENT
            // ==========================================================================================

            Document doc = request.getDocument();
            Element g2sBodyNode = W3CUtils.getChild(doc.getDocumentElement(), "g2sBody");
            // The first element under g2sBody is the class element; its first element child, if
            // any, is the command.
            Element classNode = (Element) W3CUtils.getFirstChild(g2sBodyNode, Node.ELEMENT_NODE);

            // == IF _ANY_ COMMAND ELEMENT THEN IT IS AN ERROR ==========================================
            Element command = (Element) W3CUtils.getFirstChild(classNode, Node.ELEMENT_NODE);
            // Any element child of the class element counts, whatever its name.
            if (command != null)
            {
                addFailure("E-CM-00015", request);
                setComment(request.getMessageId(), "The errorCode %s is not G2S_none and there is a command element.", request.getErrorCode());
            }
        }
    }

    /**
     * Step Name: SuccessfullyOpenedSession_ErrorText<br>
     * Step Description: Expect the errorText to be empty when the errorCode is G2S_none.<br>
     */
    public static class Step06 extends CmCor00006Step {
        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step06(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_06, tcd);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION ================================================

        @Override protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // This fails only when both conditions hold: errorCode is G2S_none and errorText is
            // not empty. With any other code the errorText is not checked. The step has no filter
            // of its own, so g2sAcks are inspected too.
            if(!request.getErrorText().isEmpty() && request.isErrorCode("G2S_none"))
            {
                addFailure("E-CM-00016", request);
                setComment(request.getMessageId(), "The errorText is '%s' but the error code is G2S_none", request.getErrorText());
            }
        }
    }

    /**
     * Step Name: SuccessfullyOpenedSession_CommandLevelAbsent<br>
     * Step Description: Expect the command level to be absent when the errorCode is not G2S_none.<br>
     */
    public static class Step07 extends CmCor00006Step {
        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step07(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_07, tcd);
        }

        @Override public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // ==========================================================================================
            // ==  BYPASS ALL G2S_ACKS ==================================================================
            // ==========================================================================================

            if(request.isCommand(G2SACKSaveMe.class))
            {
                return true;
            }

            // == EVERYTHING ELSE MUST BE INSPECTED =====================================================
            return super.ignoreCommand(request);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION ================================================

        @Override protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // This is the same condition as Step05: an empty errorCode or G2S_none skips the
            // check.
            if(!request.getErrorCode().isEmpty() && !request.isErrorCode("G2S_none"))
            {
                // == WITH AN ERROR CODE THE COMMAND LEVEL MUST BE ABSENT
                // =================================================================================
                // INSPECT THE DOCUMENT
                // =================================================================================

                Document doc = request.getDocument();

                Element g2sBodyNode = W3CUtils.getChild(doc.getDocumentElement(), "g2sBody");
                // Without a g2sBody there is no command level, so nothing can fail.
                if (g2sBodyNode == null) return;

                Element classNode = (Element) W3CUtils.getFirstChild(g2sBodyNode, Node.ELEMENT_NODE);
                // A g2sBody with no class element likewise passes.
                if (classNode == null) return;

                //== IF _ANY_ COMMAND ELEMENT THEN IT IS AN ERROR =======================================
                Element command = (Element) W3CUtils.getFirstChild(classNode, Node.ELEMENT_NODE);
                // Step05 and Step07 both raise E-CM-00015 for this condition, so one message can
                // collect that code from each step.
                if (command != null)
                {
                    addFailure("E-CM-00015", request);
                    setComment(request.getMessageId(), "The errorCode is %s but the command level is present.",
                        request.getErrorCode());
                }
            }
        }
    }

    // ==============================================================================================
    // = BASE CLASS STEP IMPLEMENTATION
    // ==============================================================================================

    /**
     * Base class for steps in this test
     */
    private static abstract class CmCor00006Step extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
    {
        // == CONSTRUCTOR ===========================================================================
        protected CmCor00006Step(
            final ContinuousTestCaseSkeleton parent,
            final GUID stepId,
            final TestCaseDefinition tcd)
        {
            super(parent, stepId, tcd);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION =================================================

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // == IGNORE INTENTIONAL ERRORS =============================================================
            if (request.isErrorIntentional()) return true;

            // Every step that reaches this override skips intentional errors. Step02 and Step03
            // return without calling it, so they still inspect them.
            return super.ignoreCommand(request);
        }
    }
}
