package com.caldanix.cvt.engine.services.egm.cvt.listener.stub;

import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;

/**
 * The Interface CvtEngineListenerStubServiceApi.
 */
public interface CvtEngineListenerStubServiceApi extends CvtEgmEngineListenerServiceApi {
  // No Additional Methods are Required in addition to those defined in the base interface
}
