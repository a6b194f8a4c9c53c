/*
 * Runs the epilog for a host-side test case. It clears the response managers, then starts the EGM
 * again only if the owner host's communications device reports CLOSED, and waits for it to come
 * online. A missing device or any other state leaves the EGM untouched.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;

public final class HostTestCaseEpilogExecutor extends TestCaseExecutorSkeleton {

    /**
     * Same GUID value as the EGM epilog's step id, so both epilogs pass the same step id to the
     * skeleton.
     */
    static final GUID TEST_CASE_EPILOG_STEP_ID = new GUID("{88888888-8888-8888-8888-888888888888}");

    public HostTestCaseEpilogExecutor(final TcdImplementation parent) {
        super(
            HostTestCaseEpilogExecutor.class,
            parent.getTestCaseId().getValue() + "-epi",
            parent,
            "Host Test Case Epilog Command",
            "Epilog",
            TEST_CASE_EPILOG_STEP_ID
        );
    }

    @Override
    protected void doExecute() {
        clearResponseManagers();
        restartComms();
    }

    /**
     * Polling ends once the attempts run out even if the device never goes ONLINE; nothing reports
     * the timeout, so the epilog finishes normally either way.
     */
    private void restartComms() {
        final HostId hostId = getHostId(HostType.OWNER);
        final CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, hostId);
        infof("        Comms Device: %s", commsDevice);
        if (commsDevice == null) {
            return;
        }
        infof("        Comms Device Status: %s", commsDevice.getStatus().getCommsState());
        if (commsDevice.getStatus().getCommsState() != CommunicationsState.CLOSED) {
            return;
        }
        infof("        Re-Start the EGM");
        getEgm().start();
        infof("        Wait for the EGM to come online");
        // Polls the same device object every 5 seconds until it reports ONLINE, up to 60 times
        // (about 5 minutes, the EGM epilog's default reconnect time), then carries on.
        for (int i = 0; i < 60 && commsDevice.getStatus().getCommsState() != CommunicationsState.ONLINE; i++) {
            infof("        Comms Device Status: %s", commsDevice.getStatus().getCommsState());
            UberDuration.C_5_SECONDS.sleep();
        }
    }
}
