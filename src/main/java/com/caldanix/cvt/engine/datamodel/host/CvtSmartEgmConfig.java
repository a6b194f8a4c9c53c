/*
 * Configuration for one EGM, built from a schema version, EGM id and URL, that adds a summary form
 * for logs.
 */
package com.caldanix.cvt.engine.datamodel.host;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;

public class CvtSmartEgmConfig extends SmartEgmConfig
{

	public CvtSmartEgmConfig(G2SSchemaVersion schemaVersion, EgmId egmId, String egmUrl)
	{
		super(schemaVersion, egmId, egmUrl);
	}



	/**
	 * Shows the id, URL and device count only, not the device details.
	 */
	public String toString()
	{
		return "CvtSmartEgmConfig( egmId=" + getEgmId().toDisplayable() + ", url=" + getEgmUrl() + ", devices="
				+ getDevices().size() + " )";
	}
}
