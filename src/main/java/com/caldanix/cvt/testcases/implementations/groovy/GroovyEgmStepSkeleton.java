/*
 * Turns a procedure activity into an EGM step: its step id is the activity's id, and its
 * descriptions are taken from the activity.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.ProcedureActivity;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;

public abstract class GroovyEgmStepSkeleton
    extends EgmStepSkeleton
{
    private final ProcedureActivity activity;

    public GroovyEgmStepSkeleton(final TcdImplementation parent,
                                 final ProcedureActivity activity)
    {
        super(parent, activity.getId());

        this.activity = activity;
    }

    @Override
    public String getDescription()
    {
        return activity.getDescription();
    }

    @Override
    public String getDescriptionAsText()
    {
        return activity.getDescriptionAsText();
    }

    /**
     * Only a StepActivity can report per-action success; any other activity kind, such as an if or
     * while block, gives false.
     */
    public boolean isActivitySuccessful(final String actionId)
    {
        if (activity instanceof StepActivity)
            return ((StepActivity)activity).isActionSuccessful(actionId);
        else
            return false;
    }
}
