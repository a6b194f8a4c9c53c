// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): applies the planned transport-level answers.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public final class G2sAckResponseManager {
    private volatile G2sAckResponseManagerConfig config;

    public G2sAckResponseManager() {
    }

    public G2sAckResponseManager(final G2sAckResponseManagerConfig config) {
        this.config = config;
    }

    public G2sAckResponseManagerConfig getConfig() {
        return config;
    }

    public void setConfig(final G2sAckResponseManagerConfig config) {
        this.config = config;
    }

    /** The planned answer for the command, or null to answer normally. */
    public G2sAckResponseSkeleton getResponse(final String qualifiedCommandName) {
        final G2sAckResponseManagerConfig c = config;
        return c == null ? null : c.find(qualifiedCommandName);
    }
}
