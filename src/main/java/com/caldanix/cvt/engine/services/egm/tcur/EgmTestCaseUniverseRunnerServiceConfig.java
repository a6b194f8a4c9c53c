/*
 * Holds the settings of the EGM test case universe runner service: CVT id, CVT version, endpoint,
 * host map and G2S schema version. Only the five-argument constructor fills them, and it registers
 * the service class under the display name "EGM Test Case Universe Runner" and the key "tcur". The
 * copy constructor and the PlatformServiceDefinition constructor pass their argument to the base
 * config only. These five fields are private to this class, so after either of those two
 * constructors every getter here returns null. The service reads these values to build its runner
 * and answer its id, version, endpoint and host map queries.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.types.GUID;

/**
 * Configuration for the <B>EGM Test Case Universe Runner Service</B>
 *
 */
public final class EgmTestCaseUniverseRunnerServiceConfig extends CvtEgmPlatformServiceConfig {

    /*******************************************************************************************************************
     *
     *                      Instance Variables
     *
     *******************************************************************************************************************/

    private GUID cvtId;
    private String cvtVersion;
    private Endpoint endpoint;
    private CvtHostMap hostMap;
    private G2SSchemaVersion schemaVersion;

    /*******************************************************************************************************************
     *
     *                      Constructor(s)
     *
     *******************************************************************************************************************/

    public EgmTestCaseUniverseRunnerServiceConfig(final CvtEgmPlatformServiceConfig that ) {
        // Copies only what the base config holds; this class's five fields stay null.
        super(that);
    }

    public EgmTestCaseUniverseRunnerServiceConfig(final G2SSchemaVersion schemaVersion,
                                                  final GUID cvtId,
                                                  final String cvtVersion,
                                                  final Endpoint endpoint,
                                                  final CvtHostMap hostMap) {
        // Ties this config to EgmTestCaseUniverseRunnerService; the fields are set after the base
        // config is set up.
        super(EgmTestCaseUniverseRunnerService.class, "EGM Test Case Universe Runner", "tcur" );
        this.schemaVersion = schemaVersion;
        this.cvtId = cvtId;
        this.cvtVersion = cvtVersion;
        this.endpoint = endpoint;
        this.hostMap = hostMap;
    }

    public EgmTestCaseUniverseRunnerServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
        // Builds the base config from a service definition; none of this class's fields are filled
        // from it.
        super(platformServiceDefinition);
    }

    /**
     * getter method for properties
     *
     */

    public GUID getCvtId() { return this.cvtId; }

    public String getCvtVersion() { return this.cvtVersion; }

    public Endpoint getEndpoint() { return this.endpoint; }

    /**
     * Returns the stored map itself, so the service's runner and this config share one host map
     * object.
     */
    public CvtHostMap getHostMap() { return this.hostMap; }

    /**
     * Read by the service when it builds each runner.
     */
    public G2SSchemaVersion getSchemaVersion() { return this.schemaVersion; }
}
