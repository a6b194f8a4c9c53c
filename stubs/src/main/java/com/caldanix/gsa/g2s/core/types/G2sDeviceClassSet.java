// Stand-in for the maker's G2S library: the device classes a schema version defines, with what their meters cover.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class G2sDeviceClassSet {

    private final Map<String, FakeDeviceClass> byElementName = new LinkedHashMap<>();

    G2sDeviceClassSet() {
    }

    void add(final FakeDeviceClass deviceClass) {
        this.byElementName.put(deviceClass.getElementName(), deviceClass);
    }

    public Collection<FakeDeviceClass> getDeviceClasses() {
        return Collections.unmodifiableCollection(this.byElementName.values());
    }

    /** @return the class with exactly this element name, or null if the schema does not define it. */
    public FakeDeviceClass getDeviceClassByElementName(final String elementName) {
        return this.byElementName.get(elementName);
    }

    /** @return the schema's entry for the class, or null if the schema does not define it. */
    public FakeDeviceClass getDeviceClass(final DeviceClass deviceClass) {
        return this.byElementName.get(deviceClass.getElementName());
    }

    /**
     * A device class as the schema describes it.
     */
    public static final class FakeDeviceClass {

        private final String elementName;
        private final boolean supportsMeters;
        private final boolean currencyDevice;
        private final boolean gameDenomDevice;
        private final boolean wagerDevice;

        FakeDeviceClass(final String elementName, final boolean supportsMeters, final boolean currencyDevice,
                        final boolean gameDenomDevice, final boolean wagerDevice) {
            this.elementName = elementName;
            this.supportsMeters = supportsMeters;
            this.currencyDevice = currencyDevice;
            this.gameDenomDevice = gameDenomDevice;
            this.wagerDevice = wagerDevice;
        }

        public String getElementName() {
            return this.elementName;
        }

        public DeviceClass getDeviceClass() {
            return DeviceClass.getInstanceByElementName(this.elementName);
        }

        public boolean isSupportsMeters() {
            return this.supportsMeters;
        }

        public boolean isCurrencyDevice() {
            return this.currencyDevice;
        }

        public boolean isGameDenomDevice() {
            return this.gameDenomDevice;
        }

        public boolean isWagerDevice() {
            return this.wagerDevice;
        }

        @Override
        public String toString() {
            return this.elementName;
        }
    }
}
