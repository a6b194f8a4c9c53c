/*
 * DFT algorithm for CVT that lets callers ask an EGM's DFT device to take a funds transfer. init
 * creates a CvtDftCommandHandler after the base initialization. That same handler is registered
 * for incoming commands and is the one requestTransfer forwards to, so outgoing transfer requests
 * and the EGM's commit replies meet in one instance.
 */
package com.caldanix.cvt.engine.algorithms.dft;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.dft.DftAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.devices.DftDevice;

import uber.prime.utils.ClassUtil;

public class CvtDftAlgorithm extends DftAlgorithm {
    /**
     * Null until init runs, so requestTransfer needs init to have completed first.
     */
    private CvtDftCommandHandler commandHandler;

    @ClassUtil.NewInstanceConstructor
    public CvtDftAlgorithm(final CvtDftAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }

    @Override
    public void init() throws HostAlgorithm.HostAlgorithmException {
        super.init();
        commandHandler = new CvtDftCommandHandler(this);
    }

    @Override
    public boolean initAlgorithm() {
        return true;
    }

    public CvtEgm.DftTransferResult requestTransfer(final DftDevice device, final CvtEgm.RequestDftTransferParams params) {
        infof("Attempting to request transfer for %s to %s.", params.getTransferAmount().formatAsDollars(), device);
        return commandHandler.requestTransfer(device, params);
    }

    @Override
    public String toString() {
        return "CvtDftAlgorithm( running=" + isRunning() + ", egm=" + String.valueOf(getEgm()) + " )";
    }

    @Override
    protected void registerCommandHandlers() {
        registerCommandHandler(commandHandler);
    }
}
