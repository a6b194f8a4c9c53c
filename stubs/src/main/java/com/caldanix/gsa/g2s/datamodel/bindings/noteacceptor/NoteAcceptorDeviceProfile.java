// Stand-in for the maker's G2S library: the profile of a note acceptor device.
package com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor;

import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class NoteAcceptorDeviceProfile extends G2sDeviceProfileSkeleton {
    private boolean voucherEnabled;
    private long noMessageTimer;

    public boolean isVoucherEnabled() {
        return voucherEnabled;
    }

    public void setVoucherEnabled(final boolean voucherEnabled) {
        this.voucherEnabled = voucherEnabled;
    }

    public long getNoMessageTimer() {
        return noMessageTimer;
    }

    public void setNoMessageTimer(final long noMessageTimer) {
        this.noMessageTimer = noMessageTimer;
    }

    @Override
    public String toString() {
        return "NoteAcceptorDeviceProfile( voucherEnabled=" + voucherEnabled + ", noMessageTimer=" + noMessageTimer + " )";
    }
}
