/*
 * Callbacks a smart host service uses to report an EGM whose comms were disabled, a connected EGM,
 * or a connection problem where the expected and reported host ids differ.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

public
interface SmartHostServiceListener {

    void reportCommsDisabled(CvtEgm egm);

    void reportConnectedEgm(final CvtEgm egm);

    void reportHostConnectionProblem(String url, EgmId egmId, HostId expectedHostId, HostId reportedHostId);
}
