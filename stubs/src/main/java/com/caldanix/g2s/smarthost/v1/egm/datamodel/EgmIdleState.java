// Plain stand-in for the maker's SmartHost G2S host engine: the idle state, where the algorithms handle the EGM's commands.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.g2s.dispatch.G2sCommandDispatcher;
import com.caldanix.gsa.g2s.dispatch.G2sCommandHandler;

public class EgmIdleState extends StateLogic {
    private final G2sCommandDispatcher<G2sCommandHandler> dispatcher;
    private final ResponseManager responseManager;

    public EgmIdleState(final EgmDataModelThread source, final G2sCommandDispatcher<G2sCommandHandler> dispatcher) {
        super(source, EgmDataModelState.IDLE);
        this.dispatcher = dispatcher;
        this.responseManager = source.createResponseManager();
    }

    public G2sCommandDispatcher<G2sCommandHandler> getDispatcher() {
        return dispatcher;
    }

    public ResponseManager getResponseManager() {
        return responseManager;
    }

    public void setResponseManagerConfig(final ResponseManagerConfig config) {
        if (responseManager != null) {
            responseManager.setResponseManagerConfig(config);
        }
    }

    public void clearResponseManagerConfig() {
        if (responseManager != null) {
            responseManager.clear();
        }
    }

    @Override
    public void execute(final QueueEntry queueEntry) {
        if (!getEgm().dispatchToAlgorithms(queueEntry.getCommsManager(), queueEntry.getCommand())) {
            debugf("No algorithm handles %s", queueEntry.getCommand().getQualifiedCommandName());
        }
    }
}
