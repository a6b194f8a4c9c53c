// Stand-in for the maker's G2S library: the device meters of one device in a meterInfo.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.enums.MeterCategory;

public interface MeterDeviceMeter extends MeterBaseMeter {
    MeterCategory getCategory();
}
