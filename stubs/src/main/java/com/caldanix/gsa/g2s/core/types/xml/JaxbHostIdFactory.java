// Stand-in for the maker's G2S library: reads and writes a HostId as an XML attribute value.
package com.caldanix.gsa.g2s.core.types.xml;

import com.caldanix.gsa.g2s.core.types.HostId;
import uber.prime.utils.jaxb.JaxbAttributeFactory;

public final class JaxbHostIdFactory implements JaxbAttributeFactory<HostId> {

    @Override
    public HostId fromString(final String text) {
        return text == null ? null : HostId.getInstance(text);
    }

    @Override
    public String toString(final HostId value) {
        return value == null ? null : value.toString();
    }
}
