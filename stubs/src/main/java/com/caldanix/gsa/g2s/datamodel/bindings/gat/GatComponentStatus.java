// Stand-in for the maker's G2S library: the verification state of one component.
package com.caldanix.gsa.g2s.datamodel.bindings.gat;

import com.caldanix.gsa.g2s.core.enums.VerifyState;

public interface GatComponentStatus {
    String getComponentId();
    VerifyState getVerifyState();
}
