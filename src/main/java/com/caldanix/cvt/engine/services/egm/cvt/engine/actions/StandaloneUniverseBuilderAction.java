/*
 * Builds a standalone universe for the state machine's current schema version, endpoint and TCD
 * API, runs it, and returns it.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.types.Universe;

/**
 * Re-calculates the Standalone Universe for the current schema version.
 * 
 *
 */
public class StandaloneUniverseBuilderAction
    extends StateMachineAction
{
    public StandaloneUniverseBuilderAction(final CvtStateMachine parent, final CvtTestSelectionCriteria criteria)
    {
        super(StandaloneUniverseBuilderAction.class, "standalone-universe-builder", parent);
    }

    /**
     * Each call builds and runs a new universe and stores nothing on the state machine, so the
     * caller holds the only reference.
     */
    public Universe execute()
    {
        infof("Re-calculate the Standalone Universe");
        infof("-------------------------------------------------------------------");
        Universe standaloneUniverse = Universe.newStandaloneUniverse(getSchemaVersion(), getEndpoint(), getTcdApi(),
            false);
        standaloneUniverse.execute();
        infof("* Standalone Universe: %s", standaloneUniverse);
        infof("-------------------------------------------------------------------");

        return standaloneUniverse;
    }
}
