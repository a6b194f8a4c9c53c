/*
 * Extends the CVT EGM platform service API with a query for whether the server is available.
 */
package com.caldanix.cvt.engine.services.egm.types;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;

public interface CvtEgmServiceApi extends CvtEgmPlatformServiceApi {
	
	boolean isServerAvailable();
	
}
