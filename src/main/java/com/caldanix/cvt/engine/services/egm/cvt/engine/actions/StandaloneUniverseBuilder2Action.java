package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.core.types.SchemaLoader;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.exceptions.UberLocationException;
import uber.prime.types.GUID;

/**
 * Re-calculates a Standalone Universe for the schema version of the specified
 * Test Session Template and applies that template to it.
 * 
 *
 */
public final class StandaloneUniverseBuilder2Action
    extends StateMachineAction
{
    /**
     * Identifier for the Test Session Template that we will apply.
     */
    private final GUID testSessionTemplateId;

    public StandaloneUniverseBuilder2Action(final CvtStateMachine parent, final GUID testSessionTemplateId)
    {
        super(StandaloneUniverseBuilderAction.class, "standalone-universe-builder2", parent);
        this.testSessionTemplateId = testSessionTemplateId;
    }

    /**
     * Returns null when the template cannot be loaded; otherwise returns a standalone universe
     * built for the template's protocol version.
     */
    public Universe execute()
    {

        TestSessionTemplate testSessionTemplate = getTestSessionTemplate(testSessionTemplateId);
        if (testSessionTemplate == null)
        {
            errorf("Unable to locate/load Test Session Template %s", testSessionTemplateId);
            return null;
        }
        testSessionTemplate.getTestSelectionCriteria();

        infof("Re-calculate the Standalone Universe");
        infof("-------------------------------------------------------------------");
        // The schema comes from the template, so it can differ from the getSchemaVersion() used by
        // StandaloneUniverseBuilderAction.
        G2SSchemaVersion templateSchemaVersion = getCurrentSchemaVersion(testSessionTemplate);
        infof("Template Schema Version: %s", templateSchemaVersion);
        Universe standaloneUniverse = Universe.newStandaloneUniverse(templateSchemaVersion, getEndpoint(),
            getTcdApi(), false);
        standaloneUniverse.execute();
        infof("Apply Test Session Template: %s", testSessionTemplate);
        // The template is applied only after execute() has computed the entries.
        standaloneUniverse.applyTemplate(testSessionTemplate);
        infof("* Re-calculated Standalone Universe: %s", standaloneUniverse);
        for (UniverseEntry entry : standaloneUniverse.getEntries())
        {
            infof("     %s", entry);
        }
        infof("-------------------------------------------------------------------");
        return standaloneUniverse;
    }

    /**
     * Returns the {@link G2SSchemaVersion} that corresponds to the G2S protocol
     * version of the given Test Session Template
     * 
     * @return the {@link G2SSchemaVersion} that corresponds to the G2S protocol
     *         version of the given Test Session Template
     */
    private G2SSchemaVersion getCurrentSchemaVersion(TestSessionTemplate template)
    {
        // Each supported G2S protocol version maps to its CVT schema. Any other value is logged
        // with its call location, and the default schema version is returned instead of failing.
        switch (template.getTestSelectionCriteria().getG2sProtocolVersion())
        {
            case V1_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_110_CVT);
            case V2_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_210_CVT);
            case V3_0_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_300_CVT);
            case V3_1_0:
                return G2SSchemaVersion.getInstance(SchemaLoader.G2S_310_CVT);
            default:
                errorf(new UberLocationException(), "We should never get in here!");
                return G2SSchemaVersion.getDefault();
        }
    }
}
