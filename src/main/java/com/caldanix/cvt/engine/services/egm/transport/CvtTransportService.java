/*
 * Supplies the CVT transport service, which plugs its own host SOAP service into the generic
 * transport service so that EGM connection settings are built as VirtualEgmConfig objects.
 * createHostSoapService returns an inner CvtHostSoapService. When that host service needs an EGM
 * config, it calls back into the enclosing instance's generateEgmConfig. That method combines the
 * request values with the algorithm configs and the EGM config source of the smart host
 * configuration held in CvtTransportServiceConfig.
 */
package com.caldanix.cvt.engine.services.egm.transport;

import com.caldanix.g2s.smarthost.main.VirtualEgmConfig;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.common.services.http.HttpHostingServiceConfig;
import com.caldanix.gsa.common.services.transport.TransportService;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;
import com.caldanix.gsa.g2s.transport.soap.HostSoapServerConfig;
import com.caldanix.gsa.g2s.transport.soap.HostSoapService;

import uber.prime.utils.ClassUtil;

@PlatformServiceDependency(dependentServices={ HttpHostingServiceConfig.class })
public final class CvtTransportService extends TransportService {
	
	@ClassUtil.NewInstanceConstructor
	public CvtTransportService( final CvtTransportServiceConfig config ) {
		super( config );
	}
	
	/**
	 * Override for the standard generate Egm Config.
	 */
	public CommsManagerEgmFactory.CommsManagerEGMConfig generateEgmConfig( final G2SSchemaVersion schemaVersion, final EgmId inboundEgmId, final HostId hostId, final String bindUrl ) {
		// Relies on the config carrying a smart host configuration; the one-argument
		// CvtTransportServiceConfig constructor leaves it null.
		return new VirtualEgmConfig(	schemaVersion, 
										inboundEgmId, 
										hostId, 
										bindUrl, 
										getCvtTransportServiceConfig().getSmartHostConfig().getAlgorithmConfigs(),
										getCvtTransportServiceConfig().getSmartHostConfig().getEgmConfigSource() );
	}
	
	@Override
	public String toString() {
		return "CvtTransportService( #" + getSerialNumber() + " )";
	}
	
	// Hook that hands out the inner host service, which ties each host service it creates to this
	// transport instance.
	protected HostSoapService createHostSoapService( final HostSoapServerConfig config ) {
		return new CvtHostSoapService( config );
	}
	
	/*
	 * Private implementation
	 */
	
	CvtTransportServiceConfig getCvtTransportServiceConfig() {
		// The constructor accepts only a CvtTransportServiceConfig and passes it to the
		// superclass, which is what this cast depends on.
		return ( CvtTransportServiceConfig ) getConfig();
	}
	
	/*
	 * Nested classes
	 */
	
	/**
	 * Host service that takes its EGM configuration from the enclosing transport service.
	 */
	class CvtHostSoapService extends HostSoapService {

		CvtHostSoapService( final HostSoapServerConfig config ) {
			super(config);
		}
		
		@Override
		public String toString() {
			return "CvtTransportService$CvtHostSoapService( #" + getSerialNumber() + ", bindUrl=" + getConfig().getBindUrl() + " )";
		}

		protected CommsManagerEgmFactory.CommsManagerEGMConfig generateEgmConfig( final G2SSchemaVersion schemaVersion, final EgmId inboundEgmId, final HostId hostId, final String bindUrl ) {
			// The qualified this reaches the enclosing transport service, the single place where
			// the EGM config is assembled.
			return CvtTransportService.this.generateEgmConfig( schemaVersion, inboundEgmId, hostId, bindUrl );
		}
		
	}

}
