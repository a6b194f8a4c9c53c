/*
 * Configuration for the CVT event handler algorithm. It binds CvtEventHandlerAlgorithm, display
 * name "CVT Event Handler" and key "cvt-event-handler" to a schema version and host ID, or copies
 * an existing HostAlgorithmConfig through the base constructor, which can throw
 * HostAlgorithmConfigException.
 */
package com.caldanix.cvt.engine.algorithms.eventhandler;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.eventhandler.EventHandlerAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtEventHandlerAlgorithmConfig extends EventHandlerAlgorithmConfig {

    public CvtEventHandlerAlgorithmConfig(G2SSchemaVersion schemaVersion, HostId hostId) {
        super(schemaVersion, CvtEventHandlerAlgorithm.class,
                "CVT Event Handler", "cvt-event-handler", hostId);
    }

    public CvtEventHandlerAlgorithmConfig(HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
