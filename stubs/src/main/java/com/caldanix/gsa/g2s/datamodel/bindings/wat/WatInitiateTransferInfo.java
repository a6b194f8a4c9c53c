// Stand-in for the maker's G2S library: the content of a wat initiateTransfer.
package com.caldanix.gsa.g2s.datamodel.bindings.wat;

import com.caldanix.gsa.g2s.core.enums.IdReaderType;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.enums.WATPaymentMethod;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import java.util.Calendar;

public interface WatInitiateTransferInfo {
    long getTransactionId();
    long getRequestId();
    WATDirection getWatDirection();
    WATPaymentMethod getPayMethod();
    String getAccountId();
    IdReaderType getIdReaderType();
    String getIdNumber();
    String getPlayerId();
    Calendar getExpireDateTime();
    G2sMeterValue getRequestCashableAmount();
    G2sMeterValue getRequestPromoAmount();
    G2sMeterValue getRequestNonCashableAmount();
}
