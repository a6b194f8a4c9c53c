/*
 * Contract through which clients query DNS in both directions, register for availability changes
 * and choose which DNS server is used. Its listener type adds nothing to NetworkServiceListener.
 */
package com.caldanix.cvt.engine.services.network.dns;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.IpAddress;
import com.caldanix.cvt.engine.services.egm.types.CvtEgmServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;

import java.net.InetAddress;
import java.util.Collection;

/**
 * This interface defines the API for the DNS service.
 */
public interface DnsServiceApi extends CvtEgmServiceApi {
  void addListener(DnsServiceListener listener);

  Collection<InetAddress> getAllHostAddresses(String hostName);

  InetAddress getHostAddress(String hostName);

  String getHostName(InetAddress address);

  String getHostName(String address);

  String getServerLocation();

  /**
   * DnsService stores the location, passes it to DnsUtil and starts with the bind address.
   */
  void setServerLocation(IpAddress bindAddress, String serverLocation);

  interface DnsServiceListener extends NetworkServiceListener {}
}
