// Stand-in for the maker's G2S library: an option change that the caller fills in.
package com.caldanix.gsa.g2s.datamodel.bindings.optionconfig;

public abstract class OptionConfigChangeOptionSkeleton implements OptionConfigChangeOption {
    @Override
    public String toDisplayable() {
        return getDeviceClass() + "[" + getDeviceId() + "] " + getOptionGroupId() + "." + getOptionId();
    }

    @Override
    public String toString() {
        return "OptionConfigChangeOption( " + toDisplayable() + " )";
    }
}
