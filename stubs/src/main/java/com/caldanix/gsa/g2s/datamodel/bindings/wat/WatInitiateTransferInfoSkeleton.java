// Stand-in for the maker's G2S library: wat initiateTransfer content that the caller fills in.
package com.caldanix.gsa.g2s.datamodel.bindings.wat;

public abstract class WatInitiateTransferInfoSkeleton implements WatInitiateTransferInfo {
    @Override
    public String toString() {
        return "WatInitiateTransfer( transactionId=" + getTransactionId() + ", requestId=" + getRequestId()
                + ", cashable=" + getRequestCashableAmount() + ", promo=" + getRequestPromoAmount() + ", nonCashable="
                + getRequestNonCashableAmount() + " )";
    }
}
