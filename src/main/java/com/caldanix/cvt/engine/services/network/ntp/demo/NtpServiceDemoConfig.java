/*
 * Configuration for the demo NTP service. It adds no fields of its own, and each constructor
 * passes straight to NetworkServiceConfigSkeleton, either naming the demo service itself or
 * building from an existing platform config or service definition.
 */
package com.caldanix.cvt.engine.services.network.ntp.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

/**
 * The Configuration for the <code>NtpServiceDemo</code>.
 * <p>
 */
public final class NtpServiceDemoConfig
   extends NetworkServiceConfigSkeleton
{
   /*
    * Constructors
    */

   /**
    * Constructor.
    */
   public NtpServiceDemoConfig()
   {
      // Ties this config to the NtpServiceDemo class, with "NTP [Demo]" and "ntp-demo" passed as
      // the two name strings the base constructor takes.
      super(NtpServiceDemo.class, "NTP [Demo]", "ntp-demo");
   }

   /**
    * Constructor.
    */
   public NtpServiceDemoConfig(final CvtEgmPlatformServiceConfig config)
   {
      // Builds from an existing platform service config; the base constructor decides what is
      // taken from it.
      super(config);
   }

   /**
    * Constructor.
    */
   public NtpServiceDemoConfig(final PlatformServiceDefinition platformServiceDefinition)
   {
      super(platformServiceDefinition);
   }

   /*
    * Public Methods
    */

   @Override
   public String toString()
   {
      return "NtpServiceDemoConfig()";
   }
}
