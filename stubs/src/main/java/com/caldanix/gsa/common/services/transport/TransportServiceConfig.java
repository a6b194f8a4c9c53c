// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transport): transport service config.
package com.caldanix.gsa.common.services.transport;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

public class TransportServiceConfig extends PlatformServiceConfig {
    private final TransportServiceConfigDefinition definition;
    private final CommsManagerEgmFactory egmFactory;

    public TransportServiceConfig(final Class<? extends PlatformService> serviceClass, final String title,
            final String loggerTitle, final TransportServiceConfigDefinition definition,
            final CommsManagerEgmFactory egmFactory) {
        super(serviceClass, title, loggerTitle);
        this.definition = definition;
        this.egmFactory = egmFactory;
    }

    public TransportServiceConfig(final PlatformServiceConfig config) {
        super(config);
        this.definition = config instanceof TransportServiceConfig ? ((TransportServiceConfig) config).definition
                : new TransportServiceConfigDefinition();
        this.egmFactory = config instanceof TransportServiceConfig ? ((TransportServiceConfig) config).egmFactory : null;
    }

    public TransportServiceConfigDefinition getDefinition() {
        return definition;
    }

    public CommsManagerEgmFactory getEgmFactory() {
        return egmFactory;
    }
}
