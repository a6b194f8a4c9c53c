// Plain stand-in for the maker's SmartHost G2S host engine: what the data model thread of one EGM is built from.
package com.caldanix.g2s.smarthost.v1.egm;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class SmartHostEgmConfig {
    private final HostId hostId;
    private final Collection<HostAlgorithmConfig> algorithmConfigs;

    public SmartHostEgmConfig(final HostId hostId, final Collection<? extends HostAlgorithmConfig> algorithmConfigs) {
        this.hostId = hostId;
        this.algorithmConfigs = Collections.unmodifiableList(new ArrayList<>(algorithmConfigs));
    }

    public HostId getHostId() {
        return hostId;
    }

    public Collection<HostAlgorithmConfig> getAlgorithmConfigs() {
        return algorithmConfigs;
    }
}
