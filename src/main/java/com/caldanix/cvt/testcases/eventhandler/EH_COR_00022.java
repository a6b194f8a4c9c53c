/*
 * Test case on the Egm skeleton declaring its id and consecutive step GUID constants 01 through
 * 05, with a constructor that only forwards the definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00022 extends EventHandlerGroovyEgmTestCaseSkeleton {

  /**
   * Each GUID is built once during class initialization, so every reference to a constant sees the
   * same instance.
   */
  public final static GUID STEP_01 = new GUID("{0176e370-0eed-469a-9fdf-27630c04a5ff}");
  public final static GUID STEP_02 = new GUID("{0231a940-8356-4e95-abff-a7a00565cc09}");
  public final static GUID STEP_03 = new GUID("{03fca9f4-01ff-46ac-8638-c6417450529e}");
  public final static GUID STEP_04 = new GUID("{043e8e47-8998-48d3-b286-4c20f170491c}");
  public final static GUID STEP_05 = new GUID("{05f6794e-21fb-4181-ab85-f76305523b6a}");
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00022");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00022(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
