/*
 * EGM implementation built only from the CVT-specific configuration type.
 */
package com.caldanix.cvt.engine.datamodel.host;

import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;

public class CvtSmartEgmImpl extends SmartEgmImpl
{

	public CvtSmartEgmImpl(CvtSmartEgmConfig config)
	{
		super(config);
	}

}
