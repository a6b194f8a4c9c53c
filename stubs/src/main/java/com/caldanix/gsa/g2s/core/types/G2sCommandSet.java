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

    /** @param names per class, the command names; a request is written "request>response". */
    G2sCommandSet(final Map<DeviceClass, List<String>> names) {
        names.forEach((deviceClass, list) -> {
            final Map<String, G2sCommandInfo> infos = new LinkedHashMap<>();
            for (final String name : list) {
                final String[] pair = name.split(">");
                final G2sCommandInfo info = new G2sCommandInfo(deviceClass, pair[0], pair.length > 1 ? pair[1] : null);
                infos.merge(pair[0], info, (known, added) -> added.getResponseName() != null ? added : known);
            }
            for (final String name : list) {
                final String[] pair = name.split(">");
                if (pair.length > 1) {
                    infos.putIfAbsent(pair[1], new G2sCommandInfo(deviceClass, pair[1]));
                }
            }
            this.commands.put(deviceClass, Collections.unmodifiableList(new ArrayList<>(infos.values())));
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

    /** @return true when the command is the response G2S pairs with some request of its class. */
    public boolean isResponse(final DeviceClass deviceClass, final String commandName) {
        for (final G2sCommandInfo info : getCommands(deviceClass)) {
            if (commandName.equals(info.getResponseName())) {
                return true;
            }
        }
        return false;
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
