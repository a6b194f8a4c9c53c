/*
 * Checks each HandpayHandpayRequest handled by the continuous test engine: when the message's
 * schema version is 2100 or higher, a non-zero promo or non-cash request amount is recorded as
 * failure E-JP-00020, with a comment attached to that message. ignoreCommand returns true for
 * every command except HandpayHandpayRequest, and Step01 reads each request's command as that
 * type.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.handpay.HandpayHandpayRequest;
import com.caldanix.gsa.g2s.datamodel.bindings.handpay.HandpayRequest;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test verifies there are no promo or non cash amounts in request amounts if the schema version is 2100 or
 * greater.
 */
public final class JP_COR_00033 extends HandpayContinuousTestCaseSkeleton {
  public static final GUID STEP_01 = new GUID("{01481397-ad6c-4507-bec9-4156ffe1ec8d}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00033");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00033(final TestCaseDefinition tcd) {
    super(tcd);
  }

  /**
   * Returns false only for HandpayHandpayRequest, so every other command type is reported as
   * ignorable.
   */
  @Override
  public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
    if (request.isCommand(HandpayHandpayRequest.class)) {
      return false;
    }
    return true;
  }

  /**
   * Test step which processes each Handpay Handpay Request command. Raise a failure if there are promo or non cash
   * amounts in request amounts.
   */
  public static class Step01 extends ContinuousTestCaseStep {
    @ClassUtil.NewInstanceConstructor
    public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
      super(parent, JP_COR_00033.STEP_01, tcd);
    }

    @Override
    protected void processMessage(final ContinuousTestEngineRequest request) {
      // Get request
      final HandpayHandpayRequest cmd = request.getCommandGeneric();
      final HandpayRequest handpayRequest = cmd.getHandpayRequest();

      // The comparison is inclusive, so a message at exactly 2100 is checked while one at 2099
      // passes with no check at all.
      if (request.getSchemaVersion().greaterThanOrEqual(2100)) {
        // Either amount alone is enough to fail: promo 0 with non-cash 5 still fails, and only
        // both zero passes.
        if (handpayRequest.getRequestAmount().getPromoAmount().isZero() == false
            || handpayRequest.getRequestAmount().getNonCashAmount().isZero() == false) {
          reportFailure(request);
        }
      }
    }

    /**
     * Records the failure code against the message's transcript entry, then attaches the
     * explanation keyed by that message's id; runs at most once per request since both amounts
     * share one condition.
     */
    private void reportFailure(final ContinuousTestEngineRequest request) {
      final TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();
      addFailure("E-JP-00020", transcriptableMessage);
      setComment(transcriptableMessage.getMessageId(),
          "Handpay request attribute requestPromoAmt or requestNonCashAmt is not zero.");
    }
  }
}
