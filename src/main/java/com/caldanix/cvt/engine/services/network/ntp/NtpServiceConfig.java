package com.caldanix.cvt.engine.services.network.ntp;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.types.UberDuration;

/**
 * The configuration for the NTP Service.
 *
 */
public class NtpServiceConfig
    extends NetworkServiceConfigSkeleton
{
  /**
   * Used only by the no-argument constructor.
   */
  private static final UberDuration DEFAULT_MONITOR_INTERVAL = UberDuration.C_30_SECONDS;
  /**
   * The tolerance in milliseconds. A drift of up to and including this value is accepted.
   */
  private static final long DEFAULT_NTP_DELTA = 100L;

  private UberDuration monitorInterval;
  private long ntpDelta;

  /**
   * Creates an instance.
   */
  public NtpServiceConfig()
  {
    this( DEFAULT_MONITOR_INTERVAL, DEFAULT_NTP_DELTA );
  }

  /**
   * Creates an instance.
   *
   * @param config
   *   The original config.
   */
  public NtpServiceConfig(final CvtEgmPlatformServiceConfig config)
  {
    // This constructor and the next leave monitorInterval null and ntpDelta zero. Only the
    // no-argument and explicit constructors set them.
    super( config );
  }

  /**
   * Creates an instance.
   *
   * @param platformServiceDefinition
   *   The platform service definition.
   */
  public NtpServiceConfig(final PlatformServiceDefinition platformServiceDefinition)
  {
    super( platformServiceDefinition );
  }

  /**
   * Creates an instance.
   *
   * @param monitorInterval
   *   The monitor interval.
   * @param ntpDelta
   *   The delta used to determine if NTP time is ok, in milliseconds.
   */
  public NtpServiceConfig(final UberDuration monitorInterval, final long ntpDelta)
  {
    // Binds the configuration to NtpService, which the engine builds from it.
    super( NtpService.class, "NTP", "ntp" );

    this.monitorInterval = monitorInterval;
    this.ntpDelta = ntpDelta;
  }

  public UberDuration getMonitorInterval()
  {
    return monitorInterval;
  }

  public long getNtpDelta()
  {
    return ntpDelta;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "NtpServiceConfig()";
  }
}
