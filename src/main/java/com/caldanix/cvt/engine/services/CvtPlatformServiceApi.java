/*
 * Marker extending PlatformServiceApi with no added members; it bounds CVT service APIs.
 */
package com.caldanix.cvt.engine.services;

import com.caldanix.gsa.common.services.PlatformServiceApi;

public interface CvtPlatformServiceApi extends PlatformServiceApi {
}
