// Plain stand-in for the maker's SmartHost G2S host engine: the base of the bonus algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.bonus;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;
import com.caldanix.gsa.g2s.commands.bonus.BonusCommitBonus;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public class BonusCommandHandler extends HostAlgorithmCommandHandlerSkeleton<BonusAlgorithmConfig> {
    public BonusCommandHandler(final BonusAlgorithm algorithm) {
        super(algorithm);
    }

    /** Logs the command; subclasses add what the test needs. */
    public void bonusCommitBonus(final BonusDevice device, final G2sCommsManager commsManager, final BonusCommitBonus request) {
        debugf("Received %s", request.getQualifiedCommandName());
    }
}
