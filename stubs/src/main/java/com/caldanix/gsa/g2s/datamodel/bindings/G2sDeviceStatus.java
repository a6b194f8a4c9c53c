// Stand-in for the maker's G2S library: the status of a device as reported in a G2S status element.
package com.caldanix.gsa.g2s.datamodel.bindings;

public interface G2sDeviceStatus {
    boolean isEgmEnabled();
    boolean isHostEnabled();
}
