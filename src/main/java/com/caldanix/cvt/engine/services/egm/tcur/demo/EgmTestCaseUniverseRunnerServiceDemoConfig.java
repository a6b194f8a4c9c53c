/*
 * Configuration for the demo test case universe runner service. It carries a schema version, a cvt
 * id and version, an endpoint and a host map, which are read back through plain getters. Only the
 * five-argument constructor sets these five fields. The other two constructors hand a base config
 * or a platform service definition to the superclass and leave all five fields null.
 */
package com.caldanix.cvt.engine.services.egm.tcur.demo;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.types.GUID;

public final class EgmTestCaseUniverseRunnerServiceDemoConfig extends CvtEgmPlatformServiceConfig {
	private GUID cvtId;
	private String cvtVersion;
	private Endpoint endpoint;
	private CvtHostMap hostMap;
	private G2SSchemaVersion schemaVersion;

	public EgmTestCaseUniverseRunnerServiceDemoConfig(CvtEgmPlatformServiceConfig config) {
		super(config);
	}

	/**
	 * Registers the demo service class, its display name and the short name "tcur-demo" with the
	 * base config, then stores the five values unchanged.
	 */
	public EgmTestCaseUniverseRunnerServiceDemoConfig(G2SSchemaVersion schemaVersion, GUID cvtId, String cvtVersion,
			Endpoint endpoint, CvtHostMap hostMap) {
		super(EgmTestCaseUniverseRunnerServiceDemo.class, "Test Case Universe Runner [Demo]", "tcur-demo");
		this.schemaVersion = schemaVersion;
		this.cvtId = cvtId;
		this.cvtVersion = cvtVersion;
		this.endpoint = endpoint;
		this.hostMap = hostMap;
	}

	public EgmTestCaseUniverseRunnerServiceDemoConfig(PlatformServiceDefinition platformServiceDefinition) {
		super(platformServiceDefinition);
	}

	/**
	 * @return the cvtId
	 */
	public GUID getCvtId() {
		return cvtId;
	}

	/**
	 * @return the cvtVersion
	 */
	public String getCvtVersion() {
		return cvtVersion;
	}

	/**
	 * @return the endpoint
	 */
	public Endpoint getEndpoint() {
		return endpoint;
	}

	/**
	 * @return the hostMap
	 */
	public CvtHostMap getHostMap() {
		return hostMap;
	}

	/**
	 * @return the schemaVersion
	 */
	public G2SSchemaVersion getSchemaVersion() {
		return schemaVersion;
	}
}
