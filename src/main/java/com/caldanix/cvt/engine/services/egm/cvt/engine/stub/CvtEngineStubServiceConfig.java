/*
 * Abstract config for engine stub services; each constructor passes its arguments unchanged to the
 * EGM platform config base.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public abstract class CvtEngineStubServiceConfig extends CvtEgmPlatformServiceConfig {

	/**
	 * Accepts only stub service classes whose config and API types are themselves stub types.
	 */
	protected CvtEngineStubServiceConfig(//
		final Class<? extends CvtEngineStubService<? extends CvtEngineStubServiceConfig, ? extends CvtEngineStubServiceApi>> platformServiceClass,
		final String title, final String loggerTitle) {
		super(platformServiceClass, title, loggerTitle);
	}

	/**
	 * Takes its settings from another EGM platform config, through the base class.
	 */
	protected CvtEngineStubServiceConfig(final CvtEgmPlatformServiceConfig config) {
		super(config);
	}

	/**
	 * Builds the config from a platform service definition, through the base class.
	 */
	protected CvtEngineStubServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
		super(platformServiceDefinition);
	}

}
