// Stand-in for the maker's G2S library: setCommChange content with G2S defaults (apply immediately, no authorization).
package com.caldanix.gsa.g2s.datamodel.bindings.commconfig;

import com.caldanix.gsa.g2s.core.enums.ApplyCondition;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sAuthorizeItem;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;

public abstract class CommConfigSetCommChangeDataSkeleton implements CommConfigSetCommChangeData {
    @Override
    public long getConfigurationId() {
        return 0L;
    }

    @Override
    public ApplyCondition getApplyCondition() {
        return ApplyCondition.IMMEDIATE;
    }

    @Override
    public DisableCondition getDisableCondition() {
        return DisableCondition.NONE;
    }

    @Override
    public Calendar getStartDateTime() {
        return null;
    }

    @Override
    public Calendar getEndDateTime() {
        return null;
    }

    @Override
    public boolean isRestartAfter() {
        return false;
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }

    @Override
    public Collection<? extends G2sAuthorizeItem> getAuthorizeItems() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends CommConfigDeviceCommConfigHost> getHosts() {
        return Collections.emptyList();
    }
}
