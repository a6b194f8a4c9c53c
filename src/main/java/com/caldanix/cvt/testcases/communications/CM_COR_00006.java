/*
 * Checks a stream of communications messages from a continuous test engine in eight steps. Each
 * step is a nested class built on the private CmCor00006Step, which skips any request flagged as
 * an intentional error. The test case first drops transcript markers and leaves other messages to
 * its base rule. Step01 turns schema and XML-parse errors into failures. Step02 and Step03 each
 * keep their own SessionMap to pair host requests with client messages: Step02 compares deviceId,
 * and Step03 reports each response the map calls unexpected. Steps 04 to 08 judge each message
 * alone (timeToLive, sessionMore, and whether errorCode and errorText agree with the body), and
 * every step except Step01 and Step07 also skips G2SACKSaveMe messages.
 */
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
 * Test case CM-COR-00006; its nested Step classes are its steps, each bound to one of the GUIDs
 * below.
 */
@Deprecated
public class CM_COR_00006 extends CommunicationsContinuousTestCaseSkeleton {

    /**
     * Step identifiers: StepNN passes STEP_NN to its base step in the constructor, so each GUID
     * names exactly one nested step class.
     */
    public static final GUID STEP_01 = new GUID("{bc033864-7aca-411c-8092-1fc920adaa8e}");
    public static final GUID STEP_02 = new GUID("{a1e48037-b03a-4fcb-0092-02e7e8707c7b}");
    public static final GUID STEP_03 = new GUID("{a2e69ad3-2438-4534-8075-d8c10a6e4917}");
    public static final GUID STEP_04 = new GUID("{cba6c87f-efda-4f7f-8098-f19f6ffa7d3b}");
    public static final GUID STEP_05 = new GUID("{eac2a17c-ccf9-4aa3-0048-bbef0ef3154d}");
    public static final GUID STEP_06 = new GUID("{855afac8-fc49-4fb3-002e-3d016ab88de0}");
    public static final GUID STEP_07 = new GUID("{0d2b0db4-6919-4703-80e9-f8c15eef47cd}");
    public static final GUID STEP_08 = new GUID("{52bbae37-0e07-4235-006b-19971c0a8877}");

    // .................................................................................................................

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00006");

    // .................................................................................................................

    // ........................................................................................................... ctor() ...
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00006 (final TestCaseDefinition tcd) {
        // The definition goes straight to the base; the test case adds no state of its own, only
        // the ignoreCommand filter below.
        super( tcd );
    }

    // ........................................................................................... ignoreCommand() ...
    /**
     * Ignore message from the {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.Transcript2MessageService}   that
     * aren't commands.
     *
     * @param request The {@link ContinuousTestEngineRequest} instance.
     *
     * @return True if the message is to be ignored, false otherwise.
     */
    // ..................................................................................................................
    @Override
    public boolean ignoreCommand (final ContinuousTestEngineRequest request) {

        /* ...................... */ if ( request.isTranscriptMarker      () ) {
            // Transcript markers are ignored outright, whatever the base rule would decide for
            // them.
            return true;
        }

        // Every other message is left to the communications base class to accept or ignore.
        return super.ignoreCommand( request );
    }

    // ........................................................................................ class Step01() ...
    public static class Step01 extends CmCor00006Step {
        // ...............................................................................................................
        @ClassUtil.NewInstanceConstructor
        public Step01 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            // Step01 reports only XML problems; its processMessage is empty, so a valid,
            // well-formed message passes this step without any further check.
            super( parent, STEP_01, tcd );
        }

        // .................................................................................... processMessage() ...
        @Override
        protected void processMessage (ContinuousTestEngineRequest request) {

        }

        // ............................................................................. processValidationError() ...
        // ..................................................................................................................
        @Override
        public void processValidationError (TranscriptableMessage transcriptableMessage, Document responseDoc, G2SMessageValidationException vex) {
            /* ............................ */ if ( transcriptableMessage.isErrorIntentional() ) {
                // The intentional-error filter in CmCor00006Step.ignoreCommand works on engine
                // requests, not on this callback, so the flag is checked again here on the message
                // itself.
                return;
            }
            /* ................................ */ if ( transcriptableMessage.isTransportError() ) {
                // Transport errors are left out as well, so only a message that arrived but fails
                // the schema counts as a failure.
                return;
            }
            // Schema and parse errors share the failure code E-CM-00018; the comment set next is
            // what tells the two cases apart.
            addFailure ( "E-CM-00018", transcriptableMessage );
            setComment ( transcriptableMessage.getMessageId(), "The XML of this message is invalid against the schema." );
        }

        // ............................................................................. processXmlParsingError() ...
        // ..................................................................................................................
        @Override
        public void processXmlParsingError (TranscriptableMessage transcriptableMessage, W3CUtils.W3CUtilsException w3cex) {
            /* ............................ */ if ( transcriptableMessage.isErrorIntentional() ) {
                // Same two filters as processValidationError, in the same order: intentional
                // errors first, then transport errors.
                return;
            }
            /* ................................ */ if ( transcriptableMessage.isTransportError() ) {
                return;
            }
            // Reuses E-CM-00018; only the comment text differs from the schema case.
            addFailure ( "E-CM-00018", transcriptableMessage );
            setComment ( transcriptableMessage.getMessageId(), "The XML of this message failed to parse." );
        }
    }

    // ........................................................................................ class Step02() ...
    public static class Step02 extends CmCor00006Step implements SessionMap.SessionMapCallback {
        // ...............................................................................................................
        private final SessionMap hostSessionMap = new SessionMap( this, TranscriptableMessage.Transcript2MessageEnd.HOST, this );

        // ...............................................................................................................
        @ClassUtil.NewInstanceConstructor
        public Step02 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            // Step02 pairs messages in a SessionMap created for the HOST end, with this step as
            // its callback, and checks that both sides of a completed session name the same
            // device.
            super( parent, STEP_02, tcd );
        }

        // .................................................................................................. cleanUp() ...
        @Override
        public void cleanUp ( ) {
            // The map holds entries across processMessage calls, so it is flushed when the step
            // ends, before the base clean-up runs.
            this.hostSessionMap.flush();
            super.cleanUp( );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore {@link G2SACKSaveMe} messages.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( request.isCommand             ( G2SACKSaveMe.class ) ) {
                // G2SACKSaveMe messages never reach processMessage in this step and so never enter
                // the session map.
                return true;
            }

            // Every other message is processed; unlike Steps 04 to 08 this does not defer to the
            // base, so the intentional-error filter of CmCor00006Step does not apply in this step.
            return false;
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {
            // Only two kinds of message enter the map: requests from the host and non-request
            // messages from the client; client requests and host non-requests are dropped.
            switch( request.getEnd() ) {
                case CLIENT:
                    /* ............................... */ if ( request.isRequest(      ) ) {
                        break;
                    }
                    this.hostSessionMap.add( request );
                    break;
                case HOST:
                    /* ............................... */ if ( request.isRequest(      ) ) {
                        this.hostSessionMap.add( request );
                    }
                    break;
                default:
                    // Any other end value leaves the map untouched.
                    break;
            }
        }

        // ....................................................................... reportUnexpectedResponse() ...
        // ..............................................................................................................
        @Override
        public void reportUnexpectedResponse (final ContinuousTestEngineRequest request) {

        }

        // ................................................................................. reportExpiredEntry() ...
        // ..............................................................................................................
        @Override
        public void reportExpiredEntry (final SessionMap.Entry entry) {

        }

        // ............................................................................ reportCompletedSession() ...
        // ..............................................................................................................
        @Override
        public void reportCompletedSession (final SessionMap.Entry entry, ContinuousTestEngineRequest request) {
            // The deviceId of the request kept in the session entry is compared with that of the
            // message that completed the session.
            final String hostDeviceId   = entry.getRequest   ().getTranscriptableMessage().getDeviceId();
            final String clientDeviceId = request.getTranscriptableMessage().getDeviceId();

            // The String comparison is exact and case-sensitive; for example, an entry with
            // deviceId "1" completed by a message with deviceId "2" gives E-CM-00019, while equal
            // strings give nothing.
            if ( !hostDeviceId.equals(clientDeviceId) ) {
                // The failure names the deviceId field and carries the completing message's value,
                // not the stored one.
                addFailure ( "E-CM-00019", request, "deviceId", clientDeviceId );
            }
        }
    }

    // ........................................................................................ class Step03() ...
    public static class Step03 extends CmCor00006Step implements SessionMap.SessionMapCallback {
        // ...............................................................................................................
        private final SessionMap hostSessionMap = new SessionMap( this, TranscriptableMessage.Transcript2MessageEnd.HOST, this );

        // ...............................................................................................................
        @ClassUtil.NewInstanceConstructor
        public Step03 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            // Step03 routes messages into its map just as Step02 does, but it reports responses
            // the map cannot match and tells the map about messages that failed validation or
            // parsing.
            super( parent, STEP_03, tcd );
        }

        // .................................................................................................. cleanUp() ...
        @Override
        public void cleanUp ( ) {
            // As in Step02, the map is flushed before the base clean-up.
            this.hostSessionMap.flush();
            super.cleanUp( );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore {@link G2SACKSaveMe} messages.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( request.isCommand             ( G2SACKSaveMe.class ) ) {
                // G2SACKSaveMe messages are kept out of this step and its map.
                return true;
            }

            // As in Step02, this returns false instead of calling the base, so requests flagged as
            // intentional errors are not filtered out in this step.
            return false;
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {
            // Same routing as Step02: host requests and client non-requests go to the map, and
            // everything else is dropped.
            switch( request.getEnd() ) {
                case CLIENT:
                    /* ............................... */ if ( request.isRequest(      ) ) {
                        break;
                    }
                    this.hostSessionMap.add( request );
                    break;
                case HOST:
                    /* ............................... */ if ( request.isRequest(      ) ) {
                        this.hostSessionMap.add( request );
                    }
                    break;
                default:
                    break;
            }
        }

        // ............................................................................. processValidationError() ...
        // ..................................................................................................................
        @Override
        public void processValidationError (TranscriptableMessage transcriptableMessage, Document responseDoc, G2SMessageValidationException vex) {
            // Unlike Step01, no failure is added here; the message is only handed to the map and
            // then to the inherited handler of the base step.
            hostSessionMap.reportBadMessage     ( transcriptableMessage );
            super         .processValidationError( transcriptableMessage, responseDoc, vex );
        }

        // ............................................................................. processXmlParsingError() ...
        // ..................................................................................................................
        @Override
        public void processXmlParsingError (TranscriptableMessage transcriptableMessage, W3CUtils.W3CUtilsException w3cex) {
            // Same handling as processValidationError, for messages whose XML failed to parse.
            hostSessionMap.reportBadMessage   ( transcriptableMessage );
            super         .processXmlParsingError( transcriptableMessage, w3cex );
        }

        // ............................................................................ reportCompletedSession() ...
        // ..............................................................................................................
        @Override
        public void reportCompletedSession (final SessionMap.Entry entry, ContinuousTestEngineRequest request) {

        }

        // ....................................................................... reportUnexpectedResponse() ...
        // ..............................................................................................................
        @Override
        public void reportUnexpectedResponse (final ContinuousTestEngineRequest request) {
            // Each response the map reports as unexpected becomes E-CM-00020; completed and
            // expired sessions add nothing in this step.
            addFailure ( "E-CM-00020", request );
        }

        // ................................................................................. reportExpiredEntry() ...
        // ..............................................................................................................
        @Override
        public void reportExpiredEntry (final SessionMap.Entry entry) {
            // Do nothing.
        }
    }

    // ........................................................................................ class Step04() ...
    public static class Step04 extends CmCor00006Step {
        // ..................................................................................................... ctor() ...
        @ClassUtil.NewInstanceConstructor
        public Step04 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            // Step04 keeps the base filters and adds G2SACKSaveMe to them.
            super( parent, STEP_04, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore {@link G2SACKSaveMe} messages.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( request.isCommand             ( G2SACKSaveMe.class ) ) {
                // G2SACKSaveMe messages are skipped before the base filters are consulted.
                return true;
            }

            // Other messages pass on to CmCor00006Step, which still drops intentional errors.
            return super.ignoreCommand( request );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {
            /* .................................... */ if ( (request.isResponse() || request.isNotification()) && (request.getTimeToLive() != 0) ) {
                /* .... */ addFailure ( "E-CM-00021", request );
                // Only responses and notifications are checked, and requests may carry any
                // timeToLive; for example, a response with timeToLive 30000 fails with the comment
                // "Expected timeToLive value of 0, got 30000".
                setComment ( request.getMessageId(), "Expected timeToLive value of 0, got %d", request.getTimeToLive() );
            }
        }
    }

    // ........................................................................................ class Step05() ...
    public static class Step05 extends CmCor00006Step {
        // ..................................................................................................... ctor() ...
        @ClassUtil.NewInstanceConstructor
        public Step05 ( final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd ) {
            // Step05 flags every message it does not ignore whose sessionMore is true, whatever
            // kind of message it is.
            super( parent, STEP_05, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore {@link G2SACKSaveMe} messages.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( request.isCommand             ( G2SACKSaveMe.class ) ) {
                // G2SACKSaveMe messages are skipped, as in Step04.
                return true;
            }

            return super.ignoreCommand( request );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {
            /* ................................ */ if ( request.isSessionMore() ) {
                /* .... */ addFailure ( "E-CM-00022", request );
                // Unlike Step04, there is no test for response or notification, so a request with
                // sessionMore set also fails with E-CM-00022.
                setComment ( request.getMessageId(), "The sessionMore must be false." );
            }
        }
    }

    // ........................................................................................ class Step06() ...
    public static class Step06 extends CmCor00006Step {
        // ..................................................................................................... ctor() ...
        @ClassUtil.NewInstanceConstructor
        public Step06 ( final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd ) {
            // Step06 checks that a message carrying a real error code has no command element under
            // its class element.
            super( parent, STEP_06, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore {@link G2SACKSaveMe} messages.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( request.isCommand             ( G2SACKSaveMe.class ) ) {
                // G2SACKSaveMe messages are skipped, as in the other steps that override this
                // method.
                return true;
            }

            return super.ignoreCommand( request );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {

            /* ................................... */ if ( !request.getErrorCode().isEmpty() && (!request.isErrorCode("G2S_none")) ) {
                // 'errorCode' attribute is present and not equal to 'G2S_none'
                final Document          responseDoc         = request     .getDocument              ( );
                // The body is walked by position: the first element child of g2sBody is the
                // class-level element, and that element's first element child, if any, is the
                // command.
                final Element           g2sBodyNode         = W3CUtils    .getChild                 ( responseDoc.getDocumentElement(), "g2sBody" );
                final Element           classNode           =(Element)W3CUtils    .getFirstChild            ( g2sBodyNode , /* <classId> */ Node.ELEMENT_NODE    );
                final Element           commandNode         =(Element)W3CUtils    .getFirstChild            ( classNode   , /* <foo>     */ Node.ELEMENT_NODE    );

                // For example, a code other than G2S_none with body
                // <g2sBody><cls><cmd/></cls></g2sBody> fails with E-CM-00015, while
                // <g2sBody><cls/></g2sBody> has no command element and passes; an empty errorCode
                // or G2S_none skips the walk entirely.
                if ( commandNode != null ) {
                    // 'class' level contains a 'command' element
                    addFailure  ( "E-CM-00015", request );
                    setComment  ( request.getMessageId(), "The errorCode %s is not G2S_none and there is a command element.", request.getErrorCode() );
                }
            }
        }
    }

    // ........................................................................................ class Step07() ...
    public static class Step07 extends CmCor00006Step {
        // ..................................................................................................... ctor() ...
        @ClassUtil.NewInstanceConstructor
        public Step07 ( final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd ) {
            // Step07 overrides only processMessage, so it keeps the intentional-error filter but,
            // unlike Steps 02 to 06 and 08, also checks G2SACKSaveMe messages.
            super( parent, STEP_07, tcd );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {

            /* ................................... */ if ( !request.getErrorText().isEmpty() && request.isErrorCode("G2S_none") ) {
                // errorText attribute is present

                addFailure  ("E-CM-00016", request);
                // An errorText is a failure only when it is paired with G2S_none; for example,
                // errorText "bad" with errorCode G2S_none gives E-CM-00016, while the same text
                // with any other code, or an empty errorText, passes.
                setComment  ( request.getMessageId(), "The errorText is '%s' but the error code is G2S_none", request.getErrorText() );
            }
        }

    }

    // ........................................................................................ class Step08() ...
    public static class Step08 extends CmCor00006Step {
        // ..................................................................................................... ctor() ...
        @ClassUtil.NewInstanceConstructor
        public Step08 ( final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd ) {
            // Step08 tests the same rule as Step06 and reports it with the same code E-CM-00015,
            // so a matching message is flagged by both steps, each with its own comment.
            super( parent, STEP_08, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore {@link G2SACKSaveMe} messages.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( request.isCommand             ( G2SACKSaveMe.class ) ) {
                // G2SACKSaveMe messages are skipped before the base filters run.
                return true;
            }

            return super.ignoreCommand( request );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {

            /* ................................... */ if ( !request.getErrorCode().isEmpty() && (!request.isErrorCode("G2S_none")) ) {
                // 'errorCode' attribute is present and not equal to 'G2S_none'
                final Document          responseDoc         = request     .getDocument              ( );
                // Any level of the walk may be missing; a message without g2sBody, a class element
                // or a command element simply passes this step.
                final Element           g2sBodyNode         = W3CUtils    .getChild                 ( responseDoc.getDocumentElement(), "g2sBody" );

                if ( g2sBodyNode == null ) {
                    return;
                }

                // The first element child of g2sBody is taken as the class-level element.
                final Element           classNode           =(Element)W3CUtils    .getFirstChild            ( g2sBodyNode , /* <classId> */ Node.ELEMENT_NODE    );

                if ( classNode == null ) {
                    return;
                }

                // The first element child of the class element is taken as the command; only its
                // presence matters, not its name.
                final Element           commandNode         =(Element)W3CUtils    .getFirstChild            ( classNode   , /* <foo>     */ Node.ELEMENT_NODE    );

                if ( commandNode == null ) {
                    return;
                }

                {
                    // 'class' level contains a 'command' element
                    addFailure  ( "E-CM-00015", request );
                    setComment  ( request.getMessageId(), "The errorCode is %s but the command level is present.", request.getErrorCode() );
                }
            }
        }
    }

    // .................................................................................................................
    private static abstract class CmCor00006Step extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        // ...............................................................................................................
        protected CmCor00006Step (final ContinuousTestCaseSkeleton parent, final GUID stepId, final TestCaseDefinition tcd) {
            // Common base for all eight steps; it passes the step GUID to the engine's step class
            // and adds only the intentional-error filter below.
            super( parent, stepId, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore messages whose error was caused intentionally.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ............................ */ if ( request.isErrorIntentional() ) {
                // A request flagged as an intentional error is ignored before the base rule is
                // consulted.
                return true;
            }

            // Subclasses that call super.ignoreCommand reach this filter; Step02 and Step03 return
            // without calling it.
            return super.ignoreCommand( request );
        }
    }
}
