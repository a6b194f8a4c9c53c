/*
 * Queries an EGM for the status of each of its devices and gathers the replies into one
 * UpdateResult, keyed by each device's display string. execute looks up the EGM through the state
 * machine and initializes it. For each device whose class has a get-device-status command in the
 * schema's command set, it builds that command by reflection and sends it, but only when the host
 * is the device's owner or guest; otherwise it records a permission note. extractStatus then
 * stores either the response XML or an error text under the device's key. The shared result field
 * collects every entry made during one execute call.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sCommandInfo;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import java.util.Calendar;
import java.util.Optional;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

public class GetDeviceStatuses extends LoggerProvider {

    private final Calendar date = DateUtil.newInstance();

    private final EgmId egmId;

    private final HostId hostId;

    private final CvtStateMachine parent;

    /**
     * Holds one entry per handled device. If execute's outer try fails, this is replaced wholesale
     * by an error result, and any entries gathered so far are dropped.
     */
    private CvtEngineServiceApi.UpdateResult result;

    public GetDeviceStatuses(final CvtStateMachine parent, final HostId hostId, final EgmId egmId) {
        super(GetDeviceStatuses.class, "get-device-statuses");

        this.parent = parent;
        this.hostId = hostId;
        this.egmId = egmId;

        this.result = new CvtEngineServiceApi.UpdateResult();

        ValidateUtils.notNull(date);
    }

    /**
     * egmId, parent and hostId must be non-null and are checked before anything is sent. Devices
     * whose class has no status command get no entry at all.
     */
    public CvtEngineServiceApi.UpdateResult execute() {
        ValidateUtils.notNull(egmId);
        ValidateUtils.notNull(parent);
        ValidateUtils.notNull(hostId);

        // A failure outside the per-device sends is logged and returned as an error result.
        try {
            // The cast assumes the state machine returns a CvtGsaVirtualEgm. Any other type throws
            // ClassCastException, which lands in the catch below.
            CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm) getEgm();
            selectedEgm.initializeEgm();
            // The factory uses the same schema version that getDeviceStatusCommand reads, so the
            // command info and its POJO class come from one schema.
            G2sCommandFactory cmdFactory = new G2sCommandFactory(parent.getSchemaVersion());

            selectedEgm.getDeviceManager().getAllDevices().stream().forEach(device -> {
                Optional<G2sCommandInfo> commandInfo = getDeviceStatusCommand(device.getDeviceClass());
                if (commandInfo.isPresent()) {
                    // When the host is neither owner nor guest, nothing is sent and only a text
                    // note is stored for the device.
                    if (device.isDeviceOwner(hostId) || device.isDeviceGuest(hostId)) {
                        Class<? extends AbstractG2SCommand> clazz = cmdFactory.getPojoClass(commandInfo.get());
                        infof("    command clazz %s", clazz.getSimpleName());
                        // sendCommand catches its own exceptions, so a failing device neither
                        // stops the loop nor reaches the outer catch.
                        sendCommand(selectedEgm, device, clazz);
                    } else {
                        result.setParam(device.toDisplayable(),
                                TextUtil.format("CVT does not have permission to send %s.", commandInfo.get().getCommandName()));
                    }
                }
            });

        } catch (Exception e) {
            errorf(e, "Error getting cabinet profile.");
            result = new CvtEngineServiceApi.UpdateResult(true, "Error getting device statuses %s", e.getMessage());
        }

        return result;
    }

    /**
     * Returns the first command in the class's command list flagged as get-device-status, or an
     * empty Optional when there is none.
     */
    Optional<G2sCommandInfo> getDeviceStatusCommand(DeviceClass deviceClass) {
        return parent.getSchemaVersion().getCommandSet().getCommands(deviceClass).stream()
                .filter(G2sCommandInfo::isGetDeviceStatusCommand).findFirst();
    }

    /**
     * Writes the error under the device's key only and leaves the result's error flag unchanged.
     * For example, code "Error" with text "x" becomes "EGM reported error Error(x).".
     */
    void update(final String variableName, final String errorCode, final String errorText) {
        result.setParam(variableName, TextUtil.format("EGM reported error %s(%s).", errorCode, errorText));
    }


    /**
     * The checks run in a fixed order: transport error, then a non-response result, then a parse
     * failure (null message), then a G2S error message. Only if none of these applies is the
     * message XML stored.
     */
    private void extractStatus(final CvtGsaVirtualEgm selectedEgm, final TransportAPICallResult sendResult,
                             final String variableName) throws G2SMessageValidationException, Exception {
        if (sendResult.isError()) {
            warnf("Error %s %s", sendResult.getErrorCode(), sendResult.getErrorText());
            update(variableName, sendResult.getErrorCode(), sendResult.getErrorText());
            return;
        }
        // A result that is neither an error nor a ResponseAPICallResult leaves no entry for the
        // device.
        if (!(sendResult instanceof ResponseAPICallResult)) {
            return;
        }

        ResponseAPICallResult r = (ResponseAPICallResult) sendResult;
        G2sMessage message = selectedEgm.parseMessage(r);
        if (message == null) {
            warnf("Validation error.");
            update(variableName, "G2S_APX004", "Validation error");
            return;
        }
        if (message.isError()) {
            warnf("Error message %s %s.", message.getErrorCode(), message.getErrorText());
            update(variableName, message.getErrorCode(), message.getErrorText());
            return;
        }
        result.setParam(variableName, message.toXML().getContent());
    }
    private CvtEgm getEgm() {
        return parent.getEgm(hostId, egmId);
    }

    /**
     * Each status command class must expose a constructor taking a single G2sCommandDevice. If it
     * does not, the exception is logged and the device gets no entry.
     */
    private void sendCommand(CvtGsaVirtualEgm selectedEgm, AbstractDevice device, Class<? extends AbstractG2SCommand> clazz) {
        try {
            ClassUtil.UberConstructor<? extends AbstractG2SCommand> ctor = ClassUtil.getConstructor(clazz,
                    new Class<?>[]{G2sCommandDevice.class});
            AbstractG2SCommand request = ctor.newInstance(device);

            TransportAPICallResult sendResult = selectedEgm.sendRequest(30000, 30000, request);
            infof("        Result: %s %s", sendResult, sendResult.getClass().getName());
            extractStatus(selectedEgm, sendResult, device.toDisplayable());
        } catch (Exception e) {
            errorf(e, "Could not send command %s", clazz.getSimpleName());
        }
    }
}
