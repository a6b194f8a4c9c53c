/*
 * Gameplay Groovy EGM test case GP-COR-00011, the longest here, with eleven step GUIDs numbered
 * STEP_01 to STEP_11 and its TestCaseId; the constructor only forwards its definition.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00011 extends GamePlayGroovyEgmTestCaseSkeleton {

	/**
	 * Steps keep two-digit names past nine, so STEP_10 and STEP_11 follow STEP_09. All are public
	 * static final, built once at class initialization and shared by every instance.
	 */
	public static final GUID STEP_01 = new GUID("{01114cb6-7859-4041-0030-6dec3f99e5de}");
	public static final GUID STEP_02 = new GUID("{02fede18-04f6-4b54-0088-c446b8c99d07}");
	public static final GUID STEP_03 = new GUID("{036d4256-1426-438e-00c8-92764318af19}");
	public static final GUID STEP_04 = new GUID("{047ee1f4-116e-40de-00a4-695bd39d3608}");
	public static final GUID STEP_05 = new GUID("{05a26106-ac87-4d66-8079-1ef4d25ad989}");
	public static final GUID STEP_06 = new GUID("{06aa08eb-899a-4125-8086-e204d9c47997}");
	public static final GUID STEP_07 = new GUID("{073c8ada-a662-4d08-8099-f5c8713af6e7}");
	public static final GUID STEP_08 = new GUID("{083f4c10-1768-4827-8002-d9840b45e363}");
	public static final GUID STEP_09 = new GUID("{092797c5-42c9-41f8-00dd-e8b856eb0601}");
	public static final GUID STEP_10 = new GUID("{10230d15-d26c-4693-800d-e47639ca1492}");
	public static final GUID STEP_11 = new GUID("{111fab32-e201-45f5-0061-9a28a0b9f8bd}");
	/**
	 * If TestCaseId.newInstance or any GUID constructor throws here, class initialization fails
	 * with ExceptionInInitializerError.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00011");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00011(TestCaseDefinition tcd) {
		super(tcd);
	}
}
