// Stand-in for the maker's G2S library: the four meter selection lists of a meters request.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MetersGetMeterSelectsImpl implements MetersGetMeterSelects {
    private final List<G2sMeterSubscription> currencyMeters;
    private final List<G2sMeterSubscription> deviceMeters;
    private final List<G2sMeterSubscription> gameDenomMeters;
    private final List<G2sMeterSubscription> wagerMeters;

    public MetersGetMeterSelectsImpl(final Collection<? extends G2sMeterSubscription> currencyMeters,
            final Collection<? extends G2sMeterSubscription> deviceMeters,
            final Collection<? extends G2sMeterSubscription> gameDenomMeters,
            final Collection<? extends G2sMeterSubscription> wagerMeters) {
        this.currencyMeters = copy(currencyMeters);
        this.deviceMeters = copy(deviceMeters);
        this.gameDenomMeters = copy(gameDenomMeters);
        this.wagerMeters = copy(wagerMeters);
    }

    private static List<G2sMeterSubscription> copy(final Collection<? extends G2sMeterSubscription> source) {
        return source == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(source));
    }

    @Override
    public Collection<G2sMeterSubscription> getCurrencyMetersSubscriptions() {
        return currencyMeters;
    }

    @Override
    public Collection<G2sMeterSubscription> getDeviceMetersSubscriptions() {
        return deviceMeters;
    }

    @Override
    public Collection<G2sMeterSubscription> getGameDenomMetersSubscriptions() {
        return gameDenomMeters;
    }

    @Override
    public Collection<G2sMeterSubscription> getWagerMetersSubscriptions() {
        return wagerMeters;
    }

    @Override
    public String toString() {
        return "MeterSelects( currency=" + currencyMeters + ", device=" + deviceMeters + ", gameDenom=" + gameDenomMeters
                + ", wager=" + wagerMeters + " )";
    }
}
