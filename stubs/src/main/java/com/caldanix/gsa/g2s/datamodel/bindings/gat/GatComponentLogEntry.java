// Stand-in for the maker's G2S library: the verification state of one component in a GAT log entry.
package com.caldanix.gsa.g2s.datamodel.bindings.gat;

import com.caldanix.gsa.g2s.core.enums.VerifyState;

public interface GatComponentLogEntry {
    String getComponentId();
    VerifyState getVerifyState();
    String getVerifyResult();
}
