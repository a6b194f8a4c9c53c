/*
 * Abstract meters layer over ContinuousTestCaseSkeleton that fixes the device class to METERS for
 * every subclass and publishes sixteen shared error-code strings. Each code's value is its
 * constant name with underscores turned into hyphens, so E_MT_00001 holds "E-MT-00001".
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public abstract class MetersContinuousTestCaseSkeleton
    extends
        ContinuousTestCaseSkeleton
{

    /**
     * Codes run from 00001 to 00016 without gaps, while MetersGroovyEgmTestCaseSkeleton declares
     * 00017 and 00021 separately, so a new code should be checked against both classes.
     */
    public final static String E_MT_00001 = "E-MT-00001";

    public final static String E_MT_00002 = "E-MT-00002";

    public final static String E_MT_00003 = "E-MT-00003";

    public final static String E_MT_00004 = "E-MT-00004";

    public final static String E_MT_00005 = "E-MT-00005";

    public final static String E_MT_00006 = "E-MT-00006";

    public final static String E_MT_00007 = "E-MT-00007";

    public final static String E_MT_00008 = "E-MT-00008";

    public final static String E_MT_00009 = "E-MT-00009";

    public final static String E_MT_00010 = "E-MT-00010";

    public final static String E_MT_00011 = "E-MT-00011";

    public final static String E_MT_00012 = "E-MT-00012";

    public final static String E_MT_00013 = "E-MT-00013";

    public final static String E_MT_00014 = "E-MT-00014";

    public final static String E_MT_00015 = "E-MT-00015";

    public final static String E_MT_00016 = "E-MT-00016";

    protected MetersContinuousTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        // Subclasses pass only the definition, so they cannot choose a different device class or
        // change the third argument, which is always true here.
        super(DeviceClass.METERS, tcd, true);
    }

}
