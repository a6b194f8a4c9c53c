package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;

import uber.prime.types.GUID;

/**
 * The {@link GearBoxUniverseBuilderAction} re-calculates the GearBox
 * {@link Universe} based on the specified {@link TestSessionTemplate}.
 * 
 *
 */
public final class GearBoxUniverseBuilderAction
    extends StateMachineAction
{
    /**
     * Identifier for the Test Session Template that we will apply.
     */
    private final GUID testSessionTemplateId;

    /**
     * Constructs an instance of the {@link GearBoxUniverseBuilderAction}
     * 
     * @param parent
     *            the parent {@link CvtStateMachine}
     * @param testSessionTemplateId
     *            identifier for the Test Session Template that we use to
     *            re-generate the Universe.
     */
    public GearBoxUniverseBuilderAction(final CvtStateMachine parent, final GUID testSessionTemplateId)
    {
        super(GearBoxUniverseBuilderAction.class, "gear-box-universe-builder", parent);
        this.testSessionTemplateId = testSessionTemplateId;
    }

    /**
     * Executes the {@link GearBoxUniverseBuilderAction}
     * 
     * @return the resulting {@link Universe} otherwise null.
     */
    public Universe execute()
    {
        // A missing template is logged and null is returned, so callers must handle a null
        // universe.
        TestSessionTemplate testSessionTemplate = getTestSessionTemplate(testSessionTemplateId);
        if (testSessionTemplate == null)
        {
            errorf("Unable to locate/load Test Session Template %s", testSessionTemplateId);
            return null;
        }
        CvtTestSelectionCriteria criteria = testSessionTemplate.getTestSelectionCriteria();

        infof("Create the Gear Box Universe");
        infof("-------------------------------------------------------------------");
        // The universe is built fresh from the current EGM state and the template's selection
        // criteria, then computed by execute() before the template is applied to it.
        Universe standaloneUniverse = Universe.newInstance(getSchemaVersion(), getEgmId(), getDeviceManager(),
            getEndpoint(), getCvtTestMode(), criteria, getRequiredHosts(), getServiceSurvey(), getEgmSurvey(),
            getTcdApi(), false, true, getHostMap(), false);
        standaloneUniverse.execute();
        infof("Apply Test Session Template: %s", testSessionTemplate);
        // This walk only writes the template's groups, entries and test cases to the debug log; it
        // changes nothing and has no effect on the result.
        for (TestSessionTemplate.TestSessionTemplateFunctionalGroup tfg : testSessionTemplate.getFunctionalGroups())
        {
            debugf("    tfg: %s", tfg);
            for (TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry tfge : tfg.getEntries())
            {
                debugf("        tfge: %s", tfge);
                for (TestSessionTemplate.TestSessionTemplateTestCase ttc : tfge.getEntries())
                {
                    debugf("            ttc: %s", ttc);
                }
            }
        }
        // Gear box builds use applyForGearBox, whereas the recalculation and standalone builders
        // use applyTemplate.
        standaloneUniverse.applyForGearBox(testSessionTemplate);

        infof("* Gear Box Universe (after template): %s", standaloneUniverse);
        for (UniverseEntry entry : standaloneUniverse.getEntries())
        {
            infof("    %s", entry);
        }
        infof("-------------------------------------------------------------------");
        return standaloneUniverse;
    }
}
