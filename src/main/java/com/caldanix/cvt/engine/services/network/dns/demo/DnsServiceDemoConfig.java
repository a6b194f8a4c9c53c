package com.caldanix.cvt.engine.services.network.dns.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

/**
 * The configuration for the Demo DNS Service.
 *
 */
public class DnsServiceDemoConfig
    extends NetworkServiceConfigSkeleton
{
  /**
   * Creates an instance.
   */
  public DnsServiceDemoConfig()
  {
    // Ties this configuration to DnsServiceDemo, the class the engine builds from it.
    super( DnsServiceDemo.class, "DNS [Demo]", "dns-demo" );
  }

  /**
   * Creates an instance.
   *
   * @param config
   *   The original config.
   */
  public DnsServiceDemoConfig(final CvtEgmPlatformServiceConfig config)
  {
    // Copies from an existing configuration instead of naming the service class here.
    super( config );
  }

  /**
   * Creates an instance.
   *
   * @param platformServiceDefinition
   *   The original config.
   */
  public DnsServiceDemoConfig(final PlatformServiceDefinition platformServiceDefinition)
  {
    super( platformServiceDefinition );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "DnsServiceDemoConfig()";
  }
}
