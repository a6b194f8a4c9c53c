// Stand-in for the maker's G2S library: a request (or notification needing an ack) sent by an EGM to a host.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public abstract class EgmRequest extends AbstractG2SCommand {

    protected EgmRequest(final G2sDeviceIdentifier device) {
        super(device);
    }

    protected EgmRequest(final String className, final String commandName, final G2sDeviceIdentifier device) {
        super(className, commandName, device);
    }

    protected EgmRequest(final G2sMessage message) {
        super(message);
    }

    protected EgmRequest(final Element classElement) {
        super(classElement);
    }
}
