/*
 * Virtual template limited to the communications class. It queries EGM summaries for G2S at
 * sufficient scope, disabled ones included, and keeps only those whose class matches. The template
 * is built here step by step rather than through loadAll, because loadAll adds every summary.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TransportProtocolVersion;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.util.Collection;

/* package protected */class VirtualTemplateCommunication extends VirtualTemplate
{
	VirtualTemplateCommunication()
	{
		super("{29237f44-6010-4232-80c2-d0076c740003}", "Template - Comms");
	}

	@Override
	protected TestSessionTemplate load(final TcdServiceApi tcdApi)
	{
		final TestSessionTemplate template = TestSessionTemplate.newInstance(getId()
				.getGuid(), getName());

		// The criteria use the same version, protocol and scope as the summary query below.
		template.getTestSelectionCriteria()
				.setG2sProtocolVersion(G2sProtocolVersion.V1_1_0);
		template.getTestSelectionCriteria()
				.setProtocolType(ProtocolType.G2S);
		template.getTestSelectionCriteria()
				.setScopeType(ScopeType.SUFFICIENT);
		template.getTestSelectionCriteria()
				.setTransportProtocolVersion(TransportProtocolVersion.V_1_2_0);

		final Collection<TestCaseDefinitionSummary> summaries = getSummaries(tcdApi, Endpoint.EGM, ScopeType.SUFFICIENT,
				G2sProtocolVersion.V1_1_0, ProtocolType.G2S, true);

		for (final TestCaseDefinitionSummary summary : summaries)
		{
			// Uses exact string equality between the summary's class and the communications
			// element name. Summaries of every other class are dropped, so if none match, the
			// template has no groups.
			if (summary.getGsaClass()
					.equals(DeviceClass.COMMUNICATIONS.getElementName()))
			{
				addSummary(template, summary);
			}
		}

		return template;
	}
}
