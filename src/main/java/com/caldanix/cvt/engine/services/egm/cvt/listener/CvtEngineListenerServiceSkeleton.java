/*
 * Abstract base for engine listener services: both constructors hand the config, plus an optional
 * source, straight to CvtEgmPlatformService, and getApi is redeclared abstract so every subclass
 * must supply its K-typed API.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.gsa.common.services.PlatformServiceSourceBase;

public abstract class CvtEngineListenerServiceSkeleton<T extends CvtEngineListenerServiceConfigSkeleton, K extends CvtEgmEngineListenerServiceApi>
    extends CvtEgmPlatformService<T, K> {

  protected CvtEngineListenerServiceSkeleton(final T config) {
    super(config);
  }

  protected CvtEngineListenerServiceSkeleton(final T config, final PlatformServiceSourceBase source) {
    super(config, source);
  }

  @Override
  public abstract K getApi();
}
