// Stand-in for the maker's G2S library: reads a device status element (as carried in event reports) as a device status.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceStatus;

import org.w3c.dom.Element;

public final class G2sDeviceStatusFactory {

    private final G2SSchemaVersion schemaVersion;

    private G2sDeviceStatusFactory(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public static G2sDeviceStatusFactory getInstance(final G2SSchemaVersion schemaVersion) {
        return new G2sDeviceStatusFactory(schemaVersion);
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    /** @return the status element read as a device status (a cabinet status for a cabinetStatus element), null for null. */
    public G2sDeviceStatus getInstance(final Element statusElement) {
        if (statusElement == null) {
            return null;
        }
        if ("cabinetStatus".equals(AbstractG2SCommand.localName(statusElement))) {
            return new CabinetCabinetStatus.CabinetDeviceStatusImpl(statusElement);
        }
        return G2sBeanXml.view(G2sDeviceStatus.class, statusElement);
    }
}
