/*
 * Prepares an EGM for a test case by sending a fixed series of G2S commands before the test body
 * runs. doExecute runs one command group per device area in a set order, and
 * GetCabinetStatusExecutor can hold the run there until the EGM reports ENABLED or the user
 * declines to reset it. The groups share the outer executor's state: owner host ID, device
 * lookups, schema version, sendRequest and the stop flag. Each group acts only on devices that the
 * owner host owns, or for cabinet status is a guest of. Cabinet and forced-event-subscription
 * changes are wrapped in entering and leaving option config mode.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.core.types.tcd.action.SetForcedEventSubAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.egm.tcur.CabinetCabinetOptions;
import com.caldanix.cvt.engine.services.egm.tcur.CabinetLimitOptions;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetDateTime;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetDateTime;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetDateTime;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetSupportedEvents;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGameDenomList;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGamePlayProfile;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGameDenoms;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGamePlayProfile;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlaySetActiveDenoms;
import com.caldanix.gsa.g2s.commands.meters.MetersClearMeterSub;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionList;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.commands.optionconfig.util.SetOptionChangeUnmarshaller;
import com.caldanix.gsa.g2s.commands.wat.WatGetWatStatus;
import com.caldanix.gsa.g2s.commands.wat.WatSetWatCashOut;
import com.caldanix.gsa.g2s.commands.wat.WatWatStatus;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.EgmState;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.enums.WatInterfaceMode;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDenomId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceClassSet;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sGameDenom;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscriptionSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersGetMeterSelects;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.SystemUtil;

public final class EgmTestCasePrologExecutor extends TestCaseExecutorSkeleton {
    /**
     * Idle time written into the cabinet options and compared in valuesAreAlreadySet; the
     * comparison is made in milliseconds via asMilliseconds().
     */
    static final UberDuration
        IDLE_TIME_PERIOD = UberDuration.C_0_SECONDS;

    /**
     * Target cabinet limits. They are read only inside the isAlwaysFalse-guarded checks in
     * valuesAreAlreadySet, so they matter only when that guard returns true.
     */
    static final long
        LARGE_WIN_LIMIT = 10000000L,
        MAX_CREDIT_METER = 10000000L;

    /**
     * Fixed step ID shared by every option change this prolog sends, both cabinet options and
     * forced event subscriptions, so those changes are tagged with one step.
     */
    static final GUID TEST_CASE_PROLOG_STEP_ID = new GUID("{11111111-1111-1111-1111-111111111111}");

    public
    EgmTestCasePrologExecutor(final TcdImplementation parent) {
        // The executor's own ID is the parent's test case ID plus "-pro"; for example, a parent ID
        // "TC-7" gives "TC-7-pro".
        super(EgmTestCasePrologExecutor.class,
            parent.getTestCaseId().getValue() + "-pro",
            parent, "EGM Test Case Prolog Command", "Prolog", TEST_CASE_PROLOG_STEP_ID);
    }

    @Override
    protected
    void doExecute() {
        // The steps between testCasePrologStart and testCasePrologStop run strictly in sequence;
        // each group finishes all its requests before the next one starts.
        testCasePrologStart();
        // Response managers are cleared before any request goes out, so responses from earlier
        // steps are not matched to the requests below.
        clearResponseManagers();
        // The alias must be registered before the first sendRequest so the EGM is reachable under
        // it during every group.
        setTransportAlias();

        // Event subscriptions are set up right after the descriptor read, before the cabinet
        // status check and the configuration groups run.
        new CommunicationsCommands().execute();
        new EventHandlerCommands().execute();
        // Blocks until the EGM reports ENABLED, the response cannot be built, or the user
        // declines. Its boolean result is ignored here, and the groups after it run even when it
        // has set the stop flag.
        new GetCabinetStatusExecutor().execute();
        new CabinetCommands().execute();
        new OptionConfigCommands().execute();
        new MetersCommands().execute();
        new GamePlayCommands().execute();
        new WatCommands().execute();
        new DataModelCommands().execute();


        // Communications are enabled only after every group has run.
        enableCommunications("Test Case Prolog");

        testCasePrologStop();
    }

    private
    void setTransportAlias() {
        // An alias meaning "all" is skipped; only a specific EGM ID is added as a transport alias.
        EgmId transportAlias = getTcd().getProcedure().getTransportAlias();
        if (!transportAlias.isAll())
            getEgm().addTransportAlias(transportAlias);
    }

    private
    class CabinetCommands extends CommandGroup {
        @Override
        void doExecute() {
            CabinetDevice cabinetDevice = getDevice(CabinetDevice.class, DeviceId.FIRST);
            if (null == cabinetDevice)
                return;

            // The credit meter check runs for any cabinet device that exists, before the
            // configurator and owner checks below.
            EgmTestCasePrologExecutor.this.execute(new CabinetCheckCreditMeterExecutor());

            // Config rights and ownership are checked separately, so a host that configures but
            // does not own the cabinet still updates the profile but skips the clock sync.
            if (cabinetDevice.isDeviceConfig(getOwnerHostId()))
                updateCabinetProfile(cabinetDevice);

            if (!cabinetDevice.isOwner(getOwnerHostId()))
                return;

            getCabinetDateTime(cabinetDevice);
        }

        /**
         * Reads the G2S_cabinetOptions option group through the option config device and returns
         * the first CabinetCabinetOptions unmarshalled from it. It returns null on a send error, a
         * missing response, a response of another type, or any exception while parsing or
         * unmarshalling.
         */
        private
        CabinetCabinetOptions getCabinetCabinetOptions(final CabinetDevice cabinetDevice,
                                                       final OptionConfigDevice device)
        {
            // The option group and option ID are both G2S_cabinetOptions here;
            // getCabinetLimitOptions uses the same group but asks for G2S_cabinetLimits.
            OptionConfigGetOptionList request
                = new OptionConfigGetOptionList(device, cabinetDevice,
                    "G2S_cabinetOptions", "G2S_cabinetOptions", false);
            infof("        Request             : %s", request.getQualifiedCommandName());

            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result
                = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData, UberDuration.C_5_SECONDS,
                UberDuration.C_5_SECONDS, 1, false);

            infof("        Result              : %s", result);

            if (result.isError())
                return null;

            // A non-error result can still carry no response, so both cases are checked before the
            // DOM is read.
            TransportMessageOutbound tmi = result.getResponse();
            if (null == tmi) {
                errorf("TestCaseSessionPrologExecutor#execute: we expected there to be a response but there was none [callResult=%s].", result);
                return null;
            }

            OptionConfigOptionList2 optionList;
            try {
                // The raw DOM is parsed into a G2S message for the current schema version. The
                // command factory then builds the typed command, tied to the request by its
                // message ID.
                G2sMessage g2sMessage = G2SMessageFactory.getInstance(tmi.getDOM(),
                    "internal", getSchemaVersion());
                G2sCommandFactory g2sCommandFactory = new G2sCommandFactory(getSchemaVersion());
                AbstractG2SCommand response = g2sCommandFactory.newInstance(g2sMessage, result.getRequestMessageId());

                infof("        Response            : %s [%s]", response.getQualifiedCommandName(), response.getClass());

                // Any reply other than an option list, such as an error or an unrelated command,
                // yields null so the caller abandons the update.
                if (!(response instanceof OptionConfigOptionList2))
                    return null;

                optionList = (OptionConfigOptionList2) response;
            } catch (Exception e) {
                errorf(e, "Unable to get the %s", "communications.commsStatus");

                return null;
            }

            // Converts the option list's parameters into CabinetCabinetOptions objects.
            SetOptionChangeUnmarshaller<CabinetCabinetOptions> unmarshaller
                = new SetOptionChangeUnmarshaller<CabinetCabinetOptions>(CabinetCabinetOptions.class, optionList);

            try {
                Collection<CabinetCabinetOptions> cabinetOptionsMany = unmarshaller.unmarshall();
                // Only the first unmarshalled options object is used; any further entries are
                // ignored.
                CabinetCabinetOptions cabinetOptions = CollectionUtil.getFirst(cabinetOptionsMany);

                infof("        cabinetOptions        : %s", cabinetOptions);

                return cabinetOptions;
            } catch (Exception e) {
                errorf(e, "Unable to unmarshall the option list");

                return null;
            }
        }

        private
        void getCabinetDateTime(final CabinetDevice cabinetDevice) {
            {
                CabinetGetDateTime command = new CabinetGetDateTime(cabinetDevice);
                UnitTestData unitTestData = new UnitTestData();
                SendRequestResult result
                    = sendRequest(cabinetDevice.getOwnerId(), command, unitTestData, UberDuration.C_90_SECONDS,
                        UberDuration.C_90_SECONDS, 1, false);

                if (result.isError())
                    return;

                CabinetCabinetDateTime dateTime = (CabinetCabinetDateTime) result.getResponse();
                if (null == dateTime)
                    return;

                Calendar now = DateUtil.newInstance();

                // The absolute difference is taken, so an EGM clock that is ahead counts the same
                // as one that is behind.
                long delta = Math.abs(now.getTimeInMillis() - dateTime.getCabinetDateTime().getTimeInMillis());

                // The check is strict: for example, CVT 10:00:05.000 against EGM 10:00:01.500
                // gives a delta of 3500 ms, which exceeds 3000 and triggers a set, while a delta
                // of exactly 3000 ms does not.
                if (delta > UberDuration.newInstance(3, TimeUnit.SECONDS).asMilliseconds()) {
                    /*
                     * The clocks differ by more than three seconds, so set the EGM's clock
                     * to the CVT's time.
                     */
                    warnf("The delta between the clock of the CVT and the EGM is %d.  Time to change the clock.", delta);


                    // A fresh timestamp is taken when the set command is built, rather than
                    // reusing the `now` used for the comparison.
                    CabinetSetDateTime command2 = new CabinetSetDateTime(cabinetDevice, DateUtil.newInstance());
                    unitTestData = new UnitTestData();
                    result
                        = sendRequest(cabinetDevice.getOwnerId(), command2, unitTestData, UberDuration.C_90_SECONDS,
                        UberDuration.C_90_SECONDS, 1, false);
                }
            }
        }

        private
        CabinetLimitOptions getCabinetLimitOptions(final CabinetDevice cabinetDevice,
                                                   final OptionConfigDevice device)
        {
            OptionConfigGetOptionList request
                = new OptionConfigGetOptionList(device, cabinetDevice,
                    "G2S_cabinetOptions", "G2S_cabinetLimits", false);
            infof("        Request             : %s", request.getQualifiedCommandName());

            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result
                = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData, UberDuration.C_5_SECONDS,
                UberDuration.C_5_SECONDS, 1, false);

            infof("        Result              : %s", result);

            if (result.isError())
                return null;

            TransportMessageOutbound tmi = result.getResponse();
            if (null == tmi) {
                errorf("TestCaseSessionPrologExecutor#execute: we expected there to be a response but there was none [callResult=%s].", result);
                return null;
            }

            OptionConfigOptionList2 optionList;
            try {
                G2sMessage g2sMessage = G2SMessageFactory.getInstance(tmi.getDOM(),
                    "internal", getSchemaVersion());
                G2sCommandFactory g2sCommandFactory = new G2sCommandFactory(getSchemaVersion());
                AbstractG2SCommand response = g2sCommandFactory.newInstance(g2sMessage, result.getRequestMessageId());

                infof("        Response            : %s [%s]", response.getQualifiedCommandName(), response.getClass());

                if (!(response instanceof OptionConfigOptionList2))
                    return null;

                optionList = (OptionConfigOptionList2) response;
            } catch (Exception e) {
                errorf(e, "Unable to get the %s", "communications.commsStatus");

                return null;
            }

            SetOptionChangeUnmarshaller<CabinetLimitOptions> unmarshaller
                = new SetOptionChangeUnmarshaller<CabinetLimitOptions>(CabinetLimitOptions.class, optionList);

            try {
                Collection<CabinetLimitOptions> cabinetLimitsMany = unmarshaller.unmarshall();
                CabinetLimitOptions cabinetLimit = CollectionUtil.getFirst(cabinetLimitsMany);

                infof("        cabinetLimit        : %s", cabinetLimit);

                return cabinetLimit;
            } catch (Exception e) {
                errorf(e, "Unable to unmarshall the option list");

                return null;
            }
        }

        private
        void updateCabinetProfile(final CabinetDevice cabinetDevice) {
            // The option config device is looked up by the owner host ID; without one, nothing can
            // be changed and the method returns.
            OptionConfigDevice device = getDevice(OptionConfigDevice.class, getOwnerHostId());
            if (null == device)
                return;

            infof("        Option Config Device: %s", device);

            // A default-constructed limits object is the placeholder. It is replaced by values
            // read from the EGM only when the isAlwaysFalse guard returns true, and in that case a
            // failed read aborts the update.
            CabinetLimitOptions limitOptions = new CabinetLimitOptions();
            if (SystemUtil.isAlwaysFalse("remove cabinet limit options")) {
                limitOptions = getCabinetLimitOptions(cabinetDevice, device);
                if (null == limitOptions)
                    return;
            }

            CabinetCabinetOptions cabinetOptions = getCabinetCabinetOptions(cabinetDevice, device);
            if (null == cabinetOptions)
                return;


            // If the values already match, the method returns without ever entering option config
            // mode.
            if (valuesAreAlreadySet(limitOptions, cabinetOptions)) {
                infof("        Values are already set.  Nothing to do here.");
                return;
            }

            infof("    Enter Option Config Mode");
            // The mode-exit call below runs whether or not entering succeeded; only the option
            // change itself depends on a successful entry.
            CvtEgm.EnterOptionConfigModeResult result = enterOptionConfigMode(device, true, "Setting the cabinet options.");
            infof("    Result: %s", result);

            if (!result.isError()) {
                // Only the idle time period is changed; the other cabinet options keep the values
                // read from the EGM and are sent back as they are.
                cabinetOptions.setIdleTimePeriod(IDLE_TIME_PERIOD);

                CvtEgm.SetOptionChangeParams params = new CvtEgm.SetOptionChangeParams();
                // The limits block is added only when this guard returns true; otherwise the
                // change contains just the cabinet options block.
                if (SystemUtil.isAlwaysFalse("remove set option changes")) {
                    params.add(new CvtEgm.SetOptionChangeParams.Block<CabinetLimitOptions>(CabinetLimitOptions.class,
                            cabinetDevice, Arrays.asList(limitOptions)));
                }

                params.add(new CvtEgm.SetOptionChangeParams.Block<CabinetCabinetOptions>(CabinetCabinetOptions.class,
                        cabinetDevice, Arrays.asList(cabinetOptions)));

                infof("    Time to set the cabinet options.");
                params.testSessionId(getTestSessionId());
                params.stepId(TEST_CASE_PROLOG_STEP_ID);
                params.comment("Test Case Prolog");
                // The result is only logged; a failed change does not stop the mode exit below or
                // the rest of the prolog.
                CvtEgm.SetOptionChangeResult r = setOptionChange(device, params, getBinding(), new UnitTestData());
                infof("    Result: %s", r);
            }

            infof("    Exit Option Config Mode");
            result = enterOptionConfigMode(device, false, "Done with setting the cabinet options.");
            infof("    Result: %s", result);
        }

        private
        boolean valuesAreAlreadySet(final CabinetLimitOptions limitOptions,
                                    final CabinetCabinetOptions cabinetOptions)
        {
            if (SystemUtil.isAlwaysFalse("remove checks for max credit meter and large win limits")) {
                if (limitOptions.getMaxCreditMeter() != MAX_CREDIT_METER)
                    return false;

                if (limitOptions.getLargeWinLimit() != LARGE_WIN_LIMIT)
                    return false;
            }

            // The EGM's idle time is compared as a millisecond count against IDLE_TIME_PERIOD
            // converted to milliseconds.
            if (cabinetOptions.getIdleTimePeriod() != IDLE_TIME_PERIOD.asMilliseconds())
                return false;

            return true;
        }
    }

    private
    class CommunicationsCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("CommunicationsCommands#execute");

            CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getOwnerHostId());
            // A missing device and a device the host does not own are both skipped the same way.
            if (null == commsDevice || !commsDevice.isOwner(getOwnerHostId()))
                return;

            getDescriptors(commsDevice);
        }

        private
        void getDescriptors(final CommunicationsDevice commsDevice) {
            // DeviceClass.ALL with DeviceId.ALL_DEVICES widens the filter to every device on the
            // EGM.
            GetDescriptorFilter filter =
                new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
            CommunicationsGetDescriptor command = new CommunicationsGetDescriptor(commsDevice, filter);
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData,
                UberDuration.C_5_SECONDS, UberDuration.C_5_SECONDS, 1, false);
            // The command and its result are handed to the event checker whatever the outcome;
            // errors are not checked here.
            sendToEventChecker(command, result);
        }
    }

    private
    class DataModelCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("DataModelCommands#execute");

            // Meter support and currency, game-denom and wager flags come from the schema
            // version's device class set, not from the device objects.
            G2sDeviceClassSet deviceClassSet = getSchemaVersion().getDeviceClasses();

            for (DeviceMap.DeviceMapEntry entry : getDeviceMap().getEntries()) {
                infof("    Consider %s", entry);

                G2sDeviceClassSet.FakeDeviceClass fakeDeviceClass = deviceClassSet.getDeviceClass(entry.getDeviceClass());
                if (!fakeDeviceClass.isSupportsMeters()) {
                    infof("        No meters associated with this entry.");
                    continue;
                }

                // The map entry's class and ID are turned into an identifier so the live device,
                // and from it its owner, can be found.
                AbstractDevice device = getDevice(new DeviceIdentifierImpl(entry.getDeviceClass(), entry.getDeviceId()));
                infof("        Target Device: %s", device);

                // The meters device is the one owned by the target device's owner, so each entry
                // is read through its own host's meters device; entries with no such meters device
                // are skipped.
                MetersDevice metersDevice = getDevice(MetersDevice.class, device.getOwnerId());
                if (null == metersDevice)
                    continue;

                infof("        Meters Device: %s", metersDevice);

                MetersGetMeterInfo request = new MetersGetMeterInfo(metersDevice, makeMetersSelect(device, fakeDeviceClass));
                UnitTestData unitTestData = new UnitTestData();
                SendRequestResult result = sendRequest(metersDevice.getOwnerId(), request, unitTestData,
                        UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);

                infof("            Response: %s", result);
            }
        }

        private
        MetersGetMeterSelects makeMetersSelect(final AbstractDevice device,
                                               final G2sDeviceClassSet.FakeDeviceClass fakeDeviceClass)
        {
            return new MetersGetMeterSelects() {
                @Override
                public
                Collection<? extends G2sMeterSubscription> getCurrencyMetersSubscriptions() {
                    List<G2sMeterSubscription> result = new ArrayList<>();

                    // For a class that is not a currency device, this returns an empty list rather
                    // than null.
                    if (fakeDeviceClass.isCurrencyDevice()) {
                        result.add(new LocalMeterSub(device));
                        result.add(new LocalMeterSub(device, DeviceId.ZERO));
                    }

                    return result;
                }

                @Override
                public
                Collection<? extends G2sMeterSubscription> getDeviceMetersSubscriptions() {
                    List<G2sMeterSubscription> result = new ArrayList<>();

                    // Device meters have no class flag check, so every metered device gets at
                    // least these two subscriptions.
                    result.add(new LocalMeterSub(device));
                    result.add(new LocalMeterSub(device, DeviceId.ZERO));

                    return result;
                }

                @Override
                public
                Collection<? extends G2sMeterSubscription> getGameDenomMetersSubscriptions() {
                    List<G2sMeterSubscription> result = new ArrayList<>();

                    if (fakeDeviceClass.isGameDenomDevice()) {
                        result.add(new LocalMeterSub(device));
                        result.add(new LocalMeterSub(device, DeviceId.ZERO));
                    }

                    return result;
                }

                @Override
                public
                Collection<? extends G2sMeterSubscription> getWagerMetersSubscriptions() {
                    List<G2sMeterSubscription> result = new ArrayList<>();

                    if (fakeDeviceClass.isWagerDevice()) {
                        result.add(new LocalMeterSub(device));
                        result.add(new LocalMeterSub(device, DeviceId.ZERO));
                    }

                    return result;
                }
            };
        }

        private
        class LocalMeterSub implements G2sMeterSubscription {
            private final G2sDeviceIdentifier device;

            /**
             * Keeps the device object itself as the identifier, so the subscription names exactly
             * that device.
             */
            LocalMeterSub(final AbstractDevice device) {
                this.device = device;
            }

            /**
             * Keeps only the device's class and pairs it with the given ID. For example, a device
             * and DeviceId.ZERO give an identifier of that class with ID zero.
             */
            LocalMeterSub(final AbstractDevice device, final DeviceId deviceId) {
                this.device = new DeviceIdentifierImpl(device.getDeviceClass(), deviceId);
            }

            @Override
            public
            G2sDeviceIdentifier getDevice() {
                return device;
            }

            @Override
            public
            boolean isIncludeMeterDefinitions() {
                return true;
            }
        }
    }

    private
    class EventHandlerCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("EventHandlerCommands#execute");

            // Devices are cast to EventHandlerDevice, which relies on getAllDevices returning only
            // that class for EVENT_HANDLER.
            Collection<AbstractDevice> devices = getAllDevices(DeviceClass.EVENT_HANDLER);

            for (AbstractDevice device : devices) {
                EventHandlerDevice eventHandlerDevice = (EventHandlerDevice) device;
                infof("   Consider %s", eventHandlerDevice);
                infof("        Owner Host ID: %s", getOwnerHostId());
                infof("        Is Owner     : %s", eventHandlerDevice.isOwner(getOwnerHostId()));
                if (!eventHandlerDevice.isOwner(getOwnerHostId())) {
                    infof("        We are not the owner of the device.");
                    continue;
                }

                // Reading the subscription after setting it lets the event checker see the
                // subscription that is now in force.
                getSupportedEvents(eventHandlerDevice);
                setEventSub(eventHandlerDevice);
                getEventSub(eventHandlerDevice);
            }
        }

        private
        void getEventSub(final EventHandlerDevice eventHandlerDevice) {
            EventHandlerGetEventSub command = new EventHandlerGetEventSub(eventHandlerDevice);
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(eventHandlerDevice.getOwnerId(), command, unitTestData,
                UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);
            sendToEventChecker(command, result);
        }

        private
        void getSupportedEvents(final EventHandlerDevice eventHandlerDevice) {
            EventHandlerGetSupportedEvents command = new EventHandlerGetSupportedEvents(eventHandlerDevice);
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(eventHandlerDevice.getOwnerId(), command, unitTestData,
                UberDuration.C_5_SECONDS, UberDuration.C_5_SECONDS, 1, false);
            sendToEventChecker(command, result);
        }

        private
        void setEventSub(final EventHandlerDevice eventHandlerDevice) {
            EventHandlerSetEventSub command
                = new EventHandlerSetEventSub(eventHandlerDevice, Collections.singletonList(new AllEvents()));
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(eventHandlerDevice.getOwnerId(), command, unitTestData,
                UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);
            sendToEventChecker(command, result);
        }

        private
        final class AllEvents extends EventHandlerDeviceEventSubscriptionSkeleton {
            AllEvents() {
                super(G2sDeviceIdentifier.ALL, "G2S_all");
            }

            @Override
            public
            boolean isEventPersist() {
                return true;
            }

            @Override
            public
            boolean isSendClassMeters() {
                return true;
            }

            @Override
            public
            boolean isSendDeviceMeters() {
                return true;
            }

            @Override
            public
            boolean isSendDeviceStatus() {
                return true;
            }

            @Override
            public
            boolean isSendTransaction() {
                return true;
            }

            @Override
            public
            boolean isSendUpdatableMeters() {
                return false;
            }
        }
    }

    private
    class GamePlayCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("GamePlayCommands#execute");

            // Only enabled devices in the device universe are visited; disabled game play devices
            // are left as they are.
            Collection<G2sDeviceIdentifier> ids = getAllEnabledUniverseDevices(DeviceClass.GAME_PLAY);

            for (G2sDeviceIdentifier deviceIdentifier : ids) {
                AbstractDevice gamePlayDevice = getDevice(deviceIdentifier);
                infof("    Consider %s", gamePlayDevice);
                if (!gamePlayDevice.isOwner(getOwnerHostId())) {
                    infof("        Not the owner.");
                    continue;
                }

                // Get the game play profile.
                GamePlayGetGamePlayProfile request = new GamePlayGetGamePlayProfile(gamePlayDevice);
                UnitTestData unitTestData = new UnitTestData();
                SendRequestResult result = sendRequest(gamePlayDevice.getOwnerId(), request, unitTestData,
                    UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);

                infof("            Response: %s", result);

                // An error or an unexpected reply type skips to the next device, so the denom
                // steps run only after a valid profile has been received.
                if (result.isError())
                    continue;

                if (!(result.getResponse() instanceof GamePlayGamePlayProfile)) {
                    infof("            Did not received the expected %s", "gamePlay.gamePlayProfile");
                    continue;
                }

                GamePlayGamePlayProfile response = (GamePlayGamePlayProfile) result.getResponse();
                infof("            Profile: %s", response.getProfile());

                GamePlayGetGameDenoms request1 = new GamePlayGetGameDenoms(gamePlayDevice);
                UnitTestData unitTestData1 = new UnitTestData();
                SendRequestResult result1 = sendRequest(gamePlayDevice.getOwnerId(), request1, unitTestData1,
                    UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);

                infof("            Response: %s", result1);

                if (result1.isError())
                    continue;

                if (!(result1.getResponse() instanceof GamePlayGameDenomList)) {
                    infof("            Did not received the expected %s", "gamePlay.gameDenomList");
                    continue;
                }

                GamePlayGameDenomList response1 = (GamePlayGameDenomList) result1.getResponse();
                infof("            Denom List:");

                boolean activeDenom = false;
                // Denom IDs are gathered into a set, so a denom listed twice is tried only once.
                // Iteration follows the ordering of the set that newTreeSet creates.
                Set<G2sDenomId> denomIds = CollectionUtil.newTreeSet("denomIds", G2sDenomId.class);

                for (G2sGameDenom gameDenom : response1.getGameDenoms()) {
                    denomIds.add(gameDenom.getDenomId());
                    infof("                Game Denom: %-12.12s [%s]", gameDenom.getDenomId().format(),
                        gameDenom.isActive() ? "Active" : "Inactive");

                    if (gameDenom.isActive())
                        activeDenom = true;
                }

                // A single active denom is enough to leave the device unchanged.
                if (activeDenom) {
                    infof("            One or more active denoms were found.  Nothing to do here.");
                    continue;
                }

                // Each attempt sends a list holding just one denom. On error the next ID is tried,
                // and the first success stops the loop, so at most one denom is activated per
                // device.
                for (G2sDenomId denomId : denomIds) {
                    infof("            Attempt to active Denom ID %s", denomId.format());
                    List<G2sDenomId> activeDenoms = new ArrayList<>();
                    activeDenoms.add(denomId);

                    GamePlaySetActiveDenoms request2 = new GamePlaySetActiveDenoms(gamePlayDevice, activeDenoms);
                    SendRequestResult result2 = sendRequest(gamePlayDevice.getOwnerId(), request2, unitTestData1,
                        UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);

                    infof("                Response: %s", result2);

                    if (result2.isError()) {
                        infof("                Well that didn't work.  Time to try the next denom.");
                    } else {
                        infof("                Single denom has been activated.");
                        break;
                    }
                }
            }
        }
    }

    private
    class GetCabinetStatusExecutor {
        boolean execute() {
            CabinetDevice cabinetDevice = getDevice(CabinetDevice.class, DeviceId.FIRST);
            if (null == cabinetDevice)
                return false;

            // A guest host may also poll status, unlike the cabinet option and clock steps, which
            // need config rights or ownership.
            if (!cabinetDevice.isOwner(getOwnerHostId()) && !cabinetDevice.isGuestHost(getOwnerHostId()))
                return false;

            // The loop has no retry limit; it ends only through one of the returns below, so a
            // user who keeps answering TRUE while the EGM stays disabled keeps it polling.
            while (true) {
                CabinetGetCabinetStatus request = new CabinetGetCabinetStatus(cabinetDevice);
                infof("    Request : %s", request);
                UnitTestData unitTestData = new UnitTestData();
                SendRequestResult result = sendRequest(cabinetDevice.getOwnerId(), request, unitTestData,
                    UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1, false);

                logIt(request, result);

                // buildResponse turns the result into a typed response; a null result ends the
                // wait with false rather than prompting the user.
                CabinetCabinetStatus response = (CabinetCabinetStatus) buildResponse(request, result);
                if (null == response)
                    return false;

                if (response.getStatus().getEgmState() == EgmState.ENABLED)
                    return true;


                List<OneEventOf> events = new ArrayList<>();

                // The prompt has an empty event list and waits for the user's answer, with the
                // current EGM state filled into the message text.
                DutRequest dutRequest = new DutInstructUserRequest(UberDuration.C_0_SECONDS, "name", MessageIdType.ZERO,
                    events, new DutAction.WaitForRequest(),
                    "Please reset the EGM to a playable state.  The EGM State is currently %s.",
                    response.getStatus().getEgmState());

                stepUpdate("Instructing the user.");
                DutResponse dutResponse = executeDut(dutRequest);
                infof("    DUT Response: %s", dutResponse);
                stepUpdate("");

                // TRUE means the user says the EGM was reset, so the loop goes round and checks
                // the status again.
                switch (dutResponse.getOutcome()) {
                    case TRUE:
                        break;

                    // Any refusal, timeout or interruption sets the stop flag. It returns true so
                    // the caller cannot tell this apart from an enabled EGM except by the flag.
                    case CANCEL:
                    case FALSE:
                    case INTERRUPTED:
                    case TIMEOUT:
                        setStopRequested(true);
                        /*
                         * The user did not confirm, so stop the run.
                         */
                        return true;

                    // Any other outcome is treated like TRUE and polls again.
                    default:
                        break;
                }
            }
        }
    }

    private
    class MetersCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("MetersCommands#execute");

            Collection<AbstractDevice> devices = getAllDevices(DeviceClass.METERS);
            for (AbstractDevice device : devices) {
                MetersDevice metersDevice = (MetersDevice) device;
                if (!metersDevice.isOwner(getOwnerHostId()))
                    continue;

                // The two clears are separate requests. A failure of the first is not checked, so
                // the second is still sent.
                clearMeterSub(metersDevice, MeterSubType.ON_EOD);
                clearMeterSub(metersDevice, MeterSubType.ON_PERIODIC);
            }
        }

        private
        void clearMeterSub(final MetersDevice metersDevice, final MeterSubType subType) {
            MetersClearMeterSub command = new MetersClearMeterSub(metersDevice, subType);
            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(metersDevice.getOwnerId(), command, unitTestData,
                    UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);
            sendToEventChecker(command, result);
        }
    }

    private
    class OptionConfigCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("OptionConfigCommands#execute");

            Collection<AbstractDevice> optionConfigDevices = getAllDevices(DeviceClass.OPTION_CONFIG);

            for (AbstractDevice device : optionConfigDevices) {
                OptionConfigDevice optionConfigDevice = (OptionConfigDevice) device;
                if (!optionConfigDevice.isOwner(getOwnerHostId()))
                    continue;

                // All event handler devices are fetched, without an ownership filter;
                // processDevice decides per pair whether to act, using its access and configurator
                // checks.
                Collection<AbstractDevice> eventHandlerDevices = getAllDevices(DeviceClass.EVENT_HANDLER);
                for (AbstractDevice eventHandlerDevice : eventHandlerDevices) {
                    processDevice(optionConfigDevice, (EventHandlerDevice) eventHandlerDevice);
                }
            }
        }

        private
        void processDevice(final OptionConfigDevice optionConfigDevice,
                           final EventHandlerDevice eventHandlerDevice)
        {
            if (!readAccess(optionConfigDevice)) {
                return;
            }

            if (!readAccess(eventHandlerDevice)) {
                return;
            }

            if (!isConfigurator(eventHandlerDevice)) {
                return;
            }

            // The final true argument differs from the cabinet option reads, which pass false.
            OptionConfigGetOptionList command
                = new OptionConfigGetOptionList(optionConfigDevice, eventHandlerDevice,
                    "G2S_eventHandlerOptions", "G2S_forcedSubscriptionTable", true);

            UnitTestData unitTestData = new UnitTestData();
            SendRequestResult result = sendRequest(optionConfigDevice.getOwnerId(), command, unitTestData,
                UberDuration.C_5_SECONDS, UberDuration.C_5_SECONDS, 1, false);

            if (result.isError())
                return;

            if (null == result.getResponse()) {
                return;
            }

            infof("    Result  : %s", result);
            // The response is cast directly without a type check, so a reply of another type
            // throws here instead of returning.
            OptionConfigOptionList2 response = (OptionConfigOptionList2) result.getResponse();
            infof("    Response: %s", response);

            Collection<SetForcedEventSubAction.ForcedEventSub> forcedEventSubs;
            try {
                // Only the unmarshaller's own exception is caught; it is logged and the device
                // pair is skipped.
                forcedEventSubs = new SetOptionChangeUnmarshaller<SetForcedEventSubAction.ForcedEventSub>(
                    SetForcedEventSubAction.ForcedEventSub.class, response).unmarshall();
            } catch (SetOptionChangeUnmarshaller.SetOptionChangeUnmarshallerException e) {
                errorf(e, "Unable to unmarshall the %s", response.getQualifiedCommandName());
                return;
            }

            infof("    Forced Event Subs: %d", forcedEventSubs.size());

            // An empty table means nothing to clear, so option config mode is never entered for
            // this pair.
            if (forcedEventSubs.isEmpty()) {
                infof("        There are no forced event subs to clear.  Nothing to do here.");
                return;
            }

            infof("    Enter Option Config Mode");
            CvtEgm.EnterOptionConfigModeResult result2
                = enterOptionConfigMode(optionConfigDevice, true, "Setting the forced event subs.");
            infof("    Result: %s", result2);

            if (!result2.isError()) {
                setForcedEventSubs(optionConfigDevice, eventHandlerDevice, forcedEventSubs);
            }

            infof("    Exit Option Config Mode");
            // The mode exit is sent even when entering failed, as in updateCabinetProfile.
            result2 = enterOptionConfigMode(optionConfigDevice, false, "Done with setting the forced event subs.");
            infof("    Result: %s", result2);
        }

        private
        void setForcedEventSubs(final OptionConfigDevice optionConfigDevice,
                                final EventHandlerDevice device,
                                final Collection<SetForcedEventSubAction.ForcedEventSub> forcedEventSubs)
        {
            infof("    Forced Event Subs: %d", forcedEventSubs.size());
            for (SetForcedEventSubAction.ForcedEventSub forcedEventSub : forcedEventSubs) {
                infof("        Forced Event Sub: %s", forcedEventSub);
            }

            // Repeats the caller's emptiness check, so the method also returns early if called
            // directly with an empty collection.
            if (forcedEventSubs.isEmpty())
                return;

            infof("    Time to clear the forced event subs");
            CvtEgm.SetOptionChangeParams params
                = new CvtEgm.SetOptionChangeParams(SetForcedEventSubAction.ForcedEventSub.class, device);
            params.testSessionId(getTestSessionId());
            params.stepId(TEST_CASE_PROLOG_STEP_ID);
            params.comment("Test Case Proglog");
            CvtEgm.SetOptionChangeResult r = setOptionChange(optionConfigDevice, params, getBinding(), new UnitTestData());
            infof("    Result: %s", r);
        }
    }

    private abstract
    class CommandGroup {
        abstract
        void doExecute();

        final
        void execute() {
            doExecute();
        }
    }

    private
    class WatCommands extends CommandGroup {
        @Override
        void doExecute() {
            infof("WatCommands#execute");

            Collection<G2sDeviceIdentifier> ids = getAllEnabledUniverseDevices(DeviceClass.WAT);

            for (G2sDeviceIdentifier deviceIdentifier : ids) {
                AbstractDevice watDevice = getDevice(deviceIdentifier);

                infof("    Consider %s", watDevice);

                if (!watDevice.isOwner(getOwnerHostId())) {
                    infof("        Not the owner.");
                    continue;
                }

                // The profile's interface mode is read from the local device object;
                // EGM-controlled devices are skipped without any request.
                if (((WATDevice) watDevice).getProfile().getInterfaceMode() == WatInterfaceMode.EGM_CONTROL) {
                    infof("        EGM Controlled.");
                    continue;
                }

                boolean sendSetWatCashOut = false;

                WatGetWatStatus request = new WatGetWatStatus(watDevice);
                infof("    Request : %s", request);
                UnitTestData unitTestData = new UnitTestData();
                SendRequestResult result = sendRequest(watDevice.getOwnerId(), request, unitTestData,
                    UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);

                infof("            Response: %s", result);

                if (result.isError())
                    continue;

                if (!(result.getResponse() instanceof WatWatStatus)) {
                    infof("            Did not received the expected %s", "wat.watStatus");
                    continue;
                }

                WatWatStatus response = (WatWatStatus) result.getResponse();
                infof("            cashOutToWat: %s", response.getStatus().isCashOutToWat());
                // The flag starts false and is set only from a valid status reply, so an error or
                // a wrong reply type leaves the device untouched.
                sendSetWatCashOut = response.getStatus().isCashOutToWat();

                if (sendSetWatCashOut) {
                    // Passing false asks the EGM to turn cash-out to WAT off.
                    WatSetWatCashOut request1 = new WatSetWatCashOut(watDevice, false);
                    infof("    Request : %s", request1);
                    UnitTestData unitTestData1 = new UnitTestData();
                    SendRequestResult result1 = sendRequest(watDevice.getOwnerId(), request1, unitTestData1,
                        UberDuration.C_90_SECONDS, UberDuration.C_90_SECONDS, 1, false);

                    infof("            Response: %s", result1);

                    // The reply is expected to be another WAT status; either failure case only
                    // logs and moves on to the next device.
                    if (result1.isError())
                        continue;

                    if (!(result1.getResponse() instanceof WatWatStatus)) {
                        infof("            Did not received the expected %s", "wat.watStatus");
                        continue;
                    }
                }
            }
        }
    }
}
