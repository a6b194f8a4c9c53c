/*
 * Abstract base for TestCaseFactory implementations whose default getInstance always throws
 * CvtEngineRuntimeException, so a concrete factory such as TestCaseFactoryImpl has to override it.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;

public abstract class TestCaseFactorySkeleton implements TestCaseFactory {
    
    protected TestCaseFactorySkeleton() {
    }
    
    @Override
    public TcdImplementation getInstance(final TestCaseDefinition tcd)
            throws TestCaseFactoryException {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

}
