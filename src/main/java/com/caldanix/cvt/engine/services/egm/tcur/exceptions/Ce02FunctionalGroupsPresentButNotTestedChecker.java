/*
 * Reports, at cleanUp, each enabled functional group in the EGM survey for which the universe
 * holds no test case. Each enabled group of every survey device is mapped to the schema's group
 * for that device class and code. The group is first recorded as untested, then marked tested if
 * the universe lists any test case id for that class code and group code. Every group still
 * untested becomes a CE02 exception. Any exception is logged, and the base cleanUp still runs
 * afterwards.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.egmsurvey.AbstractSurveyDevice;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.FunctionalGroup;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe02FunctionalGroupsNotTested;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;

import java.util.Collection;
import java.util.Map;

import uber.prime.utils.CollectionUtil;

public class Ce02FunctionalGroupsPresentButNotTestedChecker extends ExceptionsEngineChecker {
	public Ce02FunctionalGroupsPresentButNotTestedChecker(ExceptionsEngine.ExceptionsEngineContext engineContext) {
		super(Ce02FunctionalGroupsPresentButNotTestedChecker.class, engineContext);
	}

	@Override
	public void cleanUp() {
		try {
			EgmSurvey survey = this.getContext().getEgmSurvey();
			Universe universe = this.getContext().getUniverse();

			// Keyed by schema group, so devices sharing a class and group code collapse into one
			// entry. FALSE is written only when the key is absent, so an earlier TRUE is never
			// reset. For example, if one device marks key K as tested, a later device with K
			// leaves it TRUE.
			Map<G2sFunctionalGroups.FunctionalGroup, Boolean> tested = CollectionUtil.newMap("tested",
					G2sFunctionalGroups.FunctionalGroup.class);
			for (AbstractSurveyDevice device : survey.getAllDevices()) {
				for (FunctionalGroup deviceGroup : device.getFunctionalGroups()) {
					debugf("Consider %s-%s as not being tested (%s).", device.getDeviceClass(), deviceGroup.getCode(),
							deviceGroup.isEnabled());

					// Disabled groups are skipped, so they are never reported, even when nothing
					// tests them.
					if (deviceGroup.isEnabled()) {
						G2sFunctionalGroups.FunctionalGroup key = this.getSchemaVersion().getFunctionalGroups()
								.getFunctionalGroup(device.toDeviceClass(), deviceGroup.getCode());
						debugf("Functional Group Key = %s.", key);

						if (key != null) {
							if (!tested.containsKey(key)) {
								debugf("Adding %s to tested map.", key);
								tested.put(key, Boolean.FALSE);
							}

							// The class code is taken from the schema's class-level group for the
							// device class. It is paired with the device's group code to query the
							// universe.
							FunctionalGroupClassCode classCode = new FunctionalGroupClassCode(this.getSchemaVersion()
									.getFunctionalGroups().getFunctionalGroup(device.toDeviceClass()).getCode());
							Collection<TestCaseId> testCases = universe.getTestCaseIds(classCode,
									new FunctionalGroupCode(deviceGroup.getCode()));
							if (!testCases.isEmpty()) {
								debugf("Setting %s as tested.", key);
								tested.put(key, Boolean.TRUE);
							}
						} else {
							// A group with no schema entry for this class and code is left out of
							// the map and is never reported.
							debugf("How did we get here?");
						}
					}
				}
			}

			for (G2sFunctionalGroups.FunctionalGroup group : tested.keySet()) {
				if (!tested.get(group).booleanValue()) {
					// All three message ids are ZERO because the finding comes from the survey and
					// universe, not from a transcript message.
					this.add(new CvtExceptionCe02FunctionalGroupsNotTested(MessageIdType.ZERO, MessageIdType.ZERO,
							MessageIdType.ZERO, this.isInTestSessionTranscript(), group.getParent().getDeviceClass(),
							group.getName(), new FunctionalGroupClassCode(group.getParent().getCode()),
							new FunctionalGroupCode(group.getCode())));
				}
			}
		} catch (Exception e) {
			// An exception anywhere stops the rest of the scan. Groups not yet reached, or the
			// whole report, can then be missing.
			errorf(e, "Error processing EGM Survey.");
		}

		super.cleanUp();
	}
}
