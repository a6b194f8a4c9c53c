// Stand-in for the maker's G2S library: one component in a GAT component list and the algorithms it supports.
package com.caldanix.gsa.g2s.datamodel.bindings.gat;

import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import java.util.Collection;

public interface G2sGatComponentOutbound {
    String getComponentId();
    Collection<? extends GatAlgorithm> getAlgorithms();

    /** One verification algorithm of a component. */
    interface GatAlgorithm {
        G2sHashAlgorithm getAlgorithmType();

        boolean isOffsetSupported();

        boolean isSaltSupported();

        boolean isSeedSupported();
    }
}
