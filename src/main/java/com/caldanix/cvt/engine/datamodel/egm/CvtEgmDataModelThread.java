/*
 * Wires the CVT variants into the base EGM data model thread. Its factory overrides return the CVT
 * idle state, the CVT startup state and the CVT response manager, so whenever the base thread
 * builds those pieces it gets CVT behaviour.
 */
package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.g2s.smarthost.v1.egm.SmartHostEgmConfig;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.IdleStateCommandDispatcher;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.StateLogic;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.dispatch.G2sCommandDispatcher;

public final class CvtEgmDataModelThread extends EgmDataModelThread {

    public CvtEgmDataModelThread(final CvtGsaVirtualEgm owner, final SmartHostEgmConfig config) {
        super(owner, config);
    }

    /**
     * Returns the host id from the inherited getHostId unchanged.
     */
    public HostId getOwnerHostId() {
        return getHostId();
    }

    @Override
    protected StateLogic createIdleStateLogic(final EgmDataModelThread source) {
        // The idle state gets a new IdleStateCommandDispatcher built for the same source thread;
        // the cast fits it to the generic dispatcher type that the CvtEgmIdleState constructor
        // declares.
        return new CvtEgmIdleState(source, (G2sCommandDispatcher) new IdleStateCommandDispatcher(source));
    }

    @Override
    protected ResponseManager createResponseManager() {
        return new CvtResponseManagerImpl(this);
    }

    @Override
    protected StateLogic createStartupStateLogic(
            final EgmDataModelThread source
    ) {
        // The cast requires the source to be a CvtEgmDataModelThread, because CvtEgmStartupState
        // accepts only that type; any other thread type throws ClassCastException here.
        return new CvtEgmStartupState((CvtEgmDataModelThread) source);
    }
}
