/*
 * Builds the step list of a Groovy test case from its TCD procedure: if activities become
 * GroovyIfStep, while activities become GroovyWhileStep, and plain step activities become
 * GroovyStep. Each kind is made through an overridable factory. An unknown activity type or an
 * empty list fails validation in the constructor. doExecute checks pre-conditions, runs the
 * selected steps in order with numbering, stops only on cancel, and logs the total duration.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.IfActivity;
import com.caldanix.cvt.core.types.tcd.ProcedureActivity;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.WhileActivity;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.standard.StandardTestCaseSkeleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

public abstract class GroovyTestCaseSkeleton
    extends StandardTestCaseSkeleton
{
    private final List<EgmStepSkeleton> steps;

    protected GroovyTestCaseSkeleton(final Class<? extends TcdImplementation> clazz,
                                     final TestCaseDefinition                 tcd)
    {
        super(clazz, tcd);

        steps = new ArrayList<>();

        for (ProcedureActivity activity : tcd.getProcedure().getActivities()) {
            // createIfStep returns a collection, so a subclass may expand one if activity into
            // several steps; the default adds a single GroovyIfStep.
            if (activity instanceof IfActivity)
                steps.addAll(createIfStep((IfActivity) activity));
            else if (activity instanceof WhileActivity)
                steps.add(createWhileStep((WhileActivity) activity));
            else if (activity instanceof StepActivity)
                steps.add(createGroovyStep((StepActivity) activity));
            else
                ValidateUtils.fail("We got an unknown activity: %s", activity.getClass());
        }

        ValidateUtils.notEmpty(steps,
                               "TCD implementation %s has no steps.",
                               this.getClass());
    }

    protected GroovyTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        this(GroovyTestCaseSkeleton.class, tcd);
    }

    public Collection<EgmStepSkeleton> getSteps()
    {
        return steps;
    }

    protected GroovyStep createGroovyStep(final StepActivity activity)
    {
        return new GroovyStep(this, activity);
    }

    protected Collection<GroovyIfStep> createIfStep(final IfActivity activity)
    {
        List<GroovyIfStep> result = new ArrayList<>();
        result.add(new GroovyIfStep(this, activity));

        return result;
    }

    protected GroovyWhileStep createWhileStep(final WhileActivity activity)
    {
        return new GroovyWhileStep(this, activity);
    }

    @Override
    protected final void doExecute()
    {
        // When pre-conditions fail, no step runs and no duration is logged.
        if (! checkPreConditions())
            return;

        Calendar startDate = DateUtil.newInstance();

        int stepNumber = 1;
        Collection<EgmStepSkeleton> stepsToExecute = filterSteps();
        for (EgmStepSkeleton step : stepsToExecute) {
            logStepNumber(step, stepNumber++);
            // A step's boolean result is ignored here; only a cancel stops the loop, so failed
            // steps do not keep later steps from running.
            step.execute();

            setCancelHit(step.isCancelHit());
            if (isCancelHit()) {
                infof("    CANCEL has been hit.  This TCD will now terminate.");
                break;
            }
        }

        Calendar endDate = DateUtil.newInstance();
        infof("    TCD Duration: %s", DateUtil.deltaInHHMMSSmmm(endDate, startDate));
    }

    /**
     * With no step ids requested, every step is returned in TCD order. Otherwise it keeps
     * top-level steps whose id was requested, and from an if step only the first requested child,
     * which then runs directly without the if expression. For example, ids {A, C} against [A,
     * If(B, C), D] give [A, C]. Each matched id is removed through getStepIdsToExecute, so any id
     * left over means it was not found and fails the check below.
     */
    private Collection<EgmStepSkeleton> filterSteps()
    {
        if (getStepIdsToExecute().isEmpty())
            return steps;

        List<EgmStepSkeleton> result = new ArrayList<>();

        for (EgmStepSkeleton step : steps) {
            if (step instanceof GroovyIfStep) {
                for (GroovyStep s : ((GroovyIfStep) step).getSteps()) {
                    if (getStepIdsToExecute().contains(s.getStepId())) {
                        result.add(s);
                        getStepIdsToExecute().remove(s.getStepId());
                        break;
                    }
                }
            }
            else {
                if (getStepIdsToExecute().contains(step.getStepId())) {
                    result.add(step);
                    getStepIdsToExecute().remove(step.getStepId());
                }
            }
        }
        ValidateUtils.isEmpty(getStepIdsToExecute(),
                              "You specified a step-to-execute that was not found in the TCD.");

        return result;
    }
}
