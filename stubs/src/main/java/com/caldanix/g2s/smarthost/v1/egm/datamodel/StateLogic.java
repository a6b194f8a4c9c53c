// Plain stand-in for the maker's SmartHost G2S host engine: what the data model thread does with commands in one state.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;

import uber.prime.logger.LoggerProvider;

public abstract class StateLogic extends LoggerProvider {
    private final EgmDataModelThread source;
    private final EgmDataModelState state;

    protected StateLogic(final EgmDataModelThread source, final EgmDataModelState state) {
        super(source);
        this.source = source;
        this.state = state;
    }

    public EgmDataModelThread getSource() {
        return source;
    }

    public GsaVirtualEgm getEgm() {
        return source.getEgm();
    }

    public EgmDataModelState getState() {
        return state;
    }

    /** Handles one inbound command. */
    public abstract void execute(QueueEntry queueEntry);
}
