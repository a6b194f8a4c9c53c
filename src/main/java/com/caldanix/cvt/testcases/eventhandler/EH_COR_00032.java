/*
 * Host-skeleton test case declaring its id and two step GUID constants, 01 and 02; the constructor
 * only forwards the definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00032 extends EventHandlerGroovyHostTestCaseSkeleton {

  /**
   * Unlike the final host test cases, this class is not final, so it may be subclassed.
   */
  public final static GUID STEP_01 = new GUID("{01481648-f8cc-45d2-ab02-72846588bd06}");
  public final static GUID STEP_02 = new GUID("{02622211-0629-4ee7-953c-41bbc4657179}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00032");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00032(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
