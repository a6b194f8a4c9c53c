// Stand-in for the maker's G2S library: the content of a handpay request.
package com.caldanix.gsa.g2s.datamodel.bindings.handpay;

import com.caldanix.gsa.g2s.core.types.G2sAmount;
import java.util.Calendar;
import java.util.Collection;

public interface HandpayRequest {
    long getTransactionId();
    G2sAmount getRequestAmount();
    G2sAmount getEgmPaidAmount();
    Calendar getHandpayDateTime();
    Collection<? extends HandpaySourceRef> getHandpaySourceRefs();
}
