package com.caldanix.cvt.engine.algorithms.optionconfig;

import com.caldanix.g2s.smarthost.v1.algorithms.optionconfig.OptionConfigCommandHandler;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionChangeStatus;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

import uber.prime.utils.ClassUtil;

/**
 * Receives optionChangeStatus commands from the EGM and lets the parent OptionConfigCommandHandler
 * handle each one first. It then passes the same request to CvtOptionConfigAlgorithm.update, which
 * wakes any setOptionChange call waiting on that configuration ID.
 */
public class CvtOptionConfigCommandHandler extends OptionConfigCommandHandler {
    /**
     * Kept typed as the CVT algorithm so update can be called without a cast.
     */
    private final CvtOptionConfigAlgorithm algorithm;

    public CvtOptionConfigCommandHandler(final CvtOptionConfigAlgorithm algorithm) {
        super(algorithm);
        this.algorithm = algorithm;
    }


    @Override
    @ClassUtil.InvokedByReflection
    public void optionConfigOptionChangeStatus(final OptionConfigDevice device, final G2sCommsManager commsManager, final OptionConfigOptionChangeStatus request) {
        infof("The EGM sent us an Option Change Status");
        infof("    Configuration ID: %d", request.getChangeStatus().getConfigurationId());
        infof("    Change Status   : %s", request.getChangeStatus().getChangeStatus());
        infof("    Change Exception: %s", request.getChangeStatus().getChangeException());
        // Parent handling runs before update, so the waiting caller is released only after that
        // handling completes.
        super.optionConfigOptionChangeStatus(device, commsManager, request);
        algorithm.update(request);
    }
}
