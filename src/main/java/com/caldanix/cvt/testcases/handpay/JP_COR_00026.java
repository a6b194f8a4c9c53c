/*
 * Declares handpay test case JP-COR-00026 on the Groovy host skeleton, marked @Deprecated so the
 * compiler warns wherever it is referenced; it overrides nothing.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

@Deprecated
public final class JP_COR_00026 extends HandpayGroovyHostTestCaseSkeleton {
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00026");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00026(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
