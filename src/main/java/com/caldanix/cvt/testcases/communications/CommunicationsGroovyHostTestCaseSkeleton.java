package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyHostTestCaseSkeleton;

/**
 * Base for Groovy host-side communications test cases. It adds no error codes or behaviour to its
 * parent.
 */
public abstract class CommunicationsGroovyHostTestCaseSkeleton
    extends GroovyHostTestCaseSkeleton
{
    /**
     * Creates this test case
     * <p>
     *
     * @param tcd
     *               the test case data
     */
    protected CommunicationsGroovyHostTestCaseSkeleton(
        final TestCaseDefinition tcd )
    {
        super(
            tcd );
    }
}
