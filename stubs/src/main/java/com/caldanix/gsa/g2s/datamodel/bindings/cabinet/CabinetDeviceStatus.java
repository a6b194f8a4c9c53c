// Stand-in for the maker's G2S library: the status of a cabinet device.
package com.caldanix.gsa.g2s.datamodel.bindings.cabinet;

import com.caldanix.gsa.g2s.core.enums.EgmState;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceStatus;

public interface CabinetDeviceStatus extends G2sDeviceStatus {
    EgmState getEgmState();
    G2sDeviceIdentifier getLockedDevice();
}
