// Plain stand-in for the maker's SmartEGM EGM engine: what the EGM's command handlers need from the EGM.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.devices.DeviceManager;

public interface SmartEgmCommandHandlerSource {
    EgmId getEgmId();

    DeviceManager getDeviceManager();

    /** Sends the EGM's answer to a host request. */
    void sendResponse(AbstractG2SCommand request, AbstractG2SCommand response);
}
