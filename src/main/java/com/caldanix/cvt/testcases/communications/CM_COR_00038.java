/*
 * Watches the message stream of a continuous test for two rules on EGM-originated requests. Step01
 * rebuilds the communications state from the messages that pass by: host commsOnLineAck,
 * setCommsState and commsClosingAck, a host g2sAck carrying G2S_MSX003, and the EGM's own
 * commsOnLine. It reports E-CM-00051 when an EGM request is not allowed in that state. Step02
 * remembers when the last commsOnLine was sent and reports E-CM-00052 when the next one follows in
 * under a second. Each step holds its own field across calls, so its verdicts depend on the order
 * in which messages are processed.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsClosing;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsDisabled;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetTransportOptions;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTransportOptions;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import java.util.Calendar;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;

/**
 * <h4>SATS Test Case: CM-COR-00038</h4>
 * <p>
 * This test case tests that EGM-originated requests obey the communications state machine,
 * and that commsOnLine is not retried faster than once per second.
 * </p>
 */
public final class CM_COR_00038 extends CommunicationsContinuousTestCaseSkeleton
{
    // ==============================================================================================
    // = MEMBERS
    // ==============================================================================================
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00038");

    // == TEST STEPS ================================================================================

    public static final GUID STEP_01 = new GUID("{01397c37-a4cf-493c-8046-6bc5dd7192bb}");
    /**
     * Identifier of the commsOnLine timing check done by Step02.
     */
    public static final GUID STEP_02 = new GUID("{02936801-37a9-4cf5-00a1-66ef8bfb4d54}");

    // ==============================================================================================
    // = CONSTRUCTORS
    // ==============================================================================================

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00038(final TestCaseDefinition tcd)
    {
        // No test-level ignoreCommand is overridden here, so message filtering is left to the
        // steps and the skeleton.
        super(tcd);
    }

    // ==============================================================================================
    // = INNER CLASSES
    // ==============================================================================================

    /**
     * Step Name: Step01<br>
     * Step Description: Verify that each EGM-originated request is allowed in the current comms state.<br>
     */
    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
    {
        // == MEMBERS ===============================================================================
        private CommunicationsState commsState;

        // == CONSTRUCTORS ==========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            // commsState starts as null and stays null until the first state-setting message
            // arrives.
            super(parent, STEP_01, tcd);
        }

        // == IMPLEMENTATION ========================================================================

        @Override public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // == IGNORE INTENTIONAL ERRORS =============================================================
            if (request.isErrorIntentional()) return true;

            // == BYPASS G2S ACKS THAT ARE NOT FROM THE HOST ============================================
            if (request.isCommand(G2SACKSaveMe.class) && !request.isFromHost()) return true;

            // == BYPASS TRANSCRIPT MARKERS =============================================================
            if (request.isTranscriptMarker()) return true;

            // == BYPASS TRANSPORT OPTIONS COMMANDS =====================================================
            if (request.isCommand(CommunicationsTransportOptions.class)) return true;
            // Transport option queries and their replies are left out of the state check entirely.
            if (request.isCommand(CommunicationsGetTransportOptions.class)) return true;

            // == INSPECT EVERYTHING ELSE ===============================================================
            return false;
        }

        /**
         * Works in three phases. It learns the state from state-changing messages, checks an EGM
         * request against the current state, then advances the state from that request.
         */
        @Override protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // == CAPTURE STATE CHANGE COMMANDS FROM THE HOST ===========================================
            switch (request.getCommand().getCommandName())
            {
                // The host's acknowledgement of commsOnLine puts the link in SYNC.
                case "commsOnLineAck":
                    this.commsState = CommunicationsState.SYNC;
                    break;

                case "setCommsState":
                    // enable true means ONLINE; false drops back to SYNC.
                    this.commsState = ((CommunicationsSetCommsState) request.getCommand()).isEnable() ? CommunicationsState.ONLINE : CommunicationsState.SYNC;
                    break;

                case "commsClosingAck":
                    // Once the host acknowledges commsClosing the state becomes CLOSED, where only
                    // commsOnLine passes the check below.
                    this.commsState = CommunicationsState.CLOSED;
                    break;
            }

            // == IF A G2SACK IS RECEIVED FROM HOST THEN PROCESS THE ERROR CODES =========================
            if (request.isFromHost() && request.isCommand(G2SACKSaveMe.class))
            {
                // The generic command is cast so the errorCode can be read from the g2sAck.
                G2SACKSaveMe g2sAck = (G2SACKSaveMe) request.getCommandGeneric();
                // Only this code changes the state; a host g2sAck with any other code leaves
                // commsState as it was.
                if (g2sAck.getErrorCode().equals("G2S_MSX003"))
                {
                    // == G2S_MSX003 MOVES THE STATE TO CLOSING =============================================
                    this.commsState = CommunicationsState.CLOSING;
                }
                // Host acks only update the state and are never themselves checked against it.
                return;
            }

            // == INSPECT MESSAGES ONLY FROM THE EGM ====================================================
            if (request.isFromHost() || request.isResponse() || request.isCommand(G2SACKSaveMe.class))
            {
                // Host messages, responses and any remaining g2sAck are skipped, so only
                // EGM-originated requests reach the state check.
                return;
            }
            // An EGM commsOnLine is always allowed and resets the state to OPENING, even when
            // commsState was still null.
            if (request.isCommand(CommunicationsCommsOnLine.class))
            {
                //======================================================================================
                // ON A COMMSONLINE WE DIRECTLY CHANGE THE STATE
                //======================================================================================
                this.commsState = CommunicationsState.OPENING;
                return;
            }
            // Until a commsOnLine or a state-setting host message has been seen there is nothing
            // to judge against, so requests pass unchecked. This also keeps reportFailure from
            // reading a null state.
            if (this.commsState == null)
            {
                //======================================================================================
                // THE STATE IS NOT KNOWN YET
                //======================================================================================
                return;
            }

            // == PROCESS THE EXPECTED MESSAGES BASED ON THE COMMS STATE ================================
            switch (this.commsState)
            {
                // ONLINE has no case in this switch, so in that state every EGM request passes. In
                // SYNC or OPENING only commsOnLine, commsDisabled and commsClosing may be sent.
                // For example, after setCommsState with enable false, any other EGM request is
                // reported.
                case SYNC:
                case OPENING:
                    if (!request.isCommand(CommunicationsCommsOnLine.class) &&
                        !request.isCommand(CommunicationsCommsDisabled.class) &&
                        !request.isCommand(CommunicationsCommsClosing.class))
                    {
                        this.reportFailure(request);
                    }
                    break;

                // While closing, commsClosing is the only request the EGM may send.
                case CLOSING:
                    if (!request.isCommand(CommunicationsCommsClosing.class))
                    {
                        this.reportFailure(request);
                    }
                    break;

                // After the host has acknowledged commsClosing, the EGM may only reopen with
                // commsOnLine.
                case CLOSED:
                    if (!request.isCommand(CommunicationsCommsOnLine.class))
                    {
                        this.reportFailure(request);
                    }
            }

            // == ADVANCE ON RECEIPT OF AN ACCEPTED OUTBOUND ================================================

            switch (request.getCommand().getCommandName())
            {
                case "commsOnLine":
                    this.commsState = CommunicationsState.OPENING;
                    break;

                // The state advances even when the request was just reported, so the next request
                // is judged against the new state. commsDisabled leaves the link in SYNC.
                case "commsDisabled":
                    this.commsState = CommunicationsState.SYNC;
                    break;

                // For example, commsClosing sent in OPENING is allowed and moves the state to
                // CLOSING. From then on only commsClosing passes until the host's commsClosingAck
                // moves the state to CLOSED.
                case "commsClosing":
                    this.commsState = CommunicationsState.CLOSING;
                    break;
            }
        }

        /**
         * Builds failure E-CM-00051 from the message summary and the facet of the current state.
         * It is reached only after the null check above, so commsState is set.
         */
        private void reportFailure(final ContinuousTestEngineRequest request)
        {
            TranscriptableMessage tm = request.getTranscriptableMessage();
            addFailure("E-CM-00051", tm, "request", tm.getSummary(), "commsState", this.commsState.getFacet());
            setComment(tm.getMessageId(), "The EGM-originated request " + tm.getSummary() + " is not allowed when the comms state is " + this.commsState.getFacet() + ".");
        }
    }

    /**
     * Step Name: Step02<br>
     * Step Description: If a commsOnLine is sent less than one second after the previous one then
     * raise a failure.<br>
     */
    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
    {
        // == MEMBERS ===============================================================================
        private Calendar lastCommsOnLine;

        // == CONSTRUCTORS ==========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            // Step02 has no filter of its own, so which messages it sees is decided by the base
            // step.
            super(parent, STEP_02, tcd);
        }

        // == IMPLEMENTATION ========================================================================

        @Override protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // == ONLY COMMSONLINE MESSAGES ARE CHECKED =================================================
            if (request.isCommand(CommunicationsCommsOnLine.class))
            {
                // == TEST TO THROW A FAILURE ===========================================================
                if ((this.lastCommsOnLine != null)
                    && (DateUtil.getDeltaInMillis(request.getDateTimeSent(), this.lastCommsOnLine) < UberDuration.C_1_SECOND.asMilliseconds()))
                {
                    // Reached when the gap returned by DateUtil.getDeltaInMillis is below the 1000
                    // ms of C_1_SECOND, for example 400 ms. The first commsOnLine is never checked
                    // because lastCommsOnLine is still null.
                    TranscriptableMessage tm = request.getTranscriptableMessage();
                    addFailure("E-CM-00052", tm);
                    // The timestamp is updated after this branch whether or not a failure was
                    // raised. Each commsOnLine is therefore compared with the one just before it,
                    // not with the last compliant one.
                    setComment(tm.getMessageId(), "The commsOnLine retry frequency is too fast.  It MUST not be less than one second.");
                }

                // == REMEMBER WHEN THE LAST COMMSONLINE WAS SENT =======================================
                this.lastCommsOnLine = request.getDateTimeSent();
            }
        }
    }
}
