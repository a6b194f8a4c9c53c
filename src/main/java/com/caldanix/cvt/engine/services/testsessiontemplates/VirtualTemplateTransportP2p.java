/*
 * Defines a deprecated fixed template whose content is assembled by the inherited loadAll helper,
 * using the TCD service passed to load.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

/**
 * Transport P2P Template.
 */
@Deprecated
class VirtualTemplateTransportP2p extends VirtualTemplate {

	VirtualTemplateTransportP2p() {
        super("{29237f44-6010-4232-80c2-d0076c740002}", "Template - P2P");
    }

	@Override
    protected TestSessionTemplate load(final TcdServiceApi tcdApi) {
        // The arguments select the EGM endpoint, SUFFICIENT scope, protocol version V1_1_0, the
        // TRANSPORT protocol type and every test mode, with the final flag passed as true.
        return loadAll(tcdApi, Endpoint.EGM, ScopeType.SUFFICIENT, G2sProtocolVersion.V1_1_0, ProtocolType.TRANSPORT, CvtTestMode.ALL, true);
    }
}
