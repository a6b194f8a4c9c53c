/*
 * Sends a G2S meters.setMeterSub request to a virtual EGM for an on-audit meter subscription and
 * turns the outcome into an UpdateResult. execute checks its fields, looks the EGM up through the
 * parent state machine, builds the request with two device meter selections, sends it and inspects
 * the reply. A transport error, an error message in the reply, or any exception each replaces the
 * result with an error result. A successful reply instead adds its XML under "meterSubList" to the
 * existing result. The result field is shared by execute and both update methods, so what execute
 * returns is whatever they last left there.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.meters.MetersSetMeterSub;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMetersGetMeterSelect;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMetersGetMeterSelectSkeleton;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import java.util.Collection;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public class SetAuditMeterSubscription
        extends LoggerProvider {

    /**
     * The egm id.
     */
    private final EgmId egmId;

    /**
     * Passed unchanged into the request as its end-of-day base; no other code here reads it.
     */
    private final long eodBase;
    /**
     * The host id.
     */
    private final HostId hostId;

    /**
     * the parent.
     */
    private final CvtStateMachine parent;

    /**
     * the result.
     */
    private CvtEngineServiceApi.UpdateResult result;

    /**
     * Constructor.
     *
     * @param pparent  the parent
     * @param phostId  the host id
     * @param pegmId   the egm id
     * @param peodBase the end-of-day base
     */
    public SetAuditMeterSubscription(final CvtStateMachine pparent, final HostId phostId, final EgmId pegmId, final long peodBase) {
        super(SetAuditMeterSubscription.class, "get-device-meters");

        parent = pparent;
        hostId = phostId;
        egmId = pegmId;
        eodBase = peodBase;

        // This default result is returned as is when the send gives back a non-error result that
        // is not a ResponseAPICallResult.
        result = new CvtEngineServiceApi.UpdateResult();
    }

    /**
     * Execute the command.
     *
     * @return the result
     */
    public CvtEngineServiceApi.UpdateResult execute() {
        // These checks sit outside the try block, so anything they raise reaches the caller
        // instead of becoming an error result.
        ValidateUtils.notNull(egmId);
        ValidateUtils.notNull(parent);
        ValidateUtils.notNull(hostId);

        try {
            // The cast requires the parent to hold a CvtGsaVirtualEgm for this host and EGM. A
            // ClassCastException here is caught below and reported as an error result.
            final CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm) getEgm();

            // All four selection lists are passed to the request, but only the device list gets
            // entries; the wager, game-denomination and currency lists go out empty.
            final Collection<G2sMetersGetMeterSelect> deviceMeterSubs = CollectionUtil.newArrayList("deviceMeterSubs");
            final Collection<G2sMetersGetMeterSelect> wagerMeterSubs = CollectionUtil.newArrayList("wagerMeterSubs");
            final Collection<G2sMetersGetMeterSelect> gameDenomMeterSubs = CollectionUtil.newArrayList("gameDenomMeterSubs");
            final Collection<G2sMetersGetMeterSelect> currencyMeterSubs = CollectionUtil.newArrayList("currencyMeterSubs");

            // Two selections: every device class with device id ZERO, and every game-play device;
            // both ask for meter definitions through the inner class.
            deviceMeterSubs.add(new LocalG2sMetersGetMeterSelect(DeviceClass.ALL, DeviceId.ZERO));
            deviceMeterSubs.add(new LocalG2sMetersGetMeterSelect(DeviceClass.GAME_PLAY, DeviceId.ALL_DEVICES));

            // The command device is a mock of class METERS whose id is derived from the host id;
            // sequence and transaction numbers are zero and all four flags are false.
            final MetersSetMeterSub request = new MetersSetMeterSub(new MockG2sCommandDevice(DeviceClass.METERS, DeviceId.getInstance(hostId)),
                    MeterSubType.ON_AUDIT,
                    0,  // resetSeq
                    0,  // transactionId
                    eodBase,
                    false,  // intermediateFlag
                    false,  // sessionOnlyFlag
                    false,  // repeatFlag
                    false,  // overwriteFlag
                    deviceMeterSubs,
                    wagerMeterSubs,
                    gameDenomMeterSubs,
                    currencyMeterSubs);

            infof("    Send %s", "meters.setMeterSub");
            // The same 30000 value is given for both timeout arguments of sendRequest.
            TransportAPICallResult sendResult = selectedEgm.sendRequest(30000L, 30000L, request);
            infof("        Result: %s %s", sendResult, sendResult.getClass().getName());

            // A transport-level error is reported with its code and text and returned at once,
            // before any reply parsing.
            if (sendResult.isError()) {
                warnf("Error %s %s", sendResult.getErrorCode(), sendResult.getErrorText());
                update(sendResult.getErrorCode(), sendResult.getErrorText());

                return result;
            }

            if (sendResult instanceof ResponseAPICallResult) {
                final ResponseAPICallResult response = (ResponseAPICallResult) sendResult;
                final TransportMessageInbound inboundMessage = response.getResponse();

                // The reply DOM is parsed against the selected EGM's own schema version, so a
                // reply is read with the version that EGM uses.
                final G2sMessage message = G2SMessageFactory.getInstance(inboundMessage.getDOM(), selectedEgm.getSchemaVersion(), true);
                // An error message inside a delivered reply is reported the same way as a
                // transport error, through update(code, text).
                if (message.isError()) {
                    warnf("Error message %s %s.", message.getErrorCode(), message.getErrorText());
                    update(message.getErrorCode(), message.getErrorText());
                    return result;
                }

                // On success the reply's XML is stored on the default result built in the
                // constructor; no new result object is created.
                update(message.toXML());
            }
        } catch (Exception e) {
            // Exceptions are logged and reported to the caller as an error result.
            errorf(e, "Error getting audit meters.");
            result = new CvtEngineServiceApi.UpdateResult(true,
                    "Error getting audit meters %s(%s).",
                    e.getClass().getSimpleName(),
                    e.getMessage());
        }

        return result;
    }

    /**
     * Updates the results.
     *
     * @param errorCode
     * @param errorText
     */
    void update(final String errorCode, final String errorText) {
        // Replaces the result instead of editing it, so any earlier params are dropped; code X
        // with text Y gives the message "EGM reported error X(Y)." with an error flag of true.
        result = new CvtEngineServiceApi.UpdateResult(true,
                "EGM reported error %s(%s).",
                errorCode,
                errorText);

        // The code and text are also kept as separate params so a caller can read them without
        // parsing the message.
        result.setParam("errorCode", errorCode);
        result.setParam("errorText", errorText);
    }

    /**
     * @return the selected EGM.
     */
    private CvtEgm getEgm() {
        // Returns the base CvtEgm type; execute casts it to CvtGsaVirtualEgm to reach sendRequest
        // and getSchemaVersion.
        return parent.getEgm(hostId, egmId);
    }

    /**
     * Update the results.
     *
     * @param meterInfo the meter info
     */
    private void update(final XmlContent meterInfo) {
        // Adds a param to the current result, so it must run only while the default success result
        // is still in place.
        result.setParam("meterSubList",
                meterInfo.getContent());
    }

    // G2sMetersGetMeterSelect

    class LocalG2sMetersGetMeterSelect
            extends G2sMetersGetMeterSelectSkeleton {
        /**
         * The device class.
         */
        private final DeviceClass deviceClass;

        /**
         * The device id.
         */
        private final DeviceId deviceId;

        /**
         * Holds one device-class and device-id pair for a single meter selection in the request.
         */
        LocalG2sMetersGetMeterSelect(final DeviceClass pdeviceClass, final DeviceId pdeviceId) {
            deviceClass = pdeviceClass;
            deviceId = pdeviceId;
        }

        /**
         * Builds a new identifier on each call from the stored class and id.
         */
        public G2sDeviceIdentifier getDevice() {
            return new DeviceIdentifierImpl(deviceClass, deviceId);
        }

        /**
         * Every selection built here asks the EGM to include meter definitions.
         */
        public boolean isIncludeMeterDefinitions() {
            return true;
        }
    }
}
