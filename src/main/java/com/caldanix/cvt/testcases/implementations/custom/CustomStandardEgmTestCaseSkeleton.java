package com.caldanix.cvt.testcases.implementations.custom;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.tcd.ProcedureActivity;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.JavaImplementationAction;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.standard.StandardTestCaseSkeleton;

import java.util.ArrayList;
import java.util.List;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Provides the framework for writing a custom EGM TCD that provides the functionality needed
 * for all standard TCDs.
 */
public abstract class CustomStandardEgmTestCaseSkeleton
        extends StandardTestCaseSkeleton
{
    /** The possible actions that can be returned from any action methods */
    public enum ActionResult
    {
        /** Code for doing assertions after the step has finished */
        DO_ASSERTIONS,

        /** Code indicating that assertions should not be performed */
        SKIP_ASSERTIONS
    }

    /**
     * Filled once in the constructor, one entry per procedure activity in activity order.
     * doExecute runs them in this order.
     */
    private final List<EgmStepSkeleton> steps;


    /**
     * Create a new CustomStandardEgmTestCaseSkeleton.
     *
     * @param clazz
     *      The class being instantiated.
     * @param tcd
     *      The TestCaseDefinition being implemented.
     */
    protected CustomStandardEgmTestCaseSkeleton(final Class<? extends CustomStandardEgmTestCaseSkeleton> clazz, final TestCaseDefinition tcd)
    {
        super(tcd);

        ValidateUtils.isTrue(
                tcd.getEndPoint() == Endpoint.EGM,
                "This is an EGM TCD and should not be implemented via CustomStandardEgmTestCaseSkeleton.");

        this.steps = new ArrayList<>();

        // Step numbers start at 1 and pair with activities by position, so the first activity uses
        // field STEP_01 and the tenth uses STEP_10. getClass() is the concrete subclass, so the
        // fields and nested step classes are looked up there.
        int stepNumber = 1;
        for (final ProcedureActivity activity : tcd.getProcedure().getActivities())
        {
            final String fieldName = TextUtil.format( "STEP_%02d", stepNumber );
            final ClassUtil.UberField field = ClassUtil.getField( getClass(), fieldName );

            // HIGH:  error handling

            @SuppressWarnings("unchecked")
            final Class<? extends EgmStepSkeleton> stepClass = toClass(field);
            EgmStepSkeleton step;

            // Each step receives this before the subclass constructor body has run, so a step
            // constructor must not rely on state the subclass sets up.
            try
            {
                // First try to create one with a constructor with an Activity
                ClassUtil.UberConstructor<? extends EgmStepSkeleton> constructor = ClassUtil.getConstructorByExactType(stepClass, TcdImplementation.class, activity.getClass());
                // A constructor taking the implementation and the exact activity class wins. Only
                // when none exists is the one-argument form used, and that step is not given its
                // activity.
                if (constructor == null)
                {
                    constructor = ClassUtil.getConstructorByExactType(stepClass, TcdImplementation.class);

                    step = constructor.newInstance(this);
                }
                else
                {
                    step = constructor.newInstance(this, activity);
                }

                this.steps.add(step);

                stepNumber++;
            }
            catch (final ClassUtil.ClassUtilException e)
            {
                // Probably means that we could not find a constructor that takes a single TestCase
                throw new CvtEngineRuntimeException(e, "Unable to load Step class: %s", stepClass);
            }
        }

        // A procedure with no activities fails here rather than yielding a test case that runs
        // nothing.
        ValidateUtils.notEmpty( this.steps, "TCD implementation %s has no steps.", getClass() );
    }


    /**
     * Create a new CustomStandardEgmTestCaseSkeleton.
     *
     * @param tcd
     *      The TestCaseDefinition being implemented.
     */
    protected CustomStandardEgmTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        this(CustomStandardEgmTestCaseSkeleton.class, tcd);
    }


    /**
     * Get the UnitTestData object for the supplied step ID.  This is just a "get" but adds some error handling and some "shortcut" handling
     * to provide an empty UnitTestData object if that's easier than creating one yourself.
     *
     * @param stepId
     *      The step ID to retrieve.
     *
     * @return
     *      The UnitTestData object.
     */
    public final UnitTestData getUnitTestData(final GUID stepId)
    {
        final StepActivity step = getTcd().getProcedure().getStep(stepId);
        if (step == null)
        {
            warnf("For some strange reason there is no step with ID '%s' for TCD %s", stepId, getTcd());
            return new UnitTestData();
        }

        final JavaImplementationAction javaImplementation = step.getActions().getAction(JavaImplementationAction.class);
        if (javaImplementation == null)
        {
            warnf("There is no <java-implementation /> element for step with ID '%s' for TCD %s", stepId, getTcd());
            return new UnitTestData();
        }

        return javaImplementation.getUnitTestData();
    }



    @Override
    protected final void doExecute()
    {
        // When preconditions fail, no step runs and the cancel and terminate flags keep their
        // prior values.
        if (!checkPreConditions())
        {
            return;
        }

        int stepNumber = 1;
        for (final EgmStepSkeleton step : this.steps)
        {
            logStepNumber(step, stepNumber++);

            step.execute();

            // Cancel is checked before terminate, so when a step reports both, only the cancel
            // flag is copied and logged. The flags are overwritten each step, but the loop stops
            // on the first true value, so they end up mirroring the last step run.
            setCancelHit(step.isCancelHit());
            if (isCancelHit())
            {
                infof("    CANCEL has been hit.  This TCD will now terminate.");
                break;
            }

            setTerminateTestCase(step.isTerminateTestCase());
            if (isTerminateTestCase())
            {
                infof("    The TCD terminated on its own");
                break;
            }
        }
    }


    /**
     * Maps a field to a nested class by its numeric suffix. "STEP_03".substring(5) is "03", which
     * matches a declared class whose simple name ends in "03", e.g. Step03. The first such class
     * in getDeclaredClasses order is returned.
     */
    private Class<? extends EgmStepSkeleton> toClass(final ClassUtil.UberField field)
    {
        final String number = field.getName().substring(5);
        for (final Class<?> clazz : getClass().getDeclaredClasses())
        {
            if (clazz.getSimpleName().endsWith(number))
            {
                return (Class<? extends EgmStepSkeleton>) clazz;
            }
        }

        // HIGH:  initialize the exception
        throw new CvtEngineRuntimeException("Unable to find a class that maps to field " + field);
    }
}
