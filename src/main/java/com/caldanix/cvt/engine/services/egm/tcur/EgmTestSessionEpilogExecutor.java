/*
 * Runs at the end of a test session to return the EGM to a neutral state. It clears the
 * response-manager settings and reads meter info. It then drops the event and meter subscriptions,
 * sets the comms state on each owned communications device, and lets the EGM shut down again. Each
 * step is reported through stepUpdate, and requests are tagged with label "Epilog" and the fixed
 * step id.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import uber.prime.types.GUID;

public class EgmTestSessionEpilogExecutor extends EgmTestSessionExecutorSkeleton {
    /**
     * Fixed step id passed to the base class, which stamps it on every request this executor sends
     * and on option-change params.
     */
    static final GUID TEST_SESSION_EPILOG_STEP_ID = new GUID("{99999999-9999-9999-9999-999999999999}");

    public EgmTestSessionEpilogExecutor(final EgmTestCaseUniverseRunner parent) {
        super(EgmTestSessionEpilogExecutor.class, "tsee", "Epilog", parent, TEST_SESSION_EPILOG_STEP_ID);
    }

    /**
     * Only clears settings held on the EGM object and sends no request, which is why it runs first
     * in doExecute.
     */
    protected void clearResponseManagers() {
        getEgm().clearResponseManagerConfig();
        getEgm().clearG2sAckResponseManagerConfig();
    }

    @Override
    protected void doExecute() {
        clearResponseManagers();
        getMeterInfo();
        clearEventSub();
        clearMeterSub(MeterSubType.ON_EOD);
        clearMeterSub(MeterSubType.ON_PERIODIC);
        setCommsState();
        enableEgmShutdown();
    }

    private void setCommsState() {
        stepUpdate("Test Session Epilog: Set Comms State");

        // Requests go only to communications devices owned by the owner host; every other device
        // is logged and skipped. Each result is only logged, so a failed send does not change the
        // value execute() returns.
        for (final CommunicationsDevice device : getAllDevices(CommunicationsDevice.class)) {
            infof("        Communications Device: %s", device);
            if (!device.isOwner(getOwnerHostId())) {
                continue;
            }

            // Built with the flag false and the reason text "End of Test Session".
            final CommunicationsSetCommsState request = new CommunicationsSetCommsState(device, false, "End of Test Session");
            infof("            Request: %s", request.getQualifiedCommandName());

            final TransportAPICallResult result = sendRequest(device.getOwnerId(), request);
            infof("            Result : %s", result);
        }
    }
}
