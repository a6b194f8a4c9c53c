// Stand-in for the maker's G2S library: the meters of one device in a meterInfo.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import java.util.Collection;
import java.util.Set;

public interface MeterBaseMeter {
    G2sDeviceIdentifier getDevice();
    Collection<? extends SimpleMeter> getSimpleMeters(Set<String> meterNames);
    SimpleMeter getSimpleMeter(String meterName);

}
