// Stand-in for the maker's G2S library: a command given as a ready-made command element, sent to a device as is.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

public class G2sSendMyCommand extends HostRequest {

    /**
     * @param device         the device the command goes to; its class names the class element
     * @param commandElement the command element (for example a keepAlive); its attributes and children are copied
     */
    public G2sSendMyCommand(final G2sDeviceIdentifier device, final Element commandElement) {
        super(device.getDeviceClass().getElementName(), localName(commandElement), device);
        readCommandElement(commandElement);
    }
}
