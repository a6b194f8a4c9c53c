// Stand-in for the maker's G2S library: reads and writes a DeviceId as an XML attribute value.
package com.caldanix.gsa.g2s.core.types.xml;

import com.caldanix.gsa.g2s.core.types.DeviceId;
import uber.prime.utils.jaxb.JaxbAttributeFactory;

public final class JaxbDeviceIdFactory implements JaxbAttributeFactory<DeviceId> {

    @Override
    public DeviceId fromString(final String text) {
        return text == null ? null : DeviceId.getInstance(text);
    }

    @Override
    public String toString(final DeviceId value) {
        return value == null ? null : value.toString();
    }
}
