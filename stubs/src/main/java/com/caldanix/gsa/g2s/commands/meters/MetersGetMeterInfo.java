// Stand-in for the maker's G2S library: the meters.getMeterInfo command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.G2sGetMeterInfoType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersGetMeterSelects;

import java.util.Collection;

public class MetersGetMeterInfo extends HostRequest {

    public MetersGetMeterInfo(final G2sCommandDevice device) {
        super(device);
    }

    public MetersGetMeterInfo(final G2sMessage message) {
        super(message);
    }

    public MetersGetMeterInfo(final G2sCommandDevice device, final MetersGetMeterSelects selects) {
        this(device);
        writePayload(selects);
    }

    public MetersGetMeterInfo(final G2sCommandDevice device, final G2sGetMeterInfoType meterInfoType, final boolean includeMeterDefinitions) {
        this(device);
        setAttribute("meterInfoType", meterInfoType);
        setAttribute("meterDefinitions", includeMeterDefinitions);
    }

    public MetersGetMeterInfo(final G2sCommandDevice device, final G2sGetMeterInfoType meterInfoType,
            final Collection<? extends G2sMeterSubscription> deviceMeters, final Collection<? extends G2sMeterSubscription> gameDenomMeters,
            final Collection<? extends G2sMeterSubscription> wagerMeters, final Collection<? extends G2sMeterSubscription> currencyMeters) {
        this(device);
        setAttribute("meterInfoType", meterInfoType);
        addSubscriptions(this, "getDeviceMeters", deviceMeters);
        addSubscriptions(this, "getGameDenomMeters", gameDenomMeters);
        addSubscriptions(this, "getWagerMeters", wagerMeters);
        addSubscriptions(this, "getCurrencyMeters", currencyMeters);
    }

    static void addSubscriptions(final MetersGetMeterInfo command, final String name,
            final Collection<? extends G2sMeterSubscription> subscriptions) {
        if (subscriptions != null) {
            for (final G2sMeterSubscription subscription : subscriptions) {
                command.addPayload(name, subscription);
            }
        }
    }

    public MetersGetMeterSelects getMeterSubs() {
        return readPayload(MetersGetMeterSelects.class);
    }
}
