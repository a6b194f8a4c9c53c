/*
 * Sends DFT transfer requests to an EGM and turns the EGM's later commit into a single success or
 * error result. sendRequestDftTransfer opens a transaction in commitResults under a fresh request
 * ID and sends the request, expecting a pending reply. It then reads the commit that
 * dftCommitDftTransfer stored under the same ID. The commitResults tracker is the state shared
 * between the outgoing request path and the incoming command path.
 */
package com.caldanix.cvt.engine.algorithms.dft;

import com.caldanix.cvt.engine.algorithms.TransactionTracker;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.dft.DftAlgorithmCommandHandler;
import com.caldanix.g2s.smarthost.v1.services.sequencegenerator.SequenceGenerator;
import com.caldanix.gsa.g2s.commands.dft.DftCommitDftTransfer;
import com.caldanix.gsa.g2s.commands.dft.DftDftRequestPending;
import com.caldanix.gsa.g2s.commands.dft.DftRequestDftTransfer;
import com.caldanix.gsa.g2s.core.enums.DftDirection;
import com.caldanix.gsa.g2s.core.enums.DftEgmException;
import com.caldanix.gsa.g2s.core.enums.DftPaymentMethod;
import com.caldanix.gsa.g2s.core.types.G2sAmount;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.dft.RequestDftTransferSkeleton;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.Calendar;

import uber.prime.types.APICallResult;
import uber.prime.utils.DateUtil;
import uber.prime.utils.UberOptional;

public class CvtDftCommandHandler extends DftAlgorithmCommandHandler {
    /**
     * Holds one slot per outstanding request ID; incoming commits fill it and
     * sendRequestDftTransfer reads it.
     */
    private final TransactionTracker<DftCommitDftTransfer> commitResults = new TransactionTracker<>(this);

    public CvtDftCommandHandler(final CvtDftAlgorithm algorithm) {
        super(algorithm);
    }

    @Override
    public void dftCommitDftTransfer(final DftDevice device, final G2sCommsManager commsManager, final DftCommitDftTransfer request) {
        // Stored under the transfer's request ID, which matches the ID created in
        // sendRequestDftTransfer, before the base class handles the command.
        commitResults.setResultValue(request.getTransfer().getRequestId(), request);
        super.dftCommitDftTransfer(device, commsManager, request);
    }

    /**
     * Maps the call outcome. An error result is wrapped with its failure details, and a success
     * becomes a DftTransferResult built with no arguments.
     */
    CvtEgm.DftTransferResult requestTransfer(final DftDevice device, final CvtEgm.RequestDftTransferParams params) {
        final APICallResult result = sendRequestDftTransfer(device, params);
        if (result.isError()) {
            return new CvtEgm.DftTransferResult(result);
        } else {
            return new CvtEgm.DftTransferResult();
        }
    }

    private APICallResult sendRequestDftTransfer(final DftDevice device, final CvtEgm.RequestDftTransferParams params) {
        // Each call takes the next number from the "dft.requestId" sequence, so each transfer is
        // tracked under its own ID.
        final long requestId = SequenceGenerator.getNextSequenceNumberAsLong("dft.requestId");
        infof("Sending request dft transfer for %s using request ID %s.", params.getTransferAmount().formatAsDollars(), requestId);

        // The transaction is opened before the request is sent, so a commit that arrives during or
        // right after sending has a slot to land in.
        commitResults.createTransaction(requestId);

        final DftRequestDftTransfer request = new DftRequestDftTransfer(device, new RequestDftTransfer(requestId, params.getTransferAmount(), params.getDirection()));
        request.setComment(params.getComment());
        request.setTestSessionId2(params.getTestSessionId().toDisplayable());
        request.setTestCaseId2(params.getTestCaseId().getValue());
        // The EGM is expected to answer with DftDftRequestPending, and the final outcome arrives
        // separately as a commit command.
        final ResponseAPICallResult2<DftDftRequestPending> result = sendRequest(30000L, request, DftDftRequestPending.class);

        // Each failure path removes the transaction, so its request ID leaves no slot behind.
        if (result.isError()) {
            warnf("Error sending requestDftTransfer to the EGM for request ID %d", requestId);
            commitResults.cleanUpTransaction(requestId);
            return new APICallResult(result);
        }

        final UberOptional<DftCommitDftTransfer> commitResult = commitResults.getResultValue(requestId);
        // When no commit is recorded for this ID, the call is treated as a timeout.
        if (commitResult.isMissing()) {
            warnf("Timed out waiting for commit dft transfer command for %d", requestId);
            commitResults.cleanUpTransaction(requestId);
            return new APICallResult(true, "Timed out waiting for commit dft transfer command for " + requestId);
        }

        final DftEgmException error = commitResult.get().getTransfer().getEgmException();
        // Any EGM exception other than TRANSFER_SUCCESSFUL fails the call, with the exception's
        // text in the message.
        if (error != DftEgmException.TRANSFER_SUCCESSFUL) {
            warnf("DFT transfer commit failed %s.", error.getText());
            commitResults.cleanUpTransaction(requestId);
            return new APICallResult(true, "DFT transfer commit failed " + error.getText());
        }

        return new APICallResult();
    }

    /**
     * Request body built from the amount and direction, with every other field fixed: credit
     * payment method, a fixed reason, an empty text message, zero message duration, and no credit
     * expiry or system win.
     */
    private class RequestDftTransfer extends RequestDftTransferSkeleton {
        private final DftDirection direction;
        private final long requestId;
        private final G2sMeterValue transferAmount;

        RequestDftTransfer(final long requestId, final G2sMeterValue transferAmount, final DftDirection direction) {
            this.requestId = requestId;
            this.transferAmount = transferAmount;
            this.direction = direction;
        }

        @Override
        public DftDirection getDirection() {
            return direction;
        }

        @Override
        public Calendar getExpireDateTime() {
            return DateUtil.ZERO_CALENDAR;
        }

        @Override
        public int getMsgDuration() {
            return 0;
        }

        @Override
        public DftPaymentMethod getPayMethod() {
            return DftPaymentMethod.PAY_CREDIT;
        }

        @Override
        public String getReason() {
            return "CVT Funding EGM";
        }

        @Override
        public G2sAmount getReqAmt() {
            // The transfer amount fills the first of the three meter values and the other two are
            // zero, so a 25.00 transfer becomes (25.00, 0, 0).
            return G2sAmount.getInstance(transferAmount, G2sMeterValue.ZERO, G2sMeterValue.ZERO);
        }

        @Override
        public long getRequestId() {
            return requestId;
        }

        @Override
        public String getTextMessage() {
            return "";
        }

        @Override
        public boolean isExpireCredits() {
            return false;
        }

        @Override
        public boolean isSystemWin() {
            return false;
        }
    }
}
