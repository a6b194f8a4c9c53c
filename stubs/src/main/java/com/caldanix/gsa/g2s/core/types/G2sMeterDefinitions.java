// Stand-in for the maker's G2S library: the meter groups a schema version defines and the classes that report them.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class G2sMeterDefinitions {

    private final Map<G2sMeterGroupDefinition.MeterGroupType, G2sMeterGroupDefinition> groups =
            new EnumMap<>(G2sMeterGroupDefinition.MeterGroupType.class);
    private final Map<DeviceClass, G2sMeterGroupDefinition.MeterGroupType> groupOfClass = new LinkedHashMap<>();

    G2sMeterDefinitions() {
    }

    void add(final G2sMeterGroupDefinition group, final DeviceClass... deviceClasses) {
        this.groups.put(group.getMeterGroupType(), group);
        for (final DeviceClass deviceClass : deviceClasses) {
            this.groupOfClass.put(deviceClass, group.getMeterGroupType());
        }
    }

    /** @return the group, or null if the schema does not define it. */
    public G2sMeterGroupDefinition getMeterDefinition(final G2sMeterGroupDefinition.MeterGroupType type) {
        return this.groups.get(type);
    }

    /** @return the definition of a meter of the class, or null if the schema does not define it for that class. */
    public G2sMeterGroupDefinition.G2sMeterDefinition getMeterDefinition(final DeviceClass deviceClass, final String meterName) {
        final G2sMeterGroupDefinition.MeterGroupType type = this.groupOfClass.get(deviceClass);
        final G2sMeterGroupDefinition group = type == null ? null : this.groups.get(type);
        return group == null ? null : group.getG2sMeterDefinition(meterName);
    }

    /** @return the group the meter belongs to for that class, UNKNOWN if none. */
    public G2sMeterGroupDefinition.MeterGroupType getMeterGroupType(final DeviceClass deviceClass, final String meterName) {
        return getMeterDefinition(deviceClass, meterName) == null
                ? G2sMeterGroupDefinition.MeterGroupType.UNKNOWN : this.groupOfClass.get(deviceClass);
    }
}
