// Stand-in for the maker's G2S library: the game denomination meters of one device in a meterInfo.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

public interface MeterGameDenomMeter extends MeterBaseMeter {
}
