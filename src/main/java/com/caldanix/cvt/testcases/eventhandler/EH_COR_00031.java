/*
 * Final host-skeleton test case that adds just its id and one step GUID, and passes the definition
 * to the superclass for all behaviour.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Suppresses unused-member warnings for the public constants; final blocks any subclass.
 */
@SuppressWarnings("unused")
public final class EH_COR_00031 extends EventHandlerGroovyHostTestCaseSkeleton {

  public static final GUID STEP_01 = new GUID("{0152a56d-3a2b-4fb3-923a-0ad3ac6c04b3}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00031");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00031(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
