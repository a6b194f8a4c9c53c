// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): marker for a service API.
package com.caldanix.gsa.common.services;

public interface PlatformServiceApi {
}
