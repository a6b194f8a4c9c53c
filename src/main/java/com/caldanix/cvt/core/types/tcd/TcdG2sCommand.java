/*
 * Base for commands built from a G2S class element in a test case. The element's first child
 * element is the command that is sent. The target device is either passed in or derived from the
 * class element. The static helpers are called in the constructor's super arguments, before the
 * object exists.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.commands.G2sSendMyCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A G2S command that a TCD action sends as written: a class element (e.g. g2s:cabinet) holding
 * one command element, taken from the TCD.
 */
public abstract class TcdG2sCommand extends G2sSendMyCommand {

	private final Element commandElement;

	protected TcdG2sCommand( final G2sDeviceIdentifier device, final Element classElement ) {
		// With a null device, the class element's name and deviceId attribute choose the target.
		// The command element is looked up twice, once for super and once for the field, because
		// the field cannot be assigned until super returns.
		super( device == null ? toDevice( classElement ) : device, firstChildElement( classElement ) );
		this.commandElement = firstChildElement( classElement );
	}

	/**
	 * The command element inside the class element.
	 */
	public Element getCommandElement() {
		return commandElement;
	}

	static Element firstChildElement( final Element element ) {
		for( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {
			if( node.getNodeType() == Node.ELEMENT_NODE ) {
				return (Element) node;
			}
		}
		// Text, comments and whitespace between tags are skipped. A class element with no element
		// child fails here, before any command is built.
		throw new IllegalArgumentException( "The class element <" + element.getLocalName() + "> holds no command." );
	}

	/**
	 * The device a class element names: its element name and its deviceId attribute.
	 */
	static G2sDeviceIdentifier toDevice( final Element classElement ) {
		// Uses the local name, so the namespace prefix does not affect which device class is
		// found.
		final DeviceClass deviceClass = DeviceClass.getInstanceByElementName( classElement.getLocalName() );
		return new DeviceIdentifierImpl( deviceClass, DeviceId.getInstance( classElement.getAttribute( "deviceId" ) ) );
	}
}
