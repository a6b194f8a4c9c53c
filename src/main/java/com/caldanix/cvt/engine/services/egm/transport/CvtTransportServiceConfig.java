/*
 * Holds the transport settings for CvtTransportService together with an optional smart host
 * configuration, which the service reads when building EGM configs.
 */
package com.caldanix.cvt.engine.services.egm.transport;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.gsa.common.services.transport.TransportServiceConfig;
import com.caldanix.gsa.common.services.transport.TransportServiceConfigDefinition;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

public final class CvtTransportServiceConfig extends TransportServiceConfig {
	
	/**
	 * Null when the platform-config constructor is used; callers of getSmartHostConfig must allow
	 * for that.
	 */
	private final SmartHostConfig smartHostConfig;

	/**
	 * Builds the configuration without a smart host configuration.
	 */
	public CvtTransportServiceConfig( final CvtEgmPlatformServiceConfig config ) {
		super( config );
		
		this.smartHostConfig = null;
	}

	public CvtTransportServiceConfig( final TransportServiceConfigDefinition configDef, 
									  final CommsManagerEgmFactory egmFactory,
									  final SmartHostConfig smartHostConfig ) {
		
		// Fixes the service class, display name and key, so only the definition and the EGM
		// factory vary between instances.
		super( CvtTransportService.class, 
			   "CVT Transport", 
			   "cvt-transport", 
			   configDef, 
			   egmFactory );
		
		this.smartHostConfig = smartHostConfig;
	}
	
	public SmartHostConfig getSmartHostConfig() {
		return smartHostConfig;
	}

}
