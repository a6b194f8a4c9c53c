/*
 * Flags every commsStatus command whose status reports g2sProtocol as false, recording failure
 * E-CM-00044 with an explanatory comment on that message; all other commands pass through Step01
 * without any check.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsStatus;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Title: cvtJ Testcases<br>
 * Description: Checks CM "commsStatus" commands<br>
 */
public class CM_COR_00013 extends CommunicationsContinuousTestCaseSkeleton
{
  public static final GUID STEP_01 = new GUID("{01dcb4a7-dded-4b41-8037-02cfd2440f17}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00013");

  @ClassUtil.NewInstanceConstructor
  public CM_COR_00013(final TestCaseDefinition tcd)
  {
    super(tcd);
  }

  public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
  {
    @ClassUtil.NewInstanceConstructor
    public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
    {
      super(parent, STEP_01, tcd);
    }

    @Override
    protected void processMessage(final ContinuousTestEngineRequest request)
    {
      // Only commsStatus commands are examined by this step; everything else returns at once.
      if (!request.isCommand(CommunicationsCommsStatus.class))
      {
        return;
      }

      // The request is known to carry commsStatus here, so the generic getter is assigned straight
      // to that type.
      CommunicationsCommsStatus status = request.getCommandGeneric();

      // A false g2sProtocol in the status is the only condition this step fails on.
      if (!status.getStatus().isG2SProtocol())
      {
        addFailure("E-CM-00044", request);
        setComment(request.getMessageId(), "The g2sProtocol attribute in commsStatus commands MUST always be set to true.");
      }
    }
  }
}
