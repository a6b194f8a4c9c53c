/*
 * Final host-skeleton test case adding its id and a single step GUID, passing the definition on to
 * the superclass for all behaviour.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@SuppressWarnings("unused")
public final class EH_COR_00037 extends EventHandlerGroovyHostTestCaseSkeleton {

  /**
   * The only step constant here is STEP_02; no STEP_01 is declared.
   */
  public static final GUID STEP_02 = new GUID("{0233c759-1ed3-4493-9474-dc97dc0009f0}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00037");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00037(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
