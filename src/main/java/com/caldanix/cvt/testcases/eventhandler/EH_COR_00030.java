/*
 * Final test case on the host skeleton with only its id, one step GUID and a constructor that
 * forwards the definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Keeps the compiler from flagging the constants as unused; being final, the class cannot be
 * extended.
 */
@SuppressWarnings("unused")
public final class EH_COR_00030 extends EventHandlerGroovyHostTestCaseSkeleton {

  public static final GUID STEP_01 = new GUID("{01ceb247-db69-423c-917f-5f7278285300}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00030");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00030(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
