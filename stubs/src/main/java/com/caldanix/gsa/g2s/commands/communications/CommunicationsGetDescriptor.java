// Stand-in for the maker's G2S library: the communications.getDescriptor command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;

public class CommunicationsGetDescriptor extends HostRequest {

    public CommunicationsGetDescriptor(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsGetDescriptor(final G2sMessage message) {
        super(message);
    }

    public CommunicationsGetDescriptor(final G2sCommandDevice device, final GetDescriptorFilter filter) {
        this(device);
        writePayload(filter);
        setAttribute("deviceClass", filter.getRequestDeviceClass());
        setAttribute("deviceId", filter.getRequestDeviceId() == null ? null : filter.getRequestDeviceId().getValue());
    }

    public CommunicationsGetDescriptor(final G2sCommandDevice device, final DeviceClass deviceClass) {
        this(device);
        setAttribute("deviceClass", deviceClass);
        setAttribute("deviceId", DeviceId.ALL_DEVICES.getValue());
    }

    public DeviceClass getFilterDeviceClass() {
        final String facet = getAttribute("deviceClass");
        return facet == null ? DeviceClass.ALL : DeviceClass.getInstance(facet);
    }

    public DeviceId getFilterDeviceId() {
        final String id = getAttribute("deviceId");
        return id == null ? DeviceId.ALL_DEVICES : DeviceId.getInstance(id);
    }
}
