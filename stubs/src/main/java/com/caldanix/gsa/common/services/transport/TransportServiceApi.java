// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transport): start and stop the configured transports.
package com.caldanix.gsa.common.services.transport;

import com.caldanix.gsa.common.services.PlatformServiceApi;

public interface TransportServiceApi extends PlatformServiceApi {
    void startAll();

    void stopAll();

    /** Lets the host endpoints accept EGMs. */
    void enableHostService();
}
