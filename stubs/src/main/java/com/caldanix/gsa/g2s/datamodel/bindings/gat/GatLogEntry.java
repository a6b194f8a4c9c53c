// Stand-in for the maker's G2S library: one GAT verification log entry.
package com.caldanix.gsa.g2s.datamodel.bindings.gat;

import java.util.Collection;

public interface GatLogEntry {
    long getLogSequence();
    long getTransactionId();
    long getVerificationId();
    Collection<? extends GatComponentLogEntry> getComponentLog();
    Collection<? extends GatComponentLogEntry> getComponentResults();
}
