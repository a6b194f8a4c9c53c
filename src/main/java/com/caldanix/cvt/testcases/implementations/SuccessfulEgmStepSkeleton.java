package com.caldanix.cvt.testcases.implementations;

import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;

import uber.prime.types.GUID;

/**
 * A class that extends a GSA EgmStep object in order to provide a standard way to use Steps that interact with the EGM. This
 * class leverages the human abstractions, in particular the use of TranscriptableMessages, T3 and its sub classes.
 * <p>
 * This class is abstract and <EM>should</EM> only be sub-classed via a Skeleton Definition.
 */
public abstract class SuccessfulEgmStepSkeleton extends EgmStepSkeleton
{

    protected SuccessfulEgmStepSkeleton( final TcdImplementation parent, final GUID stepId )
    {
        super( parent, stepId );
    }

    @Override
    protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
    {
        infof( "    No actions to perform." ); // NON-NLS
        // Returns DO_ASSERTIONS so the assertion phase still runs. That phase always succeeds
        // here.
        return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
    }

    /**
     * Final so subclasses cannot add assertions. A step built on this skeleton passes its
     * assertions whatever the transcript holds.
     */
    @Override
    protected final boolean doAssertions( final T3 t3 )
    {
        return true;
    }

    @Override
    protected void doEvents()
    {
        infof( "    No events to process." ); // NON-NLS

    }

    @Override
    protected boolean doPreamble()
    {
        return true;
    }

}
