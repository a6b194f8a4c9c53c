/*
 * Abstract base for handpay host test cases; it only forwards the definition to
 * GroovyHostTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyHostTestCaseSkeleton;

public abstract class HandpayGroovyHostTestCaseSkeleton extends GroovyHostTestCaseSkeleton {
    protected HandpayGroovyHostTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
