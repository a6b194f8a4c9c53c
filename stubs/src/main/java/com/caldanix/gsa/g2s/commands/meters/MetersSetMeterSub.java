// Stand-in for the maker's G2S library: the meters.setMeterSub command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;

import java.util.Collection;
import java.util.List;

public class MetersSetMeterSub extends HostRequest {

    public MetersSetMeterSub(final G2sCommandDevice device) {
        super(device);
    }

    public MetersSetMeterSub(final G2sMessage message) {
        super(message);
    }

    public MetersSetMeterSub(final G2sCommandDevice device, final MeterSubType meterSubType, final int resetSeq,
            final long transactionId, final long eodBase, final boolean intermediateFlag, final boolean sessionOnlyFlag,
            final boolean repeatFlag, final boolean overwriteFlag, final Collection<? extends G2sMeterSubscription> deviceMeters,
            final Collection<? extends G2sMeterSubscription> wagerMeters, final Collection<? extends G2sMeterSubscription> gameDenomMeters,
            final Collection<? extends G2sMeterSubscription> currencyMeters) {
        this(device);
        setAttribute("meterSubType", meterSubType);
        setAttribute("resetSeq", resetSeq);
        setAttribute("transactionId", transactionId);
        setAttribute("eodBase", eodBase);
        setAttribute("intermediateFlag", intermediateFlag);
        setAttribute("sessionOnlyFlag", sessionOnlyFlag);
        setAttribute("repeatFlag", repeatFlag);
        setAttribute("overwriteFlag", overwriteFlag);
        add("getDeviceMeters", deviceMeters);
        add("getWagerMeters", wagerMeters);
        add("getGameDenomMeters", gameDenomMeters);
        add("getCurrencyMeters", currencyMeters);
    }

    private void add(final String name, final Collection<? extends G2sMeterSubscription> subscriptions) {
        if (subscriptions != null) {
            for (final G2sMeterSubscription subscription : subscriptions) {
                addPayload(name, subscription);
            }
        }
    }

    public MeterSubType getMeterSubType() {
        return MeterSubType.getInstance(getAttribute("meterSubType"));
    }

    public List<G2sMeterSubscription> getDeviceMetersSubscriptions() {
        return readPayloads(G2sMeterSubscription.class, "getDeviceMeters");
    }
}
