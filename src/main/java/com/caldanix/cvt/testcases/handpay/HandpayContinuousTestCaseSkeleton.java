/*
 * Base for handpay continuous test cases; it fixes the device class to HANDPAY and passes the
 * definition and true to ContinuousTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public abstract class HandpayContinuousTestCaseSkeleton extends ContinuousTestCaseSkeleton
{
	public static final String E_JP_00017 = "E-JP-00017";
	public static final String E_JP_00020 = "E-JP-00020";
	
	protected HandpayContinuousTestCaseSkeleton(final TestCaseDefinition tcd)
	{
		super(DeviceClass.HANDPAY, tcd, true);
	}
}
