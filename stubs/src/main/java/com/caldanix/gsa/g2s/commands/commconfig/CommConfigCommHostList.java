// Stand-in for the maker's G2S library: the commConfig.commHostList command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;

import java.util.List;

public class CommConfigCommHostList extends EgmRequest {

    public CommConfigCommHostList(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigCommHostList(final G2sMessage message) {
        super(message);
    }

    public List<CommConfigDeviceCommConfigHostConfigurable> getHosts() {
        return readPayloads(CommConfigDeviceCommConfigHostConfigurable.class, "commHostItem");
    }

    /** @return the entry for this host, or null. */
    public CommConfigDeviceCommConfigHostConfigurable getHost(final HostId hostId) {
        for (final CommConfigDeviceCommConfigHostConfigurable host : getHosts()) {
            if (hostId.equals(host.getHostId())) {
                return host;
            }
        }
        return null;
    }
}
