/*
 * Reports, at cleanUp, device classes named in the test session template's functional groups that
 * no universe entry tests. The template's GSA class names go into a sorted set. The class element
 * name of every universe entry's device under test is removed from that set. Each name left over
 * is resolved back to a DeviceClass by element name and reported as a CE04 exception.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe04DeviceClassesInTemplateButNotTested;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.Set;

import uber.prime.utils.CollectionUtil;

public class Ce04DeviceClassesInTestSessionButNotTestedChecker extends ExceptionsEngineChecker {
	public Ce04DeviceClassesInTestSessionButNotTestedChecker(ExceptionsEngine.ExceptionsEngineContext engineContext) {
		super(Ce04DeviceClassesInTestSessionButNotTestedChecker.class, engineContext);
	}

	@Override
	public void cleanUp() {
		try {
			TestSessionTemplate sessionTemplate = getContext().getTestSessionTemplate();
			Universe universe = this.getContext().getUniverse();

			// The tree set removes duplicate class names and makes the exceptions come out in the
			// names' sorted order.
			Set<String> gsaClasses = CollectionUtil.newTreeSet("gsaClasses", String.class);
			for (TestSessionTemplate.TestSessionTemplateFunctionalGroup fg : sessionTemplate.getFunctionalGroups()) {
				gsaClasses.add(fg.getGsaClass());
			}

			for (UniverseEntry entry : universe.getEntries()) {
				// Removing a name that the template never listed just leaves the set unchanged.
				gsaClasses.remove(entry.getDeviceUnderTest().getDeviceClass().getElementName());
			}

			for (String gsaClass : gsaClasses) {
				this.add(new CvtExceptionCe04DeviceClassesInTemplateButNotTested(MessageIdType.ZERO, MessageIdType.ZERO,
						MessageIdType.ZERO, this.isInTestSessionTranscript(),
						DeviceClass.getInstanceByElementName(gsaClass)));
			}
		} catch (Exception e) {
			// A failure here, including one in the lookup by element name, is logged, and the base
			// cleanUp still runs.
			errorf(e, "Error processing EGM Survey.");
		}

		super.cleanUp();
	}
}
