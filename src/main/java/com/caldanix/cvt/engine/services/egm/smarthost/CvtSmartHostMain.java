/*
 * Supplies this engine's smart-host entry point by passing the given configuration and the fixed
 * name "cvt-smart-host-main" to the SmartHostMain base constructor.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.g2s.smarthost.main.SmartHostMain;

import uber.prime.utils.ClassUtil;

public final class CvtSmartHostMain extends SmartHostMain {

    @ClassUtil.NewInstanceConstructor
    public CvtSmartHostMain( final SmartHostConfig config ) throws SmartHostMainException {
        super( config, "cvt-smart-host-main" );
    }

}
