/*
 * Runs one option change as a background task: call enters option config mode on the device, asks
 * the owning ActionExecutor to perform setOptionChange with the stored params, binding and unit
 * test data, then leaves option config mode and returns the result. All device work goes through
 * the parent executor, which also supplies the logging context through the LoggerProvider
 * constructor. Each instance holds everything needed for a single call and is built by the
 * set-option-change and forced-event-subscription executors.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;

import java.util.concurrent.Callable;

import uber.prime.logger.LoggerProvider;

public final class SetOptionChangeCallable extends LoggerProvider implements Callable<CvtEgm.SetOptionChangeResult> {
    private final ActionExecutor parent;
    private final OptionConfigDevice optionConfigDevice;
    private final CvtEgm.SetOptionChangeParams params;
    private final CaldaNixBinding binding;
    private final UnitTestData unitTestData;

    public SetOptionChangeCallable(
        final ActionExecutor parent,
        final OptionConfigDevice optionConfigDevice,
        final CvtEgm.SetOptionChangeParams params,
        final CaldaNixBinding binding,
        final UnitTestData unitTestData) {
        super(parent);

        this.parent = parent;
        this.optionConfigDevice = optionConfigDevice;
        this.params = params;
        this.binding = binding;
        this.unitTestData = unitTestData;
    }

    @Override
    public CvtEgm.SetOptionChangeResult call() throws Exception {
        // Config mode is entered before the change and left after it, so the change is applied
        // while the device is in that mode.
        doEnterCommConfig(true);

        final CvtEgm.SetOptionChangeResult result = parent.setOptionChange(
            optionConfigDevice,
            params,
            binding,
            unitTestData);

        doEnterCommConfig(false);

        return result;
    }

    /**
     * The enable flag chooses between entering and leaving the mode; the comment from the
     * option-change params is reused so both mode requests carry the same text as the change
     * itself.
     */
    private void doEnterCommConfig(final boolean enable) {
        infof("    %s Option Config Mode", enable ? "Enable" : "Exit");

        final CvtEgm.EnterOptionConfigModeParams enterParams = new CvtEgm.EnterOptionConfigModeParams();
        enterParams.enable(enable);
        enterParams.comment(params.getComment());
        enterParams.restartAfter(false);

        // The result is only logged; call() goes on to the next step whatever it holds.
        final CvtEgm.EnterOptionConfigModeResult enterResult = parent.enterOptionConfigMode(
            optionConfigDevice,
            enable,
            "",
            params.getComment());

        infof("        Result: %s", enterResult);
    }
}
