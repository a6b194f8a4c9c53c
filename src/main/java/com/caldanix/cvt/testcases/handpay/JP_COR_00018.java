/*
 * Declares handpay test case JP-COR-00018 on the Groovy host skeleton, passing its definition to
 * the superclass and overriding nothing.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class JP_COR_00018 extends HandpayGroovyHostTestCaseSkeleton {
  /**
   * Fixed step identifier published as a constant; this class declares no step class of its own.
   */
  public static final GUID STEP_01 = new GUID("{0152326c-3013-432f-829c-f26d4b6fddac}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00018");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00018(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
