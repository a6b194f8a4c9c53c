/*
 * Event handler command handler for the CVT engine whose only override passes
 * eventHandlerEventReport to the base class unchanged.
 */
package com.caldanix.cvt.engine.algorithms.eventhandler;

import com.caldanix.g2s.smarthost.v1.algorithms.eventhandler.EventHandlerAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.eventhandler.EventHandlerCommandHandler;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

import uber.prime.utils.ClassUtil;

public final class CvtEventHandlerCommandHandler extends EventHandlerCommandHandler {
    public CvtEventHandlerCommandHandler(EventHandlerAlgorithm algorithm) {
        super(algorithm);
    }


    /**
     * Annotated as invoked by reflection, so renaming it or changing its parameters would hide it
     * from callers that look it up that way. The body only delegates.
     */
    @Override
    @ClassUtil.InvokedByReflection
    public void eventHandlerEventReport(EventHandlerDevice device, G2sCommsManager commsManager, EventHandlerEventReport request) {
        super.eventHandlerEventReport(device, commsManager, request);
    }
}
