// Stand-in for the maker's G2S library: the optionConfig.setOptionChange command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.ApplyCondition;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOption;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class OptionConfigSetOptionChange extends HostRequest {

    public OptionConfigSetOptionChange(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigSetOptionChange(final G2sMessage message) {
        super(message);
    }

    public OptionConfigSetOptionChange(final G2sCommandDevice device, final long configurationId, final ApplyCondition applyCondition,
            final DisableCondition disableCondition, final Calendar startDateTime, final Calendar endDateTime,
            final boolean restartAfter, final List<? extends OptionConfigChangeOption> changeOptions,
            final Collection<?> authorizingHosts) {
        this(device);
        setAttribute("configurationId", configurationId);
        setAttribute("applyCondition", applyCondition);
        setAttribute("disableCondition", disableCondition);
        setAttribute("startDateTime", startDateTime);
        setAttribute("endDateTime", endDateTime);
        setAttribute("restartAfter", restartAfter);
        for (final OptionConfigChangeOption option : changeOptions) {
            addPayload("option", option);
        }
        if (authorizingHosts != null) {
            for (final Object host : authorizingHosts) {
                addPayload("authorizeItem", host);
            }
        }
    }
}
