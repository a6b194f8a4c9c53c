// Stand-in for the maker's G2S library: a meter selection that the caller fills in.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

public abstract class G2sMetersGetMeterSelectSkeleton implements G2sMetersGetMeterSelect {
    @Override
    public String toString() {
        return "MeterSelect( device=" + getDevice() + ", definitions=" + isIncludeMeterDefinitions() + " )";
    }
}
