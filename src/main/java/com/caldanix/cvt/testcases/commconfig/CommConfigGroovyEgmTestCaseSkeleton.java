/*
 * Base for comm-config Groovy test cases on GroovyEgmTestCaseSkeleton. It forwards the definition
 * and defines five code strings, E-CC-00001 through E-CC-00005, each matching its constant name
 * with hyphens for underscores.
 */
package com.caldanix.cvt.testcases.commconfig;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

public abstract class CommConfigGroovyEgmTestCaseSkeleton extends GroovyEgmTestCaseSkeleton {
    public static final String E_CC_00001 = "E-CC-00001";
    public static final String E_CC_00002 = "E-CC-00002";
    public static final String E_CC_00003 = "E-CC-00003";
    public static final String E_CC_00004 = "E-CC-00004";
    public static final String E_CC_00005 = "E-CC-00005";

    protected CommConfigGroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
