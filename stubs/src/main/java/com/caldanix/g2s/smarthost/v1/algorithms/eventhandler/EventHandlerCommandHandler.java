// Plain stand-in for the maker's SmartHost G2S host engine: the base of the event handler algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.eventhandler;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;

public class EventHandlerCommandHandler extends HostAlgorithmCommandHandlerSkeleton<EventHandlerAlgorithmConfig> {
    public EventHandlerCommandHandler(final EventHandlerAlgorithm algorithm) {
        super(algorithm);
    }
}
