// Stand-in for the maker's G2S library: the profile of a communications device.
package com.caldanix.gsa.g2s.datamodel.bindings.communications;

import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class CommunicationsDeviceProfile extends G2sDeviceProfileSkeleton {
    private long noResponseTimer;
    private boolean allowMultiCast;
    private boolean displayCommFault;

    public long getNoResponseTimer() {
        return noResponseTimer;
    }

    public void setNoResponseTimer(final long noResponseTimer) {
        this.noResponseTimer = noResponseTimer;
    }

    public boolean isAllowMultiCast() {
        return allowMultiCast;
    }

    public void setAllowMultiCast(final boolean allowMultiCast) {
        this.allowMultiCast = allowMultiCast;
    }

    public boolean isDisplayCommFault() {
        return displayCommFault;
    }

    public void setDisplayCommFault(final boolean displayCommFault) {
        this.displayCommFault = displayCommFault;
    }

    @Override
    public String toString() {
        return "CommunicationsDeviceProfile( noResponseTimer=" + noResponseTimer + ", allowMultiCast=" + allowMultiCast + ", displayCommFault=" + displayCommFault + " )";
    }
}
