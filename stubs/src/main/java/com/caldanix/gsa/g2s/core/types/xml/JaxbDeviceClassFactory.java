// Stand-in for the maker's G2S library: reads and writes a DeviceClass as an XML attribute value.
package com.caldanix.gsa.g2s.core.types.xml;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import uber.prime.utils.jaxb.JaxbAttributeFactory;

public final class JaxbDeviceClassFactory implements JaxbAttributeFactory<DeviceClass> {

    @Override
    public DeviceClass fromString(final String text) {
        return text == null ? null : DeviceClass.getInstance(text);
    }

    @Override
    public String toString(final DeviceClass value) {
        return value == null ? null : value.getFacet();
    }
}
