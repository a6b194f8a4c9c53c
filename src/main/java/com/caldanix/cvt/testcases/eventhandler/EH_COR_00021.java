/*
 * Egm-skeleton test case holding its id and five step GUID constants; all behaviour comes from the
 * superclass, which receives the definition from the constructor unchanged.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00021 extends EventHandlerGroovyEgmTestCaseSkeleton {

  public final static GUID STEP_01 = new GUID("{0145d67d-5065-4720-9393-a750a1e83dc7}");
  public final static GUID STEP_02 = new GUID("{02a66eb9-1481-4a81-9b60-e8181c754c8c}");
  public final static GUID STEP_03 = new GUID("{033ba460-c7d4-4fec-b35e-fe9bb3e32cd5}");
  public final static GUID STEP_04 = new GUID("{04abf891-6125-4b9c-a135-7ea17dd35464}");
  /**
   * No constants exist for steps 05 and 06; the next declared step is 07.
   */
  public static final GUID STEP_07 = new GUID("{07385708-8293-4663-8b14-a00a64a8e361}");
  /**
   * TestCaseId.newInstance runs once, when the class is initialized.
   */
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00021");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00021(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
