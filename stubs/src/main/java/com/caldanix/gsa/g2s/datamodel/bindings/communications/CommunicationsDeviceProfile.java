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

    public boolean isAllowMulticast() {
        return allowMultiCast;
    }

    public void setAllowMulticast(final boolean allowMulticast) {
        this.allowMultiCast = allowMulticast;
    }

    /**
     * Same as setAllowMulticast. Boxed, so that reading the XML attribute "allowMulticast" through
     * the setters never meets a default from this spelling; null is ignored.
     */
    public void setAllowMultiCast(final Boolean allowMultiCast) {
        if (allowMultiCast != null) {
            this.allowMultiCast = allowMultiCast;
        }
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
