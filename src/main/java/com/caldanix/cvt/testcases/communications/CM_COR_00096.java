/*
 * Checks the host's commandId sequence in two steps that each keep their own state but see the
 * same filtered stream. ignoreCommand keeps split errors from either side and otherwise drops EGM
 * messages, intentional errors and G2SACKs. Step01 only requires that commandIds never go down,
 * and takes each commsOnLineAck as a new baseline. Step02 requires each command to be exactly one
 * more than the last, except after a startStep. It also flags resends whose dateTimeSent did not
 * move forward.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartStep;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLineAck;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSplitError;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import java.util.Calendar;
import java.util.NavigableMap;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;

/**
 * This test certifies that the host increments the commandId correctly after a sync.
 */
public class CM_COR_00096 extends CommunicationsContinuousTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01f3b4fa-7b4a-467f-8431-198bdc1c4775}");

    public static final GUID STEP_02 = new GUID("{0232d0d9-a31d-4a5d-89fb-41e2d6d22da8}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00096");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00096(final TestCaseDefinition tcd) {
        super(tcd);
    }

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // Split errors are let through before the EGM filter, so both steps also see those the EGM
        // sends.
        if (request.isCommand(CommunicationsSplitError.class)) {
            return false;
        }

        if (request.isFromEgm()) {
            return true;
        }

        if (request.isErrorIntentional()) {
            return true;
        }

        if (request.isCommand(G2SACKSaveMe.class)) {
            return true;
        }

        return false;
    }

    public static class Step01 extends ContinuousTestCaseStep {

        /**
         * Starts at 0, so a first commandId of 0 or more passes before any real baseline exists.
         */
        private long lastCommandId = 0;

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // Step01 validates that the commandId does not decrease

            if (request.isCommand(CommunicationsSplitError.class)) {
                // A split error is reported; one sent by the EGM then returns, while a host-sent one
                // still falls through to the ordering check below.
                CommunicationsSplitError cmd = (CommunicationsSplitError) request.getCommandGeneric();
                // Every split error fails here with the commandIds it carries, not the request's
                // own commandId.
                addFailure("E-CM-00007",
                           request,
                           "commandId",
                           cmd.getBadCommandId(),
                           "lastCommandId",
                           cmd.getLastCommandId());
                setComment(request.getMessageId(), "The commandId %d is out of order.", cmd.getBadCommandId());
                if (request.isFromEgm()) {
                    return;
                }
            }

            if (request.isNonSchemaBasedCommand()) {
                // we can't verify that non schema based commands are incrementing
                return;
            }

            // commsOnLineAck becomes the new baseline without a check, even when it is lower than
            // the last commandId.
            if (request.isCommand(CommunicationsCommsOnLineAck.class)) {
                lastCommandId = request.getCommandId();
                return;
            }

            // Equal ids pass and only a strict decrease fails. Example: last 10, then 9 gives
            // E-CM-00007, and 9 becomes the baseline.
            if (request.getCommandId() < lastCommandId) {
                addFailure("E-CM-00007",
                           request,
                           "commandId",
                           request.getCommandId(),
                           "lastCommandId",
                           lastCommandId);
                setComment(request.getMessageId(), "The commandId %s is not increasing.", request.getCommandId());
            }
            // Updated even after a failure, so later commands are compared with the out-of-order
            // one.
            lastCommandId = request.getCommandId();
        }
    }

    public static class Step02 extends ContinuousTestCaseStep {

        /**
         * Cap on resend entries; addEntry evicts before inserting, so the cache never holds more
         * than 200.
         */
        private static final int                                       CACHE_SIZE = 200;

        /**
         * -1 marks that no baseline has been taken yet.
         */
        private long                                                   lastCommandId = -1;

        /**
         * Maps each seen commandId and dateTime pair to the dateTimeSent it first arrived with;
         * resends return before addEntry, so the stored value is never overwritten.
         */
        private final NavigableMap<CM_COR_00012.ResendCacheEntry, Calendar> resendCache = CollectionUtil.newTreeMap("resendCache", CM_COR_00012.ResendCacheEntry.class);

        /**
         * Set by a startStep so the next command is exempt from the +1 rule, and cleared after
         * that command.
         */
        private boolean        startStep;

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        @Override
        public void cleanUp() {
            resendCache.clear();
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // Step02 Sync after a startStep validates the commandId increments

            if (request.isNonSchemaBasedCommand() && !request.isCommand(CommunicationsStartStep.class)) {
                // we can't verify that non schema based commands are incrementing
                return;
            }

            // An EGM-sent split error carries the EGM's commandId, not the host's.
            if (request.isFromEgm() && request.isCommand(CommunicationsSplitError.class)) {
                return;
            }

            // A resend is recognised by the same commandId and dateTime; dateTimeSent is kept out
            // of the key so it can be compared.
            CM_COR_00012.ResendCacheEntry entry = new CM_COR_00012.ResendCacheEntry(request.getCommandId(), request.getDateTime());
            if (resendCache.containsKey(entry)) {
                // this is a resend
                Calendar previousDateTimeSent = resendCache.get(entry);
                // Fails when the resend's dateTimeSent is not strictly later than the stored one.
                if (DateUtil.beforeOrEquals(request.getDateTimeSent(), previousDateTimeSent)) {
                    addFailure("E-CM-00042",
                               request);
                    setComment(request.getMessageId(),
                               "The resent command has the same dateTimeSent as the previous command.");
                }
                // Resends return either way, so they never move lastCommandId or trip the +1
                // check.
                return;
            } else {
                addEntry(entry, request.getDateTimeSent());
            }

            // The first checked message only sets the baseline; it has already been cached above.
            if (lastCommandId == -1) {
                lastCommandId = request.getCommandId();
                startStep = false;
                return;
            }

            // A startStep leaves lastCommandId as it was. The command after it may carry any id
            // and becomes the new baseline.
            if (request.isCommand(CommunicationsStartStep.class)) {
                startStep = true;
                return;
            }

            // Example: last 41, then 42 passes and 44 fails with E-CM-00043. A commsOnLineAck is
            // not checked, and neither is the first command after a startStep.
            if (!request.isCommand(CommunicationsCommsOnLineAck.class) && lastCommandId + 1 != request.getCommandId() && !startStep) {
                addFailure("E-CM-00043",
                           request,
                           "lastCommandId",
                           lastCommandId,
                           "commandId",
                           request.getCommandId());
                setComment(request.getMessageId(), "The commandId %d is out of order.", request.getCommandId());
            }
            startStep = false;
            lastCommandId = request.getCommandId();
        }

        private void addEntry(final CM_COR_00012.ResendCacheEntry entry, final Calendar dateTimeSent) {
            // Evicts the lowest keys by the map's ordering until there is room, so the size is at
            // most 200 after the put.
            while (resendCache.size() >= CACHE_SIZE) {
                CM_COR_00012.ResendCacheEntry lowest = resendCache.firstKey();
                resendCache.remove(lowest);
            }
            resendCache.put(entry, dateTimeSent);
        }
    }
}
