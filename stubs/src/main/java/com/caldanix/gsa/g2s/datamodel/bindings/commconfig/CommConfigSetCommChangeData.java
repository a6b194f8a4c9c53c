// Stand-in for the maker's G2S library: the content of a commConfig setCommChange request.
package com.caldanix.gsa.g2s.datamodel.bindings.commconfig;

import com.caldanix.gsa.g2s.core.enums.ApplyCondition;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sAuthorizeItem;
import java.util.Calendar;
import java.util.Collection;

public interface CommConfigSetCommChangeData {
    long getConfigurationId();
    ApplyCondition getApplyCondition();
    DisableCondition getDisableCondition();
    Calendar getStartDateTime();
    Calendar getEndDateTime();
    boolean isRestartAfter();
    boolean isAuthorizationRequired();
    Collection<? extends G2sAuthorizeItem> getAuthorizeItems();
    Collection<? extends CommConfigDeviceCommConfigHost> getHosts();
}
