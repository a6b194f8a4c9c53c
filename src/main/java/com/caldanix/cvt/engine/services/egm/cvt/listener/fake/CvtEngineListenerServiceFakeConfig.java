/*
 * Configuration for the logging-only listener service, offering three ways to build it: from an
 * existing platform config, from a service definition, or from a callback.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.fake;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiCallback;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class CvtEngineListenerServiceFakeConfig extends CvtEngineListenerServiceConfigSkeleton {

  // Constructor

  public CvtEngineListenerServiceFakeConfig(final CvtEgmPlatformServiceConfig config) {
    super(config);
  }

  public CvtEngineListenerServiceFakeConfig(final CvtEngineListenerServiceApiCallback callback) {
    // Ties this config to CvtEngineListenerServiceFake and fixes its title and logger title; only
    // the callback varies per caller.
    super(CvtEngineListenerServiceFake.class, "CVT Engine Listener (Fake)", "cvt-engine-listener-fake", callback);
  }

  public CvtEngineListenerServiceFakeConfig(final PlatformServiceDefinition platformServiceDefinition) {
    super(platformServiceDefinition);
  }
}
