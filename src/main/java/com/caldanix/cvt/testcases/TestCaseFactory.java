/*
 * Defines how a TestCaseDefinition is turned into a TcdImplementation, and a checked exception
 * that either wraps a lower-level exception or formats a message from a pattern and its arguments.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.exceptions.UberException;
import uber.prime.utils.TextUtil;

public interface TestCaseFactory {
    
    public static class TestCaseFactoryException extends UberException {
        
        private static final long serialVersionUID = 1L;
        
        /**
         * Package-private constructors, so only classes in this package can raise the exception.
         */
        TestCaseFactoryException(final Exception ex) {
            super(ex);
        }

        TestCaseFactoryException(final String format, Object... arguments) {
            super(TextUtil.format(format, arguments));
        }
    }

	public  TcdImplementation getInstance(TestCaseDefinition tcd) throws TestCaseFactoryException;
}
