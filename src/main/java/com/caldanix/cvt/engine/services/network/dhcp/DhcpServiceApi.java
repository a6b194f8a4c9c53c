/*
 * Service contract for DHCP plus the DhcpData value type it returns. DhcpData starts from built-in
 * defaults and, when built from a DHCP result, overwrites fields with values found in the vendor
 * specific information option. DhcpServiceListener is the listener type the DHCP service notifies.
 */
package com.caldanix.cvt.engine.services.network.dhcp;

import com.caldanix.common.dhcp.DhcpClientImpl;
import com.caldanix.common.dhcp.DhcpOption;
import com.caldanix.common.dhcp.DhcpResult;
import com.caldanix.cvt.engine.services.egm.types.CvtEgmServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;
import com.caldanix.gsa.common.dhcp.GsaOption;
import com.caldanix.gsa.common.dhcp.GsaParameterOption;
import com.caldanix.gsa.common.dhcp.GsaServiceOption;
import com.caldanix.gsa.common.dhcp.ServiceDesignator;
import com.caldanix.gsa.common.dhcp.VendorSpecificInformation;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.ValidateUtils;

public interface DhcpServiceApi extends CvtEgmServiceApi
{

	/**
	 * Listeners receive the DHCP service status after each monitoring pass that rebuilds it.
	 */
	public void addListener(DhcpServiceListener listener);
	
	

	/**
	 * The implementation in DhcpService returns default DhcpData rather than throwing when the
	 * query fails.
	 */
	public DhcpServiceApi.DhcpData getDhcpData(InetAddress inetAddress);

	
	
	public boolean isAddressValid(final String address);
	
	

	public void setServerLocation(final String serverLocation);
	
	
	
	/**
	 * Holds server locations, three timing values and CA identity settings. Every field has a
	 * default, so a DhcpData is usable even when no DHCP answer arrived.
	 */
	static class DhcpData 
	{
		
		public DhcpData()
		{
			// The timing defaults are in milliseconds: 600 minutes is 36,000,000, one minute is
			// 60,000 and thirty minutes is 1,800,000.
			gsaOR = DEFAULT_GSA_OR;
			gsaOO = DEFAULT_GSA_OO;
			gsaOA = DEFAULT_GSA_OA;
			
			// The OCSP and SCEP locations depend on whether EclipseUtil reports running inside
			// Eclipse; the other defaults do not.
			if (EclipseUtil.isInsideOfEclipse())
			{
				ocspServerLocation = "http://203.0.113.11/ocsp";
				scepServerLocation = "http://203.0.113.11/CertSrv/mscep";	
			}
			else
			{
				ocspServerLocation = "http://gsaCS.gsa.com:80";
				scepServerLocation = "http://gsaCM.gsa.com:80";
			}
			
			ntpServerLocation = "pool.ntp.org";
			dnsServerLocation = "127.0.0.1";
			commConfigServer = " https://g2sCC.g2s.com:443+1";
			
			caIdentityEnabled = true;
			caIdentity = "gsaCA";
		}
		
		
		
		// Overrides the defaults with whatever the vendor specific information option carries.
		public DhcpData(String ipAddress, DhcpClientImpl.DhcpResultImpl results)
		{
			// this() runs first, so every field starts from a default and only the options found
			// below replace them.
			this();
			
			this.ipAddress = ipAddress;
			
			DhcpResult.OptionData optionData = results.getOptionData(DhcpOption.DHCP_VENDOR_SPECIFIC_INFORMATION);
			// The result must carry the vendor specific option entry. An entry with no options
			// keeps all defaults, with only the address set.
			ValidateUtils.notNull(optionData);

			if (optionData.isEmpty())
			{
				return;
			}

			// Only the first option string is parsed, and getBytes encodes it with the platform
			// default charset.
			String value = (String)CollectionUtil.getFirst(optionData.getOptions());
			ValidateUtils.notNull(value);

			VendorSpecificInformation vsi;
			try
			{
				// A parse failure is logged and leaves the defaults in place, with ipAddress
				// already set.
				vsi = new VendorSpecificInformation(value.getBytes());
			}
			catch (GsaOption.GsaOptionException e)
			{
				LoggerFacade.errorf(e, "Unable to parse the VSI: %s", value);
				return;
			}

			// Each service option is cast to GsaServiceOption and its first designator to the
			// expected designator kind, so an option of another kind raises a ClassCastException.
			// That designator's URL replaces the default.
			GsaOption gsaOption = vsi.getOption("g2sCC");
			if (gsaOption != null)
			{
				GsaServiceOption serviceOption = (GsaServiceOption)gsaOption;
				ServiceDesignator.SoapServiceDesignator parameter = (ServiceDesignator.SoapServiceDesignator)serviceOption.getDesignators().get(0);
				commConfigServer = parameter.getServiceUrl();
			}

			gsaOption = vsi.getOption("gsaCM");
			if (gsaOption != null)
			{
				GsaServiceOption serviceOption = (GsaServiceOption)gsaOption;
				ServiceDesignator.ScepServiceDesignator parameter = (ServiceDesignator.ScepServiceDesignator)serviceOption.getDesignators().get(0);
				scepServerLocation = parameter.getServiceUrl();
			}
			
			gsaOption = vsi.getOption("gsaCS");
			if (gsaOption != null)
			{
				GsaServiceOption serviceOption = (GsaServiceOption)gsaOption;
				ServiceDesignator.OcspServiceDesignator parameter = (ServiceDesignator.OcspServiceDesignator)serviceOption.getDesignators().get(0);
				ocspServerLocation = parameter.getServiceUrl();
			}

			// The three parameter options replace the timing defaults with their long values as
			// given, with no unit conversion.
			gsaOption = vsi.getOption("gsaOA");
			if (gsaOption != null)
			{
				GsaParameterOption parameter = (GsaParameterOption)gsaOption;
				gsaOA = parameter.getValue();
			}
			
			gsaOption = vsi.getOption("gsaOO");
			if (gsaOption != null)
			{
				GsaParameterOption parameter = (GsaParameterOption)gsaOption;
				gsaOO = parameter.getValue();
			}

			gsaOption = vsi.getOption("gsaOR");
			if (gsaOption != null)
			{
				GsaParameterOption parameter = (GsaParameterOption)gsaOption;
				gsaOR = parameter.getValue();
			}
		}

		
		
		public String getCaIdentity() 
		{
			return caIdentity;
		}
		

		
		public String getCommConfigServer()
		{
			return commConfigServer;
		}
		
		
		
		public String getDnsServerLocation()
		{
			return dnsServerLocation;
		}
		
		
		
		public long getGsaOA()
		{
			return gsaOA;
		}
		
		
		
		public long getGsaOO()
		{
			return gsaOO;
		}

		
		
		public long getGsaOR()
		{
			return gsaOR;
		}
		
		
		
		public String getIpAddress()
		{
			return ipAddress;
		}
		
		
		
		public String getNtpServerLocation()
		{
			return ntpServerLocation;
		}

		
		
		public String getOcspServerLocation()
		{
			return ocspServerLocation;
		}
		
		
		
		public String getScepServerLocation()
		{
			return scepServerLocation;
		}


		
		public boolean isCaIdentityEnabled() 
		{
			return caIdentityEnabled;
		}

		
		
		public void setCaIdentity(String caIdentity) 
		{
			this.caIdentity = caIdentity;
		}
		

		
		public void setCaIdentityEnabled(boolean caIdentityEnabled) 
		{
			this.caIdentityEnabled = caIdentityEnabled;
		}
		
		

		public void setCommConfigServer(String commConfigServer)
		{
			this.commConfigServer = commConfigServer;
		}
		
		
		
		public void setDnsServerLocation(String dnsServerLocation)
		{
			this.dnsServerLocation = dnsServerLocation;
		}
		
		
		
		public void setGsaOA(long gsaOA)
		{
			this.gsaOA = gsaOA;
		}

		
		
		public void setGsaOO(long gsaOO)
		{
			this.gsaOO = gsaOO;
		}
		
		
		
		public void setGsaOR(long gsaOR)
		{
			this.gsaOR = gsaOR;
		}
		
		
		
		public void setNtpServerLocation(String ntpServerLocation)
		{
			this.ntpServerLocation = ntpServerLocation;
		}
		
		
		
		public void setOcspServerLocation(String serverLocation)
		{
			this.ocspServerLocation = serverLocation;
		}
		
		
		
		public void setScepServerLocation(String serverLocation)
		{
			this.scepServerLocation = serverLocation;
		}

		
		
		@Override
		public String toString()
		{
			// Only the address, the SCEP and OCSP locations and the three timing values are
			// printed.
			return "DhcpData( ipAddress=" + ipAddress + ", scepServerLocation=" + scepServerLocation + ", ocspServerLocation=" + ocspServerLocation + ", gsaOA/gsaOO/gsaOR=" + gsaOA + "/" + gsaOO + "/" + gsaOR + " )";
		}

		
		private String caIdentity;
		private boolean caIdentityEnabled;
		private String commConfigServer;
		private String dnsServerLocation;
		private long gsaOA;
		private long gsaOO;
		private long gsaOR;
		/**
		 * Field initializers run before the constructor body, so this value remains only when the
		 * no-argument constructor is used alone. The result constructor overwrites it.
		 */
		private String ipAddress = "0.0.0.0";
		private String ntpServerLocation;
		private String ocspServerLocation;
		private String scepServerLocation;
		
		private static final long DEFAULT_GSA_OA = TimeUnit.MINUTES.toMillis(30);
		private static final long DEFAULT_GSA_OO = TimeUnit.MINUTES.toMillis(1);
		private static final long DEFAULT_GSA_OR = TimeUnit.MINUTES.toMillis(600);

	}

	
	
	/**
	 * Marker type with no methods that fixes the listener type the DHCP service accepts.
	 */
	interface DhcpServiceListener extends NetworkServiceListener
	{
	}
	
}
