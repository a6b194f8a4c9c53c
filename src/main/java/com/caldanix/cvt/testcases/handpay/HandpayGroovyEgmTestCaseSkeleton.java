/*
 * Abstract base for handpay EGM test cases; it forwards the definition unchanged to
 * GroovyEgmTestCaseSkeleton and publishes shared E-JP string constants.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

public abstract class HandpayGroovyEgmTestCaseSkeleton extends GroovyEgmTestCaseSkeleton {
    /**
     * Each constant's value is its name with hyphens for underscores, and the numbering has gaps.
     */
    public static final String E_JP_00001 = "E-JP-00001";
    public static final String E_JP_00002 = "E-JP-00002";
    public static final String E_JP_00003 = "E-JP-00003";
    public static final String E_JP_00004 = "E-JP-00004";
    public static final String E_JP_00005 = "E-JP-00005";
    public static final String E_JP_00009 = "E-JP-00009";
    public static final String E_JP_00012 = "E-JP-00012";
    public static final String E_JP_00014 = "E-JP-00014";

    protected HandpayGroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
