/*
 * Registers test case EH-COR-00004 under its id; all behaviour comes from
 * EventHandlerGroovyEgmTestCaseSkeleton, which receives the definition unchanged.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class EH_COR_00004 extends EventHandlerGroovyEgmTestCaseSkeleton
{
   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00004");

   @ClassUtil.NewInstanceConstructor
   public EH_COR_00004(TestCaseDefinition tcd)
   {
      super(tcd);
   }
}
