/*
 * Base for cabinet Groovy test cases built on GroovyEgmTestCaseSkeleton. It only forwards the
 * definition and publishes code strings for subclasses to use.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

public abstract class CabinetGroovyEgmTestCaseSkeleton extends GroovyEgmTestCaseSkeleton {
    /**
     * Each constant holds its own name with hyphens in place of underscores, so E_CB_00013 holds
     * E-CB-00013. This is the same shape as the codes passed to addFailure in the communications
     * steps. The numbers skip values, so a code not listed here needs a new constant.
     */
    public static final String E_CB_00001 = "E-CB-00001";
    public static final String E_CB_00002 = "E-CB-00002";
    public static final String E_CB_00013 = "E-CB-00013";
    public static final String E_CB_00014 = "E-CB-00014";
    public static final String E_CB_00018 = "E-CB-00018";
    public static final String E_CB_00020 = "E-CB-00020";
    public static final String E_CB_00021 = "E-CB-00021";
    public static final String E_CB_00022 = "E-CB-00022";
    public static final String E_CB_00023 = "E-CB-00023";
    public static final String E_CB_00024 = "E-CB-00024";
    public static final String E_CB_00027 = "E-CB-00027";
    public static final String E_CB_00028 = "E-CB-00028";
    public static final String E_CB_00029 = "E-CB-00029";
    public static final String E_CB_00030 = "E-CB-00030";
    public static final String E_CB_00031 = "E-CB-00031";

    protected CabinetGroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
