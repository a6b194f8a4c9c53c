// Stand-in for the maker's G2S library: the four meter selection lists of a meters request.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import java.util.Collection;

public interface MetersGetMeterSelects {
    Collection<? extends G2sMeterSubscription> getCurrencyMetersSubscriptions();
    Collection<? extends G2sMeterSubscription> getDeviceMetersSubscriptions();
    Collection<? extends G2sMeterSubscription> getGameDenomMetersSubscriptions();
    Collection<? extends G2sMeterSubscription> getWagerMetersSubscriptions();
}
