/*
 * Asks an EGM for its meter subscription of one kind, either on-audit or end-of-day, with a single
 * meters.getMeterSub request. execute sends the request and, on success, stores the reply XML
 * under "meterSubList". Transport errors, G2S error messages and exceptions are turned into error
 * results through the update overloads. The G2sMessage is built directly from the response DOM
 * through G2SMessageFactory rather than through the EGM's parseMessage.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterSub;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.XmlContent;
import uber.prime.utils.ValidateUtils;

public class GetMeterSubscription extends LoggerProvider {

    private final EgmId egmId;

    private final HostId hostId;

    /**
     * Picks the subscription type requested; see the mapping in execute.
     */
    private final MeterInfoType meterInfoType;

    private final CvtStateMachine parent;

    /**
     * Starts empty and non-error. It either gains the meterSubList param or is replaced by an
     * error result.
     */
    private CvtEngineServiceApi.UpdateResult result;

    public GetMeterSubscription(final CvtStateMachine parent, final HostId hostId, final EgmId egmId,
                    final MeterInfoType meterInfoType) {
        super(GetMeterSubscription.class, "get-meters-subscription");

        this.parent = parent;
        this.hostId = hostId;
        this.egmId = egmId;
        this.meterInfoType = meterInfoType;

        this.result = new CvtEngineServiceApi.UpdateResult();
    }

    public CvtEngineServiceApi.UpdateResult execute() {
        ValidateUtils.notNull(egmId);
        ValidateUtils.notNull(parent);
        ValidateUtils.notNull(hostId);

        try {
            // Any meterInfoType other than ON_AUDIT maps to ON_EOD. A null meterInfoType throws
            // here, which is logged and returned as an error result.
            MeterSubType type = meterInfoType.equals(MeterInfoType.ON_AUDIT) ? MeterSubType.ON_AUDIT : MeterSubType.ON_EOD;

            CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm) getEgm();

            // Addressed with a mock meters-class device whose id is derived from the host id, not
            // with a device taken from the EGM.
            MetersGetMeterSub request = new MetersGetMeterSub(
                    new MockG2sCommandDevice(DeviceClass.METERS, DeviceId.getInstance(hostId)), type);

            infof("    Send %s (%s)", "meters.getMeterSub", type);
            TransportAPICallResult sendResult = selectedEgm.sendRequest(30000, 30000, request);
            infof("        Result: %s %s", sendResult, sendResult.getClass().getName());

            // A transport failure returns at once with an error result, and the response is never
            // parsed.
            if (sendResult.isError()) {
                update(sendResult);
                return result;
            }

            // A result that is neither an error nor a ResponseAPICallResult falls through, and the
            // initial empty, non-error result is returned.
            if (sendResult instanceof ResponseAPICallResult) {
                ResponseAPICallResult r = (ResponseAPICallResult) sendResult;
                TransportMessageInbound inboundMessage = r.getResponse();
                // Parsed from the inbound DOM against the EGM's own schema version.
                G2sMessage message = G2SMessageFactory.getInstance(inboundMessage.getDOM(), selectedEgm.getSchemaVersion(),
                        true);

                if (message.isError()) {
                    warnf("Error message %s %s.", message.getErrorCode(), message.getErrorText());
                    update(message.getErrorCode(), message.getErrorText());
                    return result;
                }

                update(message.toXML());
            }
        } catch (Exception e) {
            errorf(e, "Error getting meter subscription.");
            // Exceptions, such as a failed cast of the EGM, produce code "Error" with the
            // exception's message, in the same shape as an EGM-reported error.
            update("Error", e.getMessage());
        }

        return result;
    }

    /**
     * Replaces the whole result. For example, code "Error" with text "x" gives the message "EGM
     * reported error Error(x)." along with the errorCode and errorText params.
     */
    void update(final String errorCode, final String errorText) {
        result = new CvtEngineServiceApi.UpdateResult(true, "EGM reported error %s(%s).", errorCode, errorText);
        result.setParam("errorCode", errorCode);
        result.setParam("errorText", errorText);
    }

    /**
     * A timeout is tested before an attached exception, and the EGM's own error code is used only
     * when neither applies.
     */
    void update(final TransportAPICallResult callResult) {
        if (callResult.isTimeoutError()) {
            warnf("Timed out waiting for response from EGM.");
            update("Timed out", "Timed out waiting for response from EGM.");
        } else if (callResult.getException() != null) {
            warnf("Exception while waiting for response from EGM (%s).", callResult.getException().getMessage());
            update("Error", callResult.getException().getMessage());
        } else {
            warnf("EGM responded with %s error code.", callResult.getErrorCode());
            update(callResult.getErrorCode(), callResult.getErrorText());
        }
    }

    private CvtEgm getEgm() {
        return parent.getEgm(hostId, egmId);
    }

    /**
     * Used only on success. The result's error flag stays as it was when the result was
     * constructed.
     */
    private void update(final XmlContent meterInfo) {
        result.setParam("meterSubList", meterInfo.getContent());
    }
}
