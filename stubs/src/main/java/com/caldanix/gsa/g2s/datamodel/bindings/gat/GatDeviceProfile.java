// Stand-in for the maker's G2S library: the profile of a GAT device.
package com.caldanix.gsa.g2s.datamodel.bindings.gat;

import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class GatDeviceProfile extends G2sDeviceProfileSkeleton {
    private int minimumQueuedComps;

    public int getMinimumQueuedComps() {
        return minimumQueuedComps;
    }

    public void setMinimumQueuedComps(final int minimumQueuedComps) {
        this.minimumQueuedComps = minimumQueuedComps;
    }

    @Override
    public String toString() {
        return "GatDeviceProfile( minimumQueuedComps=" + minimumQueuedComps + " )";
    }
}
