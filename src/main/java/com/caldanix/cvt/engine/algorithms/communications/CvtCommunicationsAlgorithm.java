/*
 * Communications algorithm for CVT that adds no setup of its own, because initAlgorithm always
 * reports success. Its only command handler is a CvtCommunicationsCommandHandler bound to this
 * instance.
 */
package com.caldanix.cvt.engine.algorithms.communications;

import com.caldanix.g2s.smarthost.v1.algorithms.communications.CommunicationsAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

import uber.prime.utils.ClassUtil;

public class CvtCommunicationsAlgorithm extends CommunicationsAlgorithm {
    @ClassUtil.NewInstanceConstructor
    public CvtCommunicationsAlgorithm(final CvtCommunicationsAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }

    @Override
    public boolean initAlgorithm() {
        return true;
    }

    @Override
    public String toString() {
        return "CvtCommunicationsAlgorithm()";
    }

    @Override
    protected void registerCommandHandlers() {
        registerCommandHandler(new CvtCommunicationsCommandHandler(this));
    }
}
