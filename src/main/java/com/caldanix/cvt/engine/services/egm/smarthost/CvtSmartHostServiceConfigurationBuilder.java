/*
 * Extends the base smart-host configuration builder so that, after the base platform services are
 * set up, each configured host also gets a transport port definition. For every host config it
 * picks a bind URL and registers a port on that URL's port. It adds a G2S SOAP 1.1 transport on
 * that port and attaches text encoding plus the gzip encodings that the constructor's options
 * switch on. The filled definition is then wrapped in a transport service config and added,
 * together with an HTTP hosting service config.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.engine.services.egm.transport.CvtTransportServiceConfig;
import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.PlatformBasedEgmFactory;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.http.HttpHostingServiceConfig;
import com.caldanix.gsa.common.services.transport.TransportServiceConfigDefinition;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transport.types.GsaEncodingType;
import com.caldanix.gsa.common.transport.types.GsaProtocolType;
import com.caldanix.gsa.common.transport.types.GsaTransportType;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.net.URI;
import java.net.URL;

import uber.core.utils.UriUtil;
import uber.prime.utils.UrlUtil;

public final class CvtSmartHostServiceConfigurationBuilder extends SmartHostServiceConfigurationBuilder {

    public CvtSmartHostServiceConfigurationBuilder( final SmartHostServiceConfigOptions configOptions,
            final int maxEgms, final HostId hostId ) {

        super( configOptions, maxEgms, hostId );

    }

    @Override
    protected final void configurePlatformServices( final G2SSchemaVersion schemaVersion, final String configDir,
            final SmartHostConfig config ) {

        super.configurePlatformServices( schemaVersion, configDir, config );

        TransportServiceConfigDefinition tscd = new TransportServiceConfigDefinition();

        config.getHostConfigs().stream().forEach( hostConfig -> {
            // Uses the plain bind address and falls back to the SSL bind address only when the
            // plain one is empty; the port of whichever URL is chosen becomes the transport port.
            URL url = UrlUtil
                    .newInstance( hostConfig.getBindAddress().isEmpty() ? hostConfig.getSslBindAddress() : hostConfig
                            .getBindAddress() );
            URI uri = UriUtil.buildUri( url );
            TransportServiceConfigDefinition.PortDef port = tscd.addPort( url.getPort(), hostConfig.getHostId(),
                    schemaVersion, false );

            TransportServiceConfigDefinition.TransportDef transport = port.addTransport( uri, GsaProtocolType.G2S,
                    hostConfig.getSchemaVersion().getSchemaVersionAsString(), TranscriptManager.End.HOST,
                    GsaTransportType.SOAP, "1.1", 0 );

            // Text encoding is added with the value 0 for every host, and the gzip encodings
            // follow with 2 and 1 when enabled, so a host with both flags set carries three
            // encodings.
            transport.addEncoding( GsaEncodingType.TEXT, 0 );

            if ( getConfigOptions().isGzipInStack() ) {
                transport.addEncoding( GsaEncodingType.GZIP, 2 );
            }
            if ( getConfigOptions().isGzipPayload() ) {
                transport.addEncoding( GsaEncodingType.GZIP_PAYLOAD, 1 );
            }
        } );

        // Both configs are added only after the loop has put every host into tscd, so the
        // transport config receives all ports at once.
        config.add( new HttpHostingServiceConfig( true ) );
        config.add( new CvtTransportServiceConfig( tscd, new PlatformBasedEgmFactory(), config ) );

    }
}
