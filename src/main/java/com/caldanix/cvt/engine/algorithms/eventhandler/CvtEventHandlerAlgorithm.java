/*
 * Event handler algorithm for the CVT engine. It reports false from initAlgorithm(), has a fixed
 * toString() and registers a CvtEventHandlerCommandHandler when registerCommandHandlers() runs.
 */
package com.caldanix.cvt.engine.algorithms.eventhandler;

import com.caldanix.g2s.smarthost.v1.algorithms.eventhandler.EventHandlerAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

import uber.prime.utils.ClassUtil;

public class CvtEventHandlerAlgorithm extends EventHandlerAlgorithm {
    @ClassUtil.NewInstanceConstructor
    public CvtEventHandlerAlgorithm(CvtEventHandlerAlgorithmConfig config, CoreSmartHostEgm egm) {
        super(config, egm);
    }

    @Override
    public boolean initAlgorithm() {
        return false;
    }

    @Override
    public String toString() {
        return "CvtEventHandlerAlgorithm()";
    }

    @Override
    protected void registerCommandHandlers() {
        // A new handler object is created on every call rather than kept in a field.
        registerCommandHandler(
                new CvtEventHandlerCommandHandler(this));
    }
}
