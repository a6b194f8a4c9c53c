/*
 * Startup state for the CVT EGM. It runs the base startup flow but returns a
 * CvtEgmStartupAlgorithm whenever the base state asks for a startup algorithm. It also replaces
 * the step that enables the comms device after the algorithms start with a debug log, so this
 * state sends no set-comms-state request.
 */
package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmStartupAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmStartupState;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public final class CvtEgmStartupState extends EgmStartupState {

    public CvtEgmStartupState(final CvtEgmDataModelThread source) {
        super(source);
    }

    @Override
    public void execute(final QueueEntry queueEntry) {
        super.execute(queueEntry);
    }

    @Override
    public String toString() {
        return "CvtEgmStartupState()";
    }

    @Override
    protected EgmStartupAlgorithm createStartupAlgorithm(
            final EgmDataModelThread theSource,
            final G2sCommandDevice device
    ) {
        // Each device the base state passes in gets its own CvtEgmStartupAlgorithm, bound to the
        // same source thread.
        return new CvtEgmStartupAlgorithm(theSource, device);
    }

    @Override
    protected void enableCommsDeviceAfterAlgorithmsHaveStarted() {
        // Because this override only logs, the base state's comms-enable step after the algorithms
        // start sends nothing.
        debugf("We are short circuiting the traditional sending of the setCommsState");
    }

}
