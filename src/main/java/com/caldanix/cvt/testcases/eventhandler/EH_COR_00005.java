/*
 * Declares test case EH-COR-00005: its id and fourteen step identifiers. All runtime behaviour is
 * inherited from EventHandlerGroovyEgmTestCaseSkeleton, which receives the definition through the
 * constructor. No method in this class reads the step constants. They are public so other code can
 * name a step by its constant instead of its GUID text.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00005 extends EventHandlerGroovyEgmTestCaseSkeleton
{
   /**
    * One constant per step, STEP_01 through STEP_14 in order; each GUID is built once, when the
    * class is initialised.
    */
   public static final GUID STEP_01 = new GUID("{010822ec-8c7d-4344-9158-71f5098cfe94}");

   public static final GUID STEP_02 = new GUID("{0204329d-9e13-475f-9b08-7a49f93288c2}");

   public static final GUID STEP_03 = new GUID("{03021d8e-db49-4684-9ae8-849d6c3d5ea0}");

   public static final GUID STEP_04 = new GUID("{040222b5-677f-44ad-8aea-8f027515a1c5}");

   public static final GUID STEP_05 = new GUID("{050662f6-3337-43dc-8f3c-12430f803738}");

   public static final GUID STEP_06 = new GUID("{06a75f5e-5d45-401a-b6e3-5fc52873c160}");

   public static final GUID STEP_07 = new GUID("{07ab5ea8-3105-407e-8889-3aacfcd8b640}");

   public static final GUID STEP_08 = new GUID("{081baa93-43fe-4f45-bb9a-05dc52dfab86}");

   public static final GUID STEP_09 = new GUID("{09ec2fd4-ef6b-4993-b8bc-4bd7c76c3ba8}");

   public static final GUID STEP_10 = new GUID("{101b9146-a6aa-426a-84ef-7f3d5f5665f2}");

   public static final GUID STEP_11 = new GUID("{11116569-ae93-4506-9801-34ca6ff5580a}");

   public static final GUID STEP_12 = new GUID("{1276e2cc-6868-4116-a4da-527f3ebbc513}");

   public static final GUID STEP_13 = new GUID("{130439a0-371f-42ab-924d-18012390088b}");

   public static final GUID STEP_14 = new GUID("{147d745c-cc37-4990-8f31-3b1a78021799}");

   /**
    * Id this test case is known by; it is fixed at class load, independent of the definition.
    */
   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00005");

   /**
    * Does nothing but forward the definition, so any per-case setup belongs in the parent class.
    */
   @ClassUtil.NewInstanceConstructor
   public EH_COR_00005(TestCaseDefinition tcd)
   {
      super(tcd);
   }
}
