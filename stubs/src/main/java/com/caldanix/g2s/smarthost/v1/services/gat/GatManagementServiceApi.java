// Plain stand-in for the maker's SmartHost G2S host engine: the API of the GAT management service.
package com.caldanix.g2s.smarthost.v1.services.gat;

import com.caldanix.gsa.common.services.PlatformServiceApi;
import com.caldanix.gsa.g2s.core.types.ComponentContent;
import com.caldanix.gsa.g2s.core.types.EgmId;

import uber.prime.types.UberDuration;

public interface GatManagementServiceApi extends PlatformServiceApi {
    /** Fetches the content of one component from the EGM, waiting at most the timeout. */
    ComponentContent getComponentContent(EgmId egmId, String componentId, UberDuration timeout)
            throws GatManagementServiceException;

    class GatManagementServiceException extends Exception {
        private static final long serialVersionUID = 1L;

        public GatManagementServiceException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
