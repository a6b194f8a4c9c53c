// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): how to answer one command at the transport level.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public abstract class G2sAckResponseSkeleton {
    private final String command;
    private final boolean forwardToSessionManager;

    protected G2sAckResponseSkeleton(final String command, final boolean forwardToSessionManager) {
        this.command = command;
        this.forwardToSessionManager = forwardToSessionManager;
    }

    /** The qualified command name, e.g. "communications.commsOnLine". */
    public String getCommand() {
        return command;
    }

    public boolean isForwardToSessionManager() {
        return forwardToSessionManager;
    }

    public boolean matches(final String qualifiedCommandName) {
        return command != null && command.equals(qualifiedCommandName);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( " + command + ", forward=" + forwardToSessionManager + " )";
    }
}
