// Stand-in for the maker's G2S library: the device class, device id and include flags of a getDescriptor request.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommandSkeleton;

public class GetDescriptorFilter extends CommunicationsGetDescriptorCommandSkeleton {
    private final boolean includeOwners;
    private final boolean includeConfigs;
    private final boolean includeGuests;
    private final boolean includeOthers;
    private final boolean includeActive;
    private final boolean includeInactive;

    public GetDescriptorFilter(final DeviceClass deviceClass, final DeviceId deviceId, final boolean includeOwners,
            final boolean includeConfigs, final boolean includeGuests, final boolean includeOthers,
            final boolean includeActive, final boolean includeInactive) {
        super(deviceClass, deviceId);
        this.includeOwners = includeOwners;
        this.includeConfigs = includeConfigs;
        this.includeGuests = includeGuests;
        this.includeOthers = includeOthers;
        this.includeActive = includeActive;
        this.includeInactive = includeInactive;
    }

    @Override
    public boolean isIncludeOwners() {
        return includeOwners;
    }

    @Override
    public boolean isIncludeConfigs() {
        return includeConfigs;
    }

    @Override
    public boolean isIncludeGuests() {
        return includeGuests;
    }

    @Override
    public boolean isIncludeOthers() {
        return includeOthers;
    }

    @Override
    public boolean isIncludeActive() {
        return includeActive;
    }

    @Override
    public boolean isIncludeInactive() {
        return includeInactive;
    }
}
