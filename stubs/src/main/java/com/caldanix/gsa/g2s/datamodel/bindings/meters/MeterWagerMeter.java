// Stand-in for the maker's G2S library: the wager category meters of one device in a meterInfo.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

public interface MeterWagerMeter extends MeterBaseMeter {
}
