// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.http): serves directories over HTTP.
package com.caldanix.gsa.common.services.http;

import com.caldanix.gsa.common.services.PlatformServiceApi;

import java.net.URL;

public interface HttpHostingServiceApi extends PlatformServiceApi {
    /** Serves the files under rootDir at path on the port of url (loopback only); false when it cannot. */
    boolean publish(URL url, String rootDir, String path);

    void unpublish(URL url, String path);
}
