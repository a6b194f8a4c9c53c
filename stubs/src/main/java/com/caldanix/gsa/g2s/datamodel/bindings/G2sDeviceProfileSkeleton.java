// Stand-in for the maker's G2S library: the values every G2S device profile holds.
package com.caldanix.gsa.g2s.datamodel.bindings;

import java.util.Calendar;

public abstract class G2sDeviceProfileSkeleton {
    private long configurationId;
    private boolean restartStatus;
    private boolean useDefaultConfig;
    private boolean requiredForPlay;
    private int minLogEntries;
    private long timeToLive;
    private Calendar configDateTime;
    private boolean configComplete;

    public long getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(final long configurationId) {
        this.configurationId = configurationId;
    }

    public boolean isRestartStatus() {
        return restartStatus;
    }

    public void setRestartStatus(final boolean restartStatus) {
        this.restartStatus = restartStatus;
    }

    public boolean isUseDefaultConfig() {
        return useDefaultConfig;
    }

    public void setUseDefaultConfig(final boolean useDefaultConfig) {
        this.useDefaultConfig = useDefaultConfig;
    }

    public boolean isRequiredForPlay() {
        return requiredForPlay;
    }

    public void setRequiredForPlay(final boolean requiredForPlay) {
        this.requiredForPlay = requiredForPlay;
    }

    public int getMinLogEntries() {
        return minLogEntries;
    }

    public void setMinLogEntries(final int minLogEntries) {
        this.minLogEntries = minLogEntries;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(final long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public Calendar getConfigDateTime() {
        return configDateTime;
    }

    public void setConfigDateTime(final Calendar configDateTime) {
        this.configDateTime = configDateTime;
    }

    public boolean isConfigComplete() {
        return configComplete;
    }

    public void setConfigComplete(final boolean configComplete) {
        this.configComplete = configComplete;
    }

    @Override
    public String toString() {
        return "G2sDeviceProfileSkeleton( configurationId=" + configurationId + ", restartStatus=" + restartStatus + ", useDefaultConfig=" + useDefaultConfig + ", requiredForPlay=" + requiredForPlay + ", minLogEntries=" + minLogEntries + ", timeToLive=" + timeToLive + ", configDateTime=" + configDateTime + ", configComplete=" + configComplete + " )";
    }
}
