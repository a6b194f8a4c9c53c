/*
 * Abstract base for engine stub platform services. It binds the service's config and API types to
 * the stub variants and leaves building the API to subclasses.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApiSkeleton;

public abstract class CvtEngineStubService<T extends CvtEngineStubServiceConfig, K extends CvtEngineStubServiceApi>
	extends CvtEgmPlatformService<T, K> {

	protected CvtEngineStubService(final T config) {
		super(config);
	}

	@Override
	public abstract K getApi();

	/**
	 * Lets a subclass base its API on the engine skeleton while also typing it as the stub API.
	 */
	protected abstract class CvtEngineStubServiceApiSkeleton extends CvtEngineServiceApiSkeleton
		implements CvtEngineStubServiceApi {
	}
}
