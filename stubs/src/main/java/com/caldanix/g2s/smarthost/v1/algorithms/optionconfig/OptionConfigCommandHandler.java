// Plain stand-in for the maker's SmartHost G2S host engine: the base of the option config algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.optionconfig;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionChangeStatus;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public class OptionConfigCommandHandler extends HostAlgorithmCommandHandlerSkeleton<OptionConfigAlgorithmConfig> {
    public OptionConfigCommandHandler(final OptionConfigAlgorithm algorithm) {
        super(algorithm);
    }

    /** Logs the command; subclasses add what the test needs. */
    public void optionConfigOptionChangeStatus(final OptionConfigDevice device, final G2sCommsManager commsManager, final OptionConfigOptionChangeStatus request) {
        debugf("Received %s", request.getQualifiedCommandName());
    }
}
