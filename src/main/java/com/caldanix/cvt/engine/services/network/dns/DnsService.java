/*
 * DNS platform service that resolves host names and addresses through DnsUtil and checks
 * resolution health with a periodic monitor thread. Callers reach it only through the
 * DnsServiceApi object returned by getApi, whose methods forward to the package-private methods
 * here. setServerLocation records the server, hands it to DnsUtil and then starts the service with
 * a bind address. The monitor thread later reads that bind address, so a start with a bind address
 * has to happen before the monitor reaches its lookup branch.
 */
package com.caldanix.cvt.engine.services.network.dns;

import com.caldanix.cvt.core.util.DnsUtil;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.IpAddress;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;

import java.net.InetAddress;
import java.util.Collection;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.ValidateUtils;

public final class DnsService extends DnsServiceSkeleton<DnsServiceConfig, DnsService.DnsMonitorThread> {

  private final DnsServiceApiImpl api;
  /**
   * Volatile because start writes it on the caller's thread while the monitor thread reads it.
   */
  private volatile IpAddress bindAddress;
  /**
   * Stays empty until setServerLocation is called, and getServerLocation returns it unchanged.
   */
  private String serverLocation = "";

  @ClassUtil.NewInstanceConstructor
  public DnsService(final DnsServiceConfig config) {
    super(config);
    api = new DnsServiceApiImpl();
  }

  @Override
  public DnsServiceApi getApi() {
    return api;
  }

  @Override
  protected DnsMonitorThread createMonitorThread() {
    // The interval comes from the config. The no-argument config gives 30 seconds, while the other
    // config constructors leave it null.
    return new DnsMonitorThread(this, getConfig().getMonitorInterval());
  }

  protected IpAddress getBindAddress() {
    return bindAddress;
  }

  Collection<InetAddress> getAllHostAddresses(final String hostName) {
    ValidateUtils.notNull(hostName);

    // After the null check the whole lookup is delegated to DnsUtil.
    return DnsUtil.getAllHostAddresses(hostName);
  }

  InetAddress getHostAddress(final String hostName) {
    ValidateUtils.notNull(hostName);

    return null;
  }

  String getHostName(final InetAddress address) {
    ValidateUtils.notNull(address);

    // Converts the address to its textual form so the lookup goes through the same DnsUtil call as
    // the String overload.
    return DnsUtil.getHostName(address.getHostAddress());
  }

  String getHostName(final String ipAddress) {
    ValidateUtils.notNull(ipAddress);

    return DnsUtil.getHostName(ipAddress);
  }

  String getServerLocation() {
    return serverLocation;
  }

  boolean isServerAvailable() {
    return false;
  }

  void setServerLocation(final IpAddress bindAddress, final String serverLocation) {
    // The location is stored before start runs so that the start log prints the new value.
    this.serverLocation = serverLocation;

    DnsUtil.setDnsServer(this.serverLocation);

    start(bindAddress);
  }

  void start(final IpAddress newBindAddress) {
    infof("Start DNS Service"); //NON-NLS
    infof("* DNS Server Location: %s", serverLocation); //NON-NLS

    // Assigned before super.start so the monitor thread sees the new bind address when it
    // validates it.
    this.bindAddress = newBindAddress;

    super.start();
  }

  /**
   * The class monitors the DNS service for changes in availability.
   */
  class DnsMonitorThread extends NetworkServiceMonitorThread<DnsServiceConfig, DnsServiceApi, DnsServiceStatus, DnsServiceApi.DnsServiceListener> {
    DnsMonitorThread(final DnsService service, final UberDuration monitorInterval) {
      super(DnsMonitorThread.class, service, "dns-monitor-thread", "dns-monitor", monitorInterval); //NON-NLS
    }

    @Override
    protected void monitor() {
      // When this check holds, only an unknown state is reported and no lookups run.
      if (SystemUtil.isAlwaysTrue("network services have been removed")) { //NON-NLS
        DnsService.this.reportUnknown("DNS is in an unknown state."); //NON-NLS
      }
      else {
        // Checks the bind address first, then three fixed host names. Each call reports its own
        // success or failure.
        validate(DnsService.this.getBindAddress().getIpAddress());
        validate("host-one.example"); //NON-NLS
        validate("host-two.example"); //NON-NLS
        validate("host-three.example"); //NON-NLS
      }
    }

    //
    // U T I L I T Y
    //

    private void validate(final String host) {
      String address = DnsUtil.getHostAddress(host);

      infof("Mapped %s into %s", host, address); //NON-NLS

      // An empty result, or one equal to the input, counts as unresolved. If host-one.example
      // comes back as host-one.example, a failure is reported for that host name; otherwise
      // success is reported with the resolved address rather than the host name.
      if (address.isEmpty() || address.equals(host)) {
        DnsService.this.reportFailureForHost(host);
      }
      else {
        DnsService.this.reportSuccessForHost(address);
      }
    }
  }

  //
  // A P I
  //

  private class DnsServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton implements DnsServiceApi {
    /**
     * Every method of this API object forwards to the same-named method on the enclosing service,
     * so all behaviour lives in DnsService.
     */
    @Override
    public void addListener(final DnsServiceApi.DnsServiceListener listener) {
      DnsService.this.addListener(listener);
    }

    @Override
    public Collection<InetAddress> getAllHostAddresses(final String hostName) {
      return DnsService.this.getAllHostAddresses(hostName);
    }

    @Override
    public InetAddress getHostAddress(final String hostName) {
      return DnsService.this.getHostAddress(hostName);
    }

    @Override
    public String getHostName(final InetAddress address) {
      return DnsService.this.getHostName(address);
    }

    @Override
    public String getHostName(final String address) {
      return DnsService.this.getHostName(address);
    }

    @Override
    public String getServerLocation() {
      return DnsService.this.getServerLocation();
    }

    @Override
    public boolean isServerAvailable() {
      return DnsService.this.isServerAvailable();
    }

    @Override
    public void setServerLocation(final IpAddress bindAddress, final String serverLocation) {
      DnsService.this.setServerLocation(bindAddress, serverLocation);
    }

    @Override
    public String toString() {
      return "DnsServiceApiImpl()"; //NON-NLS
    }
  }
}
