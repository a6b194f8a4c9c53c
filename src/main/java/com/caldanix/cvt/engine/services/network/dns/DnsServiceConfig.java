/*
 * Configuration for DnsService that holds how often its monitor thread checks resolution. The
 * UberDuration constructor, which the no-argument one reaches with 30 seconds, passes DnsService,
 * a display name and a key to the base. The other two constructors build from an existing config
 * or definition and leave the interval null.
 */
package com.caldanix.cvt.engine.services.network.dns;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.types.UberDuration;

public class DnsServiceConfig extends NetworkServiceConfigSkeleton {

  private UberDuration monitorInterval;

  public DnsServiceConfig() {
    this(UberDuration.C_30_SECONDS);
  }

  public DnsServiceConfig(final CvtEgmPlatformServiceConfig config) {
    super(config);
  }

  public DnsServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
    super(platformServiceDefinition);
  }

  public DnsServiceConfig(final UberDuration monitorInterval) {
    super(DnsService.class, "DNS", "dns");
    this.monitorInterval = monitorInterval;
  }

  //
  // A C C E S S O R S
  //

  public UberDuration getMonitorInterval() {
    return monitorInterval;
  }
}
