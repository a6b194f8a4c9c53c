package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Cabinet test case CB-COR-00008: a TestCaseId plus the constructor that forwards the definition
 * to the skeleton.
 */
public class CB_COR_00008 extends CabinetGroovyEgmTestCaseSkeleton {

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00008");
	
	@ClassUtil.NewInstanceConstructor
	public CB_COR_00008(TestCaseDefinition tcd) {
		super(tcd);
	}

}
