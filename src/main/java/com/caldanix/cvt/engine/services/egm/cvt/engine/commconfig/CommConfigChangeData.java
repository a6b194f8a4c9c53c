/*
 * Builds a fixed set-comm-change payload from a list of host entries. The entries are copied into
 * an internal list when the object is built. Every policy getter returns a constant: apply
 * immediately, no disable condition, no start or end time, no authorization, restart after, and
 * configuration ID 1. getHost finds an entry by host ID or by host index with a linear scan.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.gsa.g2s.core.enums.ApplyCondition;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sAuthorizeItem;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigSetCommChangeData;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;

public class CommConfigChangeData implements CommConfigSetCommChangeData {

    /**
     * Backing list that getHosts returns as is, so callers share this same list.
     */
    List<CommConfigDeviceCommConfigHost> hosts = CollectionUtil.newArrayList("hosts");


    public CommConfigChangeData(final Collection<? extends CommConfigDeviceCommConfigHost> collection) {
        super();
        // Entries are copied in order and duplicates are kept, so getHost returns the first of any
        // duplicates.
        hosts.addAll(collection);
    }


    @Override
    public ApplyCondition getApplyCondition() {
        return ApplyCondition.IMMEDIATE;
    }


    @Override
    public Collection<? extends G2sAuthorizeItem> getAuthorizeItems() {
        // A fresh list is built on each call and nothing is added to it.
        return CollectionUtil.newArrayList("authorizedItems");
    }


    @Override
    public long getConfigurationId() {
        return 1;
    }


    @Override
    public DisableCondition getDisableCondition() {
        return DisableCondition.NONE;
    }


    @Override
    public Calendar getEndDateTime() {
        return null;
    }


    @Override
    public CommConfigDeviceCommConfigHost getHost(final HostId hostId) {
        // Linear scan that returns the first match in constructor order, or null when none
        // matches. Each entry's host ID must be non-null, because equals is called on it.
        for (CommConfigDeviceCommConfigHost host : hosts) {
            if (host.getHostId().equals(hostId)) {
                return host;
            }
        }
        return null;
    }


    @Override
    public CommConfigDeviceCommConfigHost getHost(final int hostIndex) {
        // Same first-match rule as the lookup by ID, here matching on the numeric slot index.
        for (CommConfigDeviceCommConfigHost host : hosts) {
            if (host.getHostIndex() == hostIndex) {
                return host;
            }
        }
        return null;
    }


    @Override
    public Collection<CommConfigDeviceCommConfigHost> getHosts() {
        return hosts;
    }


    @Override
    public Calendar getStartDateTime() {
        return null;
    }


    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }


    @Override
    public boolean isRestartAfter() {
        return true;
    }


    @Override
    public String toString() {
        // Reports only the count; three hosts give "Hosts 3".
        return TextUtil.format("Hosts %d", hosts.size());
    }

}
