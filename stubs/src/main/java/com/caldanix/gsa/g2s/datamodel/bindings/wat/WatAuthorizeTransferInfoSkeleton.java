// Stand-in for the maker's G2S library: wat authorizeTransfer content that the host fills in.
package com.caldanix.gsa.g2s.datamodel.bindings.wat;

public abstract class WatAuthorizeTransferInfoSkeleton implements WatAuthorizeTransferInfo {
    @Override
    public String toString() {
        return "WatAuthorizeTransfer( transactionId=" + getTransactionId() + ", requestId=" + getRequestId()
                + ", cashable=" + getAuthorizedCashableAmount() + ", exception=" + getHostException() + " )";
    }
}
