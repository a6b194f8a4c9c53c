/*
 * Final cabinet test case CB-COR-00006 with two step GUIDs and its TestCaseId; the factory builds
 * it through the TestCaseDefinition constructor, which only forwards the definition to the
 * skeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00006 extends CabinetGroovyEgmTestCaseSkeleton {

  public static final GUID STEP_01 = new GUID("{c6e32522-4871-4132-009f-ddeb6c4f4e2b}");
  public static final GUID STEP_02 = new GUID("{262d10cd-5b48-41c8-00e8-b8eb4197ce88}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00006");

  @ClassUtil.NewInstanceConstructor
  public CB_COR_00006(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
