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
public final class EH_COR_00025 extends EventHandlerGroovyHostTestCaseSkeleton {

  public static final GUID STEP_01 = new GUID("{01304d25-f1a2-4954-966f-288bec9c379f}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00025");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00025(final TestCaseDefinition tcd) {
    super(tcd);
  }
}
