// Stand-in for the maker's G2S library: a comm config device with the host list and descriptor list it last read.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import uber.prime.logger.LoggerProvider;

public class CommConfigDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.COMM_CONFIG;

    public CommConfigDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    private CommConfigCommHostList commHostList;
    private CommunicationsDescriptorList descriptorList;

    public CommConfigCommHostList getCommHostList() {
        return commHostList;
    }

    public void setCommHostList(final CommConfigCommHostList commHostList) {
        this.commHostList = commHostList;
    }

    public CommunicationsDescriptorList getDescriptorList() {
        return descriptorList;
    }

    public void setDescriptorList(final CommunicationsDescriptorList descriptorList) {
        this.descriptorList = descriptorList;
    }

}
