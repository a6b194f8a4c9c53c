// Stand-in for the maker's G2S library: the communications.descriptorList command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunicationsDescriptorList extends EgmResponse {

    public CommunicationsDescriptorList(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsDescriptorList(final G2sMessage message) {
        super(message);
    }

    public CommunicationsDescriptorList(final G2sCommandDevice device, final HostId hostId, final Collection<? extends G2sDeviceDescriptor> descriptors) {
        this(device);
        setHostId(hostId);
        for (final G2sDeviceDescriptor descriptor : descriptors) {
            addPayload("descriptor", descriptor);
        }
    }

    public List<G2sDeviceDescriptor> getDescriptors() {
        return readPayloads(G2sDeviceDescriptor.class, "descriptor");
    }

    /** @return the descriptors of this device class, in list order (empty when none). */
    public List<G2sDeviceDescriptor> getDescriptor(final DeviceClass deviceClass) {
        final List<G2sDeviceDescriptor> found = new ArrayList<>();
        for (final G2sDeviceDescriptor descriptor : getDescriptors()) {
            if (deviceClass.equals(descriptor.getDeviceIdentifier().getDeviceClass())) {
                found.add(descriptor);
            }
        }
        return found;
    }

    /** @return the first descriptor of this device class owned by this host, or null. */
    public G2sDeviceDescriptor getDescriptor(final DeviceClass deviceClass, final HostId ownerId) {
        for (final G2sDeviceDescriptor descriptor : getDescriptors()) {
            if (deviceClass.equals(descriptor.getDeviceIdentifier().getDeviceClass()) && ownerId.equals(descriptor.getOwnerId())) {
                return descriptor;
            }
        }
        return null;
    }

    /** @return the descriptor of this device, or null. */
    public G2sDeviceDescriptor getDescriptor(final G2sDeviceIdentifier device) {
        for (final G2sDeviceDescriptor descriptor : getDescriptors()) {
            if (G2sDeviceIdentifier.Utils.equals(device, descriptor.getDeviceIdentifier())) {
                return descriptor;
            }
        }
        return null;
    }
}
