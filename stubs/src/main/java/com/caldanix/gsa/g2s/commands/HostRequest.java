// Stand-in for the maker's G2S library: a request sent by a host to an EGM.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public abstract class HostRequest extends AbstractG2SCommand {

    protected HostRequest(final G2sDeviceIdentifier device) {
        super(device);
    }

    protected HostRequest(final String className, final String commandName, final G2sDeviceIdentifier device) {
        super(className, commandName, device);
    }

    protected HostRequest(final G2sMessage message) {
        super(message);
    }

    protected HostRequest(final Element classElement) {
        super(classElement);
    }
}
