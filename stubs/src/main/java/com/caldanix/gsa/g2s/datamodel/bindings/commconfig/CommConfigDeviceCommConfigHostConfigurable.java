// Stand-in for the maker's G2S library: a commConfig host entry that also says whether it can be changed locally or remotely.
package com.caldanix.gsa.g2s.datamodel.bindings.commconfig;

public interface CommConfigDeviceCommConfigHostConfigurable extends CommConfigDeviceCommConfigHost {
    boolean isCanModLocal();
    boolean isCanModRemote();
}
