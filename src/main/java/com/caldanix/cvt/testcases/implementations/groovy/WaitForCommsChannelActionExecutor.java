/*
 * Resolves the communications device of the action's host, evaluates the timeout expression to
 * milliseconds, then checks the device's comms state every two seconds until it equals the
 * requested state, the deadline passes, or a stop of the test session is requested. Progress is
 * shown through the step status, which is cleared both on success and on timeout.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.action.WaitForCommsChannelAction;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.Calendar;

import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;

/**
 * Executes the work necessary to "wait" for the channel to come online.  Either the state is what we
 * want it to be or we timeout.
 */
public final class WaitForCommsChannelActionExecutor extends ActionExecutor {
    private final WaitForCommsChannelAction action;

    public WaitForCommsChannelActionExecutor(final GroovyStep parent, final WaitForCommsChannelAction action) {
        super(parent);

        this.action = action;
    }

    @Override
    void execute() {
        infof("    WaitForCommsChannelActionExecutor#execute");
        infof("        action     : %s", action);

        final CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(action.getHost()));
        infof("        commsDevice: %s", commsDevice);
        infof("        timeout    : %s", action.getTimeOut());

        final String timeoutText = execute(action.getTimeOut());
        infof("        timeout    : %sms", timeoutText);

        // The evaluated timeout text must parse as an int of milliseconds, or a
        // NumberFormatException ends the step; for example "30000" puts the deadline 30 seconds
        // from now.
        final int timeout = Integer.parseInt(timeoutText);

        final Calendar endDate = DateUtil.newInstance();
        endDate.add(Calendar.MILLISECOND, timeout);
        infof("        endDate    : %s", endDate);

        final Calendar start = DateUtil.newInstance();

        // The state is checked before each sleep, so a device already in the state returns on the
        // first pass; with the two-second sleep, a 30000 ms timeout allows about 15 checks.
        while(DateUtil.before(endDate)) {
            // A stop request leaves the loop early and so reaches the timeout error below, since
            // only a matching state returns directly.
            if (isStopRequested()) {
                stepUpdate("Interrupting test case to stop test session.");
                break;
            }

            final Calendar now = DateUtil.newInstance();
            stepUpdate("Waiting for the comms channel to reach %s state ... %s", action.getCommsState(), DateUtil.deltaInMMSS(now.getTimeInMillis() - start.getTimeInMillis()));

            infof("            commsDevice.status.commsState: %s", commsDevice.getStatus().getCommsState());
            if (action.getCommsState() == commsDevice.getStatus().getCommsState()) {
                infof("        Comms channel is in the necessary state.");
                stepUpdate("");

                return;
            }

            UberDuration.C_2_SECONDS.sleep();
        }

        errorf("We timed out waiting for the comms channel to reach the required state.");
        stepUpdate("");
    }

}
