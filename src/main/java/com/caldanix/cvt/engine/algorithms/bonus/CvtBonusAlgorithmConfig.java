package com.caldanix.cvt.engine.algorithms.bonus;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.bonus.BonusAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

/**
 * Binds CvtBonusAlgorithm to the title "CVT Bonus" and the logger title "cvt-bonus".
 */
public class CvtBonusAlgorithmConfig extends BonusAlgorithmConfig {
  /**
   * Constructor.
   *
   * @param schemaVersion The G2S schema version.
   * @param hostId        The host ID of the tool.
   */
  public CvtBonusAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
    super(schemaVersion, CvtBonusAlgorithm.class, "CVT Bonus", "cvt-bonus", hostId);
  }

  /**
   * Constructor.
   * <p>
   * Each inheritor must provide this constructor.
   *
   * @param config The base configuration object.
   * @throws HostAlgorithmConfig.HostAlgorithmConfigException Caused by providing an invalid algorithm type.
   */
  public CvtBonusAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfigException {
    // Rebuilds this type from a generic configuration; it fails if that configuration names
    // another algorithm type.
    super(config);
  }
}
