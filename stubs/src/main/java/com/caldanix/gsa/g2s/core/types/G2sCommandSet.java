// Stand-in for the maker's G2S library: the commands a schema version defines, class by class.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class G2sCommandSet {

    private final Map<DeviceClass, List<G2sCommandInfo>> commands = new LinkedHashMap<>();

    G2sCommandSet(final Map<DeviceClass, List<String>> names) {
        names.forEach((deviceClass, list) -> {
            final List<G2sCommandInfo> infos = new ArrayList<>();
            list.forEach(name -> infos.add(new G2sCommandInfo(deviceClass, name)));
            this.commands.put(deviceClass, Collections.unmodifiableList(infos));
        });
    }

    /** @return the commands of the class, empty for a class the schema does not know. */
    public Collection<G2sCommandInfo> getCommands(final DeviceClass deviceClass) {
        return this.commands.getOrDefault(deviceClass, Collections.emptyList());
    }

    /** @return the command with this qualified name ("cabinet.setCabinetState"), or null if unknown. */
    public G2sCommandInfo getCommand(final String qualifiedCommandName) {
        if (qualifiedCommandName == null) {
            return null;
        }
        final int dot = qualifiedCommandName.indexOf('.');
        if (dot < 0) {
            return null;
        }
        final DeviceClass deviceClass = DeviceClass.getInstanceByElementName(qualifiedCommandName.substring(0, dot));
        if (deviceClass == null) {
            return null;
        }
        final String name = qualifiedCommandName.substring(dot + 1);
        for (final G2sCommandInfo info : getCommands(deviceClass)) {
            if (info.getCommandName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    public boolean isKnownCommand(final DeviceClass deviceClass, final String commandName) {
        for (final G2sCommandInfo info : getCommands(deviceClass)) {
            if (info.getCommandName().equals(commandName)) {
                return true;
            }
        }
        return false;
    }
}
