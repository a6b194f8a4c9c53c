/*
 * Carries the settings for the host test case universe runner service: CVT id and version,
 * endpoint, host map and G2S schema version. Only the five-argument constructor assigns these
 * fields. The other two constructors pass an existing config or a definition to the superclass and
 * leave the fields unassigned, so the getters return null unless the fields are set some other
 * way.
 */
package com.caldanix.cvt.engine.services.host.tcur;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.engine.services.host.CvtHostPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.types.GUID;

public final class HostTestCaseUniverseRunnerServiceConfig extends CvtHostPlatformServiceConfig {

  private GUID cvtId;
  private String cvtVersion;
  private Endpoint endpoint;
  private CvtHostMap hostMap;
  private G2SSchemaVersion schemaVersion;

  /**
   * Copies only what the superclass takes from config. The five fields here are not assigned.
   */
  public HostTestCaseUniverseRunnerServiceConfig(final CvtHostPlatformServiceConfig config) {
    super( config );
  }

  public HostTestCaseUniverseRunnerServiceConfig(
      final G2SSchemaVersion schemaVersion,
      final GUID cvtId,
      final String cvtVersion,
      final Endpoint endpoint,
      final CvtHostMap hostMap) {

    // Registers the service class, a display name and the short name "tcur" with the superclass.
    super( HostTestCaseUniverseRunnerService.class, "Host Test Case Universe Runner", "tcur");
    this.schemaVersion = schemaVersion;
    this.cvtId = cvtId;
    this.cvtVersion = cvtVersion;
    this.endpoint = endpoint;
    this.hostMap = hostMap;
  }

  /**
   * Builds from a platform service definition through the superclass. The five fields here are not
   * assigned.
   */
  public HostTestCaseUniverseRunnerServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
    super(platformServiceDefinition);
  }

  public GUID getCvtId() {
    return cvtId;
  }

  public String getCvtVersion() {
    return cvtVersion;
  }

  public Endpoint getEndpoint() {
    return endpoint;
  }

  public CvtHostMap getHostMap() {
    return hostMap;
  }

  public G2SSchemaVersion getSchemaVersion() {
    return schemaVersion;
  }

  @Override
  public String toString() {
    // The host map is not included in this text.
    return "HostTestCaseUniverseRunnerServiceConfig( cvtid=" + cvtId + ", cvtVersion=" + cvtVersion + ", schemaVersion=" + schemaVersion + ", endPoint=" + endpoint + " )";
  }
}
