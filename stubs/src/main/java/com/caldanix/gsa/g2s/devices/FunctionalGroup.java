// Stand-in for the maker's G2S library: a functional group of a device (code, name, enabled, minor groups).
package com.caldanix.gsa.g2s.devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FunctionalGroup {
    private final String code;
    private final String name;
    private final List<MinorFunctionalGroup> minorFunctionalGroups = new ArrayList<>();
    private boolean enabled = true;

    public FunctionalGroup(final String code, final String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public Collection<MinorFunctionalGroup> getMinorFunctionalGroups() {
        return Collections.unmodifiableList(minorFunctionalGroups);
    }

    public void addMinorFunctionalGroup(final String minorName) {
        if (getMinorFunctionalGroup(minorName) == null) {
            minorFunctionalGroups.add(new MinorFunctionalGroup(minorName));
        }
    }

    public MinorFunctionalGroup getMinorFunctionalGroup(final String minorName) {
        for (final MinorFunctionalGroup minor : minorFunctionalGroups) {
            if (minor.getName().equals(minorName)) {
                return minor;
            }
        }
        return null;
    }

    public boolean removeMinorFunctionalGroup(final String minorName) {
        return minorFunctionalGroups.removeIf(m -> m.getName().equals(minorName));
    }

    FunctionalGroup copy() {
        final FunctionalGroup result = new FunctionalGroup(code, name);
        result.enabled = enabled;
        for (final MinorFunctionalGroup minor : minorFunctionalGroups) {
            result.minorFunctionalGroups.add(new MinorFunctionalGroup(minor.getName()));
        }
        return result;
    }

    @Override
    public String toString() {
        return "FunctionalGroup( code=" + code + ", name=" + name + ", enabled=" + enabled + ", minor="
                + minorFunctionalGroups + " )";
    }
}
