/*
 * Sends a communications keepAlive request from the device's owner host, once encoded as UTF-8 in
 * Step01 and once as UTF-16 in Step02. Both sending steps share CmCor00015Step, which holds the
 * encoding and performs the send in doActions before handing over to the assertions stage. Step03
 * extends a success step skeleton and only reports "Undefined" as its descriptions.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.SuccessfulEgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsKeepAlive;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Title: cvtJ Testcases - CM_COR_00015<br>
 * Description: Transmits "communications.keepAlive" messages in different encodings.<br>
 * <p>
 * The last step (Step03) is an empty step.
 */
public class CM_COR_00015 extends CommunicationsCustomEgmTestCaseSkeleton
{
  public static final GUID STEP_01 = new GUID("{0b7bfad2-c672-4d68-002e-081743fe8e7c}");

  public static final GUID STEP_02 = new GUID("{cf0ccae3-b871-44a1-0048-da39afc4060c}");

  public static final GUID STEP_03 = new GUID("{41f0f0b1-f392-4544-80da-538700f29231}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00015");

  @ClassUtil.NewInstanceConstructor
  public CM_COR_00015(final TestCaseDefinition tcd)
  {
    super(CM_COR_00015.class, tcd);
  }

  public static class Step01 extends CmCor00015Step
  {
    @ClassUtil.NewInstanceConstructor
    public Step01(final TcdImplementation parent, final StepActivity stepActivity)
    {
      // Encoding name this step applies to its keepAlive through setEncoding.
      super(parent, "UTF-8", stepActivity);
    }
  }

  public static class Step02 extends CmCor00015Step
  {
    @ClassUtil.NewInstanceConstructor
    public Step02(final TcdImplementation parent, final StepActivity stepActivity)
    {
      super(parent, "UTF-16", stepActivity);
    }
  }

  public static class Step03 extends SuccessfulEgmStepSkeleton
  {
    @ClassUtil.NewInstanceConstructor
    public Step03(final TcdImplementation parent)
    {
      // Takes no StepActivity, unlike the two sending steps.
      super(parent, STEP_03);
    }

    @Override
    public String getDescription()
    {
      return "Undefined";
    }

    @Override
    public String getDescriptionAsText()
    {
      return "Undefined";
    }
  }

  static abstract class CmCor00015Step extends CommunicationsCustomEgmTestCaseStepSkeleton
  {
    /**
     * Set once per step and read in doActions for every keepAlive it sends.
     */
    private final String utfEncoding;

    protected CmCor00015Step(final TcdImplementation parent, final String utfEncoding, final StepActivity activity)
    {
      super(parent, activity);

      // Store the UTF encoding to use for this step
      this.utfEncoding = utfEncoding;
    }

    @Override
    protected final CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
    {
      // Looks up the communications device for the owner host; notNull below checks that one was
      // found before it is used.
      CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));

      ValidateUtils.notNull(commsDevice);

      UnitTestData unitTestData = getUnitTestData();

      CommunicationsKeepAlive command = new CommunicationsKeepAlive(commsDevice);

      command.setEncoding(utfEncoding);

      // Sent under the device's owner ID, with the unit test data supplied for this step.
      SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

      // Log the result of the send.
      infof("    * Result for send: %s", result);

      // Always moves on to the step's assertions whatever the send returned; the result is only
      // logged.
      return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
    }
  }
}
