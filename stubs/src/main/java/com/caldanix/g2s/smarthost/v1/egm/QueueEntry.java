// Plain stand-in for the maker's SmartHost G2S host engine: one inbound command waiting for the EGM's data model thread.
package com.caldanix.g2s.smarthost.v1.egm;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public final class QueueEntry {
    private final G2sCommsManager commsManager;
    private final AbstractG2SCommand command;

    public QueueEntry(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        this.commsManager = commsManager;
        this.command = command;
    }

    public G2sCommsManager getCommsManager() {
        return commsManager;
    }

    public AbstractG2SCommand getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "QueueEntry( command=" + command + " )";
    }
}
