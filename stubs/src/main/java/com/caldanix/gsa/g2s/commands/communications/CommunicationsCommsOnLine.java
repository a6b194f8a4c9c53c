// Stand-in for the maker's G2S library: the communications.commsOnLine command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsCommsOnLine extends EgmRequest {

    public CommunicationsCommsOnLine(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsCommsOnLine(final G2sMessage message) {
        super(message);
    }

    public String getEgmLocation() {
        return getAttribute("egmLocation");
    }

    public boolean isDeviceChanged() {
        return getBooleanAttribute("deviceChanged", false);
    }

    public boolean isDeviceReset() {
        return getBooleanAttribute("deviceReset", false);
    }

    public boolean isMetersReset() {
        return getBooleanAttribute("metersReset", false);
    }

    public boolean isSubscriptionLost() {
        return getBooleanAttribute("subscriptionLost", false);
    }

    /** Builds a commsOnLine; flags not set are false. */
    public static final class Builder {
        private final CommunicationsCommsOnLine command;

        public Builder(final G2sCommandDevice device, final String egmLocation) {
            this.command = new CommunicationsCommsOnLine(device);
            this.command.setAttribute("egmLocation", egmLocation);
        }

        public Builder deviceChanged(final boolean value) {
            command.setAttribute("deviceChanged", value);
            return this;
        }

        public Builder deviceReset(final boolean value) {
            command.setAttribute("deviceReset", value);
            return this;
        }

        public Builder metersReset(final boolean value) {
            command.setAttribute("metersReset", value);
            return this;
        }

        public Builder subscriptionLost(final boolean value) {
            command.setAttribute("subscriptionLost", value);
            return this;
        }

        public CommunicationsCommsOnLine build() {
            return command;
        }
    }
}
