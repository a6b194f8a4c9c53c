// Stand-in for the maker's G2S library: a response sent by a host to an EGM request.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public abstract class HostResponse extends AbstractG2SCommand {

    protected HostResponse(final G2sDeviceIdentifier device) {
        super(device);
    }

    protected HostResponse(final String className, final String commandName, final G2sDeviceIdentifier device) {
        super(className, commandName, device);
    }

    protected HostResponse(final G2sMessage message) {
        super(message);
    }

    protected HostResponse(final Element classElement) {
        super(classElement);
    }
}
