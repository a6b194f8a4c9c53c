// Plain stand-in for the maker's SmartHost G2S host engine: hands an idle EGM's inbound commands to its algorithms.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.gsa.g2s.dispatch.G2sCommandDispatcher;
import com.caldanix.gsa.g2s.dispatch.G2sCommandHandler;

public class IdleStateCommandDispatcher extends G2sCommandDispatcher<G2sCommandHandler> {
    private final EgmDataModelThread source;

    public IdleStateCommandDispatcher(final EgmDataModelThread source) {
        this.source = source;
    }

    /** True when an algorithm's command handler took the command. */
    public boolean dispatch(final QueueEntry queueEntry) {
        return source.getEgm().dispatchToAlgorithms(queueEntry.getCommsManager(), queueEntry.getCommand());
    }
}
