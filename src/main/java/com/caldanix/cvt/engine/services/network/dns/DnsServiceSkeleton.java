/*
 * Base for DNS services that fixes the network service skeleton to the DNS API, status and
 * listener types and gives each instance its own new DnsServiceStatus. Its two final helpers turn
 * the outcome for one host into a fixed failure or success message, so monitor code only has to
 * supply the host name.
 */
package com.caldanix.cvt.engine.services.network.dns;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.NetworkServiceSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

public abstract class DnsServiceSkeleton<T extends NetworkServiceConfigSkeleton, M extends NetworkServiceMonitorThread<T, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus, ? extends NetworkServiceListener>>
  extends NetworkServiceSkeleton<T, DnsServiceApi, DnsServiceStatus, DnsServiceApi.DnsServiceListener, M> {
  protected DnsServiceSkeleton(final T config) {
    super(config, new DnsServiceStatus());
  }

  public final void reportFailureForHost(final String hostName) {
    reportFailure("DNS was unable to map " + hostName + " to a DNS entry."); //NON-NLS
  }

  /**
   * DnsService passes the resolved address here, so the message names that address.
   */
  public final void reportSuccessForHost(final String hostName) {
    reportSuccess("DNS was to map " + hostName + " to a DNS entry."); //NON-NLS
  }
}
