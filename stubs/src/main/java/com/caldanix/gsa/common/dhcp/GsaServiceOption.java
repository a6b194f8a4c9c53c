// Stand-in for the maker's DHCP library (com.caldanix.gsa.common.dhcp): a GSA service entry with its designators (e.g. g2sCC).
package com.caldanix.gsa.common.dhcp;

import java.util.ArrayList;
import java.util.List;

public final class GsaServiceOption extends GsaOption {
    private final List<ServiceDesignator> designators;

    public GsaServiceOption(final String name, final List<ServiceDesignator> designators) {
        super(name);
        this.designators = new ArrayList<>(designators);
    }

    public List<ServiceDesignator> getDesignators() {
        return designators;
    }

    @Override
    public String toString() {
        return getName() + "=" + designators;
    }
}
