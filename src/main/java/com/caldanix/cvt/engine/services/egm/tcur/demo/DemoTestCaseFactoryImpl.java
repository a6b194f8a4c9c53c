/*
 * Supplies the demo runner's test case implementations: for each definition it is given,
 * getInstance returns a new DemoTcdImplementation built from that definition, whatever test case
 * the definition describes.
 */
package com.caldanix.cvt.engine.services.egm.tcur.demo;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TestCaseFactory;
import com.caldanix.cvt.testcases.TestCaseFactorySkeleton;

public final class DemoTestCaseFactoryImpl extends TestCaseFactorySkeleton {
    @Override
    public TcdImplementation getInstance(final TestCaseDefinition tcd) throws TestCaseFactory.TestCaseFactoryException {
        return new DemoTcdImplementation(tcd);
    }

}
