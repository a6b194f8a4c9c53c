// Stand-in for the maker's G2S library: the content of a wat authorizeTransfer.
package com.caldanix.gsa.g2s.datamodel.bindings.wat;

import com.caldanix.gsa.g2s.core.enums.G2SWatHostException;
import com.caldanix.gsa.g2s.core.enums.IdReaderType;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.enums.WATPaymentMethod;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import java.util.Calendar;

public interface WatAuthorizeTransferInfo {
    long getTransactionId();
    long getRequestId();
    WATDirection getWatDirection();
    WATPaymentMethod getPayMethod();
    String getAccountId();
    IdReaderType getIdReaderType();
    String getIdNumber();
    String getPlayerId();
    Calendar getExpireDateTime();
    G2sMeterValue getAuthorizedCashableAmount();
    G2SWatHostException getHostException();
}
