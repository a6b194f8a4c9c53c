package com.caldanix.cvt.engine.services.network.dhcp.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceApi;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceSkeleton;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceStatus;

import java.net.InetAddress;

import uber.prime.utils.ClassUtil;

/**
 * Demo DHCP service. Every call is answered from the config or a fixed value, and the monitor
 * reports success on every pass.
 */
public final class DhcpServiceDemo extends DhcpServiceSkeleton<DhcpServiceDemoConfig, DhcpServiceDemo.DhcpMonitorThread> {

  private final DhcpServiceDemoApiImpl api;

  @ClassUtil.NewInstanceConstructor
  public DhcpServiceDemo(final DhcpServiceDemoConfig config) {
    super(config);
    // Built once per service, so getApi always hands out this same instance.
    api = new DhcpServiceDemoApiImpl();
  }

  @Override
  public DhcpServiceApi getApi() {
    return api;
  }

  @Override
  protected DhcpMonitorThread createMonitorThread() {
    return new DhcpMonitorThread(this);
  }

  /**
   * Return the DHCP data.
   *
   * @return Returns a new, non-null DhcpData.
   */
  DhcpServiceApi.DhcpData getDhcpData() {
    // A new instance on every call, so callers never share one.
    return new DhcpServiceApi.DhcpData();
  }

  /**
   * Return true if the specified IP address is considered valid by the DHCP service.
   *
   * @param ipAddress The IP address to check.
   * @return Returns true if the address is valid.
   */
  boolean isAddressValid(final String ipAddress) {
    return getConfig().isAddressValid(ipAddress);
  }

  /**
   * Return true if the DHCP server is available.
   *
   * @return Returns true if the DHCP server is available.
   */
  boolean isDhcpServerAvailable() {
    return true;
  }

  /**
   * Set the DHCP server location. This method starts the DHCP service; the location itself is
   * not used.
   *
   * @param serverLocation The DHCP server location.
   */
  void setServerLocation(final String serverLocation) {
    // The location is not used, so any value, including null or empty, just starts the service.
    start();
  }

  class DhcpMonitorThread extends NetworkServiceMonitorThread<DhcpServiceDemoConfig, DhcpServiceApi, DhcpServiceStatus, DhcpServiceApi.DhcpServiceListener> {
    DhcpMonitorThread(final DhcpServiceDemo service) {
      super(DhcpMonitorThread.class, service, "dhcp-monitor-thread", "dhcp-monitor");
    }

    @Override
    protected void monitor() {
      // No checks are made here. Each monitor pass reports success whatever the config holds.
      DhcpServiceDemo.this.reportSuccess("DHCP service is available.");
    }
  }

  /**
   * Public API view. It forwards each call to the package-private methods of the enclosing
   * service.
   */
  private class DhcpServiceDemoApiImpl extends CvtEgmPlatformServiceApiSkeleton implements DhcpServiceApi {

    @Override
    public void addListener(final DhcpServiceApi.DhcpServiceListener listener) {
      DhcpServiceDemo.this.addListener(listener);
    }

    @Override
    public DhcpServiceApi.DhcpData getDhcpData(final InetAddress inetAddress) {
      // The address argument is ignored, so every address gets the same kind of fresh DhcpData.
      return DhcpServiceDemo.this.getDhcpData();
    }

    @Override
    public boolean isAddressValid(final String ipAddress) {
      return DhcpServiceDemo.this.isAddressValid(ipAddress);
    }

    @Override
    public boolean isServerAvailable() {
      return DhcpServiceDemo.this.isDhcpServerAvailable();
    }

    @Override
    public void setServerLocation(final String serverLocation) {
      DhcpServiceDemo.this.setServerLocation(serverLocation);
    }

    @Override
    public String toString() {
      return "DhcpServiceDemoApiImpl()";
    }
  }
}
