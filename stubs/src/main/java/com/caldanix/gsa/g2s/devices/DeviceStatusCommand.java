// Stand-in for the maker's G2S library: a command that carries the status of one device.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceStatus;

public interface DeviceStatusCommand {
    G2sDeviceStatus getDeviceStatus();
}
