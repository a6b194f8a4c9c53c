/*
 * Runs the clean-up phase after an EGM-side test case. Unless a stop is already requested, it
 * first waits for the owner host's communications to reach SYNC or ONLINE. It then resets devices,
 * fetches every device descriptor and runs cabinet commands for each cabinet one, clears transport
 * aliases, waits for the event log to show every event acknowledged, and finally enables
 * communications. Cabinet work is a chain of small CommandExecutor subclasses run through the
 * outer execute method, and the first one that returns false ends the chain. The cabinet's enabled
 * and locked flags come from the descriptor list fetched once at the start of that step.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.egm.tcur.DeviceResetMechanism;
import com.caldanix.cvt.engine.services.types.DeviceResetMechanismSource;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetDateTime;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetDateTime;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetCabinetLockOut;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetCabinetState;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetDateTime;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventHandlerLogList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventHandlerLog;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.EgmState;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceLogEntry;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.SystemUtil;

/**
 * Implements DeviceResetMechanismSource so resetDevices can hand this executor itself to
 * DeviceResetMechanism.
 */
public final class EgmTestCaseEpilogExecutor extends TestCaseExecutorSkeleton implements DeviceResetMechanismSource {

    /**
     * Fixed step id with the same value as HostTestCaseEpilogExecutor's constant, passed to the
     * skeleton as this step's identifier.
     */
    static final GUID TEST_CASE_EPILOG_STEP_ID = new GUID("{88888888-8888-8888-8888-888888888888}");

    /**
     * The executor id is the parent test case id with "-epi" appended, so a case whose id value is
     * TC-101 runs its epilog as TC-101-epi.
     */
    public EgmTestCaseEpilogExecutor(final TcdImplementation parent) {
        super(
            EgmTestCaseEpilogExecutor.class,
            parent.getTestCaseId().getValue() + "-epi",
            parent,
            "EGM Test Case Epilog Command",
            "Epilog",
            TEST_CASE_EPILOG_STEP_ID
        );
    }

    @Override
    protected void doExecute() {
        // Clearing runs before the stop check, so it happens even when the epilog is cut short.
        clearResponseManagers();
        // A pending stop skips every device step, including re-enabling communications at the end.
        if (parent.isStopRequested()) {
            stepUpdate("Interrupting test case to stop test session.");
            return;
        }
        // Waiting for communications comes first because executeCommands and waitForEventsToDrain
        // send requests to the EGM; if the wait times out, the remaining steps still run.
        reestablishCommunications();
        resetDevices();
        executeCommands();
        clearTransportAliases();
        waitForEventsToDrain();
        enableCommunications("EGM Test Case Epilog");
    }

    /**
     * Sends one getDescriptor request for all device classes and ids, with 15-second timeouts. A
     * send error is reported and ends the step, while a null built response ends it quietly. Each
     * descriptor whose class is CABINET gets its own CabinetCommands run, in list order.
     */
    private void executeCommands() {
        final HostId hostId = getHostId(HostType.OWNER);
        final CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, hostId);
        final GetDescriptorFilter filter = new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
        final CommunicationsGetDescriptor request = new CommunicationsGetDescriptor(commsDevice, filter);
        final UnitTestData unitTestData = new UnitTestData();
        SendRequestResult result = sendRequest(commsDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false);
        logIt(request, result);
        if (result.isError()) {
            reportError("unable to send request %s [%s].", request.getQualifiedCommandName(), result);
            return;
        }
        debugf("Result: %s", result);
        final CommunicationsDescriptorList response = buildResponse(request, result);
        if (response == null) {
            return;
        }
        debugf("Response: %s", response);
        for (final G2sDeviceDescriptor descriptor : response.getDescriptors()) {
            if (descriptor.getDeviceIdentifier().getDeviceClass().equals(DeviceClass.CABINET)) {
                new CabinetCommands(descriptor).execute();
            }
        }
    }

    /**
     * Does nothing when the owner's communications device is already SYNC or ONLINE. Otherwise it
     * polls once a second until the state reaches either value or the deadline passes. The
     * deadline is now plus the ${reconnect.timeOut} value in milliseconds, or five minutes when
     * that entry is absent; a value of 120000, for example, gives two minutes. Timing out returns
     * silently and the epilog carries on.
     */
    private void reestablishCommunications() {
        CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
        if (commsDevice.getStatus().getCommsState() != CommunicationsState.SYNC && commsDevice.getStatus().getCommsState() != CommunicationsState.ONLINE) {
            final CvtConfigurableValues.ConfigurableEntry reconnectTimeout = getConfigurableValues().getEntry("${reconnect.timeOut}");
            final Calendar stopDate = DateUtil.newInstance();
            if (reconnectTimeout == null) {
                stopDate.add(Calendar.MINUTE, 5);
            } else {
                stopDate.add(Calendar.MILLISECOND, (int) reconnectTimeout.getValue());
            }
            for (; DateUtil.before(stopDate); ) {
                stepUpdate("Waiting for the EGM to re-establish communications... %s", DateUtil.deltaInMMSS(stopDate));
                // The device is fetched again on each pass instead of reusing the earlier
                // reference.
                commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
                infof("Need to re-establish communications with the EGM.");
                infof("    commnsDevice                  : %s", commsDevice);
                infof("    commnsDevice.status.commsState: %s", commsDevice.getStatus().getCommsState());
                if (commsDevice.getStatus().getCommsState() == CommunicationsState.SYNC || commsDevice .getStatus().getCommsState() == CommunicationsState.ONLINE) {
                    return;
                }
                infof("    Waiting for the EGM to return...");
                UberDuration.C_1_SECOND.sleep();
            }
        }
    }

    private void resetDevices() {
        new DeviceResetMechanism(this).execute();
    }

    /**
     * Polls the owner host's event handler log up to 60 times with 5 seconds between polls, about
     * five minutes at most. It stops when every entry has eventAck set, and an empty log counts as
     * drained. It also stops on a send error, on a result that is not a ResponseAPICallResult, or
     * on a reply that cannot be parsed; none of these outcomes reaches the caller.
     */
    private void waitForEventsToDrain() {
        infof("        Wait for Events to drain.");
        stepUpdate("Test Case Epilog: Wait for Events");
        // Make sure all events have drained.
        final EventHandlerDevice device = getDevice(EventHandlerDevice.class, getOwnerHostId());
        infof("            Event Handler Device: %s", device);
        for (int i = 0; i < 60; i++) {
            infof("            Attempt #%d of 60", i + 1);
            final EventHandlerGetEventHandlerLog request = new EventHandlerGetEventHandlerLog(device, 0L, 0);
            infof("                Request : %s", request.getQualifiedCommandName());
            final TransportAPICallResult result = sendRequest(device.getOwnerId(), request);
            infof("                Result  : %s", result);
            if (result.isError()) {
                break;
            }
            if (!(result instanceof ResponseAPICallResult)) {
                break;
            }
            final EventHandlerEventHandlerLogList logList;
            try {
                // The raw response DOM becomes a G2sMessage and then the typed log list under the
                // current schema version; a ClassCastException from the cast is caught here too.
                final G2sMessage message = G2SMessageFactory.getInstance(((ResponseAPICallResult) result).<TransportMessageInbound>getResponse().getDOM(), "internal", getSchemaVersion());
                logList = (EventHandlerEventHandlerLogList) new G2sCommandFactory(getSchemaVersion()).newInstance(message, result.getRequestMessageId());
            } catch (final Exception e) {
                errorf(e, "Unable to get the %s", "eventHandler.eventHandlerLogList");
                break;
            }
            infof("                Log List: %s", logList);
            boolean allAcknowledged = true;
            for (final EventHandlerDeviceLogEntry logEntry : logList.getLog()) {
                if (!logEntry.isEventAck()) {
                    infof("                    There are still outstanding events.  Will wait 5 seconds.");
                    stepUpdate("Test Case Epilog: Events outstanding waiting 5 seconds. (%d of 60)", i + 1);
                    allAcknowledged = false;
                    break;
                }
            }
            if (allAcknowledged) {
                infof("                    All outstanding events have been sent.");
                break;
            }
            // The stop check runs only after outstanding events are seen, and returning here skips
            // the closing stepUpdate that clears the status line.
            if (isStopRequested()) {
                warnf("The user has requested that we stop. Exiting the test case prolog executor.");
                stepUpdate("User requested to stop.");
                return;
            }
            UberDuration.C_5_SECONDS.sleep();
        }
        infof("        Done waiting for events to drain.");
        stepUpdate("");
    }

    /**
     * Runs the cabinet checks for one cabinet descriptor. The cabinet device itself is looked up
     * by DeviceId.FIRST, so the descriptor supplies only the host-enabled and host-locked flags
     * the executors test.
     */
    private class CabinetCommands {
        private final G2sDeviceDescriptor descriptor;

        CabinetCommands(final G2sDeviceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        protected G2sDeviceDescriptor getDescriptor() {
            return descriptor;
        }

        void execute() {
            // A missing cabinet device skips all cabinet work, including the credit meter check.
            final CabinetDevice cabinetDevice = getDevice(CabinetDevice.class, DeviceId.FIRST);
            if (cabinetDevice == null) {
                return;
            }
            // State, lock-out and clock commands are sent only when the owner host owns the
            // cabinet; the credit meter check below runs either way, whatever the owner commands
            // returned.
            if (cabinetDevice.isOwner(getHostId(HostType.OWNER))) {
                doOwnerCommands(cabinetDevice);
            }
            if (!EgmTestCaseEpilogExecutor.this.execute(new CabinetCheckCreditMeterExecutor())) {
                return;
            }
        }

        /**
         * Runs the owner-only executors in order, and a false result from one skips the rest, so a
         * failed enable also skips unlocking and the clock check.
         */
        private void doOwnerCommands(final CabinetDevice cabinetDevice) {
            if (!EgmTestCaseEpilogExecutor.this.execute(new SetCabinetStateExecutor(cabinetDevice))) {
                return;
            }
            if (!EgmTestCaseEpilogExecutor.this.execute(new SetCabinetLockOutExecutor(cabinetDevice))) {
                return;
            }
            if (SystemUtil.isAlwaysFalse("remove check cabinet status executor")) {
                if (!EgmTestCaseEpilogExecutor.this.execute(new CheckCabinetStatusExecutor(cabinetDevice))) {
                    return;
                }
            }
            if (!EgmTestCaseEpilogExecutor.this.execute(new GetCabinetDateTimeExecutor(cabinetDevice))) {
                return;
            }
        }

        private class CheckCabinetStatusExecutor extends CommandExecutor {

            private final CabinetDevice cabinetDevice;

            CheckCabinetStatusExecutor(final CabinetDevice cabinetDevice) {
                super("CheckCabinetStatusExecutor");
                this.cabinetDevice = cabinetDevice;
            }

            /**
             * Queries cabinet status until the EGM state is ENABLED, asking the user to reset the
             * EGM after each reply that is not enabled. A null built response returns false. A
             * FALSE, CANCEL, INTERRUPTED or TIMEOUT answer sets the stop flag but returns true, so
             * the chain continues. Any other outcome loops and queries again.
             */
            @Override
            boolean execute() {
                for (;;) {
                    final CabinetGetCabinetStatus request = new CabinetGetCabinetStatus(cabinetDevice);
                    infof("    Request : %s", request);
                    UnitTestData unitTestData = new UnitTestData();
                    SendRequestResult result = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false);
                    logIt(request, result);
                    final CabinetCabinetStatus response = buildResponse(request, result);
                    if (response == null) {
                        return false;
                    }
                    if (response.getStatus().getEgmState() == EgmState.ENABLED) {
                        return true;
                    }
                    final List<OneEventOf> events = new ArrayList<OneEventOf>();
                    final DutRequest dutRequest = new DutInstructUserRequest(UberDuration.C_0_SECONDS, "name", MessageIdType.ZERO, events, new DutAction.WaitForRequest(), "Please reset the EGM to a playable state.  The EGM State is currently '%s'.", response.getStatus().getEgmState());
                    stepUpdate("Instructing the user.");
                    final DutResponse dutResponse = executeDut(dutRequest);
                    infof("    DUT Response: %s", dutResponse);
                    stepUpdate("");
                    switch (dutResponse.getOutcome()) {
                        case FALSE:
                        case CANCEL:
                        case INTERRUPTED:
                        case TIMEOUT:
                            setStopRequested(true);
                            return true;
                        default:
                            continue;
                    }
                }
            }
        }

        private class GetCabinetDateTimeExecutor extends CommandExecutor {

            private final CabinetDevice cabinetDevice;

            GetCabinetDateTimeExecutor(final CabinetDevice cabinetDevice) {
                super("GetCabinetDateTimeExecutor");
                this.cabinetDevice = cabinetDevice;
            }

            /**
             * Reads the EGM clock with 90-second timeouts and compares it to the CVT clock. Only a
             * send error returns false; the result of setting the clock is logged but not checked.
             */
            @Override
            boolean execute() {
                final CabinetGetDateTime command = new CabinetGetDateTime(cabinetDevice);
                UnitTestData unitTestData = new UnitTestData();
                SendRequestResult result = sendRequest(cabinetDevice.getOwnerId(), command, unitTestData, UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);
                logIt(command, result);
                if (result.isError()) {
                    return false;
                }
                // The reply is cast directly, so a non-error response of another type would throw
                // here.
                CabinetCabinetDateTime dateTime = (CabinetCabinetDateTime) result.getResponse();
                Calendar now = DateUtil.newInstance();
                // Absolute difference in milliseconds: if the EGM clock reads 4500 ms ahead or
                // behind, delta is 4500 > 3000 and the clock is set, while a delta of exactly 3000
                // is left alone.
                final long delta = Math.abs(now.getTimeInMillis() - dateTime.getCabinetDateTime().getTimeInMillis());
                if (delta > UberDuration.newInstance(3L, TimeUnit.SECONDS).asMilliseconds()) {
                    warnf("The delta between the clock of the CVT and the EGM is %s.  Time to change the clock.", DateUtil.deltaInHHMMSSmmm(delta));
                    // The set command takes a fresh current time instead of the earlier now, so
                    // time spent in the get request is not carried over.
                    final CabinetSetDateTime setCommand = new CabinetSetDateTime(cabinetDevice, DateUtil.newInstance());
                    unitTestData = new UnitTestData();
                    result = sendRequest(cabinetDevice.getOwnerId(), setCommand, unitTestData, UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);
                    logIt(setCommand, result);
                }
                return true;
            }
        }

        private class SetCabinetLockOutExecutor extends CommandExecutor {

            private final CabinetDevice cabinetDevice;

            SetCabinetLockOutExecutor(final CabinetDevice cabinetDevice) {
                super("SetCabinetLockOutExecutor");
                this.cabinetDevice = cabinetDevice;
            }

            @Override
            boolean execute() {
                // Acts only when the descriptor reports the cabinet host locked, sending a
                // lock-out clear with empty text and a one-second value in milliseconds. A null
                // built response returns false and stops the remaining owner commands. When not
                // locked it returns true without contacting the EGM.
                if (getDescriptor().isHostLocked()) {
                    infof("Cabinet is host locked. We will attempt to unlock it.");
                    final CabinetSetCabinetLockOut request = new CabinetSetCabinetLockOut(cabinetDevice, false, "", UberDuration.C_1_SECOND.asMilliseconds());
                    infof("    Request : %s", request);
                    UnitTestData unitTestData = new UnitTestData();
                    SendRequestResult result = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false);
                    logIt(request, result);
                    final CabinetCabinetStatus response = buildResponse(request, result);
                    if (response == null) {
                        return false;
                    }
                    infof("    Response: %s", response);
                }
                return true;
            }
        }

        private class SetCabinetStateExecutor extends CommandExecutor {

            private final CabinetDevice cabinetDevice;

            SetCabinetStateExecutor(final CabinetDevice cabinetDevice) {
                super("SetCabinetState");
                this.cabinetDevice = cabinetDevice;
            }

            @Override
            boolean execute() {
                // Acts only when the descriptor says the cabinet is not host enabled, requesting
                // enabled with empty text. A null built response returns false, which skips the
                // lock-out and clock executors.
                if (!getDescriptor().isHostEnabled()) {
                    infof("Cabinet is NOT host enabled. We will attempt to enable it.");
                    final CabinetSetCabinetState request = new CabinetSetCabinetState(cabinetDevice, true, "");
                    infof("    Request : %s", request);
                    UnitTestData unitTestData = new UnitTestData();
                    SendRequestResult result = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false);
                    logIt(request, result);
                    final CabinetCabinetStatus response = buildResponse(request, result);
                    if (response == null) {
                        return false;
                    }
                    infof("    Response: %s", response);
                }
                return true;
            }
        }
    }
}
