// Stand-in for the maker's G2S library: the functional groups of each device class (class code "CB", group "COR").
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class G2sFunctionalGroups {

    private final Map<DeviceClass, DeviceClassFunctionalGroups> groups = new LinkedHashMap<>();

    G2sFunctionalGroups() {
    }

    DeviceClassFunctionalGroups add(final DeviceClass deviceClass, final String code) {
        return this.groups.computeIfAbsent(deviceClass, dc -> new DeviceClassFunctionalGroups(dc, code));
    }

    public Collection<DeviceClassFunctionalGroups> getFunctionalGroups() {
        return Collections.unmodifiableCollection(this.groups.values());
    }

    /** @return the groups of the class, or null if the schema has none for it. */
    public DeviceClassFunctionalGroups getFunctionalGroup(final DeviceClass deviceClass) {
        return this.groups.get(deviceClass);
    }

    /** @return the group of the class with this code ("COR"), or null. */
    public FunctionalGroup getFunctionalGroup(final DeviceClass deviceClass, final String code) {
        final DeviceClassFunctionalGroups classGroups = this.groups.get(deviceClass);
        return classGroups == null ? null : classGroups.getFunctionalGroup(code);
    }

    public static final class DeviceClassFunctionalGroups {

        private final DeviceClass deviceClass;
        private final String code;
        private final List<FunctionalGroup> functionalGroups = new ArrayList<>();

        DeviceClassFunctionalGroups(final DeviceClass deviceClass, final String code) {
            this.deviceClass = deviceClass;
            this.code = code;
        }

        DeviceClassFunctionalGroups add(final String groupCode, final String name) {
            this.functionalGroups.add(new FunctionalGroup(this, groupCode, name));
            return this;
        }

        public DeviceClass getDeviceClass() {
            return this.deviceClass;
        }

        /** @return the two-letter class code used in test case ids, e.g. "CB". */
        public String getCode() {
            return this.code;
        }

        public Collection<FunctionalGroup> getFunctionalGroups() {
            return Collections.unmodifiableList(this.functionalGroups);
        }

        public FunctionalGroup getFunctionalGroup(final String groupCode) {
            for (final FunctionalGroup group : this.functionalGroups) {
                if (group.getCode().equals(groupCode)) {
                    return group;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.code + " " + this.deviceClass;
        }
    }

    public static final class FunctionalGroup {

        private final DeviceClassFunctionalGroups parent;
        private final String code;
        private final String name;

        FunctionalGroup(final DeviceClassFunctionalGroups parent, final String code, final String name) {
            this.parent = parent;
            this.code = code;
            this.name = name;
        }

        public DeviceClass getDeviceClass() {
            return this.parent.getDeviceClass();
        }

        public DeviceClassFunctionalGroups getParent() {
            return this.parent;
        }

        public String getClassCode() {
            return this.parent.getCode();
        }

        /** @return the group code, e.g. "COR". */
        public String getCode() {
            return this.code;
        }

        /** @return e.g. "Cabinet Core". */
        public String getName() {
            return this.parent.getDeviceClass().getLabel() + " " + this.name;
        }

        /** @return e.g. "Core". */
        public String getShortName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.parent.getCode() + "-" + this.code;
        }
    }
}
