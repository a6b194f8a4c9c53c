// Stand-in for the maker's G2S library: a device that commands are sent to or from.
package com.caldanix.gsa.g2s.core.types;

public interface G2sCommandDevice extends G2sDeviceIdentifier {
}
