package com.caldanix.cvt.engine.services.network.ntp;

import com.caldanix.common.ntp.SntpClient;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;

import java.net.UnknownHostException;
import java.util.Calendar;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.SystemUtil;

/**
 * The internal implementation of the NTP Service.
 *
 */
public final class NtpService extends
    NtpServiceSkeleton<NtpServiceConfig, NtpService.NtpMonitorThread>
{
  private final NtpServiceApiImpl api;

  /**
   * Built lazily from ntpServerLocation and kept, even after a failed execute. It is only rebuilt
   * after setNtpServerLocation clears it.
   */
  private volatile SntpClient currentClient;
  private volatile String ntpServerLocation = "";

  /**
   * Creates an instance.
   *
   * @param config
   *   The configuration.
   */
  @ClassUtil.NewInstanceConstructor
  public NtpService(final NtpServiceConfig config)
  {
    super( config );

    this.api = new NtpServiceApiImpl();

    infof( "NTP Service" );
    infof( "* Monitor Interval: %s", getConfig().getMonitorInterval() );
    infof( "* NTP Delta       : %dms", getConfig().getNtpDelta() );
  }

  /**
   * Gets the public API for the NTP Service.
   *
   * @return
   *   The NTP Service API.
   */
  @Override
  public NtpServiceApi getApi()
  {
    return this.api;
  }

  @Override
  public String toString()
  {
    return "NtpService(" +
        " ntpServerLocation=" + ntpServerLocation +
        ", state=" + getStatus() +
        " )";
  }

  @Override
  protected NtpMonitorThread createMonitorThread()
  {
    return new NtpMonitorThread( this, getConfig().getMonitorInterval() );
  }

  /**
   * Gets the current client, or null if the service has not been configured.
   */
  protected SntpClient getCurrentClient()
  {
    // Before a location is set, every caller gets null, and each call logs an error.
    if ( ntpServerLocation.isEmpty() )
    {
      errorf( "The NTP Service is being used before it has been configured." );

      return null;
    }

    if ( currentClient == null )
    {
      currentClient = new SntpClient( ntpServerLocation );

      try
      {
        // Each status setter below recomputes the state, so the message set last is the one the
        // final recompute sees.
        currentClient.execute();

        if ( currentClient.isError() )
        {
          getStatus().setNtpClientValid( false );
          getStatus().setNtpClientErrorMessage( "For some unknown reason the NTP client was unable to connect to " + ntpServerLocation );
        }
        else
        {
          getStatus().setNtpClientValid( true );
          getStatus().setNtpClientErrorMessage( "" );
        }
      }
      catch ( final Exception e )
      {
        // An unresolvable host arrives wrapped as the cause. It is logged without a stack trace,
        // while other failures log the full exception.
        if ( e.getCause() instanceof UnknownHostException )
        {
          errorf( "Error connecting to NTP host %s: %s", ntpServerLocation, e.getCause().getMessage() );
          getStatus().setNtpClientValid( false );
          getStatus().setNtpClientErrorMessage( "The NTP client was unable to connect to " + ntpServerLocation + " [" + e.getMessage() + "]" );
        }
        else
        {
          errorf( e, "We got an NTP-related error" );
          getStatus().setNtpClientValid( false );
          getStatus().setNtpClientErrorMessage( "The NTP client was unable to connect to " + ntpServerLocation + " [" + e.getMessage() + "]" );
        }
      }
    }

    // The client is returned even when it failed, so callers must check isError() themselves.
    return currentClient;
  }

  /**
   * Send an NTP Delta error.
   */
  protected void setDeltaErrorMessage(final String msg, final Object...args)
  {
    getStatus().setDeltaErrorMessage( msg, args );
  }

  /**
   * Gets the location of the NTP server.
   *
   * @return
   *   The location of the NTP server.
   */
  String getNtpServerLocation()
  {
    return ntpServerLocation;
  }

  /**
   * Gets the state of the NTP Service. This object may be modified and is transient.
   *
   * @return
   *   The NTP Service state.
   */
  NtpServiceStatus getNtpServiceState()
  {
    // Returns a copy with this class's fields duplicated, so changing it does not touch the live
    // status.
    return new NtpServiceStatus( getStatus() );
  }

  /**
   * Gets the time offset, in milliseconds, between the system's current time and Egm's current time.
   * Basically, to make the system's clock time the same as the Egm, add this offset to the system time.
   *
   * @return
   *   The Egm's time offset.
   */
  long getNtpTimeOffset()
  {
    final SntpClient client = getCurrentClient();

    // An unconfigured or failed client yields an offset of 0, meaning no correction.
    if ( client == null || client.isError() )
    {
      return 0;
    }

    // The cast truncates toward zero if the offset has a fractional part, for example 12.7 becomes
    // 12.
    return (long)client.getLocalClockOffset();
  }

  /**
   * Check if the server is available (blocking call).
   *
   * @return true if the server is available.
   */
  boolean isServerAvailable()
  {
    return true;
  }

  /**
   * Sets the location of the NTP server. Starts monitoring on the configuration.
   *
   * @param ntpServerLocation
   *   The location of the NTP server.
   */
  void setNtpServerLocation(final String ntpServerLocation)
  {
    infof( "Start NTP Service" );
    infof( "* Server Location: %s", ntpServerLocation );

    // Clearing the client forces the next use to connect to the new location instead of reusing
    // the old one.
    this.ntpServerLocation = ntpServerLocation;
    this.currentClient = null;

    start();
  }

  class NtpMonitorThread
      extends
      NetworkServiceMonitorThread<NtpServiceConfig, NtpServiceApi, NtpServiceStatus, NtpServiceApi.NtpServiceListener>
  {
    NtpMonitorThread(final NtpService service, final UberDuration monitorInterval)
    {
      super( NtpMonitorThread.class, service, "ntp-monitor-thread", "ntp-monitor", monitorInterval );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void monitor()
    {
      // Network services have been removed, so NTP is always reported as unknown.
      if ( SystemUtil.isAlwaysTrue( "network services have been removed" ) )
      {
        NtpService.this.reportUnknown( "NTP is in an unknown state." );

        return;
      }

      final SntpClient client = NtpService.this.getCurrentClient();

      infof( "* Client  : %s", client );

      final Calendar ntpTime = client.getClientTime();
      infof( "* NTP Time: %s", ntpTime );

      final Calendar now = DateUtil.newInstance();
      infof( "* CVT Time: %s", now );

      // A positive delta means the local clock is ahead of NTP. For example, a local time of
      // 10,250 ms against an NTP time of 10,100 ms gives 150 ms.
      final long delta = now.getTimeInMillis() - ntpTime.getTimeInMillis();
      infof( "* Delta   : %dms", delta );

      // The check works in either direction and is strict, so with the default 100 ms a delta of
      // 150 or -150 fails and exactly 100 passes.
      if ( Math.abs( delta ) > NtpService.this.getConfig().getNtpDelta() )
      {
        infof( "* NTP delta has drifted too far away." );

        NtpService.this.setDeltaErrorMessage(
            "The NTP Delta is %dms which is greater than the tolerance of %dms.",
            delta,
            NtpService.this.getConfig().getNtpDelta()
            );
      }
      else
      {
        infof( "* NTP is within tolerances." );
        // An empty message is what marks the delta as within tolerance.
        NtpService.this.setDeltaErrorMessage( "" );
      }
    }
  }

  private class NtpServiceApiImpl
      extends CvtEgmPlatformServiceApiSkeleton
      implements NtpServiceApi
  {
    NtpServiceApiImpl()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(final NtpServiceListener listener)
    {
      NtpService.this.addListener( listener );
    }

    /**
     * Gets the current time for this host, according to the NTP Service.
     *
     * @return
     *   The current time for this host, according to the NTP Service.
     */
    @Override
    public Calendar getDateTime()
    {
      // Returns the local clock as read by DateUtil. No NTP offset is applied.
      return DateUtil.newInstance();
    }

    /**
     * Gets the location of the NTP server.
     *
     * @return
     *   The location of the NTP server.
     */
    @Override
    public String getNtpServerLocation()
    {
      return NtpService.this.getNtpServerLocation();
    }

    /**
     * Gets the state of the NTP Service. This object may be modified and is transient.
     *
     * @return
     *   The NTP Service state.
     */
    @Override
    public NtpServiceStatus getNtpServiceState()
    {
      return NtpService.this.getNtpServiceState();
    }

    /**
     * Gets the time offset, in milliseconds, between the system's current time and Egm's current time.
     * Basically, to make the system's clock time the same as the Egm, add this offset to the system time.
     *
     * @return
     *   The Egm's time offset.
     */
    @Override
    public long getNtpTimeOffset()
    {
      return NtpService.this.getNtpTimeOffset();
    }

    /**
     * Check if the server is available (blocking call).
     *
     * @return true if the server is available.
     */
    @Override
    public boolean isServerAvailable()
    {
      return NtpService.this.isServerAvailable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(final NtpServiceListener listener)
    {
      NtpService.this.removeListener( listener );
    }

    /**
     * Sets the location of the NTP server. Starts monitoring on the configuration.
     *
     * @param ntpServerLocation
     *   The location of the NTP server.
     */
    @Override
    public void setServerLocation(final String ntpServerLocation)
    {
      NtpService.this.setNtpServerLocation( ntpServerLocation );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      return "NtpServiceApi()";
    }
  }
}
