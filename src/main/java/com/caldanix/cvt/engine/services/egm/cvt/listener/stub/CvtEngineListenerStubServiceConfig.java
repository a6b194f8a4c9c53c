package com.caldanix.cvt.engine.services.egm.cvt.listener.stub;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

/**
 * The Class CvtEngineListenerStubServiceConfig.
 */
public abstract class CvtEngineListenerStubServiceConfig extends CvtEgmPlatformServiceConfig {

  // Constructor

  /**
   * Instantiates a new cvt engine listener stub service config.
   *
   * @param platformServiceClass the platform service class
   * @param title the title
   * @param loggerTitle the logger title
   */
  protected CvtEngineListenerStubServiceConfig(
      final Class<? extends CvtEgmPlatformService<? extends CvtEngineListenerStubServiceConfig, ? extends CvtEngineListenerStubServiceApi>> platformServiceClass,
      final String title, final String loggerTitle) {
    // The bound on platformServiceClass only accepts services whose config and api are stub types.
    // So this config can only describe a stub listener service, and that is checked at compile
    // time.
    super(platformServiceClass, title, loggerTitle);
  }

  /**
   * Instantiates a new cvt engine listener stub service config.
   *
   * @param config the config
   */
  protected CvtEngineListenerStubServiceConfig(final CvtEgmPlatformServiceConfig config) {
    // Built from an existing platform service config, which is passed unchanged to the base.
    super(config);
  }

  /**
   * Instantiates a new cvt engine listener stub service config.
   *
   * @param platformServiceDefinition the platform service definition
   */
  protected CvtEngineListenerStubServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
    // Built from a platform service definition. The base class does all the handling.
    super(platformServiceDefinition);
  }
}
