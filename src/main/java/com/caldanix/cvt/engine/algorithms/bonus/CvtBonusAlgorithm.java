package com.caldanix.cvt.engine.algorithms.bonus;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.BusinessLogic;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.bonus.BonusAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.bonus.BonusAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.devices.BonusDevice;

import uber.prime.utils.ClassUtil;

/**
 * Bonus algorithm whose awardBonus sends a credit-meter award and waits for the EGM's commitBonus
 * reply.
 */
public class CvtBonusAlgorithm extends BonusAlgorithm {
  private CvtBonusCommandHandler commandHandler;

  /**
   * Constructor.
   *
   * @param config The algorithm configuration.
   * @param egm    The smart host processor.
   */
  @ClassUtil.NewInstanceConstructor
  public CvtBonusAlgorithm(final CvtBonusAlgorithmConfig config, final CoreSmartHostEgm egm) {
    super(config, egm);
  }

  public CvtEgm.AwardBonusResult awardBonus(final BonusDevice bonusDevice, final CvtEgm.AwardBonusParams params) {
    this.infof("Attempting to award for %s to %s.", params.getAwardAmount().formatAsDollars(), bonusDevice);

    // commandHandler is assigned in init, so calling this before init throws NullPointerException.
    return this.commandHandler.awardBonus(bonusDevice, params);
  }

  /**
   * @return The algorithm's business logic.
   */
  @Override
  public synchronized BusinessLogic<BonusAlgorithmConfig> getBusinessLogicMain() {
    return null;
  }

  /**
   * Initializes the algorithm and creates its command handler.
   *
   * @throws HostAlgorithm.HostAlgorithmException If the base initialization fails.
   */
  @Override
  public void init() throws HostAlgorithm.HostAlgorithmException {
    super.init();

    // registerCommandHandlers registers whatever this field holds at the time it is called.
    this.commandHandler = new CvtBonusCommandHandler(this);
  }

  /**
   * The algorithm initialization.
   *
   * @return Always true.
   */
  @Override
  public boolean initAlgorithm() {
    // No extra setup is needed, so this always reports success.
    return true;
  }

  @Override
  public String toString() {
    return "CvtBonusAlgorithm( running=" + this.isRunning() + ", egm=" + this.getEgm() + " )";
  }

  /**
   * Register command handlers for this algorithm.
   */
  @Override
  protected void registerCommandHandlers() {
    this.registerCommandHandler(this.commandHandler);
  }
}
