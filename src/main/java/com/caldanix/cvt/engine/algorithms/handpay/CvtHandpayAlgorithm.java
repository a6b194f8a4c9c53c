/*
 * Handpay algorithm for the CVT engine. Beyond construction it adds only an initAlgorithm that
 * always returns true and a toString that shows the running flag and the EGM.
 */
package com.caldanix.cvt.engine.algorithms.handpay;

import com.caldanix.g2s.smarthost.v1.algorithms.handpay.HandpayAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

import uber.prime.utils.ClassUtil;

public class CvtHandpayAlgorithm extends HandpayAlgorithm {

    @ClassUtil.NewInstanceConstructor
    public CvtHandpayAlgorithm(final CvtHandpayAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }

    public boolean initAlgorithm() {
        return true;
    }

    @Override
    public String toString() {
        return "CvtHandpayAlgorithm( " +
                "running=" + isRunning() + ", " +
                "egm=" + getEgm() +
                " )";
    }
}
