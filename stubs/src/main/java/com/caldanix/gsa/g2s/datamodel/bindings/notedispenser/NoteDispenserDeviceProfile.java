// Stand-in for the maker's G2S library: the profile of a note dispenser device.
package com.caldanix.gsa.g2s.datamodel.bindings.notedispenser;

import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class NoteDispenserDeviceProfile extends G2sDeviceProfileSkeleton {
}
