/*
 * Implements the EGM transport with no network traffic. Every send and config method writes its
 * arguments to the warning log. Only the two-argument sendRequest goes further: it stamps the
 * outbound message's header from the fields fixed at construction and posts its XML to the
 * transcript engine as an outbound client message. Send methods return a freshly constructed
 * TransportAPICallResult whatever the input.
 */
package com.caldanix.cvt.engine.services.host.tcur.demo;

import com.caldanix.g2s.egm.datamodel.common.transport.CommonTransportEGMTransportImpl;
import com.caldanix.g2s.egm.datamodel.engine.egm.EGMTransportImpl;
import com.caldanix.g2s.egm.datamodel.engine.egm.EGMTransportSkeleton;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.concurrent.atomic.AtomicInteger;

import uber.prime.types.XmlContent;
import uber.prime.utils.RandomUtil;
import uber.prime.utils.ValidateUtils;

public class DemoEGMTransport extends EGMTransportSkeleton {

    private static final long MAX_SESSION_ID = 999_999;

    private final EgmId egmId;
    /**
     * Shared counter for command IDs, starting at 1 and read with getAndIncrement. Concurrent
     * sendToTranscript calls each get a distinct ID, and the first transcripted message carries 1.
     */
    private final AtomicInteger nextCommandId;
    private final G2SSchemaVersion schemaVersion;
    private final HostId targetHostId;

    DemoEGMTransport(
            final G2SSchemaVersion schemaVersion,
            final HostId targetHostId,
            final EgmId egmId) {

        super(CommonTransportEGMTransportImpl.class, "demo-egm-transport-" + egmId.getEgmId());

        this.schemaVersion = ValidateUtils.notNull(schemaVersion);
        this.targetHostId = ValidateUtils.notNull(targetHostId);
        this.egmId = ValidateUtils.notNull(egmId);

        nextCommandId = new AtomicInteger(1);

    }

    /**
     * No ack response manager config is kept. Clearing and setting both only log, so neither
     * changes how this transport behaves.
     */
    public void clearG2sAckResponseManagerConfig() {

        warnf("DemoEGMTransport#clearG2sAckResponseManagerConfig is dummied out.");

    }

    /**
     * Routing and delivery settings are ignored. The message is logged but neither sent nor posted
     * to the transcript, unlike the two-argument overload.
     */
    public TransportAPICallResult sendRequest(
            final HostId hostId,
            final long timeout,
            final long timeToLive,
            final int maxDeliveryAttempts,
            final boolean forceThroughChannel,
            final boolean directSend,
            final TransportMessageOutbound container) {

        warnf("DemoEGMTransport#sendRequest is dummied out.");
        warnf("    targetHostId       : %s", hostId);
        warnf("    timeout            : %d", timeout);
        warnf("    timeToLive         : %d", timeToLive);
        warnf("    maxDeliveryAttempts: %d", maxDeliveryAttempts);
        warnf("    forceThroughChannel: %s", forceThroughChannel);
        warnf("    directSend         : %s", directSend);
        warnf("    container          : %s", container);

        return new TransportAPICallResult();

    }

    /**
     * Like the seven-argument overload, this only logs; the container gets no header fields and no
     * transcript entry.
     */
    public TransportAPICallResult sendRequest(
            final long timeout,
            final long timeToLive,
            final int maxDeliveryAttempts,
            final TransportMessageOutbound container) {

        warnf("DemoEGMTransport#sendRequest is dummied out.");
        warnf("    timeout            : %d", timeout);
        warnf("    timeToLive         : %d", timeToLive);
        warnf("    maxDeliveryAttempts: %d", maxDeliveryAttempts);
        warnf("    container          : %s", container);

        return new TransportAPICallResult();

    }

    /**
     * This is the only send path that records anything. After logging, the container is stamped
     * and transcripted by sendToTranscript before a new result is returned.
     */
    public TransportAPICallResult sendRequest(
            final long timeToLive,
            final TransportMessageOutbound container) {

        warnf("DemoEGMTransport#sendRequest is dummied out.");
        warnf("    timeToLive: %d", timeToLive);
        warnf("    container : %s", container);

        sendToTranscript(container);

        return new TransportAPICallResult();

    }

    /**
     * No response goes out and the callback is never invoked here; all four arguments are only
     * logged.
     */
    public void sendResponse(
            final Host host,
            final AbstractG2SCommand request,
            final AbstractG2SCommand response,
            final EGMTransportImpl.EgmTransportCallback callback) {

        warnf("DemoEGMTransport#sendResponse is dummied out.");
        warnf("    host    : %s", host);
        warnf("    request : %s", request);
        warnf("    response: %s", response);
        warnf("    callback: %s", callback);

    }

    public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig config) {

        warnf("DemoEGMTransport#setG2sAckResponseManagerConfig is dummied out.");

    }

    /**
     * Mutates the container in place. Afterwards the caller's message carries the schema version,
     * EGM ID, command ID, session ID, host ID and session type, plus the transcript's message ID
     * if XML conversion succeeds.
     */
    private void sendToTranscript(final TransportMessageOutbound container) {

        // Header fields are set before toXML so that the transcripted XML includes them.
        container.setSchemaVersion(schemaVersion);
        container.setEgmId(egmId);
        container.setCommandId(nextCommandId.getAndIncrement());
        // Each message gets a new random session ID reduced modulo MAX_SESSION_ID. For example, a
        // random long of 1_234_567 gives 1_234_567 % 999_999 = 234_568.
        container.setSessionId(Math.abs(RandomUtil.nextLong()) % MAX_SESSION_ID);

        container.setHostId(targetHostId);
        // Either request type maps to REQUEST and either response type to RESPONSE. Any other
        // container becomes NOTIFICATION.
        if (container instanceof HostRequest || container instanceof EgmRequest) {
            container.setSessionType(G2sSessionType.REQUEST);
        } else if (container instanceof HostResponse || container instanceof EgmResponse) {
            container.setSessionType(G2sSessionType.RESPONSE);
        } else {
            container.setSessionType(G2sSessionType.NOTIFICATION);
        }

        try {
            final XmlContent content = container.toXML();
            // The message is recorded as OUTBOUND from the CLIENT end, using the transport's own
            // schema version rather than anything read back from the container.
            final TranscriptManager.TranscriptGsaMessage gsaMessage = new TranscriptManager.TranscriptGsaMessage(
                    content, TranscriptManager.Direction.OUTBOUND, TranscriptManager.End.CLIENT, schemaVersion);
            final TranscriptableMessage transcriptableMessage =
                Transcript2EngineImplFacade.getEngine().postGsaMessage(gsaMessage);
            // The message ID assigned by the transcript engine is copied back onto the container.
            container.setMessageId(transcriptableMessage.getMessageId());
        } catch (final G2SMessageValidationException e) {
            errorf(e, "Unable to convert %s to XML", container.getClass());
        }

    }

}
