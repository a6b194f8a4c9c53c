// Stand-in for the maker's G2S library: the content of a commConfig setCommChange request.
package com.caldanix.gsa.g2s.datamodel.bindings.commconfig;

import com.caldanix.gsa.g2s.core.enums.ApplyCondition;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sAuthorizeItem;
import java.util.Calendar;
import java.util.Collection;

public interface CommConfigSetCommChangeData {
    long getConfigurationId();
    ApplyCondition getApplyCondition();
    DisableCondition getDisableCondition();
    Calendar getStartDateTime();
    Calendar getEndDateTime();
    boolean isRestartAfter();
    boolean isAuthorizationRequired();
    Collection<? extends G2sAuthorizeItem> getAuthorizeItems();
    Collection<? extends CommConfigDeviceCommConfigHost> getHosts();

    /** @return the host entry with this host id, or null. */
    default CommConfigDeviceCommConfigHost getHost(final HostId hostId) {
        for (final CommConfigDeviceCommConfigHost host : getHosts()) {
            if (host.getHostId() != null && host.getHostId().equals(hostId)) {
                return host;
            }
        }
        return null;
    }

    /** @return the host entry at this host index, or null. */
    default CommConfigDeviceCommConfigHost getHost(final int hostIndex) {
        for (final CommConfigDeviceCommConfigHost host : getHosts()) {
            if (host.getHostIndex() == hostIndex) {
                return host;
            }
        }
        return null;
    }
}
