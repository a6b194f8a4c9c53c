/*
 * Reports, at cleanUp, each filtered universe entry as a CE03 exception. The exception carries the
 * test case id, the schema name of the entry's functional group and the filter reason. The set
 * field records ids already reported, so entries that share a test case id produce only one
 * exception.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe03ExcludedTestCases;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;

import java.util.Set;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public class Ce03ExcludedTestCasesInAFunctionalGroupChecker extends ExceptionsEngineChecker {
	/**
	 * Holds test case ids already reported. It is never cleared, so a second cleanUp on the same
	 * instance reports nothing new.
	 */
	private final Set<TestCaseId> map = CollectionUtil.newSet("map", TestCaseId.class);

	public Ce03ExcludedTestCasesInAFunctionalGroupChecker(ExceptionsEngine.ExceptionsEngineContext engineContext) {
		super(Ce03ExcludedTestCasesInAFunctionalGroupChecker.class, engineContext);
	}

	@Override
	public void cleanUp() {
		G2sFunctionalGroups groups = this.getSchemaVersion().getFunctionalGroups();

		for (UniverseEntry entry : this.getContext().getUniverse().getEntries()) {
			if (!entry.isFiltered() || this.map.contains(entry.getTestCaseId())) {
				continue;
			}

			this.map.add(entry.getTestCaseId());

			// Looks up the group by the device class under test and the group code. notNull checks
			// the result; with no try block here, anything it throws leaves cleanUp before
			// super.cleanUp runs.
			G2sFunctionalGroups.FunctionalGroup fg = groups.getFunctionalGroup(
					entry.getDeviceUnderTest().getDeviceClass(), entry.getFunctionalGroupCode().getValue());
			ValidateUtils.notNull(fg);

			this.add(new CvtExceptionCe03ExcludedTestCases(MessageIdType.ZERO, MessageIdType.ZERO, MessageIdType.ZERO,
					this.isInTestSessionTranscript(), entry.getTestCaseId(), fg.getName(),
					entry.getFilteredReasonAsString()));
		}

		super.cleanUp();
	}
}
