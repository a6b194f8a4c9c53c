/*
 * Test case on the Egm skeleton that holds only its id and a constructor forwarding the
 * definition, with no step GUIDs.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * The annotation makes the compiler warn wherever this class is referenced.
 */
@Deprecated
public class EH_COR_00020 extends EventHandlerGroovyEgmTestCaseSkeleton {
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00020");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00020(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
