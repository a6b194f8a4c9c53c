// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.executor): shared thread pool API.
package com.caldanix.gsa.common.services.executor;

import com.caldanix.gsa.common.services.PlatformServiceApi;

public interface ExecutorServiceApi extends PlatformServiceApi {
    java.util.concurrent.ExecutorService getExecutorService();
}
