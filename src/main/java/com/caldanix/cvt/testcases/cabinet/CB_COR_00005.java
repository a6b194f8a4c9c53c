/*
 * Final cabinet test case CB-COR-00005, declaring a single step GUID named STEP_03 and its
 * TestCaseId, with everything else inherited from the cabinet Groovy skeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00005 extends CabinetGroovyEgmTestCaseSkeleton {

  public static final GUID STEP_03 = new GUID("{00a45e1b-fb56-408d-aec7-576286261e48}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00005");

  @ClassUtil.NewInstanceConstructor
  public CB_COR_00005(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
