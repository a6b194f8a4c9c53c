/*
 * Defines an event-handler test case that takes all its behaviour from the Egm skeleton and adds
 * only its id and three step GUID constants; the constructor passes the definition straight to the
 * superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00019 extends EventHandlerGroovyEgmTestCaseSkeleton {

  /**
   * The step constants start at 02; this class declares no STEP_01.
   */
  public static final GUID STEP_02 = new GUID("{02c833b0-c247-4911-b536-f74393306d00}");
  public static final GUID STEP_03 = new GUID("{03e1757b-8827-4ce4-a00f-6ad024c4b891}");
  public static final GUID STEP_04 = new GUID("{04864b3e-75a2-4a09-8d99-bc7ae72806d5}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00019");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00019(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
