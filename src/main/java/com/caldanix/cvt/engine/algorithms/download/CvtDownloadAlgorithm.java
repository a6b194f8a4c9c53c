/*
 * Download algorithm for the CVT engine, built on the smart host's DownloadAlgorithm. The
 * constructor passes the config and EGM to the base, init() runs the base setup and then creates
 * the command handler, and registerCommandHandlers() registers that handler. The handler field is
 * set only in init(), so registration sees it only after init() has run.
 */
package com.caldanix.cvt.engine.algorithms.download;

import com.caldanix.g2s.smarthost.v1.algorithms.BusinessLogic;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.download.DownloadAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.download.DownloadAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

import uber.prime.utils.ClassUtil;

public class CvtDownloadAlgorithm extends DownloadAlgorithm {
    /**
     * Assigned in init() once super.init() returns, and null before that.
     */
    private CvtDownloadCommandHandler commandHandler;

    @ClassUtil.NewInstanceConstructor
    public CvtDownloadAlgorithm(CvtDownloadAlgorithmConfig config, CoreSmartHostEgm egm) {
        super(config, egm);
    }

    @Override
    public synchronized BusinessLogic<DownloadAlgorithmConfig> getBusinessLogicMain() {
        return null;
    }

    @Override
    public void init() throws HostAlgorithm.HostAlgorithmException {
        super.init();
        // registerCommandHandlers() passes this field as it is, so it would pass null if called
        // before this assignment.
        commandHandler = new CvtDownloadCommandHandler(this);
    }

    @Override
    public boolean initAlgorithm() {
        return true;
    }

    @Override
    public String toString() {
        return "CvtDownloadAlgorithm( running=" + isRunning() + ", egm=" + getEgm() + " )";
    }

    @Override
    protected void registerCommandHandlers() {
        registerCommandHandler(commandHandler);
    }
}
