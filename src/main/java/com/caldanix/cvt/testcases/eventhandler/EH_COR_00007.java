/*
 * Declares test case EH-COR-00007: its id and twelve step identifiers. All behaviour is inherited
 * from EventHandlerGroovyEgmTestCaseSkeleton, which receives the definition through the
 * constructor. No method here reads the step constants; they are public so other code can name a
 * step by its constant.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00007 extends EventHandlerGroovyEgmTestCaseSkeleton
{
   /**
    * One constant per step, STEP_01 through STEP_12 in order, each built once when the class is
    * initialised.
    */
   public static final GUID STEP_01 = new GUID("{0125a6e6-f91a-48d1-97bd-85379bc576b9}");

   public static final GUID STEP_02 = new GUID("{0283d9bf-ba29-4941-8580-149879c68219}");

   public static final GUID STEP_03 = new GUID("{03e30b59-2d31-476b-89ec-10afc87ad836}");

   public static final GUID STEP_04 = new GUID("{04de2c04-79b9-45e1-86f2-76b6d5ee3e08}");

   public static final GUID STEP_05 = new GUID("{05e21f02-b8ea-4c08-b3bc-8e06d36b0de9}");

   public static final GUID STEP_06 = new GUID("{06e4aee5-1259-4779-9076-c73c77f34502}");

   public static final GUID STEP_07 = new GUID("{073d945e-d822-4a4c-864c-1a45af4fb794}");

   public static final GUID STEP_08 = new GUID("{080a05b4-27c1-48d1-8d84-3f561ca24233}");

   public static final GUID STEP_09 = new GUID("{09893d63-7234-4afc-a52d-bbfd2984f9b3}");

   public static final GUID STEP_10 = new GUID("{10bd5a96-caa1-43ff-8f47-8c45606b3a41}");

   public static final GUID STEP_11 = new GUID("{11787a93-5765-4aab-8080-13f8d0af5ff2}");

   public static final GUID STEP_12 = new GUID("{12124e8a-2af0-4f1a-a119-5db5d77c09b5}");

   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00007");

   /**
    * Only forwards the definition; there is no setup specific to this case.
    */
   @ClassUtil.NewInstanceConstructor
   public EH_COR_00007(TestCaseDefinition tcd)
   {
      super(tcd);
   }
}
