package com.caldanix.cvt.engine.services.network.dns.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.IpAddress;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceApi;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceSkeleton;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceStatus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The internal implementation of the Demo DNS Service.
 *
 */
public final class DnsServiceDemo extends DnsServiceSkeleton<DnsServiceDemoConfig, DnsServiceDemo.DnsMonitorThread>
{
  /**
   * Every reverse lookup returns this fixed name, whatever address is passed.
   */
  private static final String CANNED_RESPONSE_COM = "canned.response.com";

  private final DnsServiceDemoApiImpl api;

  /**
   * Empty until setServerLocation is called. The setter does no null check, so a null passed there
   * is stored as is.
   */
  private String serverLocation = "";

  /**
   * Creates an instance.
   *
   * @param config
   *   The configuration.
   */
  @ClassUtil.NewInstanceConstructor
  public DnsServiceDemo(final DnsServiceDemoConfig config)
  {
    super( config );

    this.api = new DnsServiceDemoApiImpl();
  }

  /**
   * Gets the public API for the Demo DNS Service.
   *
   * @return
   *   The DNS Service API.
   */
  @Override
  public DnsServiceApi getApi()
  {
    return this.api;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "DnsServiceDemo( serverLocation=" + serverLocation + " )";
  }

  @Override
  protected DnsMonitorThread createMonitorThread()
  {
    // This thread is built without an interval, unlike the NTP monitor, so it runs on whatever
    // default the base thread uses.
    return new DnsMonitorThread( this );
  }

  /**
   * Gets all of the known host addresses for the host name.
   *
   * @param hostName
   *   The host name. Cannot be null.
   * @return
   *   All of the host addresses for the host name, or null if unable to look up the host name.
   */
  Collection<InetAddress> getAllHostAddresses(final String hostName)
  {
    // Forward lookups still go through the platform resolver. Only reverse lookups are canned.
    ValidateUtils.notNull( hostName );

    try
    {
      final InetAddress[] addresses = InetAddress.getAllByName( hostName );

      // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or remove
      // entries.
      return Arrays.asList( addresses );
    }
    catch ( final UnknownHostException e )
    {
      // An unresolvable name is logged and turned into a null return rather than an exception.
      errorf( e, "Unable to look up all host addresses for host %s", hostName );
    }

    return null;
  }

  /**
   * Gets the host address for the host name.
   *
   * @param hostName
   *   The host name. Cannot be null.
   * @return
   *   The host address, or null if unable to look up the host name.
   */
  InetAddress getHostAddress(final String hostName)
  {
    ValidateUtils.notNull( hostName );

    try
    {
      return InetAddress.getByName( hostName );
    }
    catch ( final UnknownHostException e )
    {
      errorf( e, "Unable to lookup host name %s", hostName );
    }

    return null;
  }

  /**
   * Gets the host name for an address.
   *
   * @param address
   *   The address. Cannot be null.
   * @return
   *   The host name, or null if unknown.
   */
  String getHostName(final InetAddress address)
  {
    // The address is only null-checked. The result never depends on it and is never null.
    ValidateUtils.notNull( address );

    return CANNED_RESPONSE_COM;
  }

  /**
   * Gets the host name for an address.
   *
   * @param address
   *   The address. Cannot be null.
   * @return
   *   The host name, or null if unknown.
   */
  String getHostName(final String address)
  {
    ValidateUtils.notNull( address );

    return CANNED_RESPONSE_COM;
  }

  /**
   * Gets the server location.
   *
   * @return
   *   The server location.
   */
  String getServerLocation()
  {
    return this.serverLocation;
  }

  /**
   * Check if the server is available (blocking call).
   *
   * @return true if the server is available.
   */
  boolean isServerAvailable()
  {
    // No server is contacted, so this never blocks and never reports the server as down.
    return true;
  }

  /**
   * Sets the server location and starts monitoring on that configuration.
   *
   * @param bindAddress
   *   The address to bind to. This is not longer relevant and is no longer used.
   * @param serverLocation
   *   The server location.
   */
  void setServerLocation(final IpAddress bindAddress, final String serverLocation)
  {
    // The bind address is ignored. The location is stored before start() so the monitor sees it
    // from its first pass.
    this.serverLocation = serverLocation;

    start();
  }

  class DnsMonitorThread
      extends
      NetworkServiceMonitorThread<DnsServiceDemoConfig, DnsServiceApi, DnsServiceStatus, DnsServiceApi.DnsServiceListener>
  {
    DnsMonitorThread(final DnsServiceDemo service)
    {
      super( DnsMonitorThread.class, service, "dns-monitor-thread", "dns-monitor" );
    }

    @Override
    protected void monitor()
    {
      // Every pass reports success, with no network check.
      DnsServiceDemo.this.reportSuccess( "The DNS service is available." );
    }

  }

  /**
   * Each method forwards to the outer service, so the API object holds no state of its own.
   */
  private class DnsServiceDemoApiImpl
      extends CvtEgmPlatformServiceApiSkeleton
      implements DnsServiceApi
  {

    DnsServiceDemoApiImpl()
    {
    }

    /**
     * Adds a listener to the service. Listeners are notified of updates to the service.
     *
     * @param listener
     *   The listener. Cannot be null.
     */
    public void addListener(final DnsServiceListener listener)
    {
      DnsServiceDemo.this.addListener( listener );
    }

    /**
     * Gets all of the known host addresses for the host name.
     *
     * @param hostName
     *   The host name. Cannot be null.
     * @return
     *   All of the host addresses for the host name, or null if unable to look up the host name.
     */
    public Collection<InetAddress> getAllHostAddresses(final String hostName)
    {
      return DnsServiceDemo.this.getAllHostAddresses( hostName );
    }

    /**
     * Gets the host address for the host name.
     *
     * @param hostName
     *   The host name. Cannot be null.
     * @return
     *   The host address, or null if unable to look up the host name.
     */
    public InetAddress getHostAddress(final String hostName)
    {
      return DnsServiceDemo.this.getHostAddress( hostName );
    }

    /**
     * Gets the host name for an address.
     *
     * @param address
     *   The address. Cannot be null.
     * @return
     *   The host name, or null if unknown.
     */
    public String getHostName(final InetAddress address)
    {
      return DnsServiceDemo.this.getHostName( address );
    }

    /**
     * Gets the host name for an address.
     *
     * @param address
     *   The address. Cannot be null.
     * @return
     *   The host name, or null if unknown.
     */
    public String getHostName(final String address)
    {
      return DnsServiceDemo.this.getHostName( address );
    }

    /**
     * Gets the server location.
     *
     * @return
     *   The server location.
     */
    public String getServerLocation()
    {
      return DnsServiceDemo.this.getServerLocation();
    }

    /**
     * Check if the server is available (blocking call).
     *
     * @return true if the server is available.
     */
    public boolean isServerAvailable()
    {
      return DnsServiceDemo.this.isServerAvailable();
    }

    /**
     * Sets the server location and starts monitoring on that configuration.
     *
     * @param bindAddress
     *   The address to bind to. This is not longer relevant and is no longer used.
     * @param serverLocation
     *   The server location.
     */
    public void setServerLocation(final IpAddress bindAddress, final String serverLocation)
    {
      DnsServiceDemo.this.setServerLocation( bindAddress, serverLocation );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      return "DnsServiceDemoApiImpl()";
    }
  }
}
