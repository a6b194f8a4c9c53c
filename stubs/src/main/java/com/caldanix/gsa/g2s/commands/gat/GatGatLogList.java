// Stand-in for the maker's G2S library: the gat.gatLogList command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatLogEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GatGatLogList extends EgmResponse {

    public GatGatLogList(final G2sCommandDevice device) {
        super(device);
    }

    public GatGatLogList(final G2sMessage message) {
        super(message);
    }

    /** @return the log entries by ascending log sequence. */
    public List<GatLogEntry> getLogSorted() {
        final List<GatLogEntry> result = new ArrayList<>(readPayloads(GatLogEntry.class, "gatLog"));
        result.sort(Comparator.comparingLong(GatLogEntry::getLogSequence));
        return result;
    }
}
