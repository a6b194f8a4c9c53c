// Stand-in for the maker's G2S library: one named meter value.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;

public interface SimpleMeter {
    String getMeterName();
    G2sMeterValue getMeterValue();
    G2sMeterGroupDefinition.MeterType getMeterType();
    G2sMeterValue getMeterRollover();
    String getMeterIncreasingRaw();
    boolean isMeterDefinitionsDefined();
    String format();
}
