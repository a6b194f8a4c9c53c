// Stand-in for the maker's G2S library: the profile of a game play device.
package com.caldanix.gsa.g2s.datamodel.bindings.gameplay;

import com.caldanix.gsa.g2s.core.enums.ThemeType;
import com.caldanix.gsa.g2s.core.types.PaytableId;
import com.caldanix.gsa.g2s.core.types.ThemeId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class GamePlayDeviceProfile extends G2sDeviceProfileSkeleton {
    private ThemeId themeId;
    private PaytableId paytableId;
    private int maxWagerCredits;
    private boolean progressiveAllowed;
    private boolean secondaryAllowed;
    private boolean centralAllowed;
    private ThemeType themeType;
    private int minOutcomeLogEntries;
    private boolean setAccessViaConfig;

    public ThemeId getThemeId() {
        return themeId;
    }

    public void setThemeId(final ThemeId themeId) {
        this.themeId = themeId;
    }

    public PaytableId getPaytableId() {
        return paytableId;
    }

    public void setPaytableId(final PaytableId paytableId) {
        this.paytableId = paytableId;
    }

    public int getMaxWagerCredits() {
        return maxWagerCredits;
    }

    public void setMaxWagerCredits(final int maxWagerCredits) {
        this.maxWagerCredits = maxWagerCredits;
    }

    public boolean isProgressiveAllowed() {
        return progressiveAllowed;
    }

    public void setProgressiveAllowed(final boolean progressiveAllowed) {
        this.progressiveAllowed = progressiveAllowed;
    }

    public boolean isSecondaryAllowed() {
        return secondaryAllowed;
    }

    public void setSecondaryAllowed(final boolean secondaryAllowed) {
        this.secondaryAllowed = secondaryAllowed;
    }

    public boolean isCentralAllowed() {
        return centralAllowed;
    }

    public void setCentralAllowed(final boolean centralAllowed) {
        this.centralAllowed = centralAllowed;
    }

    public ThemeType getThemeType() {
        return themeType;
    }

    public void setThemeType(final ThemeType themeType) {
        this.themeType = themeType;
    }

    public int getMinOutcomeLogEntries() {
        return minOutcomeLogEntries;
    }

    public void setMinOutcomeLogEntries(final int minOutcomeLogEntries) {
        this.minOutcomeLogEntries = minOutcomeLogEntries;
    }

    public boolean isSetAccessViaConfig() {
        return setAccessViaConfig;
    }

    public void setSetAccessViaConfig(final boolean setAccessViaConfig) {
        this.setAccessViaConfig = setAccessViaConfig;
    }

    @Override
    public String toString() {
        return "GamePlayDeviceProfile( themeId=" + themeId + ", paytableId=" + paytableId + ", maxWagerCredits=" + maxWagerCredits + ", progressiveAllowed=" + progressiveAllowed + ", secondaryAllowed=" + secondaryAllowed + ", centralAllowed=" + centralAllowed + ", themeType=" + themeType + ", minOutcomeLogEntries=" + minOutcomeLogEntries + ", setAccessViaConfig=" + setAccessViaConfig + " )";
    }
}
