// Stand-in for the maker's G2S library: the filter of a communications getDescriptor request.
package com.caldanix.gsa.g2s.datamodel.bindings.communications;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

public interface CommunicationsGetDescriptorCommand {
    DeviceClass getRequestDeviceClass();
    DeviceId getRequestDeviceId();
    boolean isIncludeOwners();
    boolean isIncludeConfigs();
    boolean isIncludeGuests();
    boolean isIncludeOthers();
    boolean isIncludeActive();
    boolean isIncludeInactive();
}
