/*
 * Deprecated host-skeleton test case keeping its id, one step GUID and a constructor that passes
 * the definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Any code that refers to this class gets a deprecation warning from the compiler.
 */
@Deprecated()
public class EH_COR_00034 extends EventHandlerGroovyHostTestCaseSkeleton {
  public static final GUID STEP_01 = new GUID("{01a9e41d-e4fe-4b93-bbd4-c6605e3c6661}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00034");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00034(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
