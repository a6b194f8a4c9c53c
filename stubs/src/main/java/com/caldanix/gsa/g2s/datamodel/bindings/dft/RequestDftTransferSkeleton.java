// Stand-in for the maker's G2S library: the content of a dft requestDftTransfer that the host fills in.
package com.caldanix.gsa.g2s.datamodel.bindings.dft;

import com.caldanix.gsa.g2s.core.enums.DftDirection;
import com.caldanix.gsa.g2s.core.enums.DftPaymentMethod;
import com.caldanix.gsa.g2s.core.types.G2sAmount;
import java.util.Calendar;

public abstract class RequestDftTransferSkeleton {
    public abstract long getRequestId();

    public abstract DftDirection getDirection();

    public abstract DftPaymentMethod getPayMethod();

    public abstract G2sAmount getReqAmt();

    public abstract boolean isSystemWin();

    public abstract boolean isExpireCredits();

    public abstract Calendar getExpireDateTime();

    public abstract String getTextMessage();

    public abstract int getMsgDuration();

    public abstract String getReason();

}
