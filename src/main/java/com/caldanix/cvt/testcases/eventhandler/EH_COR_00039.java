/*
 * Test case on the Egm skeleton reduced to its id and a constructor forwarding the definition; it
 * declares no step GUID constants.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class EH_COR_00039 extends EventHandlerGroovyEgmTestCaseSkeleton {
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00039");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00039(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
