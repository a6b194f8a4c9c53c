package com.caldanix.cvt.engine.services.host.dutegm;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;

/**
 * 
 * Defines the API for services that provide access to a DUT EGM
 *
 */
public interface DutEgmServiceApi 
    extends CvtEgmPlatformServiceApi {

}
