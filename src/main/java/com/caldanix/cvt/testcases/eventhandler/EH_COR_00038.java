/*
 * Egm-skeleton test case declaring its id and six consecutive step GUID constants, 01 through 06;
 * all behaviour is inherited, and the constructor forwards the definition to the superclass
 * unchanged.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00038 extends EventHandlerGroovyEgmTestCaseSkeleton {

  /**
   * Each step GUID is a public static final constant, built once at class initialization from a
   * fixed string, so every reader shares one instance.
   */
  public static final GUID STEP_01 = new GUID("{01289355-7bcc-4d0f-8a5e-463cf3bf289c}");
  public static final GUID STEP_02 = new GUID("{0201ae93-aced-441e-a068-0082f1729337}");
  public static final GUID STEP_03 = new GUID("{03add903-fd13-418f-931e-9f8d6db10a34}");
  public static final GUID STEP_04 = new GUID("{04b74845-1cd2-4b78-af28-f236589348c0}");
  public static final GUID STEP_05 = new GUID("{05415f34-8469-4412-a6ce-58ca348c83e9}");
  public static final GUID STEP_06 = new GUID("{0692fbaf-1818-4d6a-9d1f-0beb4a694de1}");
  /**
   * The id string is resolved through TestCaseId.newInstance once, during class initialization.
   */
  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00038");

  @ClassUtil.NewInstanceConstructor
  public EH_COR_00038(final TestCaseDefinition tcd) {
    super(tcd);
  }

}
