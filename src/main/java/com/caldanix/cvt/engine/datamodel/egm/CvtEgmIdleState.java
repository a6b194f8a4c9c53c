/*
 * Idle-state logic for the CVT EGM, using the dispatcher that the data model thread supplies.
 * Queue entries are handled exactly as in the base idle state, and update passes the test session,
 * case and step ids on to the response manager.
 */
package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmIdleState;
import com.caldanix.gsa.g2s.dispatch.G2sCommandDispatcher;
import com.caldanix.gsa.g2s.dispatch.G2sCommandHandler;

public final class CvtEgmIdleState extends EgmIdleState {

    public CvtEgmIdleState(
            final EgmDataModelThread source,
            final G2sCommandDispatcher<G2sCommandHandler> dispatcher
    ) {
        super(source, dispatcher);
    }

    @Override
    public void execute(final QueueEntry queueEntry) {
        super.execute(queueEntry);
    }

    /**
     * Relies on the response manager being a CvtResponseManagerImpl, which CvtEgmDataModelThread
     * creates; any other response manager type makes the cast throw.
     */
    public void update(
            final String testSessionId,
            final String testCaseId,
            final String stepId
    ) {
        ((CvtResponseManagerImpl) getResponseManager()).update(testSessionId, testCaseId, stepId);
    }

}
