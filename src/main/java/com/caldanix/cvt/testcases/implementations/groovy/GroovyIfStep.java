/*
 * Runs an if block from a TCD by evaluating its expression as Groovy in the step context. Only a
 * Boolean true runs the child steps, in order, numbered from 1. Their results are ANDed, and each
 * child's cancel and terminate flags are copied onto this step. A null or non-Boolean result is an
 * error that returns false, while false returns true with no work done. The action, assertion,
 * event and preamble hooks all throw, since execute is overridden and the usual step phases never
 * run.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.IfActivity;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.exceptions.UberRuntimeException;

public class GroovyIfStep
    extends GroovyEgmStepSkeleton
{
    private final IfActivity    ifActivity;
    private final List<GroovyStep> steps;

    public GroovyIfStep(final TcdImplementation parent,
                        final IfActivity        ifActivity)
    {
        super(parent, ifActivity);

        this.ifActivity = ifActivity;
        this.steps      = new ArrayList<>();

        for (StepActivity step : ifActivity.getSteps()) {
            // Children are built once, when the step is constructed, through the overridable
            // createStep, so subclasses can supply another step type.
            steps.add(createStep(parent, step));
        }
    }

    @Override
    public boolean execute()
    {
        boolean result = true;

        infof("    IF Expression: %s", ifActivity.getExpression());
        Object groovyResult = getContext().executeRaw(ifActivity.getExpression());

        // Null and non-Boolean results both fail the step without running any child.
        if (groovyResult == null) {
            errorf("    The IF expression returned a null value.  This is not good.");
            return false;
        }
        else
            infof("    IF result    : %s [%s]",
                  groovyResult,
                  groovyResult.getClass());

        if (!(groovyResult instanceof Boolean)) {
            errorf("    The IF expression returned a non-Boolean value.  This is not good.");
            return false;
        }

        // A false condition counts as success, so a skipped block does not fail the test case.
        if (! (Boolean) groovyResult) {
            infof("    IF expression returned false, nothing to do here.");
            return true;
        }

// If we make it here, it's time to do the steps inside the IF block.

        int subStep = 1;
        for (GroovyStep step : steps) {
            logStepNumber(step, subStep++);
            // &= keeps an earlier child's failure, since true & false stays false; a failing child
            // does not stop the loop by itself.
            result &= step.execute();

            // These flags are overwritten with each child's values, so after the loop they reflect
            // the last child that ran.
            setCancelHit(step.isCancelHit());
            setTerminateTestCase(step.isTerminateTestCase());

            // Stops at the first child that cancels, terminates the test case, or makes
            // shouldWeStop true; the remaining children are skipped.
            if (isCancelHit() || isTerminateTestCase() || shouldWeStop())
                return result;
        }

        return result;
    }

    public Collection<GroovyStep> getSteps()
    {
        return steps;
    }

    @Override
    public String toString()
    {
        return "GroovyIfStep( steps=" + steps.size() + " )";
    }

    protected GroovyStep createStep(final TcdImplementation parent, final StepActivity step)
    {
        return new GroovyStep(parent, step);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
    {
        throw new UberRuntimeException("This method should never be called");
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    protected boolean doAssertions(final T3 t3)
    {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    protected void doEvents()
    {
        throw new UberRuntimeException("This method should never be called");
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    protected boolean doPreamble()
    {
        throw new UberRuntimeException("This method should never be called");
    }
}
