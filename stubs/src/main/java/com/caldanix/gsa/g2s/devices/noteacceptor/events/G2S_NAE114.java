// Stand-in for the maker's G2S library: the G2S event G2S_NAE114; what it carries is in G2sEventSet's table.
package com.caldanix.gsa.g2s.devices.noteacceptor.events;

public final class G2S_NAE114 extends com.caldanix.gsa.g2s.devices.AbstractEvent {
}
