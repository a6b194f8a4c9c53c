/*
 * Brings the devices that this host owns on an EGM back into a usable state, logging each step and
 * sending G2S commands through the parent source. The communications device is asked for its
 * descriptor list, and each owned descriptor is then routed by device facet. Cabinet, bonus, GAT,
 * comm-config and option-config devices get a status query and, when needed, a corrective command
 * or EGM call. Other devices are enabled when the host has disabled them and unlocked when the
 * host has locked them. The parent holds every dependency: the EGM, device lookup, message
 * sending, the session id and progress updates.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.services.types.DeviceResetMechanismSource;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.bonus.BonusBonusActivity;
import com.caldanix.gsa.g2s.commands.bonus.BonusBonusStatus;
import com.caldanix.gsa.g2s.commands.bonus.BonusGetBonusStatus;
import com.caldanix.gsa.g2s.commands.bonus.BonusSetBonusLockOut;
import com.caldanix.gsa.g2s.commands.bonus.BonusSetBonusState;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetCabinetLockOut;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetCabinetState;
import com.caldanix.gsa.g2s.commands.cashout.CashoutSetCashoutState;
import com.caldanix.gsa.g2s.commands.central.CentralSetCentralState;
import com.caldanix.gsa.g2s.commands.coinacceptor.CoinAcceptorSetCoinAcceptorState;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommConfigModeStatus;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommConfigModeStatus;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.download.DownloadSetDownloadState;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventHandlerState;
import com.caldanix.gsa.g2s.commands.gat.GatGatLogList;
import com.caldanix.gsa.g2s.commands.gat.GatGetGatLog;
import com.caldanix.gsa.g2s.commands.handpay.HandpaySetHandpayState;
import com.caldanix.gsa.g2s.commands.hopper.HopperSetHopperState;
import com.caldanix.gsa.g2s.commands.idreader.IdReaderSetIdReaderState;
import com.caldanix.gsa.g2s.commands.mediadisplay.MediaDisplaySetMediaDisplayLockOut;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorSetNoteAcceptorState;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionConfigModeStatus;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionConfigModeStatus;
import com.caldanix.gsa.g2s.commands.player.PlayerSetPlayerState;
import com.caldanix.gsa.g2s.commands.printer.PrinterSetPrinterState;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveSetProgressiveLockOut;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveSetProgressiveState;
import com.caldanix.gsa.g2s.commands.smartcard.SmartCardSetSmartCardState;
import com.caldanix.gsa.g2s.commands.voucher.VoucherSetVoucherLockOut;
import com.caldanix.gsa.g2s.commands.voucher.VoucherSetVoucherState;
import com.caldanix.gsa.g2s.commands.wat.WatSetWatLockOut;
import com.caldanix.gsa.g2s.commands.wat.WatSetWatState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatComponentLogEntry;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatLogEntry;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import java.util.Set;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;

/**
 * <br>
 * <h1>DeviceResetMechanism</h1><br>
 *
 */
public final class DeviceResetMechanism extends LoggerProvider
{
    //~ Private Static Constants ----------------------------------------------------------------
    //                   ---------------------------

    private static final TestCaseId DEVICE_RESET_MECHANISM_TEST_CASE_ID = TestCaseId.newInstance("{7777777-7777-7777-7777-777777777777}");
    /**
     * Separator row printed above and below the descriptor table written by dump.
     */
    private static final String DIVIDER = "-------------------------------------------------------------------------------------------------------------";

    //~ Attributes -----------------------------------------------------------------------------
    //            ----------

    private final DeviceResetMechanismSource parent;

    //~ Constructors ---------------------------------------------------------------------------
    //             ------------

    /**
     * Standard constructor.
     *
     * @param parent The test parent
     */
    public DeviceResetMechanism(final DeviceResetMechanismSource parent)
    {
        // Hands the class and the tag "drm" to the logging base class that supplies infof, warnf
        // and errorf.
        super(DeviceResetMechanism.class, "drm");
        // The only state this object keeps. Every device lookup, send, EGM call and session id
        // passes through this reference.
        this.parent = parent;
    }

    //~ Methods --------------------------------------------------------------------------------
    //          -------

    /**
     * Execute the mechanism.
     *
     */
    public void execute()
    {
        // Logs entry before any work, so each run is visible even when the first request fails.
        infof("DeviceResetMechanism#execute");
        try
        {
            // Any exception thrown part-way stops the descriptor loop. Devices after the failing
            // one in the list are not handled in that run.
            doExecute();
        }
        catch (final Throwable t)
        {
            // Catches Throwable, so a failed cast, a failed parse or a missing device is logged
            // here and never reaches the caller.
            errorf(t, "Failed in our efforts to reset the devices");
        }
    }

    //~ Protected Methods ----------------------------------------------------------------------
    //                    ----------------

    /**
     * Log the owned devices that are disabled or locked by the host.
     *
     * @param descriptorList The descriptor list
     */
    protected void dump(final CommunicationsDescriptorList descriptorList)
    {
        infof("    The Descriptors");
        infof("        %-25.25s  %-12.12s  %-12.12s  %-12.12s", "Device", "Owner", "Host Enabled", "Host Locked");
        infof("        %s", DIVIDER);
        int count = 0;
        for (final G2sDeviceDescriptor descriptor : descriptorList.getDescriptors())
        {
            final String owner = (descriptor.isDeviceOwner() ? "Yes" : "No");

            // Comm-config, option-config and game-play rows are dropped from the table. Bonus and
            // GAT rows can still show up here even though processDescriptorList sends them down
            // their own paths.
            switch(descriptor.getDeviceIdentifier().getDeviceClass().getFacet())
            {
                case "G2S_commConfig":
                case "G2S_optionConfig":
                case "G2S_gamePlay":
                    continue;
                default:
                    break;
            }

            // Only owned devices that are disabled, locked or both get a row. For example, an
            // owned device that is enabled and locked prints a blank enabled column and "Locked".
            // An owned device that is enabled and not locked is skipped, and so is any device this
            // host does not own.
            if (descriptor.isDeviceOwner() == false || (descriptor.isHostEnabled() && descriptor.isHostLocked() == false)) continue;

            // Blank cells mark the normal state, so only the reason a row is listed stands out.
            final String hostEnabled = (descriptor.isHostEnabled()) ? "" : "Disabled";
            final String hostLocked = (descriptor.isHostLocked()) ? "Locked" : "";

            // The owner column always reads "Yes" here, because non-owners were skipped above.
            infof("        %-25.25s  %-12.12s  %-12.12s  %-12.12s", descriptor.getDeviceIdentifier(), owner, hostEnabled, hostLocked);
            count++;
        }
        // count covers printed rows only, so an empty list and a list with nothing to reset both
        // print the same message.
        if (count == 0)
        {
            infof("        Nothing to do here.");
        }
        infof("        %s", DIVIDER);
    }

    //~ Private Methods ------------------------------------------------------------------------
    //                  ---------------

    /**
     * This method does the actual work of executing the mechanism.
     *
     * @see  DeviceResetMechanism#execute()
     */
    private void doExecute()
    {
        // The communications device for this host's owner id is the entry point. Without one there
        // is nothing to query and the run ends quietly.
        final CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getOwnerHostId());
        if (commsDevice == null) return;

        final CommunicationsGetDescriptor request = new CommunicationsGetDescriptor(commsDevice);
        infof("    Send %s", request.getQualifiedCommandName());
        // Sent to the comms device's own host id, not to the owner id fetched above.
        final TransportAPICallResult transportResult = sendRequest(commsDevice.getHostId(), request);
        // The result class is logged because only a ResponseAPICallResult lets the run continue.
        infof("        response: %s [%s]", transportResult, transportResult.getClass());
        // Any other transport result, such as a non-response outcome, ends the run with nothing
        // changed.
        if (!(transportResult instanceof ResponseAPICallResult result)) return;
        if (result.isError()) return;

        // The parsed command is cast straight to CommunicationsDescriptorList. Any other command
        // type throws, and the run ends in execute.
        final CommunicationsDescriptorList response = (CommunicationsDescriptorList) parse(result);
        processDescriptorList(response);
    }

    /**
     * Enable the specified device.
     *
     * @param device The device to enable.
     */
    private void enableDevice(final AbstractDevice device)
    {
        // Game-play devices are returned from before anything is logged or sent.
        if (device.getDeviceClass().equals(DeviceClass.GAME_PLAY)) return
        ;

        AbstractG2SCommand command = null;
        // Every state command built below carries enabled = true and the disable text "DRM".
        final boolean enabled = true;
        final String disableText = "DRM";

        infof("        Enable device %s", device);
        // Each supported facet maps to that class's set-state command. A facet not listed leaves
        // command null and lands in the warning below.
        switch (device.getDeviceClass().getFacet())
        {
            case "G2S_bonus":
            {
                command = new BonusSetBonusState(device, enabled, disableText);
                break;
            }
            case "G2S_cabinet":
            {
                command = new CabinetSetCabinetState(device, enabled, disableText);
                break;
            }
            case "G2S_central":
            {
                command = new CentralSetCentralState(device, enabled, disableText);
                break;
            }
            case "G2S_coinAcceptor":
            {
                command = new CoinAcceptorSetCoinAcceptorState(device, enabled, disableText);
                break;
            }
            case "G2S_handpay":
            {
                command = new HandpaySetHandpayState(device, enabled, disableText);
                break;
            }
            case "G2S_hopper":
            {
                command = new HopperSetHopperState(device, enabled, disableText);
                break;
            }
            case "GTK_cashout":
            {
                command = new CashoutSetCashoutState(device, enabled, disableText);
                break;
            }
            case "G2S_noteAcceptor":
            {
                command = new NoteAcceptorSetNoteAcceptorState(device, enabled, disableText);
                break;
            }
            case "G2S_printer":
            {
                command = new PrinterSetPrinterState(device, enabled, disableText);
                break;
            }
            case "G2S_progressive":
            {
                command = new ProgressiveSetProgressiveState(device, enabled, disableText);
                break;
            }
            case "IGT_smartCard":
            {
                command = new SmartCardSetSmartCardState(device, enabled, disableText);
                break;
            }
            case "G2S_voucher":
            {
                command = new VoucherSetVoucherState(device, enabled, disableText);
                break;
            }
            case "G2S_wat":
            {
                command = new WatSetWatState(device, enabled, disableText);
                break;
            }
            case "G2S_communications":
            {
                command = new CommunicationsSetCommsState(device, enabled, disableText);
                break;
            }
            case "G2S_download":
            {
                command = new DownloadSetDownloadState(device, enabled, disableText);
                break;
            }
            case "G2S_eventHandler":
            {
                command = new EventHandlerSetEventHandlerState(device, enabled, disableText);
                break;
            }
            case "G2S_player":
            {
                command = new PlayerSetPlayerState(device, enabled, disableText);
                break;
            }
            case "G2S_idReader":
            {
                command = new IdReaderSetIdReaderState(device, enabled, disableText);
                break;
            }
            // Logs "Ignore." and returns without sending anything.
            case "G2S_gamePlay":
            {
                infof("            Ignore.");
                return
                ;
            }
            // These facets leave command null and would reach the warning. processDescriptorList,
            // the only caller, skips them before calling here.
            case "G2S_commConfig":
            case "G2S_optionConfig":
            default:
                break;
        }
        // For example, a disabled device whose facet is not in the switch gets this warning and no
        // command.
        if (command == null)
        {
            warnf("            We do not support the enabling of device %s", device);
            return;
        }

        infof("            Send %s", command.getQualifiedCommandName());

        // Sent to the device's own owner id. The result is logged but never checked, so a rejected
        // command still counts as done.
        final TransportAPICallResult result = sendRequest(device.getOwnerId(), command);
        infof("                Result: %s", result);

        // After the communications device is re-enabled, the EGM's data model thread is set to
        // idle. This runs whatever the send returned.
        if (device.getDeviceClass() == DeviceClass.COMMUNICATIONS)
        {
            parent.getEgm().getEgmDataModelThread()
                          .setEgmToIdleState();
        }

    }

    /**
     * Get the device of the specified class.
     *
     * @param clazz The type of device requested
     * @param hostId The host id
     *
     * @return The requested device or null if there is no such device.
     */
    private <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId)
    {
        // Delegates to the parent. The contract documented above says it returns null when no
        // device of that class exists for the host.
        return parent.getDevice(clazz, hostId);
    }

    /**
     * Finds the device for a descriptor's identifier. processDescriptorList uses it before
     * branching on the device's facet.
     */
    private AbstractDevice getDevice(final G2sDeviceIdentifier targetDevice)
    {
        return parent.getDevice(targetDevice);
    }

    /**
     * Centralize access to the {@code ownerHostId}.
     *
     * @return The owner's host id.
     */
    private HostId getOwnerHostId()
    {
        // Used only to find the communications device that starts a run.
        return parent.getOwnerHostId();
    }

    private TestSessionId getTestSessionId()
    {
        // Supplies the session id stamped on each EGM call made for comm-config, option-config and
        // GAT verification.
        return parent.getTestSessionId();
    }

    /**
     * Process the specified bonus device.
     *
     * @param bonusDevice A non-null reference to a bonus device
     */
    private void processBonusDevice(final BonusDevice bonusDevice)
    {
        infof("        Process device %s", bonusDevice);

        {
            // The command name is logged as fixed text here, unlike the generic paths that use
            // getQualifiedCommandName.
            infof("            Send %s", "bonus.getBonusStatus");
            final BonusGetBonusStatus request = new BonusGetBonusStatus(bonusDevice);
            // The transport result is cast without a check. A non-response result throws
            // ClassCastException, which ends the run in execute.
            final ResponseAPICallResult result = (ResponseAPICallResult) sendRequest(bonusDevice.getOwnerId(), request);
            infof("                Response: %s", result);

            final BonusBonusStatus response = (BonusBonusStatus) parse(result);
            infof("                    response.status.bonusActive: %s", response.getStatus()
                                                                                .isBonusActive());
            // If bonus activity is not active, nothing is sent and the device is left as it is.
            if (response.getStatus().isBonusActive() == false)
            {
                infof("                EGM is not monitoring the bonus activity.  No need to disable bonus monitoring.");
                return;
            }
        }

        {
            infof("            Send %s", "bonus.bonusActivity");
            // The false argument is what this step sends when status reports bonus activity as
            // active.
            final BonusBonusActivity request = new BonusBonusActivity(bonusDevice, false);
            final ResponseAPICallResult result = (ResponseAPICallResult) sendRequest(bonusDevice.getOwnerId(), request);
            infof("                Response: %s", result);

            // The reply is parsed as a bonus status only so that bonusActive can be logged.
            // Nothing acts on its value.
            final BonusBonusStatus response = (BonusBonusStatus) parse(result);
            infof("                    response.status.bonusActive: %s", response.getStatus()
                                                                                .isBonusActive());
        }
    }

    /**
     * Process the specified cabinet device.
     *
     * @param cabinetDevice A non-null reference to a cabinet device
     */
    private void processCabinet(final AbstractDevice cabinetDevice)
    {
        infof("        Process device %s", cabinetDevice);

        {
            infof("            Send %s", "cabinet.getCabinetStatus");
            // Status is read first so that a cabinet with money-in and game play already enabled
            // gets no set-state command.
            final CabinetGetCabinetStatus request = new CabinetGetCabinetStatus(cabinetDevice);
            ResponseAPICallResult result = (ResponseAPICallResult) sendRequest(cabinetDevice.getOwnerId(), request);
            infof("                Response: %s", result);

            final CabinetCabinetStatus response = (CabinetCabinetStatus) parse(result);
            infof("                    response.status.enableMoney: %s", response.getStatus()
                                                                                .isEnableMoneyIn());
            infof("                    response.status.enableGamePlay: %s", response.getStatus()
                                                                                   .isEnableGamePlay());

            // Both flags must be true to skip. For example, money-in true and game play false
            // still sends the set-state command below.
            if (response.getStatus()
                        .isEnableMoneyIn() && response.getStatus()
                                                      .isEnableGamePlay())
            {
                infof("                Money-in and Game Play have been been enabled.  Nothing to do.");
                return;
            }
        }

        {
            infof("            Send %s", "cabinet.setCabinetState");
            // Built with the one-argument constructor, so the state values come from that
            // command's defaults, not from this class.
            final CabinetSetCabinetState setStatus = new CabinetSetCabinetState(cabinetDevice);
            // After this returns, processDescriptorList still runs the enable and unlock checks
            // for the cabinet, so a host-disabled cabinet can get a second set-state command
            // through enableDevice.
            final ResponseAPICallResult result = (ResponseAPICallResult) sendRequest(cabinetDevice.getOwnerId(), setStatus);
            infof("                Response: %s", result);
        }
    }

    /**
     * Process the specified comm config device.
     *
     * @param commConfigDevice A non-null reference to a comm config device
     */
    private void processCommConfig(final AbstractDevice commConfigDevice)
    {
        infof("        Process device %s", commConfigDevice);
        {
            infof("            Send %s", "commConfig.getCommConfigModeStatus");
            final CommConfigGetCommConfigModeStatus request = new CommConfigGetCommConfigModeStatus(commConfigDevice);
            ResponseAPICallResult result = (ResponseAPICallResult) sendRequest(commConfigDevice.getOwnerId(), request);
            infof("                Response: %s", result);

            // The mode flag decides whether the EGM call below is made at all.
            final CommConfigCommConfigModeStatus response = (CommConfigCommConfigModeStatus) parse(result);
            infof("                    response.status.commConfigModeStatus: %s", response.getStatus()
                                                                                            .isCommConfigModeStatus());

            // A device that is not in comm config mode is left alone.
            if (response.getStatus()
                        .isCommConfigModeStatus() == false)
            {
                infof("                We are not in Comm Config Mode so there is no reason to exit Comm Config Mode.");
                return;
            }
        }

        // The params carry enable(false), fixed disable text and comment, the run's session id,
        // and the fixed test case id of this mechanism. Each EGM call made here is tagged with
        // that same test case id.
        final CvtEgm.EnterCommConfigModeParams params = new CvtEgm.EnterCommConfigModeParams();
        params.enable(false);
        params.disableText("Device Reset Mechanism");

        params.comment("Device Reset Mechanism");
        params.testSessionId(getTestSessionId());
        params.testCaseId(DeviceResetMechanism.DEVICE_RESET_MECHANISM_TEST_CASE_ID);

        // Goes through the EGM wrapper, not a direct sendRequest, so the wrapper decides which
        // commands are sent.
        parent.getEgm()
              .enterCommConfigMode(commConfigDevice, params);
    }

    /**
     * Reset each device owned by this host in the descriptor list.
     *
     * @param descriptorList The descriptor list
     */
    private void processDescriptorList(final CommunicationsDescriptorList descriptorList)
    {
        // The table is logged before any command goes out, so it shows the state as it was when
        // the run began.
        dump(descriptorList);

        for (final G2sDeviceDescriptor descriptor : descriptorList.getDescriptors())
        {
            // Devices owned by another host are never touched, whatever their enabled or locked
            // state.
            if (descriptor.isDeviceOwner() == false) continue;

            // The descriptor's identifier is turned into a local device object, and its facet
            // picks the branch below.
            final AbstractDevice device = getDevice(descriptor.getDeviceIdentifier());
            switch(device.getDeviceClass().getFacet())
            {
                case "G2S_cabinet":
                {
                    // Cabinet uses break, not continue, so after processCabinet it also goes
                    // through the enable and unlock checks below.
                    processCabinet(device);
                    break;
                }
                case "G2S_optionConfig":
                {
                    processOptionConfig(device);
                    // The config, GAT and bonus branches use continue. Their host-enabled and
                    // host-locked flags are never acted on here.
                    continue;
                }
                case "G2S_commConfig":
                {
                    processCommConfig(device);
                    continue;
                }
                case "G2S_gat":
                {
                    processGatDevice((GATDevice) device);
                    continue;
                }
                case "G2S_bonus":
                {
                    processBonusDevice((BonusDevice) device);
                    continue;
                }

                default:
                    break;
            }
            // Enable comes before unlock. A device that is both disabled and locked gets a
            // set-state command and then a set-lockout command.
            if (descriptor.isHostEnabled() == false)
            {
                enableDevice(device);
            }

            if (descriptor.isHostLocked())
            {
                // Only facets listed in unlockDevice get a command. Others log a warning.
                unlockDevice(device);
            }

        }
    }

    /**
     * Process the specified G2S GAT device.
     *
     * @param gatDevice A non-null reference to a G2S GAT device
     */
    private void processGatDevice(final GATDevice gatDevice)
    {

// Attempt the operation up to 60 times.

        for (int i = 0; i < 60; i++)
        {
            // Each attempt re-reads the whole GAT log. With at most 60 attempts and a 5-second
            // wait between them, the wait adds up to about 300 seconds, plus request time, before
            // the method gives up without verifying.
            infof("            Attempt #%d of 60", i + 1);

            // The GAT log request is sent with the arguments 0L and 0 on every attempt.
            final GatGetGatLog request = new GatGetGatLog(gatDevice, 0L, 0);
            infof("    Send %s", request.getQualifiedCommandName());
            final TransportAPICallResult transportResult = sendRequest(gatDevice.getOwnerId(), request);
            infof("        response: %s [%s]", transportResult, transportResult.getClass());
            // A non-response or error result ends GAT processing at once, with no verification.
            if (!(transportResult instanceof ResponseAPICallResult result)) return;
            if (result.isError()) return;

            // Rebuilt on each attempt, so failures are worked out from the latest log only. Being
            // a set, a component that failed in several entries triggers only one verify call.
            final Set<String> failedComponents = CollectionUtil.newSet("failedComponents", String.class);
            final GatGatLogList response = (GatGatLogList) parse(result);

            // Counts every component entry, across all log entries, whose verify state is neither
            // FAILED nor PASSED.
            int outstandingResults = 0;
            // Entries are walked in the order getLogSorted returns. A PASSED entry removes an
            // earlier FAILED one for the same component, but a FAILED entry seen later adds it
            // back.
            for (final GatLogEntry entry : response.getLogSorted())
            {
                for (final GatComponentLogEntry component : entry.getComponentLog())
                {

                    // For example, component A is FAILED in the first entry and PASSED in the
                    // second, so A ends outside the set. In the reverse order A stays in the set
                    // and is verified.
                    switch (component.getVerifyState())
                    {
                        case FAILED:
                        {
                            infof("    Failed component %s", component.getComponentId());
                            failedComponents.add(component.getComponentId());
                            break;
                        }
                        case PASSED:
                        {
                            // A PASSED entry for a component not in the set changes nothing and
                            // logs nothing.
                            if (failedComponents.remove(component.getComponentId()))
                            {
                                infof("    Removing Failed component %s", component.getComponentId());
                            }
                            break;
                        }
                        default:
                        {
                            // Any pending state blocks verification for the whole attempt, even
                            // for components that have already failed.
                            infof("    GAT verification for %s is still outstanding.", component.getComponentId());
                            outstandingResults++;
                            break;
                        }
                    }
                }
            }

// If there are no outstanding verifications, verify all reported errors.

            if (outstandingResults == 0)
            {
                // Runs only when no results are pending. If no component ended up failed, nothing
                // is sent.
                failedComponents.forEach(componentId ->
                {
                    final CvtEgm.VerifyComponentParams params = new CvtEgm.VerifyComponentParams();
                    params.comment("Device Reset Mechanism");
                    params.testSessionId(getTestSessionId());
                    params.testCaseId(DeviceResetMechanism.DEVICE_RESET_MECHANISM_TEST_CASE_ID);
                    params.componentId(componentId);
                    // Each failed component gets its own EGM verify call, tagged with the session
                    // id and the test case id of this mechanism.
                    parent.getEgm().verifyComponent(gatDevice, params);
                });
                // Leaves the retry loop after verification has been requested. Later log changes
                // are not checked.
                break;
            }

// There are outstanding verifications.  Wait a little before trying again.

            parent.stepUpdate("Waiting 5 seconds for %s outstanding GAT verifications to finish.", (long) outstandingResults);
            // After the 60th attempt the loop still waits here, then ends without verifying
            // anything.
            infof("   Waiting 5 seconds for outstanding verifications to finish.");
            // Blocks the calling thread for the full five seconds.
            UberDuration.C_5_SECONDS.sleep();
        }
    }

    /**
     * Process the specified option config device.
     *
     * @param optionConfigDevice A non-null reference to an option config device
     */
    private void processOptionConfig(final AbstractDevice optionConfigDevice)
    {
        infof("        Process device %s", optionConfigDevice);
        {
            infof("            Send %s", "optionConfig.getOptionConfigModeStatus");
            final OptionConfigGetOptionConfigModeStatus request = new OptionConfigGetOptionConfigModeStatus(optionConfigDevice);
            ResponseAPICallResult result = (ResponseAPICallResult) sendRequest(optionConfigDevice.getOwnerId(), request);
            infof("                Response: %s", result);

            // The mode flag decides whether the EGM call below is made at all.
            final OptionConfigOptionConfigModeStatus response = (OptionConfigOptionConfigModeStatus) parse(result);
            infof("                    response.status.optionConfigModeStatus: %s", response.getStatus()
                                                                                            .isOptionConfigModeStatus());

            // A device that is not in option config mode is left alone.
            if (response.getStatus()
                        .isOptionConfigModeStatus() == false)
            {
                infof("                We are not in Option Config Mode so there is no reason to exit Option Config Mode.");
                return;
            }
        }

        // Built the same way as in processCommConfig, with enable(false) and this mechanism's
        // fixed text, session id and test case id.
        final CvtEgm.EnterOptionConfigModeParams params = new CvtEgm.EnterOptionConfigModeParams();
        params.enable(false);
        params.disableText("Device Reset Mechanism");

        params.comment("Device Reset Mechanism");
        params.testSessionId(getTestSessionId());
        params.testCaseId(DeviceResetMechanism.DEVICE_RESET_MECHANISM_TEST_CASE_ID);

        // Goes through the EGM wrapper, which decides which option-config commands are sent.
        parent.getEgm()
              .enterOptionConfigMode(optionConfigDevice, params);
    }

    /**
     * Send a request to the specified host.
     *
     * @param targetHostId The host to send the request to
     * @param request The request
     *
     * @return The transport layer result of sending the request.
     */
    private TransportAPICallResult sendRequest(final HostId targetHostId, final AbstractG2SCommand request)
    {
        // Every command in this class is sent through this call, and callers choose the target
        // host id.
        return parent.sendRequest(targetHostId, request);
    }

    /**
     * The command in a response, parsed from the inbound message as TcdImplementationContext#sendRequest
     * does. A failed parse throws, which ends the pass in execute.
     */
    private AbstractG2SCommand parse(final ResponseAPICallResult result)
    {
        try
        {
            // The inbound DOM is turned into a message using the EGM's schema version. The same
            // version is then used to build the command, together with the id of the request that
            // produced this response.
            final G2sMessage message = G2SMessageFactory.getInstance(result.<TransportMessageInbound>getResponse().getDOM(), "internal", parent.getEgm().getSchemaVersion());
            return new G2sCommandFactory(parent.getEgm().getSchemaVersion()).newInstance(message, result.getRequestMessageId());
        }
        catch (final Exception e)
        {
            // Checked and unchecked failures alike become an IllegalStateException that keeps the
            // cause.
            throw new IllegalStateException("Unable to parse the response", e);
        }
    }

    /**
     * Unlock the specified device.
     *
     * @param device The device to unlock.
     */
    private void unlockDevice(final AbstractDevice device)
    {
        // Every lockout command built below uses lockOut = false, lock text "DRM" and a timeout of
        // 1000 ms, taken from one second in milliseconds.
        AbstractG2SCommand command = null;
        final boolean lockOut = false;
        final String lockText = "DRM";
        final long lockTimeOut = UberDuration.C_1_SECOND.asMilliseconds();

        infof("        Unlock device %s", device);
        // Only six facets map to a set-lockout command. For example, a host-locked note acceptor
        // falls into default and gets the warning below.
        switch (device.getDeviceClass().getFacet())
        {
            case "G2S_bonus":
            {
                command = new BonusSetBonusLockOut(device, lockOut, lockText, lockTimeOut);
                break;
            }
            case "G2S_cabinet":
            {
                command = new CabinetSetCabinetLockOut(device, lockOut, lockText, lockTimeOut);
                break;
            }
            case "IGT_mediaDisplay":
            {
                command = new MediaDisplaySetMediaDisplayLockOut(device, lockOut, lockText, lockTimeOut);
                break;
            }
            case "G2S_progressive":
            {
                command = new ProgressiveSetProgressiveLockOut(device, lockOut, lockText, lockTimeOut);
                break;
            }
            case "G2S_voucher":
            {
                command = new VoucherSetVoucherLockOut(device, lockOut, lockText, lockTimeOut);
                break;
            }
            case "G2S_wat":
            {
                command = new WatSetWatLockOut(device, lockOut, lockText, lockTimeOut);
                break;
            }
            // Communications and the config facets are listed with default and get no lockout
            // command. The config facets never get here from processDescriptorList.
            case "G2S_communications":
            case "G2S_commConfig":
            case "G2S_optionConfig":
            default:
                break;
        }
        if (command == null)
        {
            warnf("            We do not support the unlocking of device %s", device);
            return;
        }

        infof("            Send %s", command.getQualifiedCommandName());

        // Sent to the device's owner id. The result is logged only, so a rejected unlock is not
        // retried.
        final TransportAPICallResult result = sendRequest(device.getOwnerId(), command);
        infof("                Result: %s", result);
    }
}
