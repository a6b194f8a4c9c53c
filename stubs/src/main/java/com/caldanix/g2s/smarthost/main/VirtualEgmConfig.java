// Plain stand-in for the maker's SmartHost G2S host engine: what a virtual EGM is built from when an EGM connects.
package com.caldanix.g2s.smarthost.main;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class VirtualEgmConfig extends CommsManagerEgmFactory.CommsManagerEGMConfig {
    private final Collection<HostAlgorithmConfig> algorithmConfigs;
    private final String egmConfigSource;

    public VirtualEgmConfig(final G2SSchemaVersion schemaVersion, final EgmId egmId, final HostId hostId,
            final String bindUrl, final Collection<? extends HostAlgorithmConfig> algorithmConfigs,
            final String egmConfigSource) {
        super(schemaVersion, egmId, hostId, bindUrl);
        this.algorithmConfigs = Collections.unmodifiableList(new ArrayList<>(algorithmConfigs));
        this.egmConfigSource = egmConfigSource;
    }

    public Collection<HostAlgorithmConfig> getAlgorithmConfigs() {
        return algorithmConfigs;
    }

    public String getEgmConfigSource() {
        return egmConfigSource;
    }
}
