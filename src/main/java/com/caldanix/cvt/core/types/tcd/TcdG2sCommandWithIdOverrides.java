/*
 * Sends one class element to one device and lets the caller replace the EGM id and host id in the
 * message body with values of its choosing.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

import org.w3c.dom.Element;

/**
 * One class element sent to one device. The ids written in the g2sBody can be overridden (for
 * tests that send deliberately wrong ids).
 */
public class TcdG2sCommandWithIdOverrides extends TcdG2sCommand {

	public TcdG2sCommandWithIdOverrides( final G2sDeviceIdentifier device, final Element classElement ) {
		super( device, classElement );
	}

	/**
	 * The text is converted with EgmId.getInstance and set on the inherited command, replacing the
	 * id written in the body.
	 */
	public void setG2sBodyEgmId( final String egmId ) {
		setEgmId( EgmId.getInstance( egmId ) );
	}

	public void setG2sBodyHostId( final int hostId ) {
		setHostId( HostId.getInstance( hostId ) );
	}
}
