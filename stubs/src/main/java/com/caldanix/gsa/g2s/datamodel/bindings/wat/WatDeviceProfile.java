// Stand-in for the maker's G2S library: the profile of a WAT device.
package com.caldanix.gsa.g2s.datamodel.bindings.wat;

import com.caldanix.gsa.g2s.core.enums.WatInterfaceMode;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class WatDeviceProfile extends G2sDeviceProfileSkeleton {
    private WatInterfaceMode interfaceMode;

    public WatInterfaceMode getInterfaceMode() {
        return interfaceMode;
    }

    public void setInterfaceMode(final WatInterfaceMode interfaceMode) {
        this.interfaceMode = interfaceMode;
    }

    @Override
    public String toString() {
        return "WatDeviceProfile( interfaceMode=" + interfaceMode + " )";
    }
}
