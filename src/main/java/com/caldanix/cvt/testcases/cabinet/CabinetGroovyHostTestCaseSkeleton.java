/*
 * Base for cabinet Groovy host test cases such as CB_TZO_00002 and CB_TZO_00003. It adds nothing
 * beyond forwarding the test case definition to GroovyHostTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyHostTestCaseSkeleton;

public abstract class CabinetGroovyHostTestCaseSkeleton extends GroovyHostTestCaseSkeleton {
    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     */
    protected CabinetGroovyHostTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
