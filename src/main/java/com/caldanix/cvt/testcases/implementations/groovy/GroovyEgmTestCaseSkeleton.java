/*
 * Restricts Groovy test cases to EGM-endpoint definitions. The check runs after the parent
 * constructor has already built the steps, so a host TCD fails here with a validation error.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ValidateUtils;

public abstract class GroovyEgmTestCaseSkeleton
    extends GroovyTestCaseSkeleton
{
    protected GroovyEgmTestCaseSkeleton(final Class<? extends GroovyEgmTestCaseSkeleton> clazz,
                                   final TestCaseDefinition                    tcd)
    {
        super(clazz, tcd);

        ValidateUtils.isTrue(tcd.getEndPoint() == Endpoint.EGM,
                             "This is a Host TCD and should not be implemented via GroovyEgmTestCaseSkeleton.");
    }

    protected GroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        // Passes its own class as the implementation class when no subclass class is given.
        this(GroovyEgmTestCaseSkeleton.class, tcd);
    }

}
