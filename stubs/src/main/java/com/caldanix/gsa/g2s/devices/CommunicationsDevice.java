// Stand-in for the maker's G2S library: a communications device with its profile and comms state.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsDeviceProfile;
import uber.prime.logger.LoggerProvider;

public class CommunicationsDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.COMMUNICATIONS;
    private final CommunicationsDeviceProfile profile = new CommunicationsDeviceProfile();

    public CommunicationsDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public CommunicationsDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final Host host) {
        this(schemaVersion, logger, DeviceId.getInstance(host.getHostId()), host);
    }

    public CommunicationsDeviceProfile getProfile() {
        return profile;
    }

    @Override
    public Object getProfileBean() {
        return profile;
    }

    @Override
    public boolean isRequiredForPlay() {
        return profile.isRequiredForPlay();
    }

    private final Status status = new Status();
    private EgmId egmId;
    private String lastCommsOnLineResult = "G2S_none";
    private boolean doCommsDisabledDance;
    private boolean checking12233Enabled;
    private boolean outboundTimeToLiveEnabled;
    private boolean outboundTimeToLiveEnabledLocked;
    private CommunicationsDescriptorList descriptorList;

    public Status getStatus() {
        return status;
    }

    public CommunicationsState getCommsState() {
        return status.getCommsState();
    }

    public void setCommsState(final CommunicationsState commsState) {
        status.setCommsState(commsState);
    }

    public HostId getHostId() {
        return getOwnerId();
    }

    public EgmId getEgmId() {
        return egmId;
    }

    public void setEgmId(final EgmId egmId) {
        this.egmId = egmId;
    }

    public String getLastCommsOnLineResult() {
        return lastCommsOnLineResult;
    }

    public void setLastCommsOnLineResult(final String lastCommsOnLineResult) {
        this.lastCommsOnLineResult = lastCommsOnLineResult;
    }

    public boolean isDoCommsDisabledDance() {
        return doCommsDisabledDance;
    }

    public void setDoCommsDisabledDance(final boolean doCommsDisabledDance) {
        this.doCommsDisabledDance = doCommsDisabledDance;
    }

    public boolean is12233CheckingEnabled() {
        return checking12233Enabled;
    }

    public void set12233CheckingEnabled(final boolean enabled) {
        this.checking12233Enabled = enabled;
    }

    public boolean isOutboundTimeToLiveEnabled() {
        return outboundTimeToLiveEnabled;
    }

    /** Ignored while the setting is locked. */
    public void setOutboundTimeToLiveEnabled(final boolean enabled) {
        if (!outboundTimeToLiveEnabledLocked) {
            this.outboundTimeToLiveEnabled = enabled;
        }
    }

    public void setOutboundTimeToLiveEnabledLocked(final boolean locked) {
        this.outboundTimeToLiveEnabledLocked = locked;
    }

    public CommunicationsDescriptorList getDescriptorList() {
        return descriptorList;
    }

    public void setDescriptorList(final CommunicationsDescriptorList descriptorList) {
        this.descriptorList = descriptorList;
    }

    /** The communications status the device keeps. */
    public class Status {
        private CommunicationsState commsState = CommunicationsState.CLOSED;

        public CommunicationsState getCommsState() {
            return commsState;
        }

        public void setCommsState(final CommunicationsState commsState) {
            this.commsState = commsState;
        }

        public boolean isEgmEnabled() {
            return CommunicationsDevice.this.isEgmEnabled();
        }

        public boolean isHostEnabled() {
            return CommunicationsDevice.this.isHostEnabled();
        }

        @Override
        public String toString() {
            return "CommsStatus( commsState=" + commsState + " )";
        }
    }

}
