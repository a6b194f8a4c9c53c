/*
 * Declares handpay test case JP-COR-00029 on the Groovy host skeleton; it adds no behaviour and
 * hands its definition straight to the superclass.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class JP_COR_00029 extends HandpayGroovyHostTestCaseSkeleton {
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00029");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00029(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
