/*
 * Cabinet test case CB-COR-00010, which declares eight step GUIDs, STEP_01 to STEP_08, and its
 * TestCaseId, and otherwise relies on the inherited cabinet Groovy skeleton for what the test
 * does.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_COR_00010 extends CabinetGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01a38462-ba2d-426d-8fea-8a0ad1caca8c}");
	public static final GUID STEP_02 = new GUID("{02bbd85f-39f5-4f48-8fd6-18628f601622}");
	public static final GUID STEP_03 = new GUID("{0382e076-3c0d-42ac-b985-b8eb30460435}");
	public static final GUID STEP_04 = new GUID("{044c1e05-ba92-4191-830c-9c58b6f518ab}");
	public static final GUID STEP_05 = new GUID("{058ffefb-4189-46fc-b341-63027c20db2a}");
	public static final GUID STEP_06 = new GUID("{06ee0aa3-fc17-493b-a365-3e0ec022339f}");
	public static final GUID STEP_07 = new GUID("{07c41579-bdae-495b-ad9d-84f99c693e46}");
	public static final GUID STEP_08 = new GUID("{08adee22-3060-422d-8fe8-63fe3120e038}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00010");
	
	/**
	 * Only forwards the definition; the factory calls it reflectively through ClassUtil with the
	 * definition it was asked to build.
	 */
	@ClassUtil.NewInstanceConstructor
	public CB_COR_00010(TestCaseDefinition tcd) {
		super(tcd);
	}

}
