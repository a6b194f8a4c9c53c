// Stand-in for the maker's G2S library: one component to verify in a GAT doVerification request.
package com.caldanix.gsa.g2s.datamodel.bindings.gat;

import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;

public class GatComponentInboundImpl {
    private String componentId;
    private G2sHashAlgorithm algorithm;
    private String salt;
    private int startOffset;
    private int endOffset;

    public GatComponentInboundImpl(final String componentId, final G2sHashAlgorithm algorithm, final String salt,
            final int startOffset, final int endOffset) {
        this.componentId = componentId;
        this.algorithm = algorithm;
        this.salt = salt;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public String getComponentId() {
        return componentId;
    }

    public G2sHashAlgorithm getAlgorithm() {
        return algorithm;
    }

    public String getSalt() {
        return salt;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public String toString() {
        return "GatComponentInboundImpl( componentId=" + componentId + ", algorithm=" + algorithm + ", salt=" + salt + ", startOffset=" + startOffset + ", endOffset=" + endOffset + " )";
    }
}
