/*
 * Receives status updates for five network services (NTP, DNS, DHCP, OCSP and SCEP), logs each one
 * and hands it to the CvtStateMachine in two steps. The first step is updateService with the
 * service type and state, which returns a CvtServiceStatus. The second is updateItem with that
 * status and a TextBlock built from the service's messages. The constructor attaches this monitor
 * as a listener to each service API only inside a block guarded by SystemUtil.isAlwaysFalse.
 * updateServiceNew picks the handler by the status object's runtime type.
 */
package com.caldanix.cvt.engine.services.cvt.engine;

import com.caldanix.cvt.core.types.NetworkServiceType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtServiceStatus;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceApi;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceStatus;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceApi;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceStatus;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceApi;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceStatus;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceApi;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceStatus;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceApi;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceStatus;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import uber.core.types.TextBlock;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.SystemUtil;

public class NetworkServicesMonitor extends LoggerProvider
        implements
            NtpServiceApi.NtpServiceListener,
            DnsServiceApi.DnsServiceListener,
            DhcpServiceApi.DhcpServiceListener,
            OcspServiceApi.OcspServiceListener,
            ScepServiceApi.ScepServiceListener {

    /**
     * Target of every forwarded update; set once in the constructor and not checked for null here,
     * so a null machine would fail on the first status received.
     */
    private final CvtStateMachine dsm;

    /**
     * Assigned only inside the guarded constructor block and otherwise left null; no other method
     * in this class reads these handles.
     */
    private NtpServiceApi ntpApi;
    private DnsServiceApi dnsApi;
    private DhcpServiceApi dhcpApi;
    private OcspServiceApi ocspApi;
    private ScepServiceApi scepApi;

    public NetworkServicesMonitor(final CvtStateMachine dsm) {
        super(LoggerFacade.getInstanceByClassName(NetworkServicesMonitor.class,
                "network-services-monitor"));

        this.dsm = dsm;

        // Registration runs only when SystemUtil.isAlwaysFalse returns true for this label. For
        // each API, a new PlatformServicesManagerFactoryImpl is created, the API is looked up by
        // its class, and this monitor is added as its listener so the listener methods implemented
        // here can be called.
        if (SystemUtil.isAlwaysFalse("network services removed")) {
            this.ntpApi = PlatformServicesManagerFactoryImpl.newInstance()
                    .getInstance().getServiceApi(NtpServiceApi.class).get();
            this.ntpApi.addListener(this);

            this.dnsApi = PlatformServicesManagerFactoryImpl.newInstance()
                    .getInstance().getServiceApi(DnsServiceApi.class).get();
            this.dnsApi.addListener(this);

            this.dhcpApi = PlatformServicesManagerFactoryImpl.newInstance()
                    .getInstance().getServiceApi(DhcpServiceApi.class).get();
            this.dhcpApi.addListener(this);

            this.ocspApi = PlatformServicesManagerFactoryImpl.newInstance()
                    .getInstance().getServiceApi(OcspServiceApi.class).get();
            this.ocspApi.addListener(this);

            this.scepApi = PlatformServicesManagerFactoryImpl.newInstance()
                    .getInstance().getServiceApi(ScepServiceApi.class).get();
            this.scepApi.addListener(this);
        }
    }

    /**
     * Does nothing, so any listeners added in the constructor are not removed when the monitor
     * shuts down.
     */
    public void shutdown() {

    }

    /**
     * Tests the status against each concrete type and stops at the first match, returning right
     * after the typed overload runs. A status of any other type, or null (instanceof is false for
     * null), falls through and is silently ignored.
     */
    @Override
    public void updateServiceNew(final NetworkServiceStatus status) {

        if (status instanceof DnsServiceStatus) {

            updateService((DnsServiceStatus) status);
            return;
        }

        if (status instanceof NtpServiceStatus) {

            updateService((NtpServiceStatus) status);
            return;
        }

        if (status instanceof OcspServiceStatus) {

            updateService((OcspServiceStatus) status);
            return;
        }

        if (status instanceof ScepServiceStatus) {

            updateService((ScepServiceStatus) status);
            return;
        }

        if (status instanceof DhcpServiceStatus) {

            updateService((DhcpServiceStatus) status);
            return;
        }
    }

    /**
     * Must receive the CvtServiceStatus returned by the state-machine update for the same service,
     * which is why every overload calls updateService before this.
     */
    private void updateItem(final CvtServiceStatus service,
            final TextBlock textBlock) {

        dsm.updateItem(service, textBlock);
    }

    private void updateService(final DhcpServiceStatus status) {

        infof("New DHCP Status: %s", status);

        // For example, a DHCP status in state S becomes dsm.updateService(DHCP, S), and the
        // returned service object then carries the DHCP messages into updateItem.
        final CvtServiceStatus service = updateService(NetworkServiceType.DHCP,
                status.getState());

        final TextBlock textBlock = new TextBlock(status.getMessages());

        updateItem(service, textBlock);
    }

    private void updateService(final DnsServiceStatus status) {

        infof("New DNS Status: %s", status);

        final CvtServiceStatus service = updateService(NetworkServiceType.DNS,
                status.getState());

        final TextBlock textBlock = new TextBlock(status.getMessages());

        updateItem(service, textBlock);
    }

    /**
     * Shared by all five typed overloads. Whatever service type the caller passes goes to the
     * state machine together with the new state, and the result is returned unchanged.
     */
    private CvtServiceStatus updateService(final NetworkServiceType ntp,
            final CvtItemState state) {

        return dsm.updateService(ntp, state);
    }

    private void updateService(final NtpServiceStatus status) {

        infof("New NTP Status: %s", status);

        final CvtServiceStatus service = updateService(NetworkServiceType.NTP,
                status.getState());

        // Messages are wrapped as given. Empty or null message handling is left to the TextBlock
        // constructor.
        final TextBlock textBlock = new TextBlock(status.getMessages());

        updateItem(service, textBlock);
    }

    private void updateService(final OcspServiceStatus status) {

        infof("New OCSP Status: %s", status);

        final CvtServiceStatus service = updateService(NetworkServiceType.OCSP,
                status.getState());

        final TextBlock textBlock = new TextBlock(status.getMessages());

        updateItem(service, textBlock);
    }

    private void updateService(final ScepServiceStatus status) {

        infof("New SCEP Status: %s", status);

        final CvtServiceStatus service = updateService(NetworkServiceType.SCEP,
                status.getState());

        final TextBlock textBlock = new TextBlock(status.getMessages());

        updateItem(service, textBlock);
    }
}
