/*
 * Startup algorithm for the CVT EGM. execute sends the comms get-descriptor request through the
 * base algorithm, then takes the first of the recorded descriptor-list message ids and stores it
 * on the owning CvtGsaVirtualEgm, where later code can read it back. Each of the keep-alive and
 * comms-state helpers builds a request on the comms device, sends it through the source thread and
 * hands the result to logIt with a delivery-failure message.
 */
package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmStartupAlgorithm;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsStatus;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetKeepAlive;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetKeepAliveAck;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.SystemUtil;

public final class CvtEgmStartupAlgorithm extends EgmStartupAlgorithm {

    public CvtEgmStartupAlgorithm(
            final EgmDataModelThread source,
            final G2sDeviceIdentifier deviceIdent) {
        super(source, deviceIdent);
    }

    @Override
    public void execute() {
        sendCommsGetDescriptor();

        // Runs after sendCommsGetDescriptor, keeps only the first descriptor-list message id, and
        // assumes the owner is a CvtGsaVirtualEgm.
        MessageIdType messageId = CollectionUtil.getFirst(getGetDesriptorListMessageIds());
        ((CvtGsaVirtualEgm) getEgm()).setDescriptorListMessage(messageId);
        // Logs the value read back from the EGM rather than the local variable, so the log shows
        // what was actually stored.
        infof("Descriptor List message: %s", ((CvtGsaVirtualEgm)getEgm()).getDescriptorListMessage());

        if (SystemUtil.isAlwaysFalse("Keep private code")) {
            sendSetKeepAlive();
            sendSetCommsState();
        }
    }

    @Override
    public String toString() {
        return "CvtEgmStartupAlgorithm()";
    }

    private void sendSetCommsState() {
        infof("Send Set Comms State");
        CommunicationsSetCommsState request = new CommunicationsSetCommsState(getCommsDevice());
        request.setComment("CvtEgmStartupAlgorithm");
        // The reply is expected as CommunicationsCommsStatus; on failure, logIt gets a message
        // built from the command's qualified name.
        ResponseAPICallResult2<CommunicationsCommsStatus> result = getSource().sendRequest(
                request, CommunicationsCommsStatus.class);
        getSource().logIt(result, "Failed to deliver %s", request.getQualifiedCommandName());
        if (result.isError()) {
            return;
        }

    }

    private void sendSetKeepAlive() {
        infof("Send Set Keep Alive");
        CommunicationsSetKeepAlive request = new CommunicationsSetKeepAlive(getCommsDevice());
        // The comment tags the request with this algorithm's class name, the same tag the
        // comms-state request uses.
        request.setComment("CvtEgmStartupAlgorithm");
        // The reply is expected as a CommunicationsSetKeepAliveAck.
        ResponseAPICallResult2<CommunicationsSetKeepAliveAck> result = getSource().sendRequest(
                request, CommunicationsSetKeepAliveAck.class);
        getSource().logIt(result, "Failed to deliver %s", request.getQualifiedCommandName());
        if (result.isError()) {
            return;
        }
    }

}
