// Stand-in for the maker's G2S library: one command that a schema version defines for a device class.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public final class G2sCommandInfo {

    private final DeviceClass deviceClass;
    private final String commandName;
    private final String responseName;

    public G2sCommandInfo(final DeviceClass deviceClass, final String commandName) {
        this(deviceClass, commandName, null);
    }

    G2sCommandInfo(final DeviceClass deviceClass, final String commandName, final String responseName) {
        this.deviceClass = deviceClass;
        this.commandName = commandName;
        this.responseName = responseName;
    }

    public DeviceClass getDeviceClass() {
        return this.deviceClass;
    }

    public String getCommandName() {
        return this.commandName;
    }

    /** @return the name of the response G2S pairs with this request (e.g. "cabinetStatus"), or null when it has none. */
    public String getResponseName() {
        return this.responseName;
    }

    /** @return e.g. "cabinet.getCabinetStatus". */
    public String getQualifiedCommandName() {
        return this.deviceClass.getElementName() + "." + this.commandName;
    }

    /** @return true for the command that asks for a device's status, e.g. cabinet.getCabinetStatus. */
    public boolean isGetDeviceStatusCommand() {
        final String element = this.deviceClass.getElementName();
        return this.commandName.equals("get" + Character.toUpperCase(element.charAt(0)) + element.substring(1) + "Status");
    }

    @Override
    public String toString() {
        return getQualifiedCommandName();
    }
}
