// Plain stand-in for the maker's SmartEGM EGM engine: the EGM's handler of the communications class.
package com.caldanix.g2s.egm.datamodel.engine.egm.handlers;

import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmCommandHandlerSource;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.logger.LoggerProvider;

/** Knows the EGM's hosts; commsOnLine goes out to each host's communications device. */
public class CommunicationsCommandHandler extends LoggerProvider {
    private final SmartEgmCommandHandlerSource source;
    private final List<Object> hosts;

    public CommunicationsCommandHandler(final SmartEgmCommandHandlerSource source, final Collection<?> hosts) {
        super(CommunicationsCommandHandler.class, "egm-communications-handler");
        this.source = source;
        this.hosts = new ArrayList<>(hosts);
    }

    public SmartEgmCommandHandlerSource getSource() {
        return source;
    }

    public List<Object> getHosts() {
        return hosts;
    }

    public void sendOutCommsOnLine(final String egmUrl) {
        for (final CommunicationsDevice device : source.getDeviceManager().getAllDevices(CommunicationsDevice.class)) {
            sendOutCommsOnLine(egmUrl, device);
        }
    }

    public void sendOutCommsOnLine(final String egmUrl, final HostId hostId) {
        final CommunicationsDevice device = source.getDeviceManager().getDevice(CommunicationsDevice.class, hostId);
        if (device != null) {
            sendOutCommsOnLine(egmUrl, device);
        }
    }

    /** The EGM reports itself on line to the device's host; this stand-in records it in the log. */
    protected void sendOutCommsOnLine(final String egmUrl, final CommunicationsDevice device) {
        infof("commsOnLine for %s at %s", device, egmUrl);
    }
}
