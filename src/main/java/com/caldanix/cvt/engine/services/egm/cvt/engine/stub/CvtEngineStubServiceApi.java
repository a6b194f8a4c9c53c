/*
 * Marker type for the engine stub API; it adds nothing to the engine API.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;

public interface CvtEngineStubServiceApi extends CvtEngineServiceApi {

}
