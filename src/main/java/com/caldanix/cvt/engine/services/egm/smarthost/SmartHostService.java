/*
 * Runs the smart host inside the engine. init prepares CXF and the default SSL context and
 * subscribes to the platform's EGM builder service. Later, startSmartHost builds a configuration
 * from this service's host map entries, starts a SmartHostPlatform and waits until it is up.
 * SOAP-host callbacks for connected EGMs, disabled comms and wrong host IDs are forwarded to the
 * skeleton base class, while other callbacks are only logged. The inner API object hands every
 * call back to this service, so code outside the package reaches forgetEgm, getEgm, selection and
 * startup only through getApi, and init must have run before any EGM lookup.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.g2s.smarthost.v1.platform.SmartHostPlatform;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.gsa.common.cxf.CxfUtil;
import com.caldanix.gsa.common.security.util.SslContextUtil;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.soap.HostSoapServiceListener;

import java.util.ArrayList;
import java.util.List;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;

public final class SmartHostService extends
        SmartHostServiceSkeleton<SmartHostServiceConfig> implements EgmBuilderServiceApi.EgmBuilderServiceListener,
        HostSoapServiceListener {

    /**
     * Passed to the configuration builder as its maxEgms value.
     */
    private static final int DEFAULT_MAX_EGMS = 5;

    /**
     * Returned by every getApi call; it holds no state of its own and delegates everything to this
     * service.
     */
    private final SmartHostServiceApiImpl api = new SmartHostServiceApiImpl();

    /**
     * Set in init and null before it, so forgetEgm, getEgm and notifySelectedEgm depend on init
     * having run first.
     */
    private EgmBuilderServiceApi egmServiceApi;

    /**
     * volatile so that a selection written by notifySelectedEgm is seen by later getSelectedEgm
     * reads on other threads.
     */
    private volatile CvtEgm selectedEgm;

    /**
     * Constructor.
     *
     * @param config
     */

    @ClassUtil.NewInstanceConstructor
    public SmartHostService( final SmartHostServiceConfig config ) {
        super( config );
    }

    @Override
    public SmartHostServiceApi getApi() {
        return api;
    }

    @Override
    public void init() {
        super.init();
        infof( "Initialize CXF" );
        CxfUtil.initializeCxf();
        SslContextUtil.setDefaultContext( false );

        egmServiceApi = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
                .getServiceApi( EgmBuilderServiceApi.class ).get();
        // Registering here lets the builder service call back into this object's listener methods.
        egmServiceApi.addListener( this );
    }

    @Override
    public void reportCommsDisabled( final CommsManagerEGM egm ) {
        debugf( "Report Comms Disabled: %s", egm );
        // The cast assumes the platform reports CvtEgm instances; any other EGM type raises
        // ClassCastException here and in reportEgmConnected.
        super.reportCommsDisabled( (CvtEgm) egm );
    }

    @Override
    public void reportCommsOnLine( final CommsManagerEGM egm, final CommunicationsCommsOnLine commsOnLine ) {
        debugf( "Report Comms OnLine: %s", egm );
    }

    @Override
    public void reportEgmConnected( final CommsManagerEGM egm ) {
        debugf( "Report EGM Connected: %s", egm );
        super.reportConnectedEgm( (CvtEgm) egm );
    }

    @Override
    public void reportEgmDisconnected( final CommsManagerEGM egm ) {
        debugf( "Report EGM Disconnected: %s", egm );
    }

    @Override
    public void reportNewEgm( final CommsManagerEGM egm ) {
        debugf( "Report New EGM: %s", egm );
    }

    @Override
    public void reportWrongHostId( final String url, final EgmId egmId, final HostId expectedHostId,
            final HostId reportedHostId ) {
        infof( "We got a host connection problem: url=%s, egmId=%s, expectedHostId=%s,  reportedHostId=%s", url, egmId,
                expectedHostId, reportedHostId );
        super.reportHostConnectionProblem( url, egmId, expectedHostId, reportedHostId );
    }

    @Override
    public String toString() {
        return "SmartHostService( "
                + "selectedEgm=" + selectedEgm
                + " )";
    }

    void forgetEgm( final HostId hostId, final EgmId egmId ) {
        infof( "Forget EGM" );
        infof( "    EGM ID: %s", egmId );
        // Only the builder service is told; selectedEgm is left as it is, even if it refers to
        // this EGM.
        egmServiceApi.shutdownEgm( hostId, egmId );
    }

    CvtEgm getEgm( final HostId hostId, final EgmId egmId ) {
        return (CvtEgm) egmServiceApi.getEgm( hostId, egmId );
    }

    CvtEgm getSelectedEgm() {
        return selectedEgm;
    }

    void notifySelectedEgm( final CvtScreenInfo00.EgmEntry egmEntry ) {
        // Replaces any earlier selection with the EGM looked up by the entry's host and EGM IDs.
        this.selectedEgm = (CvtEgm) egmServiceApi.getEgm( egmEntry.getHostId(), egmEntry.getEgmId() );
    }

    void startSmartHost() {

        try {
            SmartHostConfig smartHostConfig = buildConfiguration();
            SmartHostPlatform platform = new SmartHostPlatform();
            platform.startAsync( smartHostConfig );

            // Polls once a second until the platform reports either failure or initialization;
            // there is no upper bound, so this call blocks for as long as startup takes.
            while ( !platform.isFailedToStart() && !platform.isInitialized() ) {
                UberDuration.C_1_SECOND.sleep();
            }
            if ( platform.isFailedToStart() ) {
                throw new IllegalStateException( "The SmartHost platform failed to start" );
            }

            // The host service is enabled and this object registered as listener only after
            // initialization has succeeded.
            platform.enableHostService();
            platform.addListener( this );

        }
        catch ( Exception e ) {
            // Every failure, including the failed-start exception thrown above, is logged and
            // swallowed, so callers of startSmartHost get no signal that startup failed.
            errorf( e, "Unable to start the SmartHost" );
        }
    }

    private SmartHostConfig buildConfiguration() {

        // Copies the entries so the options loader works on its own list rather than the config's.
        List<CvtHostMap.HostMapEntry> hosts = new ArrayList<>( getConfig().getMapEntrys() );
        // Null when no OWNER entry exists, which makes the getHostId call below throw.
        CvtHostMap.HostMapEntry ownerHost = getConfig().getMapEntry( HostType.OWNER );
        // load stores its result in a static field that getConfig then returns, so these two calls
        // must stay in this order.
        SmartHostServiceConfigOptions.load( hosts );
        SmartHostServiceConfigOptions config = SmartHostServiceConfigOptions.getConfig();
        // The gzip flags from this service's config overwrite whatever the loaded options held.
        config.setGzipInStack( getConfig().isGzipInStack() );
        config.setGzipPayload( getConfig().isGzipPayload() );
        SmartHostServiceConfigurationBuilder builder = new CvtSmartHostServiceConfigurationBuilder( config,
                DEFAULT_MAX_EGMS, ownerHost.getHostId() );
        builder.bindAll( false );
        return builder.generateConfig();
    }

    private class SmartHostServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton implements SmartHostServiceApi {

        SmartHostServiceApiImpl() {}

        @Override
        public void addListener( final SmartHostServiceListener listener ) {
            SmartHostService.this.addListener( listener );
        }

        @Override
        public void forgetEgm( final HostId hostId, final EgmId egmId ) {
            SmartHostService.this.forgetEgm( hostId, egmId );
        }

        @Override
        public CvtEgm getEgm( final HostId hostId, final EgmId egmId ) {
            return SmartHostService.this.getEgm( hostId, egmId );
        }

        @Override
        public CvtEgm getSelectedEgm() {
            return SmartHostService.this.getSelectedEgm();
        }

        @Override
        public void notifySelectedEgm( final CvtScreenInfo00.EgmEntry egmEntry ) {
            SmartHostService.this.notifySelectedEgm( egmEntry );
        }

        @Override
        public void removeListener( final SmartHostServiceListener listener ) {
            SmartHostService.this.removeListener( listener );
        }

        @Override
        public void startSmartHost() {
            SmartHostService.this.startSmartHost();
        }

        @Override
        public String toString() {
            return "SmartHostServiceApiImpl()";
        }

    }

}
