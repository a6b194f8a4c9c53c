/*
 * A concrete command that sends one class element from a test case unchanged. When the device is
 * null, the class element's own name and its deviceId attribute choose the target.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Element;

/**
 * One class element sent as written, with no id overrides.
 */
public class TcdG2sCommandAsWritten extends TcdG2sCommand {

	public TcdG2sCommandAsWritten( final G2sDeviceIdentifier device, final Element classElement ) {
		super( device, classElement );
	}
}
