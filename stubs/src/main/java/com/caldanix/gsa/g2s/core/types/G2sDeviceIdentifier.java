// Stand-in for the maker's G2S library: what names one device (its class and its id).
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public interface G2sDeviceIdentifier {

    /** Every device of every class (G2S_all, deviceId -1). */
    G2sDeviceIdentifier ALL = new G2sDeviceIdentifier() {
        @Override
        public DeviceClass getDeviceClass() {
            return DeviceClass.ALL;
        }

        @Override
        public DeviceId getDeviceId() {
            return DeviceId.ALL_DEVICES;
        }

        @Override
        public String toString() {
            return Utils.toDisplayable(this);
        }
    };

    DeviceClass getDeviceClass();

    DeviceId getDeviceId();

    default boolean isAll() {
        return Utils.isAll(this);
    }

    default String toDisplayable() {
        return Utils.toDisplayable(this);
    }

    final class Utils {

        private Utils() {
        }

        public static boolean isAll(final G2sDeviceIdentifier identifier) {
            return identifier.getDeviceClass().isAll() && identifier.getDeviceId().isAll();
        }

        /** @return e.g. "G2S_cabinet[1]". */
        public static String toDisplayable(final DeviceClass deviceClass, final DeviceId deviceId) {
            return (deviceClass == null ? "null" : deviceClass.getFacet()) + "["
                    + (deviceId == null ? "null" : deviceId.toDisplayable()) + "]";
        }

        public static String toDisplayable(final G2sDeviceIdentifier identifier) {
            return identifier == null ? "null" : toDisplayable(identifier.getDeviceClass(), identifier.getDeviceId());
        }

        public static boolean equals(final G2sDeviceIdentifier a, final G2sDeviceIdentifier b) {
            return a.getDeviceClass().equals(b.getDeviceClass()) && a.getDeviceId().equals(b.getDeviceId());
        }
    }
}
