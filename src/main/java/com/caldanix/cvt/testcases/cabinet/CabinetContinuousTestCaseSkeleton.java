/*
 * Base for cabinet continuous test cases. It fixes the device class to COMMUNICATIONS, passes a
 * true flag to ContinuousTestCaseSkeleton and shares two code strings with subclasses.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public abstract class CabinetContinuousTestCaseSkeleton extends ContinuousTestCaseSkeleton {
    public static final String E_CB_00020 = "E-CB-00020";
    public static final String E_EH_00013 = "E-EH-00013";

    protected CabinetContinuousTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(DeviceClass.COMMUNICATIONS, tcd, true);
    }
}
