/*
 * DHCP network service with two parts. A monitor thread periodically reports an unknown state, a
 * failure when Windows says DHCP is enabled, or success otherwise. An API object, created with the
 * service, forwards calls to register listeners, fetch DHCP options for an address and restart
 * monitoring. getDhcpData queries a DHCP client with a two-second timeout and turns the vendor
 * specific option into DhcpData, falling back to default DhcpData on errors.
 */
package com.caldanix.cvt.engine.services.network.dhcp;

import com.caldanix.common.dhcp.DhcpClientImpl;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;

import java.net.InetAddress;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.os.windows.WindowsNetworkInterfaceManager;

public final class DhcpService extends DhcpServiceSkeleton<DhcpServiceConfig, DhcpService.DhcpMonitorThread>
{

	@ClassUtil.NewInstanceConstructor
	public DhcpService(DhcpServiceConfig config)
	{
		super(config);
	}

	
	
	@Override
	public DhcpServiceApi getApi()
	{
		return api;
	}
	
	
	
	@Override
	protected DhcpMonitorThread createMonitorThread()
	{
		// The interval comes from the config. DhcpServiceConfig sets it only through its interval
		// constructors, and the monitor thread passes it to ValidateUtils.notNull.
		return new DhcpMonitorThread(this, getConfig().getMonitorInterval());
	}

	

	// Falls back to default DHCP data on any failure.
	DhcpServiceApi.DhcpData getDhcpData(final InetAddress inetAddress)
	{
		infof("Get DHCP Data");
		
		infof("Inet Address: %s", inetAddress);
		
		// A new client is made per call and closed in finally, so the early returns release it
		// too.
		DhcpClientImpl client = new DhcpClientImpl();
		DhcpClientImpl.DhcpResultImpl results = null;
		try
		{
			results = client.retrieveDhcpOptions(inetAddress, UberDuration.C_2_SECONDS);
			// Errors reported in the result and exceptions carried by it are checked separately,
			// but both end with default data.
			if (results.isError())
			{
				errorf("We were unable to retrieve DHCP data for address %s: %s", inetAddress, results);
				return new DhcpServiceApi.DhcpData();
			}
			
			if (results.getException() != null)
			{
				errorf(results.getException(), "Unable to get DHCP data");
				return new DhcpServiceApi.DhcpData();
			}
			
			infof("* results : %s", results);
			
			DhcpServiceApi.DhcpData dhcpData = toDhcpData(inetAddress.toString(), results);
			infof("* dhcpData: %s", dhcpData);
			
			return dhcpData;
		}
		catch (Exception e)
		{
			// Exceptions from the client or from building DhcpData are caught here, so callers get
			// default data instead of an exception.
			errorf(e, "Exception thrown while getting DHCP data.");
			return new DhcpServiceApi.DhcpData();
		}
		finally
		{
			client.close();
		}
	}
	
	
	
	void setServerLocation(String serverLocation)
	{
		// Restarts monitoring through start(). The status is not reset here, so if it is already
		// OK the new thread only sleeps.
		start();
	}

	
	
	private DhcpServiceApi.DhcpData toDhcpData(String ipAddress, DhcpClientImpl.DhcpResultImpl results)
	{
		return new DhcpServiceApi.DhcpData(ipAddress, results);
	}
	
	
	
	class DhcpMonitorThread extends NetworkServiceMonitorThread<DhcpServiceConfig, DhcpServiceApi, DhcpServiceStatus, DhcpServiceApi.DhcpServiceListener>
	{

		DhcpMonitorThread(DhcpService service, UberDuration monitorInterval)
		{
			super(DhcpMonitorThread.class, service, "dhcp-monitor-thread", "dhcp-monitor", monitorInterval);
		}

		
		
		@Override
		protected void monitor()
		{
			// When SystemUtil.isAlwaysTrue returns true, only UNKNOWN is reported. Because execute
			// rechecks any state other than OK, monitor then runs again on every pass.
			if (SystemUtil.isAlwaysTrue("network services have been removed"))
			{
				DhcpService.this.reportUnknown("DHCP is in an unknown state.");
			}
			else if (WindowsNetworkInterfaceManager.getInstance().isDhcpEnabled())
			{
				// Windows' DHCP setting decides only when the first check is false: enabled is a
				// failure, disabled is a success.
				DhcpService.this.reportFailure("DHCP is enabled for this machine.  DHCP must be disabled on this machine for the CVT to be successful.");
			}
			else
			{
				DhcpService.this.reportSuccess("DHCP service is available.");
			}
		}
		
	}

	
	
	private class DhcpServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton implements DhcpServiceApi
	{
		
		DhcpServiceApiImpl()
		{
		}
		
		
		
		@Override
		public void addListener(DhcpServiceListener listener)
		{
			DhcpService.this.addListener(listener);
		}
		
		

		@Override
		public DhcpServiceApi.DhcpData getDhcpData(InetAddress inetAddress)
		{
			return DhcpService.this.getDhcpData(inetAddress);
		}

		
		
		@Override
		public boolean isAddressValid(String ipAddress) 
		{
			return false;
		}

		
		
		@Override
		public boolean isServerAvailable() 
		{
			return false;
		}
		
		
		
		@Override
		public void setServerLocation(String serverLocation) 
		{
			DhcpService.this.setServerLocation(serverLocation);
		}
		
		
		
		@Override
		public String toString()
		{
			return "DhcpService$DhcpServiceApiImpl()";
		}

	}
		
	
	
	/**
	 * One API instance per service, and getApi returns this same object each time.
	 */
	private final DhcpServiceApiImpl api = new DhcpServiceApiImpl();
}
