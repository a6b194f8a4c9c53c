// Stand-in for the maker's G2S library: one meter selection of a getMeterInfo or setMeterSub request.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

public interface G2sMetersGetMeterSelect extends G2sMeterSubscription {
}
