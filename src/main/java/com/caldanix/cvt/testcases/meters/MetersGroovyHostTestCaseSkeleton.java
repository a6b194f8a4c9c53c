package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyHostTestCaseSkeleton;

/**
 * Abstract meters layer over GroovyHostTestCaseSkeleton, extended by MT-COR-00015 through 00025.
 * It adds nothing beyond passing each definition to that base.
 */
public abstract class MetersGroovyHostTestCaseSkeleton
    extends
        GroovyHostTestCaseSkeleton
{

    protected MetersGroovyHostTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
