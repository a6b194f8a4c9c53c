// Plain stand-in for the maker's SmartHost G2S host engine: the GAT command handler that tracks verifications.
package com.caldanix.g2s.smarthost.v1.algorithms.gat;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import uber.prime.types.APICallResult;
import uber.prime.types.UberDuration;

/**
 * Keeps the components of the verification in progress; a verification result whose components
 * are all in a terminal state releases the waiting caller.
 */
public class GatCommandHandler extends HostAlgorithmCommandHandlerSkeleton<GatAlgorithmConfig> {
    private static final long VERIFICATION_STATUS_TIMEOUT = 30_000L;
    private final Semaphore semaphore = new Semaphore(0);
    private volatile Set<String> outstandingComponents = ConcurrentHashMap.newKeySet();

    public GatCommandHandler(final GatAlgorithmImpl algorithm) {
        super(algorithm);
    }

    public void gatVerificationResult(final GATDevice device, final G2sCommsManager commsManager,
            final GatVerificationResult request) {
        request.getLogEntry().getComponentResults().forEach(result -> {
            if (result.getVerifyState().isTerminal()) {
                outstandingComponents.remove(result.getComponentId());
            }
        });
        if (outstandingComponents.isEmpty()) {
            semaphore.release();
        }
    }

    /** Sends gat.doVerification for one component and waits until its result is terminal. */
    public APICallResult verify(final G2sDeviceIdentifier device, final String componentId,
            final G2sHashAlgorithm algorithm, final UberDuration timeOut, final int startOffset, final int endOffset,
            final long verificationId) {
        drainSemaphore();
        createOutstandingComponents();
        final List<GatComponentInboundImpl> components = new ArrayList<>();
        components.add(new LocalGatComponent(this, componentId, algorithm, "", startOffset, endOffset));
        final ResponseAPICallResult2<GatVerificationStatus> result = sendRequest(VERIFICATION_STATUS_TIMEOUT,
                new GatDoVerification(new MockG2sCommandDevice(device), verificationId, components),
                GatVerificationStatus.class);
        if (result.isError()) {
            resetOutstandingComponents();
            return new APICallResult(result);
        }
        for (final GatComponentStatus status : result.getResponse().getStatus().getComponentStatuses()) {
            if (!status.getVerifyState().isTerminal()) {
                addOutstandingComponent(status.getComponentId());
            }
        }
        if (isOutstandingComponentsEmpty()) {
            return new APICallResult();
        }
        try {
            return waitSemaphore(1, timeOut) ? new APICallResult()
                    : new APICallResult(true, "Timed out waiting for the verificationResult");
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return new APICallResult(true, "Interrupted while waiting for the verificationResult");
        }
    }

    protected void drainSemaphore() {
        semaphore.drainPermits();
    }

    protected void createOutstandingComponents() {
        outstandingComponents = ConcurrentHashMap.newKeySet();
    }

    protected void resetOutstandingComponents() {
        outstandingComponents.clear();
    }

    protected void addOutstandingComponent(final String componentId) {
        outstandingComponents.add(componentId);
    }

    protected boolean isOutstandingComponentsEmpty() {
        return outstandingComponents.isEmpty();
    }

    protected boolean waitSemaphore(final int permits, final UberDuration timeout) throws InterruptedException {
        return semaphore.tryAcquire(permits, timeout.asMilliseconds(), TimeUnit.MILLISECONDS);
    }

    /** A component to verify, as sent in gat.doVerification. */
    protected static class LocalGatComponent extends GatComponentInboundImpl {
        public LocalGatComponent(final GatCommandHandler handler, final String componentId,
                final G2sHashAlgorithm algorithm, final String salt, final int startOffset, final int endOffset) {
            super(componentId, algorithm, salt, startOffset, endOffset);
        }
    }
}
