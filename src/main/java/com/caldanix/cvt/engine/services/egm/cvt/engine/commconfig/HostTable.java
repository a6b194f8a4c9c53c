/*
 * Indexes comm config hosts in a map by each host's own key. It is filled either from a comm host
 * list or by copying another table. Hosts are added or replaced with setHost and dropped with
 * removeHost. They can be looked up by key or by host ID, and dump renders the whole table as
 * text.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import uber.prime.types.UberCollection;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;

/**
* It's a set of hosts, keyed by each host's key.
*/
public class HostTable implements UberCollection {
  /**
   * Keyed by CommConfigHost.getKey(), so a second host with the same key replaces the first and
   * the table holds at most one host per key.
   */
  private final Map<Integer, CommConfigHost> hostTable;

  HostTable(final CommConfigCommHostList commHostList) {
    hostTable = CollectionUtil.newMap("hostTable", Integer.class);
    for (final CommConfigDeviceCommConfigHostConfigurable host : commHostList.getHosts()) setHost(new CommConfigHost(host));
  }

  /**
   * Each host of the original is wrapped in a new CommConfigHost and put in a new map, so later
   * setHost or removeHost calls on one table leave the other's map unchanged.
   */
  HostTable(final HostTable original) {
    hostTable = CollectionUtil.newMap("hostTable", Integer.class);
    for (final CommConfigHost host : original.getHosts()) setHost(new CommConfigHost(host));
  }

  public Collection<CommConfigHost> getHosts() {
    return hostTable.values();
  }

  public int getSize() {
    return hostTable.size();
  }

  public boolean isEmpty() {
    return hostTable.isEmpty();
  }

  public void removeHost(final CommConfigHost host) {
    hostTable.remove(host.getKey());
  }

  @Override
  public String toString() {
    return "Host table : " + hostTable.size();
  }

  String dump() {
    final UberStringBuilder sb = new UberStringBuilder();

    // Keys are copied and sorted so the output order is stable; keys 3, 1, 2 print as hosts 1, 2,
    // 3.
    final List<Integer> keys = new ArrayList<>(keySet());
    Collections.sort(keys);
    for (final Integer key : keys) {
      final CommConfigHost host = getHost(key);
      sb.append("Host " + key + " (" + host.getHostIndex() + "):\n");
      sb.append("  ID            : " + host.getHostId()
          .toDisplayable() + "\n");
      sb.append("  Registered    : " + host.isHostRegistered() + "\n");
      sb.append("  Can Mod Remote: " + host.isCanModRemote() + "\n");

      final List<CommConfigDeviceCommConfigHost.OwnedDevice> owned = new ArrayList<>(host.getOwnedDevices());
      sb.append("  Owned Devices : " + owned.size() + "\n");
      // A trailing "*" marks a device whose isDeviceActive() is false.
      for (final CommConfigDeviceCommConfigHost.OwnedDevice device : owned) sb.append("    " + device.getDevice()
          .toDisplayable() + (device.isDeviceActive() ? "" : "*") + "\n");

      final List<CommConfigDeviceCommConfigHost.ConfigDevice> configs = new ArrayList<>(host.getConfigDevices());
      sb.append("  Config Devices: " + configs.size() + "\n");
      for (final CommConfigDeviceCommConfigHost.ConfigDevice device : configs) sb.append("    " + device.getDevice()
          .toDisplayable() + (device.isDeviceActive() ? "" : "*") + "\n");
    }

    return sb.toString();
  }

  /**
   * Find a host by the host ID.
   *
   * @param hostId the host ID you wanna find
   * @return the host or null
   */
  CommConfigHost getHost(final HostId hostId) {
    // This is a linear scan over the values, and the first host whose ID equals hostId wins; each
    // stored host's getHostId() must be non-null for equals to be called.
    for (final CommConfigHost host : hostTable.values()) {
      if (host.getHostId()
          .equals(hostId)) {
        return host;
      }
    }

    return null;
  }

  /**
   * Get the host with the given key
   *
   * @param key the host key you want to get
   * @return the host or null
   */
  CommConfigHost getHost(final int key) {
    // Boxes the int so the Integer-keyed map lookup is used; an absent key yields null.
    return getHost(Integer.valueOf(key));
  }

  /**
   * Get the host with the given key
   *
   * @param key the host key you want to get
   * @return the host or null
   */
  CommConfigHost getHost(final Integer key) {
    return hostTable.get(key);
  }

  Collection<Integer> keySet() {
    return hostTable.keySet();
  }

  void setHost(final CommConfigHost host) {
    hostTable.put(host.getKey(), host);
  }

  /**
   * A plain Host is wrapped first, then stored under the wrapper's key, replacing any host with
   * that key.
   */
  void setHost(final Host host) {
    setHost(new CommConfigHost(host));
  }
}
