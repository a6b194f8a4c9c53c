/*
 * Reads meter information from one EGM with a meters.getMeterInfo request and returns it as an
 * UpdateResult. The caller's MeterInfoType selects an on-audit or on-demand read. execute performs
 * the send and reply parsing on the caller's thread. Transport errors, EGM error replies, and
 * exceptions are each converted by the update overloads into an error result carrying errorCode
 * and errorText params. A good reply's XML is stored under the meterInfo param.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sGetMeterInfoType;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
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

public class GetDeviceMeters extends LoggerProvider {
    private final HostId hostId;
    private final EgmId egmId;
    private final CvtStateMachine parent;

    /**
     * Selects the kind of meter read. Only ON_AUDIT is treated specially, and every other value
     * leads to an on-demand request.
     */
    private final MeterInfoType meterInfoType;
    /**
     * Begins empty, is replaced on any error, and gains a meterInfo param on success. Calling
     * execute twice on one instance keeps state from the first call.
     */
    private CvtEngineServiceApi.UpdateResult result;

    public GetDeviceMeters(final CvtStateMachine parent,
                           final HostId hostId,
                           final EgmId egmId,
                           final MeterInfoType meterInfoType) {
        super(GetDeviceMeters.class, "get-device-meters");
        this.parent = parent;
        this.hostId = hostId;
        this.egmId = egmId;
        this.meterInfoType = meterInfoType;

        result = new CvtEngineServiceApi.UpdateResult();
    }

    public CvtEngineServiceApi.UpdateResult execute() {
        ValidateUtils.notNull(egmId);
        ValidateUtils.notNull(parent);
        ValidateUtils.notNull(hostId);

        try {
            // The mapping sits inside the try block, so a null meterInfoType throws from equals
            // and is reported as an "Error" result instead of escaping to the caller.
            G2sGetMeterInfoType g2sGetMeterInfoType = (meterInfoType.equals(MeterInfoType.ON_AUDIT))
                    ? G2sGetMeterInfoType.ON_AUDIT : G2sGetMeterInfoType.ON_DEMAND;
            // A missing EGM is not checked here. The resulting exception on send is caught below
            // and returned as an error result.
            CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm) getEgm();

            // The request targets the METERS device class, using a device id built from the host
            // id and the mapped meter info type.
            MetersGetMeterInfo request = new MetersGetMeterInfo(
                    new MockG2sCommandDevice(DeviceClass.METERS, DeviceId.getInstance(hostId)), g2sGetMeterInfoType, true);

            infof("    Send %s (%s)", "meters.getMeterInfo", g2sGetMeterInfoType);
            TransportAPICallResult sendResult = selectedEgm.sendRequest(30000L, 30000L, request);
            infof("        Result: %s %s", sendResult, sendResult.getClass().getName());

            // If the send result is neither an error nor a ResponseAPICallResult, neither branch
            // runs and execute returns the result as it stands.
            if (sendResult.isError()) {
                update(sendResult);
            } else if (sendResult instanceof ResponseAPICallResult) {
                ResponseAPICallResult response = (ResponseAPICallResult) sendResult;
                TransportMessageInbound inboundMessage = response.getResponse();
                G2sMessage message = G2SMessageFactory.getInstance(inboundMessage.getDOM(), selectedEgm.getSchemaVersion(), true);
                if (message.isError()) {
                    warnf("Error message %s %s.", message.getErrorCode(), message.getErrorText());
                    update(message.getErrorCode(), message.getErrorText());
                } else {
                    update(message.toXML());
                }
            }

        } catch (Exception e) {
            // The exception is logged, and the caller receives an error result.
            errorf(e, "Error getting audit meters.");
            // toString is used, so errorText contains the exception class name as well as its
            // message.
            update("Error", e.toString());
        }

        return result;
    }

    /**
     * Builds a new error result, replacing any existing one, and records the code and text both in
     * the message and as separate params.
     */
    void update(final String errorCode, final String errorText) {
        result = new CvtEngineServiceApi.UpdateResult(true, "EGM reported error %s(%s).", errorCode, errorText);
        result.setParam("errorCode", errorCode);
        result.setParam("errorText", errorText);
    }

    /**
     * Examines the failure in a fixed order. A timeout is reported with the code "Timed out", an
     * exception with "Error" and its message, and otherwise the EGM's own error code and text are
     * used.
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
     * Saves the meter reply as raw XML text under meterInfo on the current result.
     */
    private void update(final XmlContent meterInfo) {
        result.setParam("meterInfo", meterInfo.getContent());
    }
}
