package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

/**
 * Base for continuous communications test cases. It fixes the device class to COMMUNICATIONS.
 */
public abstract class CommunicationsContinuousTestCaseSkeleton
    extends ContinuousTestCaseSkeleton
{
    /**
     * E-CM-00020, E-CM-00041 and E-CM-00060 are also declared, with the same values, in the custom
     * skeleton.
     */
    public static final String E_CM_00020 = "E-CM-00020";
    public static final String E_CM_00041 = "E-CM-00041";
    public static final String E_CM_00060 = "E-CM-00060";

    /**
     * Create a continuous test case
     * <p>
     *
     * @param tcd
     *               the object containing the data required to activate a test
     */
    protected CommunicationsContinuousTestCaseSkeleton(
        final TestCaseDefinition tcd )
    {
        // Every subclass gets the same device class and the flag true, and cannot choose either.
        super(
            DeviceClass.COMMUNICATIONS,
            tcd,
            true );
    }
}
