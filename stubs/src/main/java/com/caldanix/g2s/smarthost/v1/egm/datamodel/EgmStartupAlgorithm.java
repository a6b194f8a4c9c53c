// Plain stand-in for the maker's SmartHost G2S host engine: what the host sends to an EGM that has just come on line.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uber.prime.logger.LoggerProvider;

public class EgmStartupAlgorithm extends LoggerProvider {
    private final EgmDataModelThread source;
    private final G2sDeviceIdentifier deviceIdentifier;
    private final List<MessageIdType> descriptorListMessageIds = new CopyOnWriteArrayList<>();

    public EgmStartupAlgorithm(final EgmDataModelThread source, final G2sDeviceIdentifier deviceIdentifier) {
        super(source);
        this.source = source;
        this.deviceIdentifier = deviceIdentifier;
    }

    /** Asks the EGM for its device descriptors. */
    public void execute() {
        sendCommsGetDescriptor();
    }

    public EgmDataModelThread getSource() {
        return source;
    }

    public GsaVirtualEgm getEgm() {
        return source.getEgm();
    }

    public G2sDeviceIdentifier getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public CommunicationsDevice getCommsDevice() {
        return getEgm().getCommsDevice();
    }

    /** The message IDs of the descriptor lists received in answer to getDescriptor. */
    public List<MessageIdType> getGetDesriptorListMessageIds() {
        return descriptorListMessageIds;
    }

    protected void sendCommsGetDescriptor() {
        infof("Send Get Descriptor");
        final CommunicationsGetDescriptor request = new CommunicationsGetDescriptor(getCommsDevice());
        request.setComment(getClass().getSimpleName());
        final ResponseAPICallResult2<CommunicationsDescriptorList> result =
                source.sendRequest(request, CommunicationsDescriptorList.class);
        source.logIt(result, "Failed to deliver %s", request.getQualifiedCommandName());
        if (!result.isError()) {
            descriptorListMessageIds.add(result.getResponse().getMessageId());
        }
    }
}
