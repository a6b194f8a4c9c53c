/*
 * Answers comm-config commands that the EGM sends for a CvtCommConfigAlgorithm. A comm change
 * status gets an ack and is then passed to the algorithm. A comm host list only gets an ack. Event
 * reports are accepted and nothing is done with them. The event subscription asks for all flags on
 * the COMM_CONFIG device class.
 */
package com.caldanix.cvt.engine.algorithms.commconfig;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommChangeStatus;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommChangeStatusAck;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostListAck;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventSubscriptionFilterSet;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.devices.CommConfigDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public class CvtCommConfigCommandHandler extends HostAlgorithmCommandHandlerSkeleton<CvtCommConfigAlgorithmConfig> {
    /**
     * Typed reference to the owning algorithm, kept so comm change statuses can be passed to its
     * update method.
     */
    private final CvtCommConfigAlgorithm algorithm;

    public CvtCommConfigCommandHandler(final CvtCommConfigAlgorithm algorithm) {
        super(algorithm);
        this.algorithm = algorithm;
    }

    public void commConfigCommChangeStatus(final CommConfigDevice device, final G2sCommsManager commsManager, final CommConfigCommChangeStatus request) {
        infof("The EGM sent us a Comm Change Status");
        // The ack echoes the configuration ID and transaction ID carried in the request's status.
        final CommConfigCommChangeStatusAck response = new CommConfigCommChangeStatusAck(device, request.getStatus().getConfigurationId(), request.getStatus().getTransactionId());
        sendResponse(request, response);

        // The algorithm is updated only after the ack has been sent, so the response goes out no
        // matter what update then does with the request.
        algorithm.update(request);
    }

    public void commConfigCommHostList(final CommConfigDevice device, final G2sCommsManager commsManager, final CommConfigCommHostList request) {
        infof("The EGM sent us a Comm Host List");
        final CommConfigCommHostListAck response = new CommConfigCommHostListAck(device);

        sendResponse(request, response);
    }

    public void eventHandlerEventReport(final EventHandlerDevice device, final G2sCommsManager commsManager, final EventHandlerEventReport request) {}

    @Override
    protected EventSubscriptionFilterSet createEventSubscriptionFilterSet() {
        final EventSubscriptionFilterSet filterSet = new EventSubscriptionFilterSet();
        filterSet.add(filterSet.createFilter().deviceClass(DeviceClass.COMM_CONFIG).allFlags(true));

        return filterSet;
    }
}
