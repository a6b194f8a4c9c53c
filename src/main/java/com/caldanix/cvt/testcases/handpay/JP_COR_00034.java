/*
 * Checks that a handpay request's source references add up to what it claims: for each
 * HandpayHandpayRequest, the sum of its source ref amounts must equal the request amount plus the
 * EGM paid amount, or failure E-JP-00017 is recorded with all three amounts. ignoreCommand returns
 * true for every other command. Step01 logs each amount and each increment as it sums, so the log
 * shows how the comparison was reached.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.handpay.HandpayHandpayRequest;
import com.caldanix.gsa.g2s.core.types.G2sAmount;
import com.caldanix.gsa.g2s.datamodel.bindings.handpay.HandpayRequest;
import com.caldanix.gsa.g2s.datamodel.bindings.handpay.HandpaySourceRef;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test verifies the sum of the source amounts matches the request amount plus the egm paid amount.
 *
 */
public final class JP_COR_00034 extends HandpayContinuousTestCaseSkeleton {
  public static final GUID STEP_01 = new GUID("{019023df-2178-47c5-98e9-4558c7fad564}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00034");

  @ClassUtil.NewInstanceConstructor
  public JP_COR_00034(final TestCaseDefinition tcd) {
    super(tcd);
  }

  /**
   * Returns false only for HandpayHandpayRequest; every other command type is reported as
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
   * Test step which processes each Handpay Handpay Request command. Raise a failure if the sum of the source amounts
   * does not match the request amount plus the egm paid amount.
   */
  public static class Step01 extends ContinuousTestCaseStep {
    @ClassUtil.NewInstanceConstructor
    public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
      super(parent, JP_COR_00034.STEP_01, tcd);
    }

    @Override
    protected void processMessage(final ContinuousTestEngineRequest request) {
      // Get request
      final HandpayHandpayRequest cmd = request.getCommandGeneric();
      final HandpayRequest handpayRequest = cmd.getHandpayRequest();

      // If no source refs, ignore this message.
      if (handpayRequest.getHandpaySourceRefs().isEmpty()) {
        return;
      }

      G2sAmount requestAmt = handpayRequest.getRequestAmount();
      G2sAmount egmPaidAmt = cmd.getHandpayRequest().getEgmPaidAmount();
      // Expected total of the sources; for example a request amount of 100 and an EGM paid amount
      // of 20 give 120.
      G2sAmount totalAmt = requestAmt.addTo(egmPaidAmt);

      infof("         Request Amount : %s", requestAmt);
      infof("        EGM Paid Amount : %s", egmPaidAmt);
      infof("           Total Amount : %s", totalAmt);
      // The sum starts at G2sAmount.ZERO and the result of each addTo is assigned back, so every
      // source ref amount is counted once.
      G2sAmount sourceTotalAmt = G2sAmount.ZERO;
      for (HandpaySourceRef sourceRef : handpayRequest.getHandpaySourceRefs()) {
        infof("\tIncrement source total by %s", sourceRef.getAmount());
        sourceTotalAmt = sourceTotalAmt.addTo(sourceRef.getAmount());
      }

      infof("Source Ref total amount : %s", sourceTotalAmt);
      // Passes only when the difference is zero: against a total of 120, sources 70 and 50 pass,
      // while 70 and 40 leave 10 and fail.
      if (totalAmt.subtractBy(sourceTotalAmt).isZero() == false) {
        reportFailure(request, requestAmt, egmPaidAmt, sourceTotalAmt);

      }
    }

    /**
     * Records the failure with the source total, EGM paid and request amounts in displayable form,
     * then attaches the explanation to the message by its id.
     */
    private void reportFailure(final ContinuousTestEngineRequest request, final G2sAmount requestAmt,
        final G2sAmount egmPaidAmt, final G2sAmount sourceTotalAmt) {
      final TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();
      addFailure("E-JP-00017", transcriptableMessage,
          "sourceAmount", sourceTotalAmt.toDisplayable(),
          "egmPaidAmount", egmPaidAmt.toDisplayable(),
          "requestAmount", requestAmt.toDisplayable());
      setComment(transcriptableMessage.getMessageId(),
          "Handpay source reference amounts must equal request amount plus egm paid amount.");
    }
  }
}
