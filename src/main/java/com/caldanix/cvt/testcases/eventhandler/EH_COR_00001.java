/*
 * Watches event-handler traffic in a continuous session for EH-COR-00001 and turns findings into
 * step failures. ignoreCommand drops transcript markers. Every other command goes to Step01, whose
 * dispatch overloads all pass it to update. update gives the command to a ContinuousEventChecker
 * built in init, so init must run before any dispatch. Each error code the checker reports is
 * mapped by toStepId to a step, and a failure is recorded there. Step02 to Step07 do no checking
 * of their own; they carry the step ids those failures can be filed under.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.testcases.ContinuousEventChecker;
import com.caldanix.cvt.testcases.TcdImplementationStep;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSupportedEvents;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigSetOptionChange;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.AssertEventResults;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.util.Map;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public final class EH_COR_00001 extends EventHandlerContinuousTestCaseSkeleton
{
   /**
    * Error codes that toStepId switches on. They are compile-time constant Strings, which is what
    * lets them serve as case labels.
    */
   public static final String E_EH_00003 = "E-EH-00003";

   public static final String E_EH_00004 = "E-EH-00004";

   public static final String E_EH_00005 = "E-EH-00005";

   /**
    * Step identifiers: each is given to its step's constructor and can be returned by toStepId to
    * file a failure under that step.
    */
   public static final GUID STEP_01 = new GUID("{8c627207-5530-4143-00ec-5e53447fe09e}");

   public static final GUID STEP_02 = new GUID("{68bb742e-7b0e-424b-8037-73acb9b5a896}");

   public static final GUID STEP_03 = new GUID("{8a363bf4-7d19-41e8-0031-6fae0ddf8364}");

   public static final GUID STEP_04 = new GUID("{249eec97-612b-4149-0020-3768501f59a4}");

   public static final GUID STEP_05 = new GUID("{7525c543-7040-4cdf-801b-6a667d5d9b20}");

   public static final GUID STEP_06 = new GUID("{f50f9bb8-eb28-469f-abf3-05fe5d8ed7a3}");

   public static final GUID STEP_07 = new GUID("{fbfd3ded-373e-4eb2-adbe-e6406caa33cb}");

   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00001");

   @ClassUtil.NewInstanceConstructor
   public EH_COR_00001(final TestCaseDefinition tcd)
   {
      super(tcd);
   }

   /**
    * Returns true for transcript markers so they never reach the steps, and leaves every other
    * decision to the parent class.
    */
   @Override
   public boolean ignoreCommand(ContinuousTestEngineRequest request)
   {
      if (request.isTranscriptMarker())
      {
         return true;
      }
      return super.ignoreCommand(request);
   }

   /**
    * The one step in this test case that inspects traffic. It owns the event checker and reports
    * each of its results under the step that the result's error code maps to.
    */
   public static class Step01 extends EhCor00001Step implements TcdImplementationStep.AutomaticDispatch
   {
      /**
       * The ContinuousEventChecker instance used to track the internal state of
       * the test case
       */
      private ContinuousEventChecker continuousEventChecker;

      @ClassUtil.NewInstanceConstructor
      public Step01(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_01, tcd);
      }

      /**
       * All overloads do the same thing and differ only in the command class they accept; each
       * hands the command unchanged to update.
       */
      public void dispatch(ContinuousTestEngineRequest request, CommunicationsDescriptorList command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, EventHandlerClearEventSub command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, EventHandlerEventReport command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, EventHandlerEventSubList command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, EventHandlerGetEventSub command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, EventHandlerSetEventSub command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, EventHandlerSupportedEvents command)
      {
         update(request, command);
      }

      public void dispatch(ContinuousTestEngineRequest request, OptionConfigSetOptionChange command)
      {
         update(request, command);
      }

      /**
       * Prepares the step before traffic arrives. The parent init receives everything except the
       * device manager, which goes to the new event checker together with this step and the schema
       * version. Until this runs, continuousEventChecker is null and update would fail.
       */
      @Override
      public void init(G2SSchemaVersion schemaVersion, Universe universe, Transcript2ServiceApi newT2Api,
                       TestSessionId newTestSessionId, DeviceManager deviceManager)
      {
         super.init(schemaVersion, universe, newT2Api, newTestSessionId);
         getEgmId();
         continuousEventChecker = new ContinuousEventChecker(this, schemaVersion, deviceManager);
      }

      @Override
      public String toString()
      {
         return "Step01()";
      }

      /**
       * Convert a ContinuousEventChecker result to a step id.
       *
       * @param result ContinuousEventChecker result.
       * @return Step id of the result.
       */
      private GUID toStepId(AssertEventResults.AssertEventResult result)
      {
         // Chooses the owning step by exact match on the error code. For example, E-EH-00004 gives
         // STEP_03, E-EH-00006 gives STEP_05 and E-EH-00012 gives STEP_07.
         switch (result.getErrorCode())
         {
         case E_EH_00005:
            return STEP_04;

         case E_EH_00004:
            return STEP_03;

         case E_EH_00003:
            return STEP_02;

         case "E-EH-00002":
            return STEP_01;

         case "E-EH-00006":
            return STEP_05;

         case "E-EH-00011":
            return STEP_06;

         case "E-EH-00012":
            return STEP_07;

         // E-EH-00002 and any code not listed, including a new one, land on STEP_01.
         default:
            return STEP_01;
         }
      }

      /**
       * Common method to be used by dispatch methods to check for events.
       *
       * @param request Request.
       * @param command Command.
       */
      private void update(ContinuousTestEngineRequest request, AbstractG2SCommand command)
      {
         AssertEventResults results = continuousEventChecker.processMessage(command);
         // When the checker reports nothing, the command leaves no log line and no failure.
         if (results.isEmpty())
         {
            return;
         }
         infof("Report Continuous Event Checker Results");
         for (AssertEventResults.AssertEventResult result : results.getResults())
         {
            // Each result is filed on its own, so one command can add several failures, possibly
            // under different steps.
            GUID stepId = toStepId(result);
            infof("* Mapped %s to Step ID %s", result.getErrorCode(), stepId);
            // eventCode is put in first; if the result's own arguments also have an eventCode key,
            // the copy loop overwrites it.
            Map<String, Object> arguments = CollectionUtil.newMap("arguments", String.class);
            arguments.put("eventCode", result.getEventCode());
            for (Map.Entry<String, Object> entry : result.getArguments().entrySet())
            {
               arguments.put(entry.getKey(), entry.getValue());
            }
            // The failure records the original command and request together with the chosen step,
            // the checker result and the merged arguments.
            addFailure(command, request, stepId, result, arguments);
         }
      }
   }

   /**
    * Step02 to Step07 inherit the empty processMessage from EhCor00001Step and only supply their
    * step id.
    */
   public static class Step02 extends EhCor00001Step
   {
      @ClassUtil.NewInstanceConstructor
      public Step02(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_02, tcd);
      }
   }

   public static class Step03 extends EhCor00001Step
   {
      @ClassUtil.NewInstanceConstructor
      public Step03(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_03, tcd);
      }
   }

   public static class Step04 extends EhCor00001Step
   {
      @ClassUtil.NewInstanceConstructor
      public Step04(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_04, tcd);
      }
   }

   public static class Step05 extends EhCor00001Step
   {
      @ClassUtil.NewInstanceConstructor
      public Step05(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_05, tcd);
      }
   }

   public static class Step06 extends EhCor00001Step
   {
      @ClassUtil.NewInstanceConstructor
      public Step06(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_06, tcd);
      }
   }

   public static class Step07 extends EhCor00001Step
   {
      @ClassUtil.NewInstanceConstructor
      public Step07(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_07, tcd);
      }
   }

   /**
    * Shared base for this test case's steps. It gives each step a handler that does nothing per
    * request, plus an error-logging helper.
    */
   abstract static class EhCor00001Step extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
   {
      protected EhCor00001Step(ContinuousTestCaseSkeleton parent, GUID stepId, TestCaseDefinition tcd)
      {
         super(parent, stepId, tcd);
      }

      /**
       * Left empty, so no step built on this base reacts to requests here; Step01 sees commands
       * through its dispatch overloads instead.
       */
      @Override
      protected void processMessage(ContinuousTestEngineRequest request)
      {
      }

      /**
       * Report an exception that occurred in the context of EH-COR-00001.
       *
       * @param e Exception.
       * @param msg Optional message.
       */
      void reportException(Exception e, String msg)
      {
         // Passes the exception and message straight to errorf; the documented contract allows msg
         // to be absent.
         errorf(e, msg);
      }
   }
}
