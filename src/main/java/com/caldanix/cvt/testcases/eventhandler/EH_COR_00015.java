/*
 * Declares test case EH-COR-00015: its id and twelve step identifiers. All behaviour is inherited
 * from EventHandlerGroovyEgmTestCaseSkeleton, which receives the definition through the
 * constructor. No method here reads the step constants; they are public so other code can name a
 * step by its constant.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00015 extends EventHandlerGroovyEgmTestCaseSkeleton
{
   /**
    * One constant per step, STEP_01 through STEP_12 in order, each built once when the class is
    * initialised.
    */
   public static final GUID STEP_01 = new GUID("{013d5898-ba8b-43e5-a5b0-bf2476857a8f}");

   public static final GUID STEP_02 = new GUID("{022d91de-2e3c-44d3-ba57-4ac86538540f}");

   public static final GUID STEP_03 = new GUID("{03596a21-b4bf-42dd-b2d2-8067071fb0b2}");

   public static final GUID STEP_04 = new GUID("{04360f21-ae2d-4301-b3cd-5cc1b563ad8f}");

   public static final GUID STEP_05 = new GUID("{0584e476-be28-48a9-9040-0d25c0ac491e}");

   public static final GUID STEP_06 = new GUID("{066ad7b8-23d0-4b66-a7b2-5c21f4cdb781}");

   public static final GUID STEP_07 = new GUID("{07204d95-4d3e-4633-8ba0-9d2b7ea4a254}");

   public static final GUID STEP_08 = new GUID("{088ddb75-3b32-41b0-b3ab-3012a93eb574}");

   public static final GUID STEP_09 = new GUID("{09431dc1-d213-448b-813a-b4da9c6ab150}");

   public static final GUID STEP_10 = new GUID("{107fda53-7317-4be8-a1a4-e7152f349ae4}");

   public static final GUID STEP_11 = new GUID("{11abc78d-8bce-419c-bac6-170fd74baba5}");

   public static final GUID STEP_12 = new GUID("{12838a3a-c1d5-41c0-b7f7-0dbd55168e0a}");

   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00015");

   /**
    * Only forwards the definition; there is no setup specific to this case.
    */
   @ClassUtil.NewInstanceConstructor
   public EH_COR_00015(TestCaseDefinition tcd)
   {
      super(tcd);
   }
}
