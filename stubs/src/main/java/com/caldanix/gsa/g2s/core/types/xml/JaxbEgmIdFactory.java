// Stand-in for the maker's G2S library: reads and writes a EgmId as an XML attribute value.
package com.caldanix.gsa.g2s.core.types.xml;

import com.caldanix.gsa.g2s.core.types.EgmId;
import uber.prime.utils.jaxb.JaxbAttributeFactory;

public final class JaxbEgmIdFactory implements JaxbAttributeFactory<EgmId> {

    @Override
    public EgmId fromString(final String text) {
        return text == null ? null : EgmId.getInstance(text);
    }

    @Override
    public String toString(final EgmId value) {
        return value == null ? null : value.getValue();
    }
}
