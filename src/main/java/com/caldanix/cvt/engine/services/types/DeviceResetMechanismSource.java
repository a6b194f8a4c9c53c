/*
 * Lists what a device reset mechanism can use from its host: step progress reporting, the owner
 * host and test session ids, the EGM, sending a request to a given host, and device lookup by
 * identifier or by class and owning host.
 */
package com.caldanix.cvt.engine.services.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

/**
 * Describes services that should be available to a device reset mechanism.
 */
public interface DeviceResetMechanismSource {
    /**
     * The pattern and args are formatted together into one step progress message.
     */
    void stepUpdate(final String pattern, final Object... args);
    HostId getOwnerHostId();
    TestSessionId getTestSessionId();
    TransportAPICallResult sendRequest(HostId destinationHost, AbstractG2SCommand request);
    CvtEgm getEgm();
    AbstractDevice getDevice(G2sDeviceIdentifier deviceIdentifier);
    <T extends AbstractDevice> T getDevice(Class<T> deviceClass, HostId from);
}
