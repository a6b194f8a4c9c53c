/*
 * Virtual template restricted to six core device classes: cabinet, communications, event handler,
 * game play, handpay and meters. It runs the same EGM, G2S, sufficient-scope query as the other
 * virtual templates, disabled ones included. A summary is kept only when its class name is in that
 * set.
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
import java.util.Set;

import uber.prime.utils.CollectionUtil;

/* package protected */class VirtualTemplateCore extends VirtualTemplate
{
	/**
	 * Holds element names rather than enum values, because they are compared with summary class
	 * strings; filled once in the constructor.
	 */
	private final Set<String> coreClasses = CollectionUtil.newSet("coreClasses", String.class);

	VirtualTemplateCore()
	{
		// Shares its ID with the default test session template constant, and loadVirtual matches
		// on that same GUID text.
		super(TestSessionTemplate.DEFAULT_TEST_SESSION_TEMPLATE.getGuid(), "Template - Core");
		coreClasses.add(DeviceClass.CABINET.getElementName());
		coreClasses.add(DeviceClass.COMMUNICATIONS.getElementName());
		coreClasses.add(DeviceClass.EVENT_HANDLER.getElementName());
		coreClasses.add(DeviceClass.GAME_PLAY.getElementName());
		coreClasses.add(DeviceClass.HANDPAY.getElementName());
		coreClasses.add(DeviceClass.METERS.getElementName());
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

		final Collection<TestCaseDefinitionSummary> summaries = getSummaries(tcdApi, Endpoint.EGM,
				ScopeType.SUFFICIENT, G2sProtocolVersion.V1_1_0, ProtocolType.G2S, true);

		for (final TestCaseDefinitionSummary summary : summaries)
		{
			// Set lookup on the class string; a summary whose class is not one of the six names is
			// skipped.
			if (coreClasses.contains(summary.getGsaClass()))
			{
				addSummary(template, summary);
			}
		}

		return template;
	}
}
