// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.gc): garbage collector service API.
package com.caldanix.gsa.common.services.gc;

import com.caldanix.gsa.common.services.PlatformServiceApi;

public interface GarbageCollectorServiceApi extends PlatformServiceApi {
    /** Runs a collection now. */
    void collect();
}
