// Stand-in for the maker's G2S library: the gat.componentList command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound;

import java.util.List;

public class GatComponentList extends EgmResponse {

    public GatComponentList(final G2sCommandDevice device) {
        super(device);
    }

    public GatComponentList(final G2sMessage message) {
        super(message);
    }

    public List<G2sGatComponentOutbound> getComponents() {
        return readPayloads(G2sGatComponentOutbound.class, "component");
    }
}
