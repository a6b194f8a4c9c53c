package com.caldanix.cvt.engine.services.egm.cvt.listener.stub;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;

/**
 * The Class CvtEngineListenerStubService.
 *
 * @param <T> the config type
 * @param <K> the api type
 */
public abstract class CvtEngineListenerStubService<T extends CvtEngineListenerStubServiceConfig, K extends CvtEngineListenerStubServiceApi>
    extends CvtEgmPlatformService<T, K> {

  // Constructor

  /**
   * Instantiates a new cvt engine listener stub service.
   *
   * @param config the config
   */
  protected CvtEngineListenerStubService(final T config) {
    // The config is passed unchanged to the platform service base. This class adds no state of its
    // own.
    super(config);
  }

  // External Methods - CvtEngineListenerStubService

  /**
   * Gets the CVT Engine Listener Api.
   *
   * @return the cvt engine listener api
   */
  @Override
  public abstract K getApi();
}
