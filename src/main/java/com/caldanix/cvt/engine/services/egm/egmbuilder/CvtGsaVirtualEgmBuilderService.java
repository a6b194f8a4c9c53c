/*
 * Builds virtual EGMs for CVT as CvtGsaVirtualEgm instances and applies a fixed communications
 * setup to each one as it is created. On each EGM's communications device for this host, outbound
 * time-to-live is set from a shared volatile flag, the lock on that setting comes from a system
 * property, and 12233 checking is switched off. When an NTP status update arrives, the flag is set
 * again and the same setup is reapplied to every EGM already in the EGM map, so new and existing
 * EGMs end up with matching settings.
 */
package com.caldanix.cvt.engine.services.egm.egmbuilder;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceApi;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceStatus;
import com.caldanix.g2s.smarthost.main.VirtualEgmConfig;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.GsaEgmBuilderService;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.SystemUtil;

public final class CvtGsaVirtualEgmBuilderService extends GsaEgmBuilderService
                implements NtpServiceApi.NtpServiceListener {

    /** Property controlling whether the outbound TTL setting is locked */
    public static final String OUTBOUND_TIME_TO_LIVE_LOCKED =
                    "com.caldanix.cvt.engine.services.egm.egmbuilder.OutboundTimeToLiveLocked";

    /**
     * Volatile because it is written from NTP status callbacks and read whenever an EGM is
     * configured.
     */
    private volatile boolean outboundTimeToLiveEnabled;

    private boolean reportedWarning;

    @ClassUtil.NewInstanceConstructor
    public CvtGsaVirtualEgmBuilderService(final CvtGsaVirtualEgmBuilderServiceConfig config) {
        super(config);
    }

    @Override
    public void init() {
        super.init();

        outboundTimeToLiveEnabled = true;

        // The NTP listener is registered only when this condition holds, and otherwise no NTP
        // updates reach updateServiceNew.
        if (SystemUtil.isAlwaysFalse("ntp service has been disabled")) {
            final NtpServiceApi api =
                            PlatformServicesManagerFactoryImpl.newInstance().getInstance()
                                            .getServiceApi(NtpServiceApi.class).get();

            api.addListener(this);
        }
    }

    @Override
    public void shutdown() {
        final NtpServiceApi api =
                        PlatformServicesManagerFactoryImpl.newInstance().getInstance()
                                        .getServiceApi(NtpServiceApi.class).get();

        api.removeListener(this);

        super.shutdown();
    }

    @Override
    public String toString() {
        return "CvtVirtualBuilderService()";
    }

    @Override
    public void updateServiceNew(NetworkServiceStatus status) {
        // Status updates from other network services are ignored, so only NTP status drives the
        // TTL setting.
        if (!(status instanceof NtpServiceStatus)) {
            return;
        }

        if (status.getState() == CvtItemState.OK) {
            outboundTimeToLiveEnabled = true;
        } else {
            // Logs only when running inside Eclipse, and reportedWarning makes repeated non-OK
            // updates log this warning just once per service instance.
            if (EclipseUtil.isInsideOfEclipse() && !reportedWarning) {
                reportedWarning = true;
                warnf("Not running in Mr. Nice mode.  We will NOT disable timeToLive in the CT.");
            }

            outboundTimeToLiveEnabled = true;
        }

        // Reapplies the settings to each EGM already known, because configureEgm otherwise runs
        // only when an EGM is created.
        for (final CommsManagerEGM egm : getEgmMap().getAllKnownEgms()) {
            configureEgm(egm);
        }
    }

    protected CoreSmartHostEgm createEgm(CommsManagerEgmFactory.CommsManagerEGMConfig config, String remoteUrl) {
        final CoreSmartHostEgm newEgm =
                        new CvtGsaVirtualEgm((VirtualEgmConfig) config, remoteUrl,
                                        getConfig().getHostId());

        // Configures the device at creation, so a new EGM picks up the current flag without
        // waiting for an NTP update.
        configureEgm((CommsManagerEGM) newEgm);

        return newEgm;
    }

    private void configureEgm(final CommsManagerEGM egm) {
        final CommunicationsDevice commsDevice =
                        egm.getDevice(CommunicationsDevice.class, getConfig().getHostId());

        // EGMs that have no communications device for this host id are left untouched.
        if (commsDevice != null) {
            // Enable or disable outbound TTL
            commsDevice.setOutboundTimeToLiveEnabled(outboundTimeToLiveEnabled);

            // The lock defaults to true when the property is unset.
            commsDevice.setOutboundTimeToLiveEnabledLocked(PropertiesUtil.getProperty(OUTBOUND_TIME_TO_LIVE_LOCKED,
                            true));

            // Disable 12233 checking
            commsDevice.set12233CheckingEnabled(false);
        }
    }
}
