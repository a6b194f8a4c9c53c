package com.caldanix.cvt.testcases.implementations.custom;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.standard.StandardTestCaseSkeleton;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.utils.ValidateUtils;

/**
 * Provides the framework for writing a custom Host TCD that provides the functionality needed
 * for all standard TCDs.
 */
public abstract class CustomStandardHostTestCaseSkeleton
        extends StandardTestCaseSkeleton
{
    /**
     * Create a new CustomStandardHostTestCaseSkeleton.
     *
     * @param tcd
     *      The TestCaseDefinition being implemented.
     */
    protected CustomStandardHostTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        super(tcd);

        ValidateUtils.isTrue(
                tcd.getEndPoint() == Endpoint.HOST,
                "This is a Host TCD and should not be implemented via CustomStandardHostTestCaseSkeleton.");
    }


    /**
     * Always throws. A Host TCD built on this skeleton has to override doExecute, since this base
     * builds no step list to run.
     */
    @Override
    protected void doExecute()
    {
        throw new UberRuntimeException("This should never be called");
    }
}
