package com.caldanix.cvt.engine.services.network.dhcp.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import java.util.Set;

import uber.prime.utils.CollectionUtil;

/**
 * Demo config whose only state is a fixed set of four addresses that the demo DHCP service accepts
 * as valid.
 */
public final class DhcpServiceDemoConfig extends NetworkServiceConfigSkeleton {

  private final Set<String> validIpAddresses;

  public DhcpServiceDemoConfig() {
    super(DhcpServiceDemo.class, "DHCP [Demo]", "dhcp-demo");
    // Each constructor builds its own set, so two configs never share one.
    validIpAddresses = createValidIpAddress();
  }

  public DhcpServiceDemoConfig(final CvtEgmPlatformServiceConfig config) {
    super(config);
    validIpAddresses = createValidIpAddress();
  }

  public DhcpServiceDemoConfig(final PlatformServiceDefinition platformServiceDefinition) {
    super(platformServiceDefinition);
    validIpAddresses = createValidIpAddress();
  }

  /**
   * Return true if the specified address is a valid address. This method returns true if the
   * address exists in the valid addresses list.
   *
   * @param address The address to check.
   * @return Returns true if the address is valid.
   */
  public boolean isAddressValid(final String address) {
    // This is an exact string match. A differently written form of the same address, such as one
    // with leading zeros, is not valid.
    return validIpAddresses.contains(address);
  }

  @Override
  public String toString() {
    return "DhcpServiceDemoConfig()";
  }

  /**
   * Create the list of valid addresses.
   *
   * @return Returns a non-null Set<String> with a list of valid addresses.
   */
  private Set<String> createValidIpAddress() {
    Set<String> addresses = CollectionUtil.newSet("addresses", String.class); //NON-NLS

    addresses.add("192.168.1.1"); //NON-NLS
    addresses.add("192.168.1.2"); //NON-NLS
    addresses.add("192.168.1.3"); //NON-NLS
    addresses.add("192.168.1.4"); //NON-NLS

    return addresses;
  }
}
