/*
 * Declares handpay test case JP-COR-00038 on the Groovy EGM skeleton, passing its definition to
 * the superclass and overriding nothing.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00038 extends HandpayGroovyEgmTestCaseSkeleton {
  /**
   * Two fixed step identifiers, STEP_01 and STEP_02, published as constants; this class declares
   * no step classes that use them.
   */
  public static final GUID STEP_01 = new GUID("{01233181-35af-4c77-8c12-23324f85aa0c}");
  public static final GUID STEP_02 = new GUID("{025d733f-3a88-4142-8e7f-f48dc033b1ee}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00038");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00038(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
