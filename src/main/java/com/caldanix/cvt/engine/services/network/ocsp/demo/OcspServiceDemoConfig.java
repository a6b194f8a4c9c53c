/*
 * Holds the configuration for the locally answering OCSP service, adding no fields of its own.
 * Every constructor defers to NetworkServiceConfigSkeleton, so the settings it carries are the
 * ones the base class keeps.
 */
package com.caldanix.cvt.engine.services.network.ocsp.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

/**
 * Configuration for Demo OCSP Service.
 *
 */
public final class OcspServiceDemoConfig extends NetworkServiceConfigSkeleton
{
     /**
      * Create a reasonable default configuration.
      */
     public OcspServiceDemoConfig()
     {
          // Binds this configuration to OcspServiceDemo and passes the base class a display title
          // and a short identifier.
          super(OcspServiceDemo.class, "OCSP [Demo]", "ocsp-demo");
     }

     /**
      * Create a configuration based on an existing configuration.
      * 
      * @param config
      *        Existing configuration.
      */
     public OcspServiceDemoConfig(final CvtEgmPlatformServiceConfig config)
     {
          super(config);
     }

     /**
      * Create a configuration based on an existing platform definition.
      * 
      * @param platformServiceDefinition
      *        Existing platform service definition.
      */
     public OcspServiceDemoConfig(final PlatformServiceDefinition platformServiceDefinition)
     {
          super(platformServiceDefinition);
     }

     @Override
     public String toString()
     {
          // Shows no field values, so logged configurations do not reveal bind address or port.
          return "OcspServiceDemoConfig()";
     }
}
