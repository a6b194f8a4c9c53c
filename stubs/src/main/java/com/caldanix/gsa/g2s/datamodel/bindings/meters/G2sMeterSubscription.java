// Stand-in for the maker's G2S library: one device whose meters are subscribed to or asked for.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

public interface G2sMeterSubscription {
    G2sDeviceIdentifier getDevice();
    boolean isIncludeMeterDefinitions();
}
