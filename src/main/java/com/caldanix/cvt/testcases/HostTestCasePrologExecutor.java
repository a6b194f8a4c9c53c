package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.g2s.egm.datamodel.engine.egm.GameApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.KeyOffType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor.NoteAcceptorDeviceNoteData;
import com.caldanix.gsa.g2s.datamodel.bindings.notedispenser.NoteDispenserDeviceNoteData;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.GamePlayDevice;
import com.caldanix.gsa.g2s.devices.NoteAcceptorDevice;
import com.caldanix.gsa.g2s.devices.NoteDispenserDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.SystemUtil;

/**
 * The is the Host Test Case Prolog executor.  Here, we setup the test case for the next executor
 * in case it's processing.  What we say here might be ignored in the test case definition or
 * by a subsequent test case executor.
 * <p>
 * Here we will:
 * 1. Check the CommunicationsDevice.hostEnabled == true.
 * 2. Put the Host Cabinet Device in a very specific state so that we know it will be in a good
 * starting state.
 * 3. Insert bills and dispense if necessary so that the host has all of the bills we expect it to
 * have.
 */
public final class HostTestCasePrologExecutor extends TestCaseExecutorSkeleton {

    /**
     * Fixed step id shared by every prolog instance, whatever test case the prolog belongs to.
     */
    static final GUID TEST_CASE_PROLOG_STEP_ID = new GUID("{11111111-1111-1111-1111-111111111111}");

    // =================================================================================================================
    // Public Constructor(s)
    // =================================================================================================================

    /**
     * Constructor.
     *
     * @param parent The parent.  Cannot be null.
     */
    public HostTestCasePrologExecutor(final TcdImplementation parent) {
        // The executor id is the parent's test case id plus "-pro", so test case "TC-7" yields
        // "TC-7-pro". The parent is dereferenced here, so it must not be null.
        super(
            HostTestCasePrologExecutor.class,
            parent.getTestCaseId().getValue() + "-pro",
            parent,
            "Host Test Case Prolog Command",
            "Prolog",
            TEST_CASE_PROLOG_STEP_ID
        );
    }

    // =================================================================================================================
    // Public Method(s)
    // =================================================================================================================

    @Override
    protected void doExecute() {
        // The steps run in this order. Bills are inserted and dispensed only after the cabinet
        // loop has returned true.
        testCasePrologStart();
        checkForHostEnabled();
        // False means the user asked to stop or skip. The prolog then ends without inserting or
        // dispensing bills and without calling testCasePrologStop.
        if (!checkCabinetDevice()) {
            return;
        }
        insertBills();
        dispenseBills();
        testCasePrologStop();
    }

    // =================================================================================================================
    // Inner Private Method(s)
    // =================================================================================================================

    /**
     * <ul>
     * <li>- Cabinet Device
     * <ul>
     * <li>- If ENABLED, we're good.</li>
     * <li>- If EGM DISABLED, enable it.</li>
     * <li>- If HOST DISABLED, have the HOST re-enable it.</li>
     * <li>- If OPERATOR_MODE, DEMO_MODE, or AUDIT_MODE, exit all of those things.</li>
     * <li>- If OPERATOR LOCKED, just release the lock.</li>
     * <li>- If EGM LOCKED, stop.</li>
     * <li>- If HOST LOCKED, clear game play locks, key off handpay locks, stop for everything else.</li>
     * <li>- If TRANSPORT DISABLED, OPERATOR DISABLED or UNKNOWN, stop.</li>
     * </ul>
     * </li>
     * </ul>
     *
     * @return false if the user asked to stop or skip, true otherwise.
     */
    private boolean checkCabinetDevice() {
        // The loop reads the cabinet status again on every pass, so each recovery action is judged
        // by the state it leads to. The loop returns true on ENABLED and false when the user
        // stops; otherwise it returns retval once a branch sets done. Every ending other than a
        // FALSE or CANCEL answer yields true, including unmappable or unsupported locks, so the
        // prolog carries on. A missing cabinet device also counts as true.
        this.infof("    2.  Check Cabinet Device");
        CabinetDevice cabDevice = this.findCabinetDevice();
        this.infof("        Cabinet Device: %s", cabDevice);
        if (cabDevice == null) {
            return true;
        }

        boolean done = false;
        boolean retval = true;
        while (!done) {
            // Checked on every pass, so a user stop ends the loop even when the state never
            // reaches ENABLED.
            if (this.isStopRequested()) {
                this.warnf("The user has requested that we stop. Exiting the test case prolog executor.");
                return false;
            }

            this.infof("        Cabinet Device Status: %s", cabDevice.getStatus());
            switch (cabDevice.getStatus().getEgmState()) {

                // Working states ... do nothing.  These are the only real working states supported by the Cabinet Device.
                case ENABLED:
                    this.infof("        Cabinet Device is enabled.");
                    return true;

                // Possibly recoverable scenarios follow.  The code for these is at least written. :)
                case EGM_DISABLED: {
                    // If The EGM is EGM Disabled then there is a locked device that we have to enable.
                    /*
                     * <lockedDevice>
                     *     <deviceClass>G2S_meters</deviceClass>
                     *     <deviceId>1</deviceId>
                     * </lockedDevice>
                     */
                    this.infof("        The EGM is EGM Disabled.  We have to enable the locked device.");
                    this.infof("            Locked Device  : %s", cabDevice.getStatus().getLockedDevice());
                    // The locked device is looked up by the class and id named in the cabinet
                    // status. It is then enabled and reported to the state manager.
                    AbstractDevice lockedDevice = this.getDevice(
                        new DeviceIdentifierImpl(
                            cabDevice.getStatus().getLockedDevice().getDeviceClass(),
                            cabDevice.getStatus().getLockedDevice().getDeviceId()
                        )
                    );
                    // When the status names a device the data model does not hold, the loop ends
                    // and the method returns true.
                    if (lockedDevice == null) {
                        done = true;
                        this.errorf("We were unable to map locked device to a real device in the EGM data model.");
                        continue;
                    }
                    this.infof("            Locked Device  : %s", lockedDevice);
                    lockedDevice.setEgmEnabled(true);
                    this.getEgm().getSmartEgm().getEgmStateManager().updateEgmEnabled(lockedDevice, "");
                    // Pause before the next pass reads the cabinet status again.
                    UberDuration.C_500_MILLISECONDS.sleep();
                    this.infof("            Unlocked Device: %s", lockedDevice);
                    continue;
                }

                case HOST_DISABLED: {
                    // If the Cabinet is Host Disabled then the locked device is still a locked device and we just
                    // have to instruct the host re-enable it.
                    /*
                    <lockedDevice>
                        <deviceClass>G2S_gamePlay</deviceClass>
                        <deviceId>1</deviceId>
                        <kind>hostId</kind>
                    </lockedDevice>
                    <lockedDevice>
                        <deviceClass>G2S_cabinet</deviceClass>
                        <deviceId>1</deviceId>
                    </lockedDevice>
                    <lockedDevice>
                        <deviceClass>G2S_eventHandler</deviceClass>
                        <deviceId>1</deviceId>
                    </lockedDevice>
                    <lockedDevice>
                        <deviceClass>G2S_handpay</deviceClass>
                        <deviceId>1</deviceId>
                    </lockedDevice>
                    <lockedDevice>
                        <deviceClass>G2S_communications</deviceClass>
                        <deviceId>1</deviceId>
                    </lockedDevice>
                     */
                    // What message will the HOST send?  See if we can determine that.
                    String expectedCommandName = "Unknown";
                    // The expected host command is chosen from the locked device's class. A class
                    // not listed here sets done, so the loop ends after this pass.
                    switch (cabDevice.getStatus().getLockedDevice().getDeviceClass().getFacet()) {
                        case "G2S_communications":
                            expectedCommandName = "communications.setCommsState";
                            break;

                        case "G2S_cabinet":
                            expectedCommandName = "cabinet.setCabinetState";
                            break;

                        case "G2S_handpay":
                            expectedCommandName = "handpay.setHandpayState";
                            break;

                        case "G2S_eventHandler":
                            expectedCommandName = "eventHandler.setEventHandlerState";
                            break;

                        case "G2S_gamePlay": {
                            GamePlayDevice gamePlayDevice = (GamePlayDevice) this.getDevice(
                                new DeviceIdentifierImpl(DeviceClass.GAME_PLAY, cabDevice.getStatus().getLockedDevice().getDeviceId())
                            );
                            // For a game play device that is already host enabled, the host is
                            // expected to send setActiveDenoms; otherwise it is expected to send
                            // setGamePlayState.
                            if (gamePlayDevice.isHostEnabled()) {
                                expectedCommandName = "gamePlay.setActiveDenoms";
                            } else {
                                expectedCommandName = "gamePlay.setGamePlayState";
                            }
                            break;
                        }

                        case "G2S_voucher":
                            expectedCommandName = "voucher.setVoucherState";
                            break;

                        default:
                            this.warnf("        We found a Locked Device we don't support: [%s]", cabDevice.getStatus().getLockedDevice());
                            done = true;
                            break;
                    }
                    this.infof("        Cabinet is Host Disabled.  The Host has to send us the %s command.", expectedCommandName);
                    this.getHostId(HostType.OWNER);
                    DutAction.WaitForRequest wrq = new DutAction.WaitForRequest(
                        expectedCommandName,
                        cabDevice.getStatus().getLockedDevice().getDeviceId().toDisplayable()
                    );
                    List<OneEventOf> events = new ArrayList<>();
                    // The user is asked to have the host send that command. The wait request names
                    // the command and the locked device id.
                    DutRequest dutRequest = new DutInstructUserRequest(
                        UberDuration.C_0_SECONDS,
                        "name",
                        MessageIdType.ZERO,
                        events,
                        wrq,
                        "The Cabinet device is Host Disabled [disabled by %s].  Please send the %s command.",
                        cabDevice.getStatus().getLockedDevice(),
                        expectedCommandName
                    );
                    // The prompt is given a 5 second internal timeout.
                    dutRequest.setInternalTimeout(UberDuration.C_5_SECONDS);
                    this.stepUpdate("Instructing the user.");
                    DutResponse dutResponse = this.executeDut(dutRequest);
                    this.infof("    DUT Response: %s", dutResponse);
                    this.stepUpdate("");

                    // FALSE requests a stop of the run and CANCEL requests a skip; both end the
                    // loop with false. INTERRUPTED, TIMEOUT and any other outcome leave done
                    // unset, so the status is read again and the user may be prompted again.
                    switch (dutResponse.getOutcome()) {
                        case FALSE:
                            this.warnf("User hit the FALSE button.");
                            this.setStopRequested(true);
                            done = true;
                            retval = false;
                            break;

                        case CANCEL:
                            this.warnf("User hit the SKIP/CANCEL button.");
                            this.setSkipRequested(true);
                            done = true;
                            retval = false;
                            break;

                        case INTERRUPTED:
                        case TIMEOUT:
                            this.warnf("We got a DUT response we are not handling: %s", dutResponse);
                            break;

                        default:
                            // Pass.
                            break;
                    }
                    // Only when running inside Eclipse: a 10 second pause before the status is
                    // read again.
                    if (EclipseUtil.isInsideOfEclipse()) {
                        UberDuration.C_10_SECONDS.sleep();
                    }
                    continue;
                }
                case OPERATOR_MODE:
                case DEMO_MODE:
                case AUDIT_MODE: {
                    // All three modes are left through the same exit-operator-menu event. The next
                    // pass checks the result.
                    this.getEgm().getSmartEgm().getGameAPI().cabinetEvent(cabDevice.getDeviceId(), GameApi.CabinetEvent.EXIT_OPERATOR_MENU);
                    continue;
                }
                case OPERATOR_LOCKED: {
                    this.infof("        Need to release operator lock.");
                    // A cleared-faults cabinet event is what releases the operator lock here.
                    this.getEgm().getSmartEgm().getGameAPI().cabinetEvent(cabDevice.getDeviceId(), GameApi.CabinetEvent.CABINET_FAULTS_CLEARED);
                    continue;
                }
                case EGM_LOCKED: {
                    // The loop ends with true, so the prolog goes on while the cabinet is still
                    // EGM locked.
                    this.infof("        Need to complete transaction.  No idea how to do this.");
                    done = true;
                    continue;
                }
                case HOST_LOCKED: {
                    // Game play locks are cleared and handpay locks are keyed off; for every other locked device
                    // we stop here.
                    this.infof("        The Cabinet is locked.");
                    this.infof("        Locked Device: %s", cabDevice.getStatus().getLockedDevice());

                    // Inside this switch, continue jumps to the next pass of the outer while loop.
                    // It does not fall through to the next case.
                    switch (cabDevice.getStatus().getLockedDevice().getDeviceClass().getFacet()) {
                        // Locks held by these classes end the loop with true and are left in
                        // place.
                        case "G2S_cabinet":
                        case "G2S_eventHandler":
                        case "G2S_meters":
                        case "G2S_auditMeters":
                        case "G2S_noteAcceptor":
                        case "G2S_noteDispenser":
                        case "G2S_communications":
                            // Only the Host can clear the lock on these devices.
                            done = true;
                            continue;

                        case "G2S_gamePlay":
                            // Just clear the lock.
                            this.infof("        Cabinet locked by Game Play.  We are just going to clear it and keep moving.");
                            // The lock flag is cleared directly on the cabinet model, without any
                            // host command.
                            cabDevice.setEgmLocked(false);
                            continue;

                        case "G2S_handpay":
                            // Simulate pressing the Key Off Handpay button and keep going.
                            this.infof("        Cabinet locked by Handpay.  We are just going to handpay to local and keep moving.");
                            // A local handpay key-off releases the handpay lock. The next pass
                            // reads the resulting state.
                            this.getEgm().getSmartEgm().getGameAPI().keyedOff(KeyOffType.LOCAL_HANDPAY);
                            continue;

                        default:
                            this.infof("        We are not handling this locked device.  We are going to ignore it.");
                            done = true;
                    }
                    continue;
                }

                // Non-working states ... we can do nothing that's sane or reasonable with these.
                case TRANSPORT_DISABLED:
                case OPERATOR_DISABLED:
                case UNKNOWN:
                    this.warnf("We found an EGM State we don't support: [%s]", cabDevice.getStatus().getEgmState());
                    done = true;
                    continue;

                // Any other state is simply read again on the next pass.
                default:
                    continue;
            }
        }

        // retval is false only after a FALSE or CANCEL answer to the host-disabled prompt.
        return retval;
    }


    /**
     * Check whether the communications device is host enabled by the host (aka owner).
     *
     * <ul>
     *     <li>1. - Check enabled
     *     <ul>
     *         <li>- If hostEnabled == true then we are good.</li>
     *         <li>- If hostEnabled == false then nothing is done yet.</li>
     *     </ul>
     *     </li>
     * </ul>
     */
    private void checkForHostEnabled() {
        // Looks up the owner host's communications device. If the device is missing or already
        // host enabled, the method returns without acting.
        this.infof("    1.  Check for Host Enabled = true");
        HostId hostId = this.getHostId(HostType.OWNER);
        CommunicationsDevice comms = this.getDevice(CommunicationsDevice.class, hostId);
        this.infof("        Comms Device: %s", comms);
        if (comms == null) {
            return;
        }
        this.infof("        Comms Device Status: %s", comms.getStatus());
        if (comms.getStatus().isHostEnabled()) {
            return;
        }
        // TODO: Prompt the user to have the Host enable the communications device.
    }


    /**
     * If the cashable credit meter of the cabinet is not zero, enable the first note dispenser and dispense
     * its first note as cashable credits.
     */
    private void dispenseBills() {
        this.infof("    3.  Dispense Bills (if necessary)");

        // 1. Get the "F30-0002 Cashable Credit Meter" and compare it with zero.
        CabinetDevice cabDevice = this.findCabinetDevice();
        this.infof("        Cabinet Device       : %s", cabDevice);
        if (cabDevice == null) {
            return;
        }
        this.infof("        Cashable Credit Meter: %s", cabDevice.getCashableCreditMeter().formatAsDollars());
        // With zero cashable credits there is nothing to dispense, so the dispenser is left
        // untouched.
        if (cabDevice.getCashableCreditMeter().isZero()) {
            this.infof("        Nothing to do here.");
            return;
        }

        NoteDispenserDevice noteDispenser = this.getDevice(NoteDispenserDevice.class, DeviceId.FIRST);
        this.infof("        Note Dispenser Device: %s", noteDispenser);
        if (noteDispenser == null) {
            return;
        }
        // Both enable flags on the first dispenser are set before the dispense request is made.
        noteDispenser.setEgmEnabled(true);
        noteDispenser.setHostEnabled(true);

        // Use the first note the dispenser knows about.
        NoteDispenserDeviceNoteData noteToUse = null;
        // Only the first note entry is used. With no note data, nothing is dispensed.
        for (NoteDispenserDeviceNoteData note : noteDispenser.getNoteData()) {
            noteToUse = note;
            break;
        }

        if (noteToUse != null) {
            // The first note's value is dispensed from the first dispenser as cashable credits.
            GameApi.ApiResult result = this.getEgm()
                                           .getSmartEgm()
                                           .getGameAPI()
                                           .dispenseNotes(
                                               noteDispenser.getDeviceId(),
                                               noteToUse.getMoney(),
                                               GameApi.CreditType.CASHABLE,
                                               0,
                                               true
                                           );
            this.infof("        Result               : %s", result);
        }
    }


    /**
     * Returns the first enabled cabinet device, in the order getAllDevices gives, or null when
     * none is enabled. Every caller treats null as nothing to do.
     */
    private CabinetDevice findCabinetDevice() {
        Collection<AbstractDevice> cabDevices = this.getAllDevices(DeviceClass.CABINET);
        for (AbstractDevice device : cabDevices) {
            if (device.isEnabled()) {
                return (CabinetDevice) device;
            }
        }
        return null;
    }

    /**
     * Inserts the first note of the first note acceptor five times.  Currently disabled.
     */
    private void insertBills() {
        if (SystemUtil.isAlwaysTrue("disable this method")) {
            return;
        }

        CabinetDevice cabDevice = this.findCabinetDevice();
        if (cabDevice == null) {
            return;
        }

        NoteAcceptorDevice noteAcceptor = this.getDevice(NoteAcceptorDevice.class, DeviceId.FIRST);
        if (noteAcceptor == null) {
            return;
        }

        // Use the first note the acceptor knows about.
        NoteAcceptorDeviceNoteData noteToUse = null;
        for (NoteAcceptorDeviceNoteData noteData : noteAcceptor.getNoteData()) {
            noteToUse = noteData;
            break;
        }

        if (noteToUse != null) {
            for (int i = 0; i < 5; i++) {
                GameApi.ApiResult result = this.getEgm()
                                               .getSmartEgm()
                                               .getGameAPI()
                                               .insertNote(noteAcceptor.getDeviceId(), noteToUse.getMoney(), GameApi.NoteAction.DROP);
                this.infof("        Result               : %s", result);
            }

        }
    }
}
