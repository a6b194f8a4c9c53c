/*
 * Checks that each commsOnLineAck and commsDisabledAck reaching the step carries a syncTimer of at
 * least 15 seconds. ignoreCommand drops anything from the EGM and every other command, so the
 * single step only ever sees these two acks. Each value that is too short gets failure E-CM-00073
 * and a comment on that message.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsDisabledAck;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLineAck;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;

/**
 * CM-COR-00094 - syncTimer validation of commsOnLineAck and commsDisabledAck
 */
public class CM_COR_00094 extends CommunicationsContinuousTestCaseSkeleton {

    public static final GUID  STEP_01     = new GUID("{0130ff21-eca9-441d-a34a-ff9516230109}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00094");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00094(final TestCaseDefinition tcd) {
        super(tcd);
    }

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // EGM traffic is dropped first, so only acks from the other side reach the step.
        if (request.isFromEgm()) {
            return true;
        }

        // A message is ignored only when both class checks fail, so either ack passes through.
        if (!request.isCommand(CommunicationsCommsOnLineAck.class) && !request.isCommand(CommunicationsCommsDisabledAck.class)) {
            return true;
        }

        return false;
    }

    public static class Step01 extends ContinuousTestCaseStep {

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            if (request.isCommand(CommunicationsCommsOnLineAck.class)) {
                CommunicationsCommsOnLineAck command = (CommunicationsCommsOnLineAck) request.getCommandGeneric();
                // syncTimer is compared in milliseconds against 15 seconds converted the same way:
                // 14999 fails and 15000 passes.
                if (command.getSyncTimer() < UberDuration.C_15_SECONDS.asMilliseconds()) {
                    addFailure("E-CM-00073", request);
                    setComment(request.getMessageId(), "The syncTimer is less than 15 seconds.");
                    // A message holds one command, so this return only skips the commsDisabledAck
                    // check, which could not match anyway.
                    return;
                }
            }
            if (request.isCommand(CommunicationsCommsDisabledAck.class)) {
                CommunicationsCommsDisabledAck command = (CommunicationsCommsDisabledAck) request.getCommandGeneric();
                // Same 15-second floor and failure code as the commsOnLineAck case.
                if (command.getSyncTimer() < UberDuration.C_15_SECONDS.asMilliseconds()) {
                    addFailure("E-CM-00073", request);
                    setComment(request.getMessageId(), "The syncTimer is less than 15 seconds.");
                    return;
                }
            }
        }
    }
}
