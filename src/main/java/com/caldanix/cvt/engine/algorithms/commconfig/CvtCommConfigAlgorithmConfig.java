package com.caldanix.cvt.engine.algorithms.commconfig;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.egm.AlgorithmDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.utils.ClassUtil;

/**
 * Configuration for the comm config algorithm. The protected constructors let subclasses of
 * CvtCommConfigAlgorithm supply their own class or titles.
 */
public class CvtCommConfigAlgorithmConfig extends HostAlgorithmConfig {
  /**
   * Constructor.
   *
   * @param schemaVersion The G2S schema version.
   * @param hostId        The host ID of the tool.
   */
  public CvtCommConfigAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
    // Defaults to CvtCommConfigAlgorithm, with the title "CVT Comm Config" and the logger title
    // "cvt-comm-config".
    this(schemaVersion, CvtCommConfigAlgorithm.class, hostId);
  }

  /**
   * Constructor.
   * <p>
   * Each inheritor must provide this constructor.
   *
   * @param config The base configuration object.
   * @throws HostAlgorithmConfig.HostAlgorithmConfigException Caused by providing an invalid algorithm type.
   */
  @ClassUtil.NewInstanceConstructor
  public CvtCommConfigAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfigException {
    super(config);
  }

  /**
   * Constructor.
   *
   * @param hostId        The host ID.
   * @param algorithmDef  The algorithm definition.
   * @throws HostAlgorithmConfigException Caused by providing an invalid algorithm.
   */
  public CvtCommConfigAlgorithmConfig(final HostId hostId, final AlgorithmDefinition algorithmDef) throws HostAlgorithmConfigException {
    // Builds the configuration from an algorithm definition; it fails if the definition names an
    // invalid algorithm.
    super(hostId, algorithmDef);
  }

  /**
   * Constructor.
   *
   * @param schemaVersion  The G2S schema version.
   * @param algorithmClass The algorithm class.
   * @param hostId         The host ID.
   */
  protected CvtCommConfigAlgorithmConfig(final G2SSchemaVersion schemaVersion, final Class<? extends CvtCommConfigAlgorithm> algorithmClass, final HostId hostId) {
    this(schemaVersion, algorithmClass, "CVT Comm Config", "cvt-comm-config", hostId);
  }

  /**
   * Constructor.
   *
   * @param schemaVersion  The G2S schema version.
   * @param algorithmClass The algorithm class.
   * @param title          The algorithm title.
   * @param loggerTitle    The algorithm logger title.
   * @param hostId         The host ID.
   */
  protected CvtCommConfigAlgorithmConfig(final G2SSchemaVersion schemaVersion, final Class<? extends CvtCommConfigAlgorithm> algorithmClass, final String title, final String loggerTitle, final HostId hostId) {
    // The raw Class cast passes the bounded subclass type to the base constructor unchecked.
    super(schemaVersion, (Class) algorithmClass, title, loggerTitle, hostId);
  }
}
