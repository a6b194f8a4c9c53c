// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.soap): told of the EGMs a host SOAP service sees.
package com.caldanix.gsa.g2s.transport.soap;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;

public interface HostSoapServiceListener extends CommsManagerEGM.CommsManagerEgmListener {
    /** An EGM at url reported a host id other than the one this endpoint serves. */
    void reportWrongHostId(String url, EgmId egmId, HostId expectedHostId, HostId reportedHostId);
}
