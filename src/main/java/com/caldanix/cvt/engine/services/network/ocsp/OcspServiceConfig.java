package com.caldanix.cvt.engine.services.network.ocsp;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.proxy.common.ProxyServerConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.types.UberDuration;

/**
 * The Configuration for the OCSP service.
 * <p>
 */
public class OcspServiceConfig
   extends NetworkServiceConfigSkeleton
   implements ProxyServerConfig
{
   /*
    * Member Fields
    */

   private int backlog;

   /**
    * Set only by the value constructors. The platform constructors leave these fields null or 0.
    */
   private String bindAddress;

   private UberDuration monitorInterval;

   private String ocspServerUrl;

   private int portNumber;

   /*
    * Constructors
    */

   public OcspServiceConfig(final CvtEgmPlatformServiceConfig config)
   {
      super(config);
   }

   public OcspServiceConfig(final PlatformServiceDefinition platformServiceDefinition)
   {
      super(platformServiceDefinition);
   }

   /**
    * Constructor.
    *
    * @param bindAddress the address to which the proxy server is to bind (i.e. 0.0.0.0 is any interface)
    * @param portNumber the port to which the proxy server is to listen on
    * @param ocspServerUrl the Server Location URL to access the OCSP server
    * @param backlogSize the size of the back log
    */
   public OcspServiceConfig(final String bindAddress,
                            final int portNumber,
                            final String ocspServerUrl,
                            final int backlogSize)
   {
      // Uses a 30 second monitor interval when none is given.
      this(bindAddress, portNumber, ocspServerUrl, backlogSize, UberDuration.C_30_SECONDS);
   }

   /**
    * Constructor.
    *
    * @param bindAddress the address to which the proxy server is to bind (i.e. 0.0.0.0 is any interface)
    * @param portNumber the port to which the proxy server is to listen on
    * @param ocspServerUrl the Server Location URL to access the OCSP server
    * @param backlogSize the size of the back log
    * @param monitorInterval the interval between monitor runs
    */
   public OcspServiceConfig(final String bindAddress,
                            final int portNumber,
                            final String ocspServerUrl,
                            final int backlogSize,
                            final UberDuration monitorInterval)
   {
      // Always binds this configuration to OcspService under the fixed name and key, whatever
      // values follow.
      super(OcspService.class, "OCSP", "ocsp");

      this.bindAddress = bindAddress;
      this.portNumber = portNumber;
      this.ocspServerUrl = ocspServerUrl;
      this.backlog = backlogSize;
      // May be null. The service takes its monitor interval from its own config, not from this
      // working copy.
      this.monitorInterval = monitorInterval;
   }

   /*
    * Public Methods
    */

   @Override
   public int getBacklog()
   {
      return backlog;
   }

   @Override
   public String getBindAddress()
   {
      return bindAddress;
   }

   /**
    * @return the monitorInterval
    */
   public UberDuration getMonitorInterval()
   {
      return monitorInterval;
   }

   /**
    * @return the ocspServerUrl
    */
   public String getOcspServerUrl()
   {
      return ocspServerUrl;
   }

   @Override
   public int getPortNumber()
   {
      return portNumber;
   }

   @Override
   public String toString()
   {
      // Backlog and monitor interval are left out of this text.
      return "OcspServiceConfig( bindAddress=" + bindAddress + ", portNumber=" + portNumber + ", ocspServerUrl=" + ocspServerUrl + " )";
   }
}
