/*
 * Configuration for the demo smart-host service: it binds the config to SmartHostDemoService and
 * carries the schema version, CVT id and host id that the service reads.
 */
package com.caldanix.cvt.engine.services.egm.smarthost.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.types.GUID;
import uber.prime.utils.ValidateUtils;

public final class SmartHostDemoServiceConfig extends CvtEgmPlatformServiceConfig {
    private GUID cvtId;

    private HostId hostId;

    private G2SSchemaVersion schemaVersion;

    public SmartHostDemoServiceConfig(final CvtEgmPlatformServiceConfig config) {
        super(config);
    }

    /**
     * Only this constructor sets the three fields, and each must be non-null; the other two
     * constructors leave them unassigned, so their getters return null.
     */
    public SmartHostDemoServiceConfig(final G2SSchemaVersion schemaVersion, final GUID cvtId, final HostId hostId) {
        super(SmartHostDemoService.class, "SmartHost [Demo]", "smart-host-demo");

        this.schemaVersion = ValidateUtils.notNull(schemaVersion);
        this.cvtId = ValidateUtils.notNull(cvtId);
        this.hostId = ValidateUtils.notNull(hostId);
    }

    public SmartHostDemoServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }

    public GUID getCvtId() {
        return cvtId;
    }

    public HostId getHostId() {
        return hostId;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }
}
