/*
 * Base for templates that exist only in memory. Each has a fixed GUID and name and builds its
 * TestSessionTemplate on request from test case summaries fetched through the TCD service API.
 * Subclasses implement load, typically by setting the selection criteria, querying summaries
 * through getSummaries, and passing the chosen ones to addSummary, which places each test case in
 * the template's group hierarchy. loadAll bundles these steps for a template that keeps every
 * summary.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TransportProtocolVersion;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateFunctionalGroup;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.util.Collection;

import uber.prime.types.GUID;

public abstract class VirtualTemplate
{
	private final GUID id;
	private final String name;

	protected VirtualTemplate(final String id, final String name)
	{
		// The ID string is parsed into a GUID once, at construction.
		this.id = new GUID(id);
		this.name = name;
	}

	public GUID getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	protected void addSummary(final TestSessionTemplate template, final TestCaseDefinitionSummary summary)
	{
		// Finds or creates the functional group for the summary's class abbreviation, then the
		// entry for the summary's functional group code within it, and finally adds the test case
		// ID. Two summaries with the same abbreviation and code therefore land in one entry. The
		// class name from getGsaClass is used only when the group is first created.
		final FunctionalGroupClassCode functionalGroupClassCode = new FunctionalGroupClassCode(summary.getId()
				.getClassAbbreviation());

		TestSessionTemplateFunctionalGroup functionalGroup = template.getFunctionalGroup(functionalGroupClassCode);

		if (functionalGroup == null)
		{
			functionalGroup = template.add(functionalGroupClassCode, summary.getGsaClass());
		}

		TestSessionTemplateFunctionalGroupEntry groupEntry = functionalGroup.getEntry(summary.getFunctionalGroupCode()
				.getValue());

		if (groupEntry == null)
		{
			groupEntry = functionalGroup.add(summary.getFunctionalGroupCode().getValue());
		}

		groupEntry.add(summary.getId(), true);
	}

	protected Collection<TestCaseDefinitionSummary> getSummaries(final TcdServiceApi tcdApi, final Endpoint endPoint,
			final ScopeType scopeType, final G2sProtocolVersion protocolVersion, final ProtocolType protocolType,
			final boolean includeDisabled)
	{
		// Single point through which subclasses query the TCD service; all arguments are passed
		// through unchanged.
		return tcdApi.getSummaries(endPoint, scopeType, protocolVersion, protocolType, includeDisabled);
	}

	protected abstract TestSessionTemplate load(TcdServiceApi tcdApi);

	protected TestSessionTemplate loadAll(final TcdServiceApi tcdApi, final Endpoint endPoint,
			final ScopeType scopeType, final G2sProtocolVersion protocolVersion, final ProtocolType protocolType,
			final CvtTestMode testMode, final boolean includeDisabled)
	{
		final TestSessionTemplate template = TestSessionTemplate.newInstance(getId()
				.getGuid(), getName());

		// The G2S version written here is always V2_1_0, whatever protocolVersion is passed. That
		// argument only shapes the summary query, and a caller can overwrite the criteria
		// afterwards, as VirtualTemplateAll does.
		template.getTestSelectionCriteria()
				.setG2sProtocolVersion(G2sProtocolVersion.V2_1_0);
		template.getTestSelectionCriteria()
				.setProtocolType(protocolType);
		template.getTestSelectionCriteria()
				.setScopeType(scopeType);
		template.getTestSelectionCriteria()
				.setTransportProtocolVersion(TransportProtocolVersion.V_1_2_0);

		final Collection<TestCaseDefinitionSummary> summaries = getSummaries(tcdApi, endPoint, scopeType,
				protocolVersion, protocolType, includeDisabled);

		for (final TestCaseDefinitionSummary summary : summaries)
		{
			addSummary(template, summary);
		}

		return template;
	}
}
