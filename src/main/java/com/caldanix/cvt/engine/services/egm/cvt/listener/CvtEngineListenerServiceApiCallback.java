package com.caldanix.cvt.engine.services.egm.cvt.listener;

/**
 * A callback so that I can register to handle incoming events (notifications) from the CVT Engine.
 */
public interface CvtEngineListenerServiceApiCallback extends CvtEgmEngineListenerServiceApi {

}
