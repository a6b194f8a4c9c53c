/*
 * Abstract meters layer over GroovyEgmTestCaseSkeleton that forwards each subclass's definition
 * unchanged and adds two error codes, E-MT-00017 and E-MT-00021, for its subclasses to use.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

public abstract class MetersGroovyEgmTestCaseSkeleton
    extends
        GroovyEgmTestCaseSkeleton
{

    public static final String E_MT_00017 = "E-MT-00017";

    public static final String E_MT_00021 = "E-MT-00021";

    protected MetersGroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

}
