// Stand-in for the maker's G2S library: a minor functional group inside a device's functional group.
package com.caldanix.gsa.g2s.devices;

public class MinorFunctionalGroup {
    private final String name;

    public MinorFunctionalGroup(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
