// Stand-in for the maker's G2S library: the G2S event G2S_VCE106; what it carries is in G2sEventSet's table.
package com.caldanix.gsa.g2s.devices.voucher.events;

public final class G2S_VCE106 extends com.caldanix.gsa.g2s.devices.AbstractEvent {
}
