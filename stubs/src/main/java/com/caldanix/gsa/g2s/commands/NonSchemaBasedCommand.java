// Stand-in for the maker's G2S library: a command outside the G2S schema (CVT's own transcript commands).
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public abstract class NonSchemaBasedCommand extends AbstractG2SCommand {

    protected NonSchemaBasedCommand(final G2sDeviceIdentifier device) {
        super(device);
    }

    protected NonSchemaBasedCommand(final String className, final String commandName, final G2sDeviceIdentifier device) {
        super(className, commandName, device);
    }

    protected NonSchemaBasedCommand(final G2sMessage message) {
        super(message);
    }

    protected NonSchemaBasedCommand(final Element classElement) {
        super(classElement);
    }
}
