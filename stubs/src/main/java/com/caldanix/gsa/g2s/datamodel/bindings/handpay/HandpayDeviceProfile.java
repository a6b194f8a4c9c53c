// Stand-in for the maker's G2S library: the profile of a handpay device.
package com.caldanix.gsa.g2s.datamodel.bindings.handpay;

import com.caldanix.gsa.g2s.core.enums.LocalKeyOffs;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class HandpayDeviceProfile extends G2sDeviceProfileSkeleton {
    private DeviceId idReaderId;
    private boolean enabledLocalCredit;
    private boolean enabledLocalHandpay;
    private boolean enabledLocalVoucher;
    private boolean enabledLocalWat;
    private boolean enabledRemoteCredit;
    private boolean enabledRemoteHandpay;
    private boolean enabledRemoteVoucher;
    private boolean enabledRemoteWat;
    private boolean disabledLocalCredit;
    private boolean disabledLocalHandpay;
    private boolean disabledLocalVoucher;
    private boolean disabledLocalWat;
    private boolean disabledRemoteCredit;
    private boolean disabledRemoteHandpay;
    private boolean disabledRemoteVoucher;
    private boolean disabledRemoteWat;
    private LocalKeyOffs localKeyOff;
    private boolean partialHandpays;

    public DeviceId getIdReaderId() {
        return idReaderId;
    }

    public void setIdReaderId(final DeviceId idReaderId) {
        this.idReaderId = idReaderId;
    }

    public boolean isEnabledLocalCredit() {
        return enabledLocalCredit;
    }

    public void setEnabledLocalCredit(final boolean enabledLocalCredit) {
        this.enabledLocalCredit = enabledLocalCredit;
    }

    public boolean isEnabledLocalHandpay() {
        return enabledLocalHandpay;
    }

    public void setEnabledLocalHandpay(final boolean enabledLocalHandpay) {
        this.enabledLocalHandpay = enabledLocalHandpay;
    }

    public boolean isEnabledLocalVoucher() {
        return enabledLocalVoucher;
    }

    public void setEnabledLocalVoucher(final boolean enabledLocalVoucher) {
        this.enabledLocalVoucher = enabledLocalVoucher;
    }

    public boolean isEnabledLocalWat() {
        return enabledLocalWat;
    }

    public void setEnabledLocalWat(final boolean enabledLocalWat) {
        this.enabledLocalWat = enabledLocalWat;
    }

    public boolean isEnabledRemoteCredit() {
        return enabledRemoteCredit;
    }

    public void setEnabledRemoteCredit(final boolean enabledRemoteCredit) {
        this.enabledRemoteCredit = enabledRemoteCredit;
    }

    public boolean isEnabledRemoteHandpay() {
        return enabledRemoteHandpay;
    }

    public void setEnabledRemoteHandpay(final boolean enabledRemoteHandpay) {
        this.enabledRemoteHandpay = enabledRemoteHandpay;
    }

    public boolean isEnabledRemoteVoucher() {
        return enabledRemoteVoucher;
    }

    public void setEnabledRemoteVoucher(final boolean enabledRemoteVoucher) {
        this.enabledRemoteVoucher = enabledRemoteVoucher;
    }

    public boolean isEnabledRemoteWat() {
        return enabledRemoteWat;
    }

    public void setEnabledRemoteWat(final boolean enabledRemoteWat) {
        this.enabledRemoteWat = enabledRemoteWat;
    }

    public boolean isDisabledLocalCredit() {
        return disabledLocalCredit;
    }

    public void setDisabledLocalCredit(final boolean disabledLocalCredit) {
        this.disabledLocalCredit = disabledLocalCredit;
    }

    public boolean isDisabledLocalHandpay() {
        return disabledLocalHandpay;
    }

    public void setDisabledLocalHandpay(final boolean disabledLocalHandpay) {
        this.disabledLocalHandpay = disabledLocalHandpay;
    }

    public boolean isDisabledLocalVoucher() {
        return disabledLocalVoucher;
    }

    public void setDisabledLocalVoucher(final boolean disabledLocalVoucher) {
        this.disabledLocalVoucher = disabledLocalVoucher;
    }

    public boolean isDisabledLocalWat() {
        return disabledLocalWat;
    }

    public void setDisabledLocalWat(final boolean disabledLocalWat) {
        this.disabledLocalWat = disabledLocalWat;
    }

    public boolean isDisabledRemoteCredit() {
        return disabledRemoteCredit;
    }

    public void setDisabledRemoteCredit(final boolean disabledRemoteCredit) {
        this.disabledRemoteCredit = disabledRemoteCredit;
    }

    public boolean isDisabledRemoteHandpay() {
        return disabledRemoteHandpay;
    }

    public void setDisabledRemoteHandpay(final boolean disabledRemoteHandpay) {
        this.disabledRemoteHandpay = disabledRemoteHandpay;
    }

    public boolean isDisabledRemoteVoucher() {
        return disabledRemoteVoucher;
    }

    public void setDisabledRemoteVoucher(final boolean disabledRemoteVoucher) {
        this.disabledRemoteVoucher = disabledRemoteVoucher;
    }

    public boolean isDisabledRemoteWat() {
        return disabledRemoteWat;
    }

    public void setDisabledRemoteWat(final boolean disabledRemoteWat) {
        this.disabledRemoteWat = disabledRemoteWat;
    }

    public LocalKeyOffs getLocalKeyOff() {
        return localKeyOff;
    }

    public void setLocalKeyOff(final LocalKeyOffs localKeyOff) {
        this.localKeyOff = localKeyOff;
    }

    public boolean isPartialHandpays() {
        return partialHandpays;
    }

    public void setPartialHandpays(final boolean partialHandpays) {
        this.partialHandpays = partialHandpays;
    }

    @Override
    public String toString() {
        return "HandpayDeviceProfile( idReaderId=" + idReaderId + ", enabledLocalCredit=" + enabledLocalCredit + ", enabledLocalHandpay=" + enabledLocalHandpay + ", enabledLocalVoucher=" + enabledLocalVoucher + ", enabledLocalWat=" + enabledLocalWat + ", enabledRemoteCredit=" + enabledRemoteCredit + ", enabledRemoteHandpay=" + enabledRemoteHandpay + ", enabledRemoteVoucher=" + enabledRemoteVoucher + ", enabledRemoteWat=" + enabledRemoteWat + ", disabledLocalCredit=" + disabledLocalCredit + ", disabledLocalHandpay=" + disabledLocalHandpay + ", disabledLocalVoucher=" + disabledLocalVoucher + ", disabledLocalWat=" + disabledLocalWat + ", disabledRemoteCredit=" + disabledRemoteCredit + ", disabledRemoteHandpay=" + disabledRemoteHandpay + ", disabledRemoteVoucher=" + disabledRemoteVoucher + ", disabledRemoteWat=" + disabledRemoteWat + ", localKeyOff=" + localKeyOff + ", partialHandpays=" + partialHandpays + " )";
    }
}
