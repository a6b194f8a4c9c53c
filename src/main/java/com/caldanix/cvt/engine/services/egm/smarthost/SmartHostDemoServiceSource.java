/*
 * Declares what a smart-host service source supplies: its schema version, and reports of EGMs that
 * connected or whose comms were disabled.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

public interface SmartHostDemoServiceSource {

    public G2SSchemaVersion getSchemaVersion();

    public void reportCommsDisabled( final CvtEgm commsManagerEgm );

    public void reportConnectedEgm( final CvtEgm egm );

}
