/*
 * Writes a value taken from the Groovy binding to a target device through an option-change session
 * on an option config device. execute looks up the variable named by the action's binding, uses
 * its runtime class as the value type, and fills SetOptionChangeParams with the configuration id,
 * comment, test identifiers and the parsed start and end date-times. The change runs on a
 * single-thread executor through SetOptionChangeCallable while this thread polls the future once a
 * second, updating the step status with elapsed time until the task completes or fails.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.SetOptionChangeAction;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import uber.prime.concurrent.ExecutorUtil;
import uber.prime.utils.DateUtil;

/**
 * This class executes the SetOptionChange action contained within a Groovy Action.  The value to write is taken from
 * the Groovy binding and handed as is to the underlying SetOptionChange command, which operates on that object.
 */
public class SetOptionChangeActionExecutor extends ActionExecutor {
    private final SetOptionChangeAction action;

    public SetOptionChangeActionExecutor(final GroovyStep parent, final SetOptionChangeAction action) {
        super(parent);

        this.action = action;
    }

    @Override
    void execute() {
        infof("    SetOptionChangeActionExecutor#execute");

        final OptionConfigDevice optionConfigDevice = (OptionConfigDevice) getContext().getDevice(action.getOptionConfigDeviceId());
        infof("        Option Config Device: %s", optionConfigDevice);

        final AbstractDevice targetDevice = getContext().getDevice(action.getTargetDeviceId());
        infof("        Target Device       : %s", targetDevice);

        final UnitTestData unitTestData = getUnitTestData(action);
        infof("        Unit Test Data      : %s", unitTestData);
        infof("        Binding             : %s", action.getBinding());

        // The named binding variable must exist and be non-null, because getClass() is called on
        // it directly on the next line.
        final Object value = getBinding().getVariable(action.getBinding().getValue());
        final Class<?> valueClass = value.getClass();

        infof("        Value               : %s [%s]", value, valueClass);

        // The runtime class of the bound object is what tells the params the value's type; for
        // example a variable bound to an Integer is sent with Integer as its class.
        final CvtEgm.SetOptionChangeParams params = new CvtEgm.SetOptionChangeParams(valueClass, targetDevice, value);
        params.configurationId(action.getConfigurationId());
        params.comment(action.getComment());
        params.testSessionId(getTestSessionId());
        params.testCaseId(getTestCaseId());
        params.stepId(getStepId());
        // Start and end date-times are held as text in the action and parsed here each time the
        // action runs.
        params.starDateTime(DateUtil.parseDate(action.getStartDateTime()));
        params.endDateTime(DateUtil.parseDate(action.getEndDateTime()));

        final ExecutorUtil.UberExecutorService executor = ExecutorUtil.newSingleThreadExecutor("Set Option Change Executor");

        final SetOptionChangeCallable callable = new SetOptionChangeCallable(this, optionConfigDevice, params, getBinding(), unitTestData);
        final Future<CvtEgm.SetOptionChangeResult> future = executor.submit(callable);

        final Calendar start = DateUtil.newInstance();

        while (true) {
            try {
                final Calendar now = DateUtil.newInstance();
                stepUpdate("Setting Option Change ... %s", DateUtil.deltaInMMSS(now.getTimeInMillis() - start.getTimeInMillis()));

                infof("        Waiting for event to tell us Set Option Change is complete");
                // Each one-second timeout returns to the top of the loop, refreshing the
                // elapsed-time status before waiting again.
                final CvtEgm.SetOptionChangeResult result = future.get(1, TimeUnit.SECONDS);

                infof("            Result: %s", result);
            }
            catch (final InterruptedException e) {
                // Interruption and execution failure are both logged and then end the loop through
                // the break; neither is rethrown to the caller.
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

        // Shutdown runs once the loop has ended, whether the task returned a result or failed.
        executor.shutdown();
    }

}
