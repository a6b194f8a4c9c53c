/*
 * Status of the DHCP check, adding only a toString that prints the state and the number of
 * messages rather than their text.
 */
package com.caldanix.cvt.engine.services.network.dhcp;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

public class DhcpServiceStatus extends NetworkServiceStatus
{

	public DhcpServiceStatus()
	{
	}
	
	
	
	public DhcpServiceStatus(CvtItemState state)
	{
		super(state);
	}

	
	
	public DhcpServiceStatus(DhcpServiceStatus status)
	{
		super(status);
	}
	
	
	
	@Override
	public String toString()
	{
		return "DhcpServiceStatus( state=" + getState() + ", messages=" + getSize() + " )";
	}
	
}
