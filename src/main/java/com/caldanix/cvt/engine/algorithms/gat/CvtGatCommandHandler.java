/*
 * Sends a GAT doVerification request and blocks until the verification result arrives or the
 * timeout passes. doVerification stores the caller's callback, prepares the semaphore and
 * outstanding-component tracking, sends the request, records each component the status reply marks
 * as non-terminal, and then waits on the semaphore. gatVerificationResult forwards each component
 * result to the stored callback and then hands the request to the base class. The callback field
 * is shared by both paths, so it is volatile.
 */
package com.caldanix.cvt.engine.algorithms.gat;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.gat.GatCommandHandler;
import com.caldanix.gsa.g2s.commands.gat.GatDoVerification;
import com.caldanix.gsa.g2s.commands.gat.GatVerificationResult;
import com.caldanix.gsa.g2s.commands.gat.GatVerificationStatus;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatComponentInboundImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatComponentStatus;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.ArrayList;
import java.util.List;

import uber.prime.types.APICallResult;
import uber.prime.types.UberDuration;

public class CvtGatCommandHandler extends GatCommandHandler {
    /**
     * Written by doVerification and read by gatVerificationResult while doVerification is blocked
     * waiting. When it is null, results are only logged.
     */
    private volatile CvtEgm.GatVerificationResultCallBack callBack;

    public CvtGatCommandHandler(final CvtGatAlgorithm cvtGatAlgorithm) {
        super(cvtGatAlgorithm);
    }

    public APICallResult doVerification(
            G2sDeviceIdentifier device, String componentId, G2sHashAlgorithm algorithm, UberDuration timeOut,
            String salt, int startOffset, int endOffset, long verificationId, CvtEgm.GatVerificationResultCallBack theCallBack
    ) {
        // Stored before the request is sent, so a result that arrives during sendRequest can
        // already reach it.
        callBack = theCallBack;
        drainSemaphore();
        createOutstandingComponents();

        infof("  --- do verification ---  ");
        infof("      component ID : %s", componentId);
        infof("         algorithm : %s", algorithm);
        infof("          time out : %s", timeOut.getDuration());
        infof("   verification ID : %s", verificationId);

        List<GatComponentInboundImpl> components = new ArrayList<>();

        // One component is sent per request, built from the given ID, hash algorithm, salt and
        // offsets.
        components.add(
                new LocalGatComponent(
                        this, componentId, algorithm, salt, startOffset, endOffset
                )
        );

        GatDoVerification request = new GatDoVerification(
                new MockG2sCommandDevice(device), verificationId, components
        );

        // The send waits up to 30 seconds (30 * 1,000 ms) for the status reply. This is separate
        // from timeOut, which bounds only the later wait for the result.
        ResponseAPICallResult2<GatVerificationStatus> result = sendRequest(
                30 * 1_000L, request, GatVerificationStatus.class
        );

        // The outstanding tracking is reset and the send error is wrapped in the returned result.
        if (result.isError()) {
            warnf("  ERROR %s", result.getMessage());
            resetOutstandingComponents();
            return new APICallResult(result);
        }

        infof("  --- verification status ---  ");
        infof("      transaction ID : %s", result.getResponse().getTransactionId());

        for (GatComponentStatus status : result.getResponse().getStatus().getComponentStatuses()) {
            infof("      component ID : %s", status.getComponentId());
            infof("      verify state : %s", status.getVerifyState());

            // Components already in a terminal state need no further result, so only the others
            // are awaited.
            if (!status.getVerifyState().isTerminal()) {
                infof(" --- Adding component ID to outstanding component list : %s", status.getComponentId());
                addOutstandingComponent(status.getComponentId());
            }
        }

        // check for the presence of outstanding comps.
        if (isOutstandingComponentsEmpty()) {
            // Reached when the status reply lists no components or all of them are already
            // terminal. The method then returns an error without waiting.
            final String message = "Something went wrong. There are no components to wait for.";

            warnf("  " + message);

            return new APICallResult(message);
        }

        // Waits up to timeOut for one permit, and false means the time ran out. callBack is
        // cleared on success, on timeout and on interruption, so later results are only logged.
        try {
            // component(s) are still outstanding, so wait...
            boolean success = waitSemaphore(1, timeOut);

            callBack = null;

            if (!success) {
                return new APICallResult("ERROR: Timed out waiting for the verificationResult");
            }

            return new APICallResult();
        }
        catch (InterruptedException e) {
            callBack = null;
            warnf("We were interrupted while waiting for the verificationResult");
            return new APICallResult("We were interrupted while waiting for the verificationResult");
        }
    }

    @Override
    public void gatVerificationResult(GATDevice device, G2sCommsManager commsManager, GatVerificationResult request) {
        infof(" --- Received GAT verification result. ");
        infof("      Transaction ID = %s.", request.getTransactionId());

        request.getLogEntry().getComponentResults().forEach(
                (r) -> {
                    infof("    Component ID  : %s", r.getComponentId());
                    infof("    Verify State  : %s", r.getVerifyState());
                    infof("    Verify Result : %s", r.getVerifyResult());

                    // Results reach a callback only while a doVerification call has one stored.
                    if (callBack != null) {
                        callBack.verificationResult(
                                r.getComponentId(), r.getVerifyState(), r.getVerifyResult()
                        );
                    }
                }
        );

        // Base processing runs after the callback has seen every component result.
        super.gatVerificationResult(device, commsManager, request);
    }
}
