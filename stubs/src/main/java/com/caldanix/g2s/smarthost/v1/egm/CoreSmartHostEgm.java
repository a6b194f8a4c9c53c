// Plain stand-in for the maker's SmartHost G2S host engine: an EGM as the host engine sees it.
package com.caldanix.g2s.smarthost.v1.egm;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

public interface CoreSmartHostEgm extends CommsManagerEGM {
    G2sCommsManager getCommsManager();

    G2SSchemaVersion getSchemaVersion();

    DeviceManager getDeviceManager();

    HostId getHostId();

    AbstractDevice getDevice(G2sDeviceIdentifier deviceIdentifier);

    TransportAPICallResult sendRequest(HostId targetHostId, long timeout, long timeToLive, int maxDeliveryAttempts,
            TransportMessageOutbound message);
}
