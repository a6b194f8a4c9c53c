// Stand-in for the maker's G2S library: the G2S event G2S_SPE104; what it carries is in G2sEventSet's table.
package com.caldanix.gsa.g2s.devices.spc.events;

public final class G2S_SPE104 extends com.caldanix.gsa.g2s.devices.AbstractEvent {
}
