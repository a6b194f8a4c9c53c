/*
 * Groups EGM service APIs under CvtPlatformServiceApi without adding any methods.
 */
package com.caldanix.cvt.engine.services.egm;

import com.caldanix.cvt.engine.services.CvtPlatformServiceApi;

public interface CvtEgmPlatformServiceApi extends CvtPlatformServiceApi {

}
