/*
 * Rebuilds the test case universe for one Test Session Template of a given EGM and stores the
 * result as the state machine's current and reconciled universe. execute looks up the template in
 * the catalog, records it as current, and builds a fresh Universe from the EGM, the template's
 * selection criteria and the surveys. It then narrows a clone of that universe by applying the
 * template, each device filter and the device selection mode, in that order. A busy indicator is
 * shown for the whole run and hidden in the finally block, so it is also hidden on the early
 * return and when an exception is thrown.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.core.types.DeviceFilter;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.DeviceFiltersCollection;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.ServiceSurvey;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;
import com.caldanix.cvt.engine.types.Universe;

import uber.prime.types.GUID;

/**
 * Each instance fixes the EGM, the template id and the filter set at construction, and execute
 * reads only these and state held by the parent state machine.
 */
public class RecalculateUniverseAction
    extends StateMachineAction
{
    /**
     * EGM owning the Test Session Template
     */
    private final CvtEgm egm;
    /**
     * Identifier of the specific Test Session Template for the EGM
     */
    private final GUID testSessionTemplateId;
    /**
     * {@link DeviceFiltersCollection} to apply during re-calculation.
     */
    private final DeviceFiltersCollection deviceFilters;

    /**
     * Constructs an instance of the {@link RecalculateUniverseAction}
     * 
     * @param parent
     *            the parent {@link CvtStateMachine}
     * @param egm
     *            the {@link CvtEgm} owning the Test Session Template
     * @param testSessionTemplateId
     *            the identifier of the specific Test Session Template being run
     *            for the EGM
     * @param deviceFilters
     *            the {@link DeviceFiltersCollection} to apply during
     *            re-calculation.
     */
    public RecalculateUniverseAction(final CvtStateMachine parent, final CvtEgm egm, final GUID testSessionTemplateId,
        final DeviceFiltersCollection deviceFilters)
    {
        super(RecalculateUniverseAction.class, "recalc-universe", parent);
        this.egm = egm;
        this.testSessionTemplateId = testSessionTemplateId;
        this.deviceFilters = deviceFilters;
    }

    /**
     * Executes the {@link RecalculateUniverseAction}
     */
    public void execute()
    {
        // Shown before the try so that the hide in the finally block is always paired with it.
        hourGlassShow("Test Case Universe Recalculation", "Please wait while the Test Case Universe is recalculated...");
        infof("Change Test Session Template to %s", testSessionTemplateId);
        infof("-------------------------------------------------------------------");
        try
        {
            TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry entry = getCatalogEntry(testSessionTemplateId);
            // An unknown id logs an error and returns before the current template or the universe
            // is touched; the finally block still hides the indicator.
            if (entry == null)
            {
                errorf("We are unable to locate the Test Session Template with ID %s", testSessionTemplateId);
                return;
            }
            // The id is recorded as current before the template is loaded, so the switch stays in
            // place even if a later step throws.
            setCurrentTestSessionTemplate(testSessionTemplateId);

            // Loaded by the catalog entry's id rather than by the requested id.
            TestSessionTemplate testSessionTemplate = getTestSessionTemplate(entry.getId());
            infof("* Test Session Template                   : %s", testSessionTemplate);
            // Only writes the template's groups, entries and test cases to the debug log and
            // changes nothing.
            for (TestSessionTemplate.TestSessionTemplateFunctionalGroup fGroup : testSessionTemplate.getFunctionalGroups())
            {
                debugf("    fGroup: %s", fGroup);
                for (TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry fge : fGroup.getEntries())
                {
                    debugf("        fge: %s", fge);
                    for (TestSessionTemplate.TestSessionTemplateTestCase ttc : fge.getEntries())
                    {
                        debugf("            ttc: %s", ttc);
                    }
                }
            }
            infof("* CVT Test Selection Criteria             : %s", testSessionTemplate.getTestSelectionCriteria());
            infof("* CVT Test Mode                           : %s", getCvtTestMode());
            EgmSurvey egmSurvey = getEgmSurvey();
            infof("* EGM Survey                              : %s", egmSurvey);
            // The service survey is derived from screen info 4 of the CVT config, so the settings
            // last saved from that screen take part in the build.
            ServiceSurvey serviceSurvey = getCvtConfig().getScreenInfo00().getScreenInfo4().toServiceSurvey();
            // The EGM id and device manager come from the egm field, not from the state machine.
            Universe universe = Universe.newInstance(getSchemaVersion(), egm.getEgmId(), egm.getDeviceManager(),
                getEndpoint(), getCvtTestMode(), testSessionTemplate.getTestSelectionCriteria(), getRequiredHosts(),
                serviceSurvey, egmSurvey, getTcdApi(), false, getHostMap(), false);
            // Fills in the universe's entries; this must happen before the clone, which copies
            // them.
            universe.execute();
            infof("* Universe                                : %s", universe);

            // The template, the filters and the selection are applied to a clone, and the
            // unfiltered universe is only logged and then dropped.
            Universe reconciledUniverse = universe.cloneUniverse();
            reconciledUniverse.applyTemplate(testSessionTemplate);
            infof("* Reconciled Universe After Template      : %s", reconciledUniverse);

            infof("* Device Filters                          : %s", deviceFilters);
            // Filters are applied one at a time, each narrowing what the previous one left; an
            // empty collection skips this step.
            if (!deviceFilters.isEmpty())
            {
                infof("* Reconciled Universe Before Device Filter: %s", reconciledUniverse);
                for (DeviceFilter deviceFilter : deviceFilters.getFilters())
                {
                    infof("* Apply Device Filter                     : %s", deviceFilter);
                    reconciledUniverse.applyDeviceFilters(egmSurvey, deviceFilter);
                }
                infof("* Reconciled Universe After Device Filter : %s", reconciledUniverse);
            }

            infof("* Device Selection Mode                   : %s", getDeviceSelectionMode());
            // Device selection runs last, on whatever the template and the filters left.
            reconciledUniverse.applyDeviceSelection(getDeviceSelectionMode());
            infof("* Final Reconciled Universe               : %s", reconciledUniverse);

            // The same object is stored as both the reconciled universe and the current universe.
            setReconciledUniverse(reconciledUniverse);
            setUniverse(reconciledUniverse);

        }
        finally
        {
            infof("-------------------------------------------------------------------");
            hourGlassHide();
        }
    }
}
