// Plain stand-in for the maker's SmartHost G2S host engine: the startup state, which runs the startup algorithm and starts the algorithms.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class EgmStartupState extends StateLogic {
    public EgmStartupState(final EgmDataModelThread source) {
        super(source, EgmDataModelState.STARTUP);
    }

    /** Commands that arrive during startup still reach the algorithms. */
    @Override
    public void execute(final QueueEntry queueEntry) {
        getEgm().dispatchToAlgorithms(queueEntry.getCommsManager(), queueEntry.getCommand());
    }

    /** Runs the startup algorithm, starts the EGM's algorithms and goes idle. */
    public void initializeAlgorithms(final G2sCommandDevice commsDevice) {
        createStartupAlgorithm(getSource(), commsDevice).execute();
        getEgm().startAlgorithms();
        enableCommsDeviceAfterAlgorithmsHaveStarted();
        getSource().setEgmToIdleState();
    }

    protected EgmStartupAlgorithm createStartupAlgorithm(final EgmDataModelThread source, final G2sCommandDevice device) {
        return new EgmStartupAlgorithm(source, device);
    }

    protected void enableCommsDeviceAfterAlgorithmsHaveStarted() {
    }
}
