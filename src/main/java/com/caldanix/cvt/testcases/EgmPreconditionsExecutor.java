/*
 * Runs three pre-conditions in order against the EGM before a test case, using the
 * TcdImplementation it is built with for device lookup, host ids, message sending and failure
 * recording. The first check needs an enabled cabinet, where one is reachable. The second needs
 * the cabinet's player credit meters to sum to zero. The third needs the device under test to
 * report an enabled status, or for the configuration devices to be out of configuration mode. Each
 * Precondition subclass reaches the parent only through this executor, and execute() stops at the
 * first check that returns false.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.bonus.BonusGetBonusStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetStatus;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommConfigModeStatus;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommConfigModeStatus;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetCommsStatus;
import com.caldanix.gsa.g2s.commands.download.DownloadGetDownloadStatus;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventHandlerStatus;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGamePlayStatus;
import com.caldanix.gsa.g2s.commands.gat.GatCommand;
import com.caldanix.gsa.g2s.commands.handpay.HandpayGetHandpayStatus;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorGetNoteAcceptorStatus;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionConfigModeStatus;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionConfigModeStatus;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveGetProgressiveStatus;
import com.caldanix.gsa.g2s.commands.wat.WatGetWatStatus;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.EgmState;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscriptionImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterDeviceMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersGetMeterSelectsImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.DeviceStatusCommand;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Thin facade over the TcdImplementation parent, so the nested pre-conditions depend only on this
 * class. Every failure is recorded against the parent's first step id and start-test-case message
 * id, not against a step of its own.
 */
public final class EgmPreconditionsExecutor extends LoggerProvider {
    /**
     * Owner of all device state, host mapping, transport and failure bookkeeping; set once in the
     * constructor and checked for null there.
     */
    private final TcdImplementation parent;

    protected <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId) {
        return parent.getDevice(clazz, hostId);
    }

    protected AbstractDevice getDevice(final G2sDeviceIdentifier device) {
        return parent.getDevice(device);
    }

    protected G2sDeviceIdentifier getDeviceUnderTest() {
        return parent.getDeviceUnderTest();
    }

    protected HostId getHostId(final HostType hostType) {
        return parent.getHostId(hostType);
    }

    /**
     * Convenience overload that turns the device into its display form before recording the
     * failure.
     */
    protected boolean reportError(final AbstractDevice device, final String msg, final Object... args) {
        return reportError(device.toDisplayable(), msg, args);
    }

    protected boolean reportError(final int conditionNumber, final AbstractDevice device, final String msg, final Object... args) {
        return reportError(conditionNumber, device.toDisplayable(), msg, args);
    }

    /**
     * Logs the failure with the condition number and then records it on the parent. It always
     * returns false, so a caller can return the result directly as the outcome of a pre-condition.
     */
    protected boolean reportError(final int conditionNumber, final String device, final String msg, final Object... args) {
        String errorText = TextUtil.format(msg, args);
        warnf("        Pre-condition #%d failure: %s", conditionNumber, errorText);
        // A null device name is recorded as "unknown", so the failure entry always carries a
        // device field.
        parent.addFailure(getFirstStepId(), "E-XX-00010", getStartTestCaseMessageId(), "device", (device == null) ? "unknown" : device, "reason", errorText);
        return false;
    }

    /**
     * Same recording as the numbered overload but without a warning log; the nested
     * Precondition.reportError logs with its own condition number before calling this.
     */
    protected boolean reportError(final String device, final String msg, final Object... args) {
        String errorText = TextUtil.format(msg, args);
        parent.addFailure(getFirstStepId(), "E-XX-00010", getStartTestCaseMessageId(), "device", (device == null) ? "unknown" : device, "reason", errorText);
        return false;
    }

    /**
     * Only logs; nothing is recorded on the parent for a pass. It always returns true so callers
     * can return it as the pre-condition result.
     */
    protected boolean reportSuccess(final int conditionNumber, final String msg, final Object... args) {
        infof("        Pre-condition #%d passed: %s", conditionNumber, TextUtil.format(msg, args));
        return true;
    }

    /**
     * Sends through the parent and then mirrors the traffic to the event checker, so the checker
     * sees pre-condition messages as well as test-step messages.
     */
    protected SendRequestResult sendRequest(final HostId targetHostId,
                                          final TransportMessageOutbound command,
                                          final UnitTestData unitTestData,
                                          final UberDuration timeout,
                                          final UberDuration timeToLive,
                                          final int maxDeliveryAttempts,
                                          final boolean forceThroughChannel,
                                          final GUID stepId) {

        SendRequestResult result = parent.sendRequest(targetHostId, command, unitTestData, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, stepId);

        // The outbound command is forwarded before the response so the checker receives them in
        // send order.
        sendToEventChecker(command);
        // On an error result there may be no response object, so only a successful exchange
        // forwards its response.
        if (!result.isError()) {
            sendToEventChecker(result.getResponse());
        }
        return result;
    }

    private GUID getFirstStepId() {
        return parent.getFirstStepId();
    }

    private MessageIdType getStartTestCaseMessageId() {
        return parent.getStartTestCaseMessageId();
    }

    private void sendToEventChecker(final TransportMessageOutbound command) {
        parent.sendToEventChecker(command);
    }

    /**
     * Base for the numbered checks. It tags log lines and outgoing commands with the condition
     * number and routes everything else through the executor.
     */
    private static abstract class Precondition extends LoggerProvider {
        /**
         * Used in log text and in the comment placed on each sent command, e.g. "Pre-condition
         * #2".
         */
        private final int conditionNumber;
        private final EgmPreconditionsExecutor parent;

        Precondition(final int conditionNumber, final EgmPreconditionsExecutor parent) {
            super(parent);
            this.conditionNumber = conditionNumber;
            this.parent = parent;
        }

        /**
         * Returns true when the condition holds or does not apply, false when a failure has been
         * recorded.
         */
        abstract boolean execute();

        protected <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId) {
            return parent.getDevice(clazz, hostId);
        }

        protected AbstractDevice getDevice(final G2sDeviceIdentifier device) {
            return parent.getDevice(device);
        }

        protected G2sDeviceIdentifier getDeviceUnderTest() {
            return parent.getDeviceUnderTest();
        }

        protected HostId getHostId(final HostType hostType) {
            return parent.getHostId(hostType);
        }

        protected boolean reportError(final AbstractDevice device, final String msg, final Object... args) {
            return this.reportError(device.toDisplayable(), msg, args);
        }

        /**
         * Logs with this pre-condition's number, then records through the executor overload that
         * does not log again, so each failure is warned once.
         */
        protected boolean reportError(final String device, final String msg, final Object... args) {
            String errorText = TextUtil.format(msg, args);
            warnf("        Pre-condition #%d failure: %s", conditionNumber, errorText);
            return this.parent.reportError(device, "%s", errorText);
        }

        /**
         * Only logs the pass; the numbered message appears even when msg is empty.
         */
        protected boolean reportSuccess(final String msg, final Object... args) {
            infof("        Pre-condition #%d passed: %s", conditionNumber, TextUtil.format(msg, args));
            return true;
        }

        /**
         * The command must be an AbstractG2SCommand, because it is cast to one to attach the
         * pre-condition comment; any other TransportMessageOutbound would fail the cast.
         */
        protected final SendRequestResult sendRequest(final HostId targetHostId,
                                                final TransportMessageOutbound command,
                                                final UnitTestData unitTestData,
                                                final UberDuration timeout,
                                                final UberDuration timeToLive,
                                                final int maxDeliveryAttempts,
                                                final boolean forceThroughChannel,
                                                final GUID stepId) {

            ((AbstractG2SCommand)command).setComment("Pre-condition #" + conditionNumber);
            return this.parent.sendRequest(targetHostId, command, unitTestData, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, stepId);
        }

    }

    /**
     * Passes when there is no cabinet or the owner host is neither its owner nor its guest.
     * Otherwise it queries the cabinet and requires its EGM state to be ENABLED.
     */
    private static class Precondition1 extends Precondition {

        Precondition1(final EgmPreconditionsExecutor parent) {
            super(1, parent);
        }

        boolean execute() {
        /*
         * 1.  Check Cabinet Device
         */
            infof("    1.  Check Cabinet Device");
            // The cabinet is looked up by class and first device id, not by host, so it is found
            // whichever host owns it.
            CabinetDevice cabinetDevice = (CabinetDevice)getDevice(new DeviceIdentifierImpl(DeviceClass.CABINET, DeviceId.FIRST));
            // A missing cabinet is treated as nothing to check rather than as a failure, unlike in
            // pre-condition 2.
            if (cabinetDevice == null) {
                return reportSuccess("        There is no cabinet device.");
            }

            HostId hostId = getHostId(HostType.OWNER);
            if (!cabinetDevice.isOwner(hostId) && !cabinetDevice.isGuestHost(hostId)) {
                return reportSuccess("not owner/guest of cabinet device.");
            }

            CabinetGetCabinetStatus request = new CabinetGetCabinetStatus(cabinetDevice);
            UnitTestData unitTestData = new UnitTestData();
            // Every pre-condition request uses a 15-second timeout and time-to-live with a single
            // delivery attempt, and is sent to the device's owner host.
            SendRequestResult result = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false, GUID.ZERO);
            if (result.isError()) {
                return reportError(cabinetDevice, "failed to send command %s [%s]", request.getQualifiedCommandName(), result);
            } else {
                infof("        Sent %s, received %s", request.getQualifiedCommandName(), result);
            }

            // The cast relies on a successful get-status exchange returning a cabinetStatus
            // response.
            CabinetCabinetStatus status = (CabinetCabinetStatus)result.getResponse();

            // Any state other than ENABLED fails, and the message reports the state the EGM
            // returned.
            if (status.getStatus().getEgmState() != EgmState.ENABLED) {
                return reportError(cabinetDevice, "cabinet status is wrong [egmState: %s]", status.getStatus().getEgmState());
            }

            return reportSuccess("");
        }

    }

    /**
     * Requests the cabinet's device meters and requires the three player credit meters to be
     * present and to total zero. For example, amounts of 0.00, 5.00 and 0.00 total 5.00 and fail,
     * while three zeros pass.
     */
    private static class Precondition2 extends Precondition {

        Precondition2(final EgmPreconditionsExecutor parent) {
            super(2, parent);
        }

        boolean execute() {
        /*
         * 2.  Check the Meters Device
         */
            infof("    2.  Check the Meters Device");

            // Here a missing meters device or cabinet is a failure, because the credit check
            // cannot be done without both.
            MetersDevice metersDevice = getDevice(MetersDevice.class, getHostId(HostType.OWNER));
            if (metersDevice == null) {
                return reportError("meters", "there is no meters device.");
            }

            HostId hostId = getHostId(HostType.OWNER);
            if (!metersDevice.isOwner(hostId) && !metersDevice.isGuestHost(hostId)) {
                return reportError(metersDevice, "not owner/guest of meters device.");
            }

            CabinetDevice cabinetDevice = (CabinetDevice)getDevice(new DeviceIdentifierImpl(DeviceClass.CABINET, DeviceId.FIRST));
            if (cabinetDevice == null) {
                return reportError("cabinet", "there is no cabinet device");
            }

            // The currency, game-denomination and wager selections stay empty, so only the cabinet
            // subscription added below is requested.
            List<G2sMeterSubscription> currencyMeters = new ArrayList<>();

            List<G2sMeterSubscription> deviceMeters = new ArrayList<>();
            deviceMeters.add(new G2sMeterSubscriptionImpl(cabinetDevice.getDeviceClass(), cabinetDevice.getDeviceId(), false));

            List<G2sMeterSubscription> gameDenomMeters = new ArrayList<>();

            List<G2sMeterSubscription> wagerMeters = new ArrayList<>();

            MetersGetMeterSelectsImpl meterSelects = new MetersGetMeterSelectsImpl(currencyMeters, deviceMeters, gameDenomMeters, wagerMeters);
            MetersGetMeterInfo request = new MetersGetMeterInfo(metersDevice, meterSelects);
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(metersDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false, GUID.ZERO);
            if (result.isError()) {
                return reportError(metersDevice, "failed to send request %s [%s]", request.getQualifiedCommandName(), result);
            }

            MetersMeterInfo meterInfo = (MetersMeterInfo)result.getResponse();
            infof("        meterInfo.deviceMeters: %s", meterInfo.getMeterInfo().getDeviceMeters());

            // An empty device-meter list means the cabinet meters were not returned, so there is
            // nothing to sum.
            if (meterInfo.getMeterInfo().getDeviceMeters().isEmpty()) {
                return reportError(metersDevice, "the device meters were not reported");
            }

            // Only the first device-meter entry is examined, which matches the single cabinet
            // subscription in the request.
            MeterDeviceMeter deviceMeter = CollectionUtil.getFirst(meterInfo.getMeterInfo().getDeviceMeters());
            infof("        deviceMeter           : %s", deviceMeter);

            Set<String> meterNames = CollectionUtil.newSet("meterNames", String.class);
            meterNames.add("G2S_playerCashableAmt");
            meterNames.add("G2S_playerPromoAmt");
            meterNames.add("G2S_playerNonCashAmt");

            // The lookup is narrowed to the three named credit meters. A null result or any count
            // other than exactly three fails before summing.
            Collection<? extends SimpleMeter> meterValues = deviceMeter.getSimpleMeters(meterNames);
            if (meterValues == null) {
                return reportError(metersDevice, "the credit meters were not reported");
            }

            if (meterValues.size() != 3) {
                return reportError(metersDevice, "not enough credit meters were reported");
            }

            infof("        Reported Meter Values : %d entries", meterValues.size());
            // Summing starts from zero, and each meter's value is logged in dollars before it is
            // added.
            G2sMeterValue total = G2sMeterValue.ZERO;

            for (SimpleMeter meterValue : meterValues) {
                infof("            + %-25.25s = %10.10s", meterValue.getMeterName(), meterValue.getMeterValue().formatAsDollars());
                total = total.addTo(meterValue.getMeterValue());
            }

            infof("              Total                     = %10.10s", total.formatAsDollars());

            // Any non-zero total fails, whichever of the three meters holds the credit.
            if (!total.isZero()) {
                return reportError(metersDevice, "there are credits on the credit meter [%s].", total);
            }

            return reportSuccess("");
        }

    }

    /**
     * Checks the device under test by sending the get-status command registered for its device
     * class and validating the reply.
     */
    private static class Precondition3 extends Precondition {
        /**
         * Maps each device class to the command class used to query its status; it is filled in
         * the constructor and read in checkPrecondition3.
         */
        private final Map<DeviceClass, Class<? extends TransportMessageOutbound>> statusCommandTable = CollectionUtil.newMap("statusCommandTable", DeviceClass.class);

        Precondition3(final EgmPreconditionsExecutor parent) {
            super(3, parent);

            statusCommandTable.put(DeviceClass.COMMUNICATIONS, CommunicationsGetCommsStatus.class);
            statusCommandTable.put(DeviceClass.CABINET, CabinetGetCabinetStatus.class);
            statusCommandTable.put(DeviceClass.EVENT_HANDLER, EventHandlerGetEventHandlerStatus.class);
            statusCommandTable.put(DeviceClass.GAME_PLAY, GamePlayGetGamePlayStatus.class);
            statusCommandTable.put(DeviceClass.HANDPAY, HandpayGetHandpayStatus.class);
            statusCommandTable.put(DeviceClass.GAT, GatCommand.class);
            statusCommandTable.put(DeviceClass.NOTE_ACCEPTOR, NoteAcceptorGetNoteAcceptorStatus.class);
            statusCommandTable.put(DeviceClass.PROGRESSIVE, ProgressiveGetProgressiveStatus.class);
            statusCommandTable.put(DeviceClass.BONUS, BonusGetBonusStatus.class);
            statusCommandTable.put(DeviceClass.COMM_CONFIG, CommConfigGetCommConfigModeStatus.class);
            statusCommandTable.put(DeviceClass.OPTION_CONFIG, OptionConfigGetOptionConfigModeStatus.class);
            statusCommandTable.put(DeviceClass.DOWNLOAD, DownloadGetDownloadStatus.class);
            statusCommandTable.put(DeviceClass.WAT, WatGetWatStatus.class);
        }

        /**
         * Resolves the device under test and returns early in three cases: the device is absent (a
         * failure), it is the meters device, or the owner host is neither its owner nor its guest
         * (both passes).
         */
        boolean execute() {
        /*
         * 3.  Check the Current Device Status
         */
            infof("    3.  Check the Current Device Status");
            AbstractDevice targetDevice = getDevice(getDeviceUnderTest());
            infof("        Target Device: %s", targetDevice);

            // With no device object, the failure is filed under the element name of the requested
            // device class.
            if (targetDevice == null) {
                return reportError(getDeviceUnderTest().getDeviceClass().getElementName(),
                        "required device %s does not exist.", getDeviceUnderTest());
            } else if (targetDevice.getDeviceClass() == DeviceClass.METERS) {
                // the meters device has no status command, so there is nothing to check
                return reportSuccess("The target device %s does not have a status command.  There is nothing to do here.", targetDevice);
            }

            HostId hostId = getHostId(HostType.OWNER);
            // Guest status is checked here with isDeviceGuest, whereas pre-conditions 1 and 2 use
            // isGuestHost.
            if (!targetDevice.isOwner(hostId) && !targetDevice.isDeviceGuest(hostId)) {
                return reportSuccess("The CVT is a non-guest of the target device %s.  There is nothing to do here.", targetDevice);
            }

            return checkPrecondition3(targetDevice);
        }

        /**
         * Builds the status command reflectively, sends it, and validates the reply. The
         * configuration classes pass only when mode status is false; every other class must be
         * both host-enabled and EGM-enabled.
         */
        private boolean checkPrecondition3(final AbstractDevice targetDevice) {
            Class<? extends TransportMessageOutbound> commandClass = statusCommandTable.get(targetDevice.getDeviceClass());

            // A class missing from the table is recorded as a failure naming the table, so a new
            // device class needs an entry before it can be tested.
            if (commandClass == null) {
                // begin validate
                return reportError(targetDevice, "PreconditionExecutor.statusCommandTable is missing entry for %s", targetDevice);
            }

            // An abstract command class cannot be instantiated, so the check passes without
            // sending anything.
            if (ClassUtil.isAbstract(commandClass)) {
                return reportSuccess("");
            }

            // construct the request
            TransportMessageOutbound request;
            try {
                // Every registered command class needs a constructor that takes a
                // G2sCommandDevice, and the target device is passed to it.
                ClassUtil.UberConstructor<TransportMessageOutbound> constructor = ClassUtil.getConstructor(commandClass, G2sCommandDevice.class);
                request = constructor.newInstance(targetDevice);
            } catch (ClassUtil.ClassUtilException e) {
                errorf(e, "Unable to find/create instance of get status command [%s].", commandClass);
                // A reflection failure is logged with its exception and recorded only as "internal
                // error" against the device.
                return reportError(targetDevice, "internal error");  // end validate
            }

            // send the request
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(targetDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false, GUID.ZERO);

            if (result.isError()) {
                return reportError(targetDevice, "unable to send request %s [%s].", request.getQualifiedCommandName(), result);
            }

            // begin validate
            if (targetDevice.getDeviceClass() == DeviceClass.COMM_CONFIG) {
                // Configuration devices answer with a mode-status reply rather than a
                // DeviceStatusCommand, so they are cast and checked on their own.
                CommConfigCommConfigModeStatus modeStatus = (CommConfigCommConfigModeStatus)result.getResponse();
                // A true mode status counts as the wrong state and fails, reporting the flag that
                // was returned.
                if (modeStatus.getStatus().isCommConfigModeStatus()) {
                    return reportError(targetDevice, "required device %s is in the wrong state: enabled=%s", targetDevice, modeStatus.getStatus().isCommConfigModeStatus());
                }
                return reportSuccess("");
            } else if (targetDevice.getDeviceClass() == DeviceClass.OPTION_CONFIG) {
                OptionConfigOptionConfigModeStatus modeStatus = (OptionConfigOptionConfigModeStatus)result.getResponse();
                if (modeStatus.getStatus().isOptionConfigModeStatus()) {
                    return reportError(targetDevice, "required device %s is in the wrong state: enabled=%s", targetDevice, modeStatus.getStatus().isOptionConfigModeStatus());
                }
                return reportSuccess("");
            } else {
                // Every remaining table entry is expected to reply with a DeviceStatusCommand;
                // both flags must be true, so hostEnabled=true with egmEnabled=false still fails.
                DeviceStatusCommand response = (DeviceStatusCommand)result.getResponse();
                if (!response.getDeviceStatus().isHostEnabled() || !response.getDeviceStatus().isEgmEnabled()) {
                    return reportError(targetDevice, "required device %s is in the wrong state: egmEnabled = %s, hostEnabled = %s",
                            targetDevice, response.getDeviceStatus().isEgmEnabled(), response.getDeviceStatus().isHostEnabled());
                }
                return reportSuccess("");
            }  // end validate
        }

    }

    public EgmPreconditionsExecutor(final TcdImplementation parent) {
        // The logger name is the test case's metadata id with a "-pce" suffix, keeping
        // pre-condition logs apart from the test case's own.
        super(LoggerFacade.getInstanceByClassName(EgmPreconditionsExecutor.class, parent.getTcd().getMetadata().getId().getValue() + "-pce"));
        this.parent = ValidateUtils.notNull(parent);
    }

    public boolean execute() {
        // The && short-circuits, so a later pre-condition never runs or sends anything once an
        // earlier one fails. Each run builds fresh instances, including pre-condition 3's command
        // table.
        if (new Precondition1(this).execute()
                && new Precondition2(this).execute()
                && new Precondition3(this).execute()) {
            return true;
        }

        return false;
    }
}
