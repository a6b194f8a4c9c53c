// Stand-in for the maker's G2S library: one option change of a setOptionChange request.
package com.caldanix.gsa.g2s.datamodel.bindings.optionconfig;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import java.util.Collection;

public interface OptionConfigChangeOption {
    DeviceClass getDeviceClass();
    DeviceId getDeviceId();
    String getOptionGroupId();
    String getOptionId();
    Collection<? extends OptionConfigChangeRequest> getChanges();
    String toDisplayable();
}
