// Stand-in for the maker's G2S library: one device and event code to clear or read subscriptions for.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

public interface EventHandlerEventSubFilter {
    G2sDeviceIdentifier getDevice();
    String getEventCode();
}
