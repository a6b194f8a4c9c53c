// Stand-in for the maker's G2S library: a notification sent by a host.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public abstract class HostNotification extends AbstractG2SCommand {

    protected HostNotification(final G2sDeviceIdentifier device) {
        super(device);
    }

    protected HostNotification(final String className, final String commandName, final G2sDeviceIdentifier device) {
        super(className, commandName, device);
    }

    protected HostNotification(final G2sMessage message) {
        super(message);
    }

    protected HostNotification(final Element classElement) {
        super(classElement);
    }
}
