/*
 * Registers the deprecated test case EH-COR-00016 under its id and passes the definition to
 * EventHandlerGroovyEgmTestCaseSkeleton for all behaviour.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

@Deprecated
public class EH_COR_00016 extends EventHandlerGroovyEgmTestCaseSkeleton
{
   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00016");

   @ClassUtil.NewInstanceConstructor
   public EH_COR_00016(TestCaseDefinition tcd)
   {
      super(tcd);
   }
}
