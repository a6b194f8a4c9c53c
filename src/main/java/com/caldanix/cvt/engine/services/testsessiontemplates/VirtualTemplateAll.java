/*
 * Virtual template holding every EGM test case summary for G2S at sufficient scope, disabled ones
 * included, with no class filter, built through loadAll.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

/* package protected */class VirtualTemplateAll extends VirtualTemplate
{
	VirtualTemplateAll()
	{
		super("{29237f44-6010-4232-80c2-d0076c740001}", "Template - All");
	}

	@Override
	protected TestSessionTemplate load(final TcdServiceApi tcdApi)
	{
		final TestSessionTemplate template = loadAll(tcdApi, Endpoint.EGM, ScopeType.SUFFICIENT,
				G2sProtocolVersion.V1_1_0, ProtocolType.G2S, CvtTestMode.ALL, true);

		// Replaces the V2_1_0 that loadAll writes, so the criteria match the V1_1_0 used for the
		// query.
		template.getTestSelectionCriteria()
				.setG2sProtocolVersion(G2sProtocolVersion.V1_1_0);

		return template;
	}
}
