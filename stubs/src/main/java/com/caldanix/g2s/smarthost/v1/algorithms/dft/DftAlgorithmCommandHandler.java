// Plain stand-in for the maker's SmartHost G2S host engine: the base of the DFT algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.dft;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;
import com.caldanix.gsa.g2s.commands.dft.DftCommitDftTransfer;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public class DftAlgorithmCommandHandler extends HostAlgorithmCommandHandlerSkeleton<DftAlgorithmConfig> {
    public DftAlgorithmCommandHandler(final DftAlgorithm algorithm) {
        super(algorithm);
    }

    /** Logs the command; subclasses add what the test needs. */
    public void dftCommitDftTransfer(final DftDevice device, final G2sCommsManager commsManager, final DftCommitDftTransfer request) {
        debugf("Received %s", request.getQualifiedCommandName());
    }
}
