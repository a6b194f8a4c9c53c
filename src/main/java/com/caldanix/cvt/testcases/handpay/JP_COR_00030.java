/*
 * Declares handpay test case JP-COR-00030 on the Groovy host skeleton, passing its definition to
 * the superclass and overriding nothing.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class JP_COR_00030 extends HandpayGroovyHostTestCaseSkeleton {
  /**
   * Four fixed step identifiers, STEP_01 through STEP_04, published as constants; this class
   * declares no step classes that use them.
   */
  public static final GUID STEP_01 = new GUID("{018db053-56b4-453c-952b-c4fc9c8b27be}");
  public static final GUID STEP_02 = new GUID("{0216c41f-0844-4f02-8d27-1f35810a48a1}");
  public static final GUID STEP_03 = new GUID("{03bdca3d-d642-4672-8bad-e9891baef61b}");
  public static final GUID STEP_04 = new GUID("{04aefd44-9f76-4434-b277-18e25214cba0}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00030");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00030(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
