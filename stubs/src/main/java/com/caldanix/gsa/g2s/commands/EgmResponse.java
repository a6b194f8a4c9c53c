// Stand-in for the maker's G2S library: a response sent by an EGM to a host request.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public abstract class EgmResponse extends AbstractG2SCommand {

    protected EgmResponse(final G2sDeviceIdentifier device) {
        super(device);
    }

    protected EgmResponse(final String className, final String commandName, final G2sDeviceIdentifier device) {
        super(className, commandName, device);
    }

    protected EgmResponse(final G2sMessage message) {
        super(message);
    }

    protected EgmResponse(final Element classElement) {
        super(classElement);
    }
}
