// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.http): HTTP hosting config.
package com.caldanix.gsa.common.services.http;

import com.caldanix.gsa.common.services.PlatformServiceConfig;

public final class HttpHostingServiceConfig extends PlatformServiceConfig {
    public HttpHostingServiceConfig() {
        this(false);
    }

    public HttpHostingServiceConfig(final boolean preLoaded) {
        super(HttpHostingService.class, "HTTP Hosting", "http-hosting", preLoaded);
    }
}
