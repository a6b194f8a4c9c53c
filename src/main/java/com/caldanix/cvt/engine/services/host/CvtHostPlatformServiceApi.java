/*
 * Marker interface for host service APIs; it adds no members to PlatformServiceApi.
 */
package com.caldanix.cvt.engine.services.host;

import com.caldanix.gsa.common.services.PlatformServiceApi;

public interface CvtHostPlatformServiceApi extends PlatformServiceApi {
}
