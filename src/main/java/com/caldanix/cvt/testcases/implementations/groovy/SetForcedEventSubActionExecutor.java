/*
 * Sets forced event subscriptions on an event handler device through an option-change session on
 * an option config device. execute logs the requested subscriptions, resolves both devices,
 * rewrites each subscription's device id by evaluating it as a Groovy template, and packs the
 * result into SetOptionChangeParams tagged with the test session, case and step ids. The work runs
 * on a single-thread executor through SetOptionChangeCallable, while the calling thread polls the
 * future once a second and refreshes the step status with the elapsed time. Failures of the
 * background task are logged, not rethrown, and the executor is shut down once the wait ends.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.SetForcedEventSubAction;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import uber.prime.concurrent.ExecutorUtil;
import uber.prime.utils.DateUtil;

public class SetForcedEventSubActionExecutor extends ActionExecutor {
    private final SetForcedEventSubAction action;

    public SetForcedEventSubActionExecutor(final GroovyStep parent, final SetForcedEventSubAction action) {
        super(parent);

        this.action = action;
    }

    @Override
    void execute() {
        infof("    SetForcedEventSubActionExecutor#execute");
        for(final SetForcedEventSubAction.ForcedEventSub eventSub: action.getEventSubs()) {
            infof("            %s", eventSub);
        }

        // The cast requires the configured id to name an option config device; any other device
        // type fails here with a ClassCastException.
        final OptionConfigDevice optionConfigDevice = (OptionConfigDevice) getContext().getDevice(action.getOptionConfigDeviceId());
        infof("        Option Config Device: %s", optionConfigDevice);

        final AbstractDevice eventHandlerDevice = getContext().getDevice(action.getEventHandlerDeviceId());
        infof("        Event Handler Device: %s", eventHandlerDevice);

        final UnitTestData unitTestData = getUnitTestData(action);
        infof("        Unit Test Data      : %s", unitTestData);

        final CvtEgm.SetOptionChangeParams params = new CvtEgm.SetOptionChangeParams(
            SetForcedEventSubAction.ForcedEventSub.class,
            eventHandlerDevice,
            rewrite(action.getEventSubs()));

        params.configurationId(action.getConfigurationId());
        params.comment(action.getComment());
        params.testSessionId(getTestSessionId());
        params.testCaseId(getTestCaseId());
        params.stepId(getStepId());

        // A new executor is made for each call; running the option change on its own thread lets
        // this thread keep reporting elapsed time while the change runs.
        final ExecutorUtil.UberExecutorService executor = ExecutorUtil.newSingleThreadExecutor("Set Forced Event Sub Executor");

        final SetOptionChangeCallable callable = new SetOptionChangeCallable(this, optionConfigDevice, params, getBinding(), unitTestData);
        final Future<CvtEgm.SetOptionChangeResult> future = executor.submit(callable);

        final Calendar start = DateUtil.newInstance();

        while (true) {
            try {
                final Calendar now = DateUtil.newInstance();
                stepUpdate("Setting Forced Event Subscriptions ... %s", DateUtil.deltaInMMSS(now.getTimeInMillis() - start.getTimeInMillis()));

                infof("        Try to get the result of the set forced event sub");
                // Waits at most one second; a TimeoutException sends control back to the top of
                // the loop, so the status line is refreshed about once a second until the task
                // finishes.
                final CvtEgm.SetOptionChangeResult result = future.get(1, TimeUnit.SECONDS);

                infof("            Result: %s", result);
            }
            catch (final InterruptedException e) {
                // Interruption and execution failure both fall through to the break below, so the
                // loop ends after a single error log instead of waiting again.
                errorf("We got an interruption while waiting for the setOptionChange.  That is not usually a good thing.");
            }
            catch (final ExecutionException e) {
                errorf(e, "We had a problem with the setOptionChange");
            }
            catch (final TimeoutException e) {
                continue;
            }

            break;
        }

        executor.shutdown();
    }

    /**
     * Builds a new list instead of changing the action's entries: each entry is rebuilt from the
     * original together with the device id obtained by evaluating the old id text as a Groovy
     * template.
     */
    private Collection<? extends SetForcedEventSubAction.ForcedEventSub> rewrite(final Collection<SetForcedEventSubAction.ForcedEventSub> eventSubs) {
        final List<SetForcedEventSubAction.ForcedEventSub> result = new ArrayList<>();

        for(final SetForcedEventSubAction.ForcedEventSub eventSub: eventSubs) {
            final String deviceId = execute(new GroovyTemplate(eventSub.getDeviceId().getValue()));

            infof("            Mapped '%s' to '%s'", eventSub.getDeviceId(), deviceId);

            result.add(new SetForcedEventSubAction.ForcedEventSub(eventSub, DeviceId.getInstance(deviceId)));
        }

        return result;
    }
}
