// Stand-in for the maker's G2S library: one source of a handpay and its amount.
package com.caldanix.gsa.g2s.datamodel.bindings.handpay;

import com.caldanix.gsa.g2s.core.types.G2sAmount;

public interface HandpaySourceRef {
    G2sAmount getAmount();
}
