/*
 * Final cabinet test case CB-COR-00012 with two step GUIDs and its TestCaseId, built by the
 * factory through the TestCaseDefinition constructor, which simply passes the definition to the
 * skeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00012 extends CabinetGroovyEgmTestCaseSkeleton {

  public static final GUID STEP_01 = new GUID("{01e64085-b1fe-40be-80be-1117dbabc36f}");
  public static final GUID STEP_02 = new GUID("{02bb09ef-5f3f-4654-80f4-3d79d03f8960}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00012");

  @ClassUtil.NewInstanceConstructor
  public CB_COR_00012(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
