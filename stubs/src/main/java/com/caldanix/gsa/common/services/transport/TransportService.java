// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transport): one host SOAP endpoint per configured transport.
package com.caldanix.gsa.common.services.transport;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.g2s.transport.soap.HostSoapServerConfig;
import com.caldanix.gsa.g2s.transport.soap.HostSoapService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds a HostSoapService per configured transport; the SOAP stack itself is not in this build
 * (see HostSoapService).
 */
public class TransportService extends PlatformService<TransportServiceConfig, TransportServiceApi>
        implements TransportServiceApi {
    private static final AtomicLong SERIAL = new AtomicLong();

    private final long serialNumber = SERIAL.incrementAndGet();
    private final List<HostSoapService> hostServices = new CopyOnWriteArrayList<>();
    private volatile boolean hostServiceEnabled;

    public TransportService(final TransportServiceConfig config) {
        super(config);
    }

    @Override
    public TransportServiceApi getApi() {
        return this;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    protected HostSoapService createHostSoapService(final HostSoapServerConfig config) {
        return new HostSoapService(config);
    }

    @Override
    public void init() {
        for (final TransportServiceConfigDefinition.PortDef port : getConfig().getDefinition().getPorts()) {
            for (final TransportServiceConfigDefinition.TransportDef transport : port.getTransports()) {
                hostServices.add(createHostSoapService(new HostSoapServerConfig(String.valueOf(transport.getUri()),
                        port.getHostId(), port.getSchemaVersion(), getConfig().getEgmFactory())));
            }
        }
        super.init();
    }

    public List<HostSoapService> getHostSoapServices() {
        return hostServices;
    }

    @Override
    public void startAll() {
        for (final HostSoapService s : hostServices) {
            s.start();
        }
    }

    @Override
    public void stopAll() {
        for (final HostSoapService s : hostServices) {
            s.stop();
        }
    }

    @Override
    public void enableHostService() {
        hostServiceEnabled = true;
    }

    public boolean isHostServiceEnabled() {
        return hostServiceEnabled;
    }

    @Override
    public void shutdown() {
        stopAll();
        super.shutdown();
    }
}
