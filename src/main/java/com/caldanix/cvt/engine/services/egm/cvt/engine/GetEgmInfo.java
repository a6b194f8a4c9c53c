/*
 * Fetches an EGM's cabinet profile using two requests in sequence. getCabinetDeviceId first sends
 * communications.getDescriptor for the cabinet class and stores the descriptorList XML in the
 * result. It then re-parses that XML and keeps the first active cabinet device id in
 * cabinetDeviceId. execute uses that id to send cabinet.getCabinetProfile and stores the reply XML
 * under "cabinetProfile". Both steps share the result field: a failure replaces it with an error
 * result, and execute checks it between the steps so the profile request is sent only after a
 * successful id lookup.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetProfile;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import java.util.Optional;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.XmlContent;
import uber.prime.utils.ValidateUtils;

public class GetEgmInfo extends LoggerProvider {

    private final EgmId egmId;

    private final HostId hostId;

    private final CvtStateMachine parent;

    /**
     * Set only by getCabinetDeviceId and read by execute. It stays null until a lookup succeeds.
     */
    private volatile DeviceId cabinetDeviceId;

    /**
     * On success this collects the "descriptorList" and "cabinetProfile" entries. Any error
     * replaces the whole object, which drops entries stored earlier.
     */
    private CvtEngineServiceApi.UpdateResult result;

    public GetEgmInfo(final CvtStateMachine parent, final HostId hostId, final EgmId egmId) {
        super(GetEgmInfo.class, "get-egm-info");

        this.parent = parent;
        this.hostId = hostId;
        this.egmId = egmId;

        this.result = new CvtEngineServiceApi.UpdateResult();
    }

    public CvtEngineServiceApi.UpdateResult execute() {
        ValidateUtils.notNull(egmId);
        ValidateUtils.notNull(parent);
        ValidateUtils.notNull(hostId);

        try {
            CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm) getEgm();

            // This must run first. It fills cabinetDeviceId, or marks the result as an error, and
            // the check below then returns before a profile request is built with a null id.
            getCabinetDeviceId(selectedEgm);
            if (result.isError()) {
                return result;
            }
            // The request is addressed with a mock device built from the cabinet class and the id
            // just found, not with a device from the EGM's device manager.
            CabinetGetCabinetProfile request = new CabinetGetCabinetProfile(
                    new MockG2sCommandDevice(DeviceClass.CABINET, cabinetDeviceId));
            infof("    Send %s", "cabinet.getCabinetProfile");
            TransportAPICallResult sendResult = selectedEgm.sendRequest(30000, 30000, request);
            infof("        Result: %s %s", sendResult, sendResult.getClass().getName());
            extractXML(selectedEgm, sendResult, "cabinetProfile");
        } catch (Exception e) {
            errorf(e, "Error getting cabinet profile.");
            result = new CvtEngineServiceApi.UpdateResult(true, "Error getting cabinet profile %s", e.getMessage());
        }

        return result;
    }

    /**
     * Replaces the whole result, so an earlier descriptorList entry is lost. The code and text
     * appear both in the message and as the "errorCode" and "errorText" params; a timeout, for
     * example, yields "EGM reported error Timed out(Timed out waiting for response from EGM.)".
     */
    void update(final String errorCode, final String errorText) {
        result = new CvtEngineServiceApi.UpdateResult(true, "EGM reported error %s(%s).", errorCode, errorText);
        result.setParam("errorCode", errorCode);
        result.setParam("errorText", errorText);
    }

    /**
     * A timeout is checked first, then an attached exception (reported with code "Error" and the
     * exception's message), and only after that the EGM's own error code and text.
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

    /**
     * Failures are signalled only through an error result, never by the return value, so callers
     * must check result.isError() afterwards.
     */
    private void extractXML(final CvtGsaVirtualEgm selectedEgm, final TransportAPICallResult sendResult,
                            final String variableName) throws G2SMessageValidationException, Exception {
        if (sendResult.isError()) {
            update(sendResult);
            return;
        }
        // A result that is neither an error nor a response leaves the result unchanged and stores
        // nothing under variableName.
        if (!(sendResult instanceof ResponseAPICallResult)) {
            return;
        }

        ResponseAPICallResult r = (ResponseAPICallResult) sendResult;
        G2sMessage message = selectedEgm.parseMessage(r);
        if (message == null) {
            warnf("Validation error.");
            update("G2S_APX004", "Validation error");
            return;
        }
        if (message.isError()) {
            warnf("Error message %s %s.", message.getErrorCode(), message.getErrorText());
            update(message.getErrorCode(), message.getErrorText());
            return;
        }
        update(variableName, message.toXML());
    }

    /**
     * Returns nothing. It either sets cabinetDeviceId or replaces result with an error result. The
     * request is addressed to the communications class with a device id derived from the host id.
     */
    private void getCabinetDeviceId(final CvtGsaVirtualEgm selectedEgm) {
        CommunicationsGetDescriptor request = new CommunicationsGetDescriptor(
           new MockG2sCommandDevice(DeviceClass.COMMUNICATIONS, DeviceId.getInstance(hostId)), DeviceClass.CABINET);
        infof("    Send %s", "communications.getDescriptor");
        // This send sits outside the try below, so an exception it throws propagates to execute's
        // catch instead of being reported as an unmarshalling error.
        TransportAPICallResult sendResult = selectedEgm.sendRequest(30000, 30000, request);
        infof("        Result: %s %s", sendResult, sendResult.getClass().getName());
        try {
            extractXML(selectedEgm, sendResult, "descriptorList");
            // extractXML reports failure only through the result, so the result must be checked
            // before its descriptorList param is parsed.
            if (result.isError()) {
                return;
            }
            // Re-parse the stored communications.descriptorList response and pull off the first
            // active cabinet device id.
            G2sMessage message = G2SMessageFactory.getInstance(
                    new XmlContent(result.getParam("descriptorList", "")), selectedEgm.getSchemaVersion());
            G2sCommandFactory cf = new G2sCommandFactory(selectedEgm.getSchemaVersion());
            CommunicationsDescriptorList dl = (CommunicationsDescriptorList) cf.newInstance(message);
            // Inactive cabinet descriptors are skipped. When several are active, the first in list
            // order wins.
            Optional<DeviceId> id = dl.getDescriptor(DeviceClass.CABINET).stream()
                    .filter(d -> d.isDeviceActive())
                    .map(d -> d.getDeviceIdentifier().getDeviceId()).findFirst();
            if (!id.isPresent()) {
                result = new CvtEngineServiceApi.UpdateResult(true, "EGM does not have an active cabinet device.");
                return;
            }
            cabinetDeviceId = id.get();
        } catch (Exception e) {
            // A parse failure or a failed cast, such as a response that is not a descriptorList,
            // becomes an error result and leaves cabinetDeviceId untouched.
            result = new CvtEngineServiceApi.UpdateResult(true, "Error unmarshalling descriptor list %s", e.getMessage());
        }
    }

    private CvtEgm getEgm() {
        return parent.getEgm(hostId, egmId);
    }

    /**
     * This success-path overload adds the param without changing the result's error flag.
     */
    private void update(final String variableName, final XmlContent variableValue) {
        result.setParam(variableName, variableValue.getContent());
    }
}
