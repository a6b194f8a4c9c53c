/*
 * API type for the DUT host service that declares no methods of its own.
 */
package com.caldanix.cvt.engine.services.egm.duthost;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;

public interface DutHostServiceApi extends CvtEgmPlatformServiceApi {
}
