/*
 * Cabinet test case CB-COR-00009, holding seven fixed step GUIDs and its TestCaseId; the steps'
 * behaviour comes entirely from CabinetGroovyEgmTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_COR_00009 extends CabinetGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{013a2040-5244-44f1-8c79-0942c4de30be}");
	public static final GUID STEP_02 = new GUID("{02e0e7fa-f36d-4974-8483-70807acf5464}");
	public static final GUID STEP_03 = new GUID("{03dc35a8-2868-41d4-a1da-a96aa263396b}");
	public static final GUID STEP_04 = new GUID("{04600820-0bd1-4f7b-a87e-9d9e1495ae08}");
	public static final GUID STEP_05 = new GUID("{05a067af-a6a9-416e-94fe-a4772ae9be44}");
	public static final GUID STEP_06 = new GUID("{06198f39-821e-4ebf-92cb-04f8f49a4eb5}");
	public static final GUID STEP_07 = new GUID("{07847ab7-e426-4aae-9af8-71dcf7d0b295}");
	
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00009");
	
	/**
	 * Must keep this one TestCaseDefinition parameter, since TestCaseFactoryImpl looks the
	 * constructor up by that exact signature before invoking it.
	 */
	@ClassUtil.NewInstanceConstructor
	public CB_COR_00009(TestCaseDefinition tcd) {
		super(tcd);
	}

}
