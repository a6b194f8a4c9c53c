// Stand-in for the maker's G2S library: the four meter subscription lists of a meter subscription.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

public interface MetersSubscriptionList extends MetersGetMeterSelects {
}
