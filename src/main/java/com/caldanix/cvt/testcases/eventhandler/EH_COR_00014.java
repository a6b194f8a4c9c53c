/*
 * Checks two rules on traffic not sent by the host in EH-COR-00014; each rule is run by its own
 * step. Transcript markers are filtered out before either step sees a request. Step01 scans the
 * meter blocks of each event report and records E-EH-00039 when any element carries a meterType,
 * meterRollover or meterIncreasing attribute. Step02 records E-EH-00040 when an event subscription
 * list holds a wildcard device class, a wildcard device id or the G2S_all event code. Both steps
 * skip intentionally erroneous requests and record at most one failure per request.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;

public class EH_COR_00014 extends EventHandlerContinuousTestCaseSkeleton
{
   public static final GUID STEP_01 = new GUID("{9b034ba0-f336-4d0c-80d1-b272be142640}");

   public static final GUID STEP_02 = new GUID("{f8d6bf52-6415-4059-807b-97ae222031e8}");

   public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00014");

   @ClassUtil.NewInstanceConstructor
   public EH_COR_00014(TestCaseDefinition tcd)
   {
      super(tcd);
   }

   /**
    * Transcript markers stop here so neither step's processMessage sees them; everything else is
    * left to the parent.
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

   public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
   {
      @ClassUtil.NewInstanceConstructor
      public Step01(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_01, tcd);
      }

      @Override
      protected void processMessage(ContinuousTestEngineRequest request)
      {
         // Only requests that are not from the host are judged, and requests flagged as
         // intentional errors are skipped as well.
         if (request.isFromHost())
         {
            return;
         }
         if (request.isErrorIntentional())
         {
            return;
         }
         // Any command class other than an event report passes without a check.
         if (request.isCommand(EventHandlerEventReport.class))
         {
            EventHandlerEventReport command = (EventHandlerEventReport) request.getCommand();
            try
            {
               // Meter blocks are checked in order; the first one holding a meter definition
               // records a single failure with the report's event code and ends the scan.
               for (EventHandlerDeviceEventReportPayload.DeviceMeters dm :
                       command.getEventReport().getMeterInfo())
               {
                  Element element = dm.getMetersElement();
                  if (!checkForMeterDefinition(element))
                  {
                     addFailure("E-EH-00039", request, "eventCode", command.getEventCode());
                     return;
                  }
               }
            }
            catch (Exception e)
            {
               // Any exception while reading the report or its meter elements ends handling of
               // this request without recording a failure.
               return;
            }
         }
      }

      /**
       * Examine XML element for an instance of EGM.003.meterType,
       * EGM.004.meterRollover, or EGM.005.meterIncreasing.
       *
       * @param root Document element.
       * @return <code>true</code> if EGM.003.meterType, EGM.004.meterRollover, or
       * EGM.005.meterIncreasing does not exist within document.
       */
      private boolean checkForMeterDefinition(final Element root)
      {
         // Walks the tree depth first, children before the element itself, and returns false as
         // soon as any element has one of the three attributes; recursion depth follows the XML
         // nesting. Example: a meters element containing a meter with meterRollover set makes the
         // child call return false, so the root returns false without checking its own attributes.
         boolean result = true;
         for (Element element : W3CUtils.toElementIterator(root))
         {
            result = checkForMeterDefinition(element);
            if (!result)
            {
               return result;
            }
         }
         if (!result)
         {
            return result;
         }
         // Passing null as the default means a non-null result shows the attribute is present,
         // whatever its value, even an empty one; the cast picks the String overload.
         if (W3CUtils.getAttribute(root, "meterType", (String) null) != null)
         {
            return false;
         }
         if (W3CUtils.getAttribute(root, "meterRollover", (String) null) != null)
         {
            return false;
         }
         if (W3CUtils.getAttribute(root, "meterIncreasing", (String) null) != null)
         {
            return false;
         }
         // Reached only when neither this element nor any element below it carries the three
         // attributes.
         return true;
      }
   }

   public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
   {
      @ClassUtil.NewInstanceConstructor
      public Step02(ContinuousTestCaseSkeleton parent, TestCaseDefinition tcd)
      {
         super(parent, STEP_02, tcd);
      }

      /**
       * Judges subscription lists from the device: the first subscription with a wildcard device
       * class or device id, or with the event code G2S_all, records one E-EH-00040 failure and
       * ends the check.
       */
      @Override
      protected void processMessage(ContinuousTestEngineRequest request)
      {
         if (request.isFromHost())
         {
            return;
         }
         if (request.isErrorIntentional())
         {
            return;
         }
         if (request.isCommand(EventHandlerEventSubList.class))
         {
            EventHandlerEventSubList command = (EventHandlerEventSubList) request.getCommand();
            for (EventHandlerDeviceEventSubscription sub : command.getEventSubscriptions())
            {
               // Any one of the three conditions is enough; they are tested left to right and stop
               // at the first match.
               if (sub.getDevice().getDeviceClass().isAll() ||
                   sub.getDevice().getDeviceId().isAll() ||
                   sub.getEventCode().equals("G2S_all"))
               {
                  addFailure("E-EH-00040", request);
                  return;
               }
            }
         }
      }
   }
}
