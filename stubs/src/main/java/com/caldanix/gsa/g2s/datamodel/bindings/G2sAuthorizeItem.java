// Stand-in for the maker's G2S library: a host that must authorize a configuration change.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.HostId;

public interface G2sAuthorizeItem {
    HostId getHostId();
}
