/*
 * Gameplay Groovy EGM test case GP-COR-00004 declaring five step GUIDs, STEP_01 to STEP_05, and
 * its TestCaseId; the constructor forwards the definition unchanged.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00004 extends GamePlayGroovyEgmTestCaseSkeleton {

	/**
	 * Being public, static and final, each GUID is created once per class load and shared by every
	 * instance and by any code that references it.
	 */
	public static final GUID STEP_01 = new GUID("{01210f0c-d467-44cd-9891-192fc8f2a469}");
	public static final GUID STEP_02 = new GUID("{02e84de3-ddf9-4b69-a356-090009f3605a}");
	public static final GUID STEP_03 = new GUID("{0342bc1d-a0de-4583-9b52-acf64536cad3}");
	public static final GUID STEP_04 = new GUID("{04391b42-aea3-455a-943a-ad5900051338}");
	public static final GUID STEP_05 = new GUID("{05e5eb40-791c-4a22-8c87-0447d5f224ad}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00004");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00004(TestCaseDefinition tcd) {
		super(tcd);
	}
}
