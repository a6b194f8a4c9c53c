/*
 * Sends a bonus award to an EGM and blocks until the EGM's matching commitBonus arrives, turning
 * the outcome into a pass or fail result. sendBonusAward draws a fresh bonus ID, registers a
 * pending transaction for it in the shared commitResults tracker, sends setBonusAward, and then
 * waits on that transaction. bonusCommitBonus, which runs when the EGM's commit arrives, fills the
 * transaction with the same bonus ID and so wakes the waiter. Every return path after registration
 * removes the transaction again.
 */
package com.caldanix.cvt.engine.algorithms.bonus;

import com.caldanix.cvt.engine.algorithms.TransactionTracker;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.bonus.BonusCommandHandler;
import com.caldanix.g2s.smarthost.v1.services.sequencegenerator.SequenceGenerator;
import com.caldanix.gsa.g2s.commands.bonus.BonusBonusAwardAck;
import com.caldanix.gsa.g2s.commands.bonus.BonusCommitBonus;
import com.caldanix.gsa.g2s.commands.bonus.BonusSetBonusAward;
import com.caldanix.gsa.g2s.core.enums.G2SBonusException;
import com.caldanix.gsa.g2s.datamodel.bindings.bonus.SetBonusAwardToCreditMeter;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import uber.prime.types.APICallResult;
import uber.prime.utils.UberOptional;

public class CvtBonusCommandHandler extends BonusCommandHandler {
  /**
   * Keyed by bonus ID and shared between the thread sending the award and the thread delivering
   * commitBonus, so an entry exists only while an award is in flight.
   */
  private final TransactionTracker<BonusCommitBonus> commitResults = new TransactionTracker<>(this);

  public CvtBonusCommandHandler(final CvtBonusAlgorithm algorithm) {
    super(algorithm);
  }

  /**
   * Handles the {@code bonus.commitBonus} command from the EGM.
   * <p>
   * This is the EGM's response to a {@code bonus.setBonusAward} command we sent to it.
   *
   * @param device      The device this information applies to.
   * @param commsMgr    The comms manager that received this command.
   * @param request The command received from the EGM.
   */
  @Override
  public void bonusCommitBonus(final BonusDevice device, final G2sCommsManager commsMgr, final BonusCommitBonus request) {
    // The commit is stored before the base handler runs; if no transaction is registered for this
    // bonus ID, the tracker ignores it.
    this.commitResults.setResultValue(request.getCommitBonus().getBonusId(), request);

    super.bonusCommitBonus(device, commsMgr, request);
  }

  /**
   * Any error from sendBonusAward is carried in the result; an empty result means the EGM
   * committed the bonus successfully.
   */
  CvtEgm.AwardBonusResult awardBonus(final BonusDevice device, final CvtEgm.AwardBonusParams params) {
    final APICallResult result = this.sendBonusAward(device, params);

    if(result.isError()) {
      return new CvtEgm.AwardBonusResult(result);
    } else {
      return new CvtEgm.AwardBonusResult();
    }
  }

  private APICallResult sendBonusAward(final BonusDevice device, final CvtEgm.AwardBonusParams params) {
    final long bonusId = SequenceGenerator.getNextSequenceNumberAsLong("bonusId");
    this.infof("Sending set bonus award for %s using bonus ID %s.", params.getAwardAmount().formatAsDollars(), bonusId);

    // The transaction is registered before the request is sent, so a commit that arrives right
    // after the ack still finds it.
    this.commitResults.createTransaction(bonusId);

    BonusSetBonusAward request = new BonusSetBonusAward(device, new SetBonusAwardToCreditMeter(bonusId, params.getAwardAmount()));
    request.setComment(params.getComment());
    request.setTestSessionId2(params.getTestSessionId().toDisplayable());
    request.setTestCaseId2(params.getTestCaseId().getValue());

    // Waits up to 30000 ms for the bonusAwardAck only; the commit is awaited separately below.
    ResponseAPICallResult2<BonusBonusAwardAck> result = this.sendRequest(30000, request, BonusBonusAwardAck.class);

    if(result.isError()) {
      this.warnf("Error sending bonusAward to the EGM for bonus ID %d", bonusId);

      this.commitResults.cleanUpTransaction(bonusId);

      return new APICallResult(result);
    }

    // Blocks up to the tracker's 30-second latch wait; an empty value means timeout, interruption,
    // or a transaction that is no longer registered.
    final UberOptional<BonusCommitBonus> commitResult = this.commitResults.getResultValue(bonusId);
    if(commitResult.isMissing()) {
      this.warnf("Timed out waiting for commit bonus command for %d", bonusId);

      this.commitResults.cleanUpTransaction(bonusId);

      return new APICallResult(true, "Timed out waiting for commit bonus command for " + bonusId);
    }

    G2SBonusException error = commitResult.get().getCommitBonus().getBonusException();
    // A commit that did arrive still counts as a failure unless its exception code is
    // COMMAND_SUCCESSFUL.
    if(error != G2SBonusException.COMMAND_SUCCESSFUL) {
      this.warnf("Bonus commit failed %s.", error.getText());

      this.commitResults.cleanUpTransaction(bonusId);

      return new APICallResult(true, "Bonus commit failed " + error.getText());
    }

    this.commitResults.cleanUpTransaction(bonusId);

    return new APICallResult();
  }
}
