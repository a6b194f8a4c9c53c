// Stand-in for the maker's G2S library: the four meter subscription lists of a meter subscription.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.enums.MeterSubType;

public interface MetersSubscriptionList extends MetersGetMeterSelects {
    /** @return the kind of subscription the list reports (the meterSubType attribute). */
    MeterSubType getMeterSubType();
}
