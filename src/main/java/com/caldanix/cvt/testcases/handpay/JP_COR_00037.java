/*
 * Declares handpay test case JP-COR-00037 on the Groovy EGM skeleton; it adds no behaviour and
 * hands its definition straight to the superclass.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class JP_COR_00037 extends HandpayGroovyEgmTestCaseSkeleton {
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00037");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00037(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
