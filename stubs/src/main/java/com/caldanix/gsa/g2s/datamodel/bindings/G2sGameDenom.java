// Stand-in for the maker's G2S library: a game denomination and whether it is active.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.G2sDenomId;

public interface G2sGameDenom {
    G2sDenomId getDenomId();
    boolean isActive();
}
