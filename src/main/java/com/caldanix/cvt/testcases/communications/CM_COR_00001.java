/*
 * Defines continuous test case CM-COR-00001, whose two steps check that transcript messages are
 * schema valid, each through a different error callback. Step01 reacts to XML parsing errors and
 * records E-CM-00001, while Step02 reacts to message validation errors and records E-CM-00018.
 * Neither step examines messages in processMessage. Both skip messages whose error was intentional
 * or that came from a transport error, and both attach the same comment to the failing message id.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;

import org.w3c.dom.Document;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;

public final class CM_COR_00001 extends CommunicationsContinuousTestCaseSkeleton {

    // ------------------------------------------------------------------------
    // Constant(s)
    // ------------------------------------------------------------------------

    public static final GUID STEP_01 = new GUID("{8887f646-9131-4fcd-a8be-d93ccdc9332d}");
    public static final GUID STEP_02 = new GUID("{30f83f71-7570-4e71-87e9-48764126d61d}");
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00001");

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00001(final TestCaseDefinition tcd) {
        super(tcd);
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
            // Empty, so this step records nothing for messages reaching this method. Its only
            // failure path is processXmlParsingError.
            ;
        }

        @Override
        public void processXmlParsingError(final TranscriptableMessage transcriptableMessage,
                final W3CUtils.W3CUtilsException e) {
            // Intentional errors and transport errors are filtered first, in that order, so a
            // message that is either one never produces E-CM-00001.
            if (transcriptableMessage.isErrorIntentional())
                return;
            if (transcriptableMessage.isTransportError())
                return;

            // The failure is recorded against the whole message with no extra tokens, and the
            // fixed comment is attached by the message id.
            addFailure("E-CM-00001", transcriptableMessage);
            setComment(transcriptableMessage.getMessageId(), "The message is not schema valid.");
        }
    }

    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        /**
         * Process message.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Empty as in Step01, so failures come only from processValidationError.
            ;
        }

        @Override
        public void processValidationError(final TranscriptableMessage transcriptableMessage, final Document document,
                final G2SMessageValidationException e) {
            // Uses the same two filters as Step01. A message that passes both records E-CM-00018
            // with the same comment text Step01 uses.
            if (transcriptableMessage.isErrorIntentional())
                return;
            if (transcriptableMessage.isTransportError())
                return;

            addFailure("E-CM-00018", transcriptableMessage);
            setComment(transcriptableMessage.getMessageId(), "The message is not schema valid.");
        }
    }
}
