// Plain stand-in for the maker's SmartHost G2S host engine: the base of the event handler algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.eventhandler;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class EventHandlerAlgorithm extends HostAlgorithm<EventHandlerAlgorithmConfig> {
    protected EventHandlerAlgorithm(final EventHandlerAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
