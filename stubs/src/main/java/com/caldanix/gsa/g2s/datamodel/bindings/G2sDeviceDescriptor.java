// Stand-in for the maker's G2S library: one entry of a G2S descriptor list, seen from the requesting host.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

public interface G2sDeviceDescriptor {
    G2sDeviceIdentifier getDeviceIdentifier();
    HostId getOwnerId();
    HostId getConfigHost();
    boolean isDeviceOwner();
    boolean isDeviceGuest();
    boolean isDeviceGuest(HostId hostId);
    boolean isDeviceConfig();
    boolean isDeviceActive();
    boolean isEgmEnabled();
    boolean isHostEnabled();
    boolean isEgmLocked();
    boolean isHostLocked();
}
