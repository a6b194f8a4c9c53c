// Stand-in for the maker's DHCP library (com.caldanix.gsa.common.dhcp): a numeric GSA parameter (e.g. gsaOA).
package com.caldanix.gsa.common.dhcp;

public final class GsaParameterOption extends GsaOption {
    private final long value;

    public GsaParameterOption(final String name, final long value) {
        super(name);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getName() + "=" + value;
    }
}
