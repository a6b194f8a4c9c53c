// Plain stand-in for the maker's SmartHost G2S host engine: the base of the GAT algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.gat;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;

import uber.prime.types.APICallResult;
import uber.prime.types.UberDuration;

public abstract class GatAlgorithmImpl extends HostAlgorithm<GatAlgorithmConfig> implements GatAlgorithm {
    protected GatAlgorithmImpl(final GatAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }

    protected GatCommandHandler createCommandHandler() {
        return new GatCommandHandler(this);
    }

    /** Asks the EGM to verify one component and waits for its result. */
    protected APICallResult doVerification(final G2sDeviceIdentifier device, final String componentId,
            final G2sHashAlgorithm algorithm, final UberDuration timeOut, final int startOffset, final int endOffset,
            final long verificationId) {
        final GatCommandHandler handler = getCommandHandler(GatCommandHandler.class);
        if (handler == null) {
            return new APICallResult(true, "Unable to locate a GAT Command Handler");
        }
        return handler.verify(device, componentId, algorithm, timeOut, startOffset, endOffset, verificationId);
    }

    @Override
    protected void registerCommandHandlers() {
        registerCommandHandler(createCommandHandler());
    }
}
