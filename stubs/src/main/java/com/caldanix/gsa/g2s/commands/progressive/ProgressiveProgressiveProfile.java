// Stand-in for the maker's G2S library: the progressive.progressiveProfile command.
package com.caldanix.gsa.g2s.commands.progressive;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import java.util.Calendar;

public class ProgressiveProgressiveProfile extends EgmResponse {

    public ProgressiveProgressiveProfile(final G2sCommandDevice device) {
        super(device);
    }

    public ProgressiveProgressiveProfile(final G2sMessage message) {
        super(message);
    }

    public Profile getProfile() {
        return readPayload(Profile.class);
    }

    /** The profile attributes every device class has. */
    public interface Profile {
        long getConfigurationId();

        boolean isRestartStatus();

        boolean isUseDefaultConfig();

        boolean isRequiredForPlay();

        int getMinLogEntries();

        long getTimeToLive();

        Calendar getConfigDateTime();

        boolean isConfigComplete();
    }
}
