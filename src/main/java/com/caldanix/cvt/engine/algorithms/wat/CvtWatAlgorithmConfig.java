/*
 * Configuration for the CVT WAT algorithm; both constructors hand all their work to
 * WatAlgorithmConfig.
 */
package com.caldanix.cvt.engine.algorithms.wat;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.watserver.WatAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

/**
 * Configuration data for the WatAlgorithm.
 *
 */
public class CvtWatAlgorithmConfig extends WatAlgorithmConfig
{
  public CvtWatAlgorithmConfig( final G2SSchemaVersion schemaVersion, final HostId hostId )
  {
    // Binds the config to CvtWatAlgorithm as the algorithm class, with a fixed title and short
    // name alongside the caller's schema version and host ID.
    super( schemaVersion, CvtWatAlgorithm.class, "CVT WAT", "cvt-wat", hostId );
  }

  public CvtWatAlgorithmConfig( final HostAlgorithmConfig config ) throws HostAlgorithmConfig.HostAlgorithmConfigException
  {
    super( config );
  }
}
