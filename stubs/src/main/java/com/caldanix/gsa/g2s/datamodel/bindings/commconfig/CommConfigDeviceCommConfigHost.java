// Stand-in for the maker's G2S library: one host entry of a commConfig host list with the devices it owns, configures and is a guest of.
package com.caldanix.gsa.g2s.datamodel.bindings.commconfig;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import java.util.Collection;

public interface CommConfigDeviceCommConfigHost {
    HostId getHostId();
    int getHostIndex();
    String getHostLocation();
    boolean isHostRegistered();
    boolean isUseDefaultConfig();
    boolean isRequiredForPlay();
    long getTimeToLive();
    long getNoResponseTimer();
    boolean isDisplayCommFault();
    boolean isAllowMulticast();
    Collection<? extends OwnedDevice> getOwnedDevices();
    Collection<? extends ConfigDevice> getConfigDevices();
    Collection<? extends GuestDevice> getGuestDevices();

    /** A device in one of the host's device lists. */
    interface CommConfigProfileDevice {
        G2sDeviceIdentifier getDevice();

        boolean isDeviceActive();
    }

    interface OwnedDevice extends CommConfigProfileDevice {
    }

    interface ConfigDevice extends CommConfigProfileDevice {
    }

    interface GuestDevice extends CommConfigProfileDevice {
    }
}
