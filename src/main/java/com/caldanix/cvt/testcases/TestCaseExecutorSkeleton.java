/*
 * Provides the base for test-case step executors: a subclass supplies doExecute, and execute()
 * wraps it with step status updates and logs any Throwable instead of passing it on. Nearly every
 * service comes from the parent TcdImplementation. The skeleton stamps each outgoing G2S command
 * with its own comment, the test session id and the step id before handing the send on. Delivery
 * outcomes passed to logIt feed the sent and not-sent counters, and the local skip and stop flags
 * are read alongside the parent's stop flag. Nested CommandExecutor subclasses run through
 * execute(CommandExecutor), which turns exceptions into false. The cabinet credit check repeatedly
 * reads the credit meters, tries a DFT and then a WAT cash-out, and otherwise asks a user to cash
 * out.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.Event;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsStatus;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetCommsStatus;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.DftDirection;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.enums.WatInterfaceMode;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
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
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;

/**
 * Inherits infof, warnf and errorf from LoggerProvider, which every method here uses for its step
 * log; subclasses only implement doExecute and call the protected helpers.
 */
public abstract class TestCaseExecutorSkeleton extends LoggerProvider {

    //=====================================================================
    // Attributes
    //=====================================================================

    protected final TcdImplementation parent;

    /**
     * Stamped on each outgoing command: the public sendRequest uses stepId.getGuid() while the
     * protected overload uses stepId.toNaturalString(), and the parent also receives it as a
     * separate argument.
     */
    private final GUID stepId;
    private final String title;
    /**
     * Set as the comment on every command sent through either sendRequest, on option-change
     * params, and passed to enterOptionConfigMode.
     */
    private final String comment;

    /**
     * Changed only through setSkipRequested; read by isSkipRequested and toString.
     */
    private boolean skipRequested;
    /**
     * Combined with the parent's flag in isStopRequested; the credit check sets it to true when
     * the user declines or the instruction times out.
     */
    private boolean stopRequested;

    /**
     * These counters change only inside logIt, so sends whose result is never passed to logIt are
     * not counted in either one.
     */
    private int commandsSent;
    private int commandsNotSent;

    //=====================================================================
    // Constructors
    //=====================================================================

    protected TestCaseExecutorSkeleton(final Class<?> clazz, final String component, final TcdImplementation parent, final String comment, final String title, final GUID stepId) {

        super((Class) clazz, component );

        this.parent = parent;
        this.comment = comment;
        this.title = title;
        this.stepId = stepId;
    }

    //=====================================================================
    // Operations
    //=====================================================================

    abstract protected void doExecute();

    /**
     * Being final, every subclass run gets the same status messages around doExecute; Throwable is
     * caught, so even Errors from doExecute are logged and never reach the caller.
     */
    public final void execute() {

        infof("    %s#execute", getClass().getSimpleName());

        stepUpdate("Run Test Case %s", title);

        try {
            doExecute();
        }
        catch (Throwable t) {
            errorf(t, "Unable to complete");
        }

        // Clears the step status whether doExecute finished or threw, since the catch block does
        // not rethrow.
        stepUpdate("");
        infof("    %s#execute is done.", getClass().getSimpleName());
    }

    //=====================================================================
    // Getters
    //=====================================================================

    public int getCommandsNotSent() {
        return commandsNotSent;
    }

    public int getCommandsSent() {
        return commandsSent;
    }

    public <T extends AbstractDevice> T getDevice(Class<T> clazz, HostId hostId) {
        return parent.getDevice(clazz, hostId);
    }

    public AbstractDevice getDevice(G2sDeviceIdentifier device) {
        return parent.getDevice(device);
    }

    public CvtEgm getEgm() {
        return parent.getEgm();
    }

    /**
     * Resolved through the parent on every call, so it follows whatever owner host the parent
     * currently reports.
     */
    public HostId getOwnerHostId() {
        return getHostId(HostType.OWNER);
    }

    public TestSessionId getTestSessionId() {
        return parent.getTestSessionId();
    }

    public boolean isSkipRequested() {
        return skipRequested;
    }

    /**
     * A stop is in effect if either this executor or the parent test case asked for one.
     */
    public boolean isStopRequested() {
        return stopRequested || parent.isStopRequested();
    }

    public void stepUpdate(final String msg, final Object... args) {
        parent.stepUpdate(msg, args);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( tcd=" + parent.getTestCaseId().toDisplayable()
                + ", skipRequested=" + isSkipRequested() + ", stopRequested=" + isStopRequested() + " )";
    }

    //=====================================================================
    // Operations
    //=====================================================================

    protected <T extends AbstractG2SCommand> T buildResponse(final AbstractG2SCommand request, final SendRequestResult result) {

        // On a delivery error the failure is logged and null is returned; callers must null-check
        // before using the response.
        if (result.isError()) {
            reportError("unable to send request %s [%s].", request.getQualifiedCommandName(), result);
            return null;
        }

        // casting to <T> only on assignment statement
        @SuppressWarnings("unchecked")
        T response = (T) result.getResponse();

        // The cast to T is unchecked, so a response of the wrong type only fails with
        // ClassCastException where the caller assigns it.
        return response;
    }

    protected void clearG2sAckResponseManagerConfig() {
        getEgm().clearG2sAckResponseManagerConfig();
    }

    protected void clearResponseManagerConfig() {
        getEgm().clearResponseManagerConfig();
    }

    /**
     * Clears the ordinary response-manager config first and then the G2S ack config, both on the
     * EGM.
     */
    protected void clearResponseManagers() {
        clearResponseManagerConfig();
        clearG2sAckResponseManagerConfig();
    }

    protected void clearTransportAliases() {

        EgmId transportAlias = getTcd().getProcedure().getTransportAlias();

        // Transport aliases are cleared only when the procedure targets one alias; with the "all"
        // alias they are left as they are.
        if (!transportAlias.isAll()) {
            getEgm().clearTransportAliases();
        }
    }

    /**
     * Sends getCommsStatus to the owner, and only if the reply says the host is disabled, sends
     * setCommsState with enable=true and comment2; both use a 5-second timeout and time-to-live
     * and a single delivery attempt.
     */
    protected void enableCommunications(final String comment2) {

        CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getOwnerHostId());
        // Returns quietly when there is no communications device or the owner host does not own
        // it, since both commands are addressed to the device owner.
        if (commsDevice == null || !commsDevice.isOwner(getOwnerHostId())) {
            return;
        }

        CommunicationsGetCommsStatus command = new CommunicationsGetCommsStatus(commsDevice);
        // The same empty UnitTestData is passed to both the status query and the set-state
        // request.
        UnitTestData unitTestData = new UnitTestData();

        SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData, UberDuration.C_5_SECONDS, UberDuration.C_5_SECONDS, 1, false);
        if (result.isError()) {
            return;
        }

        // A successful delivery with some other response type, or none, is treated as unknown
        // status and nothing is changed.
        if (!(result.getResponse() instanceof CommunicationsCommsStatus)) {
            infof("            Did not received the expected %s", "communications.commsStatus");
            return;
        }

        CommunicationsCommsStatus response = (CommunicationsCommsStatus) result.getResponse();
        if (response.getStatus().isHostEnabled()) {
            return;
        }

        //  The device is host disabled, so try to enable it.
        warnf("Device %s is not Host enabled.  The CVT will attempt to enabled it now.", commsDevice);

        CommunicationsSetCommsState command2 = new CommunicationsSetCommsState(commsDevice, true, comment2);
        result = sendRequest(commsDevice.getOwnerId(), command2, unitTestData, UberDuration.C_5_SECONDS, UberDuration.C_5_SECONDS, 1, false);
        if (result.isError()) {
            warnf("    Failed to deliver command %s.", command2.getQualifiedCommandName());
            return;
        }

        warnf("    Device %s has been enabled.", commsDevice);

        // A delivered setCommsState with no response still counts as enabled; the type check below
        // only adds a warning.
        if (result.getResponse() == null) {
            return;
        }

        if (!(result.getResponse() instanceof CommunicationsCommsStatus)) {
            warnf("            Did not received the expected response %s [%s]", "communications.commsStatus", result.getResponse().getClass());
        }
    }

    /**
     * Unlike the protected overload, this sends straight through the EGM with a fixed 30-second
     * timeout and time-to-live and one attempt, carries no UnitTestData and does not go through
     * the parent.
     */
    public TransportAPICallResult sendRequest(HostId targetHostId, AbstractG2SCommand request) {

        infof("    Send request %s", request.getQualifiedCommandName());

        request.setComment(comment);
        request.setTestSessionId2(parent.getTestSessionId().toNaturalString());
        request.setStepId2(stepId.getGuid());

        TransportAPICallResult result = parent.getEgm().sendRequest(targetHostId,
                UberDuration.C_30_SECONDS.asMilliseconds(),
                UberDuration.C_30_SECONDS.asMilliseconds(),
                1,
                request
        );

        infof("        Result: %s", result);

        return result;
    }

    protected HostId getHostId(final HostType hostType) {
        return parent.getHostId(hostType);
    }

    protected TestCaseDefinition getTcd() {
        return parent.getTcd();
    }

    protected String getTitle() {
        return title;
    }

    /**
     * True when the owner host is the configuration host of the given device.
     */
    protected boolean isConfigurator(final AbstractDevice device) {
        return device.isConfigHost(getOwnerHostId());
    }

    /**
     * Each call increments exactly one counter: commandsNotSent on a delivery error, commandsSent
     * otherwise, even when no response message came back.
     */
    protected void logIt(final AbstractG2SCommand request, final SendRequestResult response) {

        if (response.isError()) {
            warnf("            Failed to deliver request %s [%s]", request.getQualifiedCommandName(), response);
            commandsNotSent++;
        }
        else if (response.getResponse() == null) {
            infof("            Response: Success - <unknown>");
            commandsSent++;
        }
        else {
            infof("            Response: Success - %s", response.getResponse().getQualifiedCommandName());
            commandsSent++;
        }
    }

    /**
     * Read access means the owner host is either the device owner or one of its guest hosts.
     */
    protected boolean readAccess(final AbstractDevice device) {

        HostId hostId = getOwnerHostId();

        if (device.isOwner(hostId)) {
            return true;
        }

        if (device.isGuestHost(hostId)) {
            return true;
        }

        return false;
    }

    protected boolean reportError(final AbstractDevice device, final String msg, final Object... args) {
        return reportError(device.toDisplayable(), msg, args);
    }

    /**
     * Always returns false so callers can write "return reportError(...)" to log and fail in one
     * statement.
     */
    protected boolean reportError(final String msg, final Object... args) {
        errorf(msg, args);
        return false;
    }

    /**
     * Always returns true, the success counterpart of reportError; the message is formatted with
     * TextUtil before logging.
     */
    protected boolean reportSuccess(final String msg, final Object... args) {
        infof("Success: %s", TextUtil.format(msg, args));
        return true;
    }

    /**
     * The command must be an AbstractG2SCommand, because it is cast to one so the comment, session
     * id and step id can be set before the parent sends it.
     */
    protected final SendRequestResult sendRequest(
            final HostId targetHostId,
            final TransportMessageOutbound command ,
            final UnitTestData unitTestData,
            final UberDuration timeout,
            final UberDuration timeToLive,
            final int maxDeliveryAttempts,
            final boolean forceThroughChannel
        ) {

        infof("    Send request %s", command.getQualifiedCommandName());

        ((AbstractG2SCommand)command).setComment(comment);
        ((AbstractG2SCommand)command).setTestSessionId2(parent.getTestSessionId().toNaturalString());
        ((AbstractG2SCommand)command).setStepId2(stepId.toNaturalString());

        // The parent receives stepId as well, alongside the timing, retry and channel options
        // chosen by the caller.
        SendRequestResult result = parent.sendRequest(
            targetHostId,
            command,
            unitTestData,
            timeout,
            timeToLive,
            maxDeliveryAttempts,
            forceThroughChannel,
            stepId
        );

        infof("        Result: %s", result);

        return result;
    }

    /**
     * Hands the command and its send result to the parent's event checker.
     */
    protected void sendToEventChecker(final AbstractG2SCommand command, final SendRequestResult result) {
        parent.sendToEventChecker(command, result);
    }

    /**
     * Mutates the caller's params by setting this executor's comment and the test session id
     * before the parent applies the option change.
     */
    protected CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params, final CaldaNixBinding binding2, final UnitTestData unitTestData) {
        params.comment(comment);
        params.testSessionId(parent.getTestSessionId());
        return parent.setOptionChange(optionConfigDevice, params, binding2, unitTestData);
    }

    protected void setSkipRequested(final boolean d) {
        skipRequested = d;
    }

    protected void setStopRequested(final boolean d) {
        stopRequested = d;
    }

    protected CaldaNixBinding getBinding() {
        return parent.getBinding();
    }

    protected CvtConfigurableValues getConfigurableValues() {
        return parent.getConfigurableValues();
    }

    protected G2SSchemaVersion getSchemaVersion() {
        return parent.getSchemaVersion();
    }

    protected <T extends AbstractDevice> T getDevice(Class<T> clazz, DeviceId deviceId) {
        return parent.getDevice(clazz, deviceId);
    }

    /**
     * Adds this executor's comment to the parent call; the caller chooses enable and the disable
     * text.
     */
    protected CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(OptionConfigDevice optionConfigDevice, boolean enable, String disableText) {
        return parent.enterOptionConfigMode(optionConfigDevice, enable, disableText, comment);
    }

    protected EgmDataModelThread getEgmDataModelThread() {
        return getEgm().getEgmDataModelThread();
    }

    protected GUID getStepId() {
        return stepId;
    }

    protected void testCasePrologStart() {
        parent.testCasePrologStart();
    }

    protected void testCasePrologStop() {
        parent.testCasePrologStop();
    }

    protected DeviceMap getDeviceMap() {
        return parent.getDeviceMap();
    }

    protected Collection<G2sDeviceIdentifier> getAllEnabledUniverseDevices(final DeviceClass deviceClass) {
        return parent.getAllEnabledlUniverseDevices(deviceClass);
    }

    protected Collection<AbstractDevice> getAllDevices() {
        return parent.getAllDevices();
    }

    protected Collection<AbstractDevice> getAllDevices(DeviceClass deviceClass) {
        return parent.getAllDevices(deviceClass);
    }

    /**
     * Returns the executor's own result, or false when it throws; a G2SMessageValidationException
     * is logged with every ErrorRecord from explain(), and any other Throwable is logged with the
     * executor title.
     */
    protected boolean execute(final CommandExecutor executor) {
        try {
            return executor.execute();
        }
        catch (Throwable t) {
            if (t instanceof G2SMessageValidationException validationException) {
                errorf("The EGM Test Case Epilog generated an invalid G2S message.  This is a programming error.  Please tell Dana.");
                errorf("    Exception: %s", validationException.getMessage());
                for (G2SMessageValidationException.ErrorRecord errorRecord : validationException.explain()) {
                    errorf("    %s", errorRecord);
                }
            }
            else {
                errorf(t, "Executor %s threw an exception", executor.getTitle());
            }

            return false;
        }
    }

    /**
     * Inner, not static, so each executor can call the enclosing skeleton's helpers such as
     * getEgm, sendRequest and stepUpdate; the title appears in the error log when execute throws.
     */
    protected abstract class CommandExecutor {

        private final String commandTitle;

        CommandExecutor(final String title) {
            commandTitle = title;
        }

        protected String getTitle() {
            return commandTitle;
        }

        abstract boolean execute();
    }

    /**
     * Passes the request to the listener of the parent's context and returns its reply.
     */
    protected DutResponse executeDut(final DutRequest request) {
        return parent.getContext().getListener().executeDutRequest(request);
    }

    /**
     * Moves the given credit amount off the EGM: a DFT transfer is tried first and a WAT transfer
     * only if no DFT device is found or the DFT transfer fails.
     */
    protected class CashoutEgmExecutor extends CommandExecutor {

        private final G2sMeterValue creditMeter;

        CashoutEgmExecutor(final G2sMeterValue creditMeter) {
            super("cash-out-egm");
            this.creditMeter = creditMeter;
        }

        <T extends CvtEgm.BasicParams<?>> void assignParamsValues(final CvtEgm.BasicParams<T> params) {
            // Both DFT and WAT params are filled the same way: a fixed comment plus the parent's
            // test case id, the session id and this executor's step id.
            params.comment("Fund EGM");
            params.testCaseId(parent.getTestCaseId());
            params.testSessionId(getTestSessionId());
            params.stepId(getStepId());
        }

        @Override
        boolean execute() {
            stepUpdate("                Attempting to cash out the EGM.");

            boolean handled;
            HostId hostId = getHostId(HostType.OWNER);

            infof("                        Check for suitable DFT device.");
            // A false result here means either no enabled owner-held DFT device or a failed
            // transfer; both cases fall through to WAT.
            handled = attemptDftTransfer(hostId);
            if (handled) {
                return handled;
            }

            infof("                        Check for suitable WAT device.");
            handled = attemptWatTransfer(hostId);

            return handled;
        }

        private boolean attemptDftTransfer(final HostId ownerId) {
            DftDevice device = findDevice(DftDevice.class, ownerId);
            if (device != null) {
                infof("                          --- FOUND %s device ---", device);
                return dftTransfer(device);
            }

            return false;
        }

        private boolean attemptWatTransfer(final HostId ownerId) {
            // Only an enabled, owner-held WAT device in host-control interface mode qualifies for
            // the transfer.
            WATDevice device = findDevice(WATDevice.class, ownerId, d -> d.getProfile().getInterfaceMode() == WatInterfaceMode.HOST_CONTROL);
            if (device != null) {
                infof("                          --- FOUND %s device ---", device);
                return watTransfer(device);
            }

            return false;
        }

        private boolean dftTransfer(final DftDevice device) {
            // Requests the full credit total in the FROM_EGM direction; a result marked as an
            // error is logged and reported as not handled.
            CvtEgm.RequestDftTransferParams params = new CvtEgm.RequestDftTransferParams(
                    creditMeter,
                    DftDirection.FROM_EGM
            );

            assignParamsValues(params);

            CvtEgm.DftTransferResult result = getEgm().requestDftTransfer(device.getDeviceIdentifier(), params);
            if (result.isError()) {
                warnf("                          Failed DFT transfer (%s).", result.getMessage());
                return false;
            }

            return true;
        }

        /**
         * Returns the first enabled device of the class owned by ownerId, in the order the EGM
         * lists them, or null if none matches.
         */
        private <T extends AbstractDevice> T findDevice(final Class<T> clazz, final HostId ownerId) {
            for(AbstractDevice device : getEgm().getAllDevices(clazz)) {
                if (device.isEnabled() && device.isOwner(ownerId)) {
                    // We do an unchecked cast since we already know that the iterator
                    // SHOULD be returning an object that extends AbstractDevice.  There
                    // might be a way to define the types on this method so that there
                    // would not a compile warning, but I am not sure how to do it.
                    @SuppressWarnings("unchecked")
                    T cabinetDevice = (T) device;
                    return cabinetDevice;
                }
            }

            return null;
        }

        /**
         * The tester is evaluated only for devices that are already enabled and owned by ownerId,
         * so it never sees other devices.
         */
        private <T extends AbstractDevice> T findDevice(final Class<T> clazz, final HostId ownerId, final java.util.function.Predicate<T> tester) {
            for(T device : getEgm().getAllDevices(clazz)) {
                if (device.isEnabled() && device.isOwner(ownerId) && tester.test(device)) {
                    return device;
                }
            }

            return null;
        }

        /**
         * Mirrors dftTransfer but uses the EGM's WAT request with the FROM_EGM direction.
         */
        private boolean watTransfer(final WATDevice device) {
            CvtEgm.InitiateWatTransferParams params = new CvtEgm.InitiateWatTransferParams(
                    creditMeter,
                    WATDirection.FROM_EGM
            );

            assignParamsValues(params);

            CvtEgm.WatTransferResult result = getEgm().initiateWatRequest(device.getDeviceIdentifier(), params);
            if (result.isError()) {
                warnf("                          Failed WAT transfer (%s).", result.getMessage());
                return false;
            }

            return true;
        }
    }

    /**
     * Ensures the EGM has no credits before a test continues, by cash-out transfer or by asking
     * the user.
     */
    protected class CabinetCheckCreditMeterExecutor extends CommandExecutor {

        CabinetCheckCreditMeterExecutor() {
            super("CabinetCheckCreditMeterExecutor");
        }

        @Override
        boolean execute() {
            // The boolean from the credit check is not used; the executor returns false only when
            // a stop is in effect, for example after the user declined the cash-out.
            checkCreditsOnCreditMeter();

            if (isStopRequested()) {
                return false;
            }

            return true;
        }

        private boolean checkCreditsOnCreditMeter() {
            MetersDevice metersDevice = getDevice(MetersDevice.class, getHostId(HostType.OWNER));
            if (metersDevice == null) {
                return reportError("meters", "there is no meters device.");
            }

            HostId hostId = getHostId(HostType.OWNER);
            // The meters device must be readable by the owner host, as owner or guest, for
            // getMeterInfo to be answered.
            if (!metersDevice.isOwner(hostId) && ! metersDevice.isGuestHost(hostId)) {
                return reportError(metersDevice, "not owner/guest of meters device.");
            }

            // Only the first cabinet device is looked up; its meters are the ones that hold the
            // credit amounts.
            CabinetDevice cabinetDevice = (CabinetDevice) getDevice(new DeviceIdentifierImpl(DeviceClass.CABINET, DeviceId.FIRST));
            if (cabinetDevice == null) {
                return reportError("cabinet", "there is no cabinet device");
            }

            // Each pass re-reads the meters, so after the user acts the credits are checked again;
            // the loop ends only through a return.
            for( ; ; )  {
                // Get the meters
                List<G2sMeterSubscription> currencyMeters = new ArrayList<>();

                // Only the cabinet's device meters are requested; the currency, game-denomination
                // and wager selections stay empty.
                List<G2sMeterSubscription> deviceMeters = new ArrayList<>();
                deviceMeters.add(new G2sMeterSubscriptionImpl(
                        cabinetDevice.getDeviceClass(),
                        cabinetDevice.getDeviceId(),
                        false
                ));

                List<G2sMeterSubscription> gameDenomMeters = new ArrayList<>();
                List<G2sMeterSubscription> wagerMeters = new ArrayList<>();
                MetersGetMeterSelectsImpl meterSelects = new MetersGetMeterSelectsImpl(
                        currencyMeters,
                        deviceMeters,
                        gameDenomMeters,
                        wagerMeters
                );

                MetersGetMeterInfo request = new MetersGetMeterInfo(metersDevice, meterSelects);
                UnitTestData unitTestData = new UnitTestData();

                // The meter request uses a 15-second timeout and time-to-live, one attempt, and is
                // logged and counted through logIt.
                SendRequestResult result = sendRequest(metersDevice.getOwnerId(), request, unitTestData, UberDuration.C_15_SECONDS, UberDuration.C_15_SECONDS, 1 , false);
                logIt(request, result);
                if (result.isError()) {
                    return reportError(metersDevice, "failed to send request %s [%s]", request.getQualifiedCommandName(), result);
                }

                //  Get the credit meters
                MetersMeterInfo meterInfo = (MetersMeterInfo)result.getResponse();
                infof("    meterInfo.deviceMeters: %s", meterInfo.getMeterInfo().getDeviceMeters());
                if (meterInfo.getMeterInfo().getDeviceMeters().isEmpty()) {
                    return reportError(metersDevice, "the device meters were not reported");
                }

                // Takes the first device-meter entry of the reply, which should be the cabinet
                // subscription requested above.
                MeterDeviceMeter deviceMeter = (MeterDeviceMeter) CollectionUtil.getFirst(meterInfo.getMeterInfo().getDeviceMeters());
                infof("    deviceMeter: %s", deviceMeter);

                // These three player credit meters together make up the credit balance.
                Set<String> meterNames = CollectionUtil.newSet("meterNames", String.class);

                meterNames.add("G2S_playerCashableAmt");
                meterNames.add("G2S_playerPromoAmt");
                meterNames.add("G2S_playerNonCashAmt");

                Collection<? extends SimpleMeter> meterValues = deviceMeter.getSimpleMeters(meterNames);
                if (meterValues == null) {
                    return reportError(metersDevice, "the credit meters were not reported");
                }
                // All three must be present; for example, if only the cashable and promo meters
                // come back, size is 2 and the check fails.
                if (meterValues.size() != 3) {
                    return reportError(metersDevice, "not enough credit meters were reported");
                }

                infof("    meterValues: %s", meterValues);

                //  Compute the total for the EGM.
                G2sMeterValue total = G2sMeterValue.ZERO;
                // Sums the three meters; for example, cashable 500, promo 200 and non-cash 0 give
                // a total of 700 in meter units.
                for (SimpleMeter meterValue : meterValues) {
                    total = total.addTo(meterValue.getMeterValue());
                }

                infof("    all meters : %s", total);

                // A zero balance needs no cash-out, so the check passes at once.
                if (total.isZero()) {
                    return reportSuccess("");
                }

                //  The EGM is not cashed out.
                boolean handled = TestCaseExecutorSkeleton.this.execute(new  CashoutEgmExecutor(total));
                if (handled) {
                    return reportSuccess("");
                }

                // The DUT request expects this cabinet event as the sign that the user's cash-out
                // happened.
                List<OneEventOf> events = new ArrayList<>();

                OneEventOf  event = new OneEventOf(toDeviceIdReference(cabinetDevice));
                event.addEvent(new Event(new EventCode("G2S_CBE316"))); //  print cash-out ticket.

                events.add(event);

                // Asks the user to cash out with a zero duration and the WaitForRequest action,
                // links the meter request's message id, and shows the total formatted as dollars.
                DutRequest dutRequest = new DutInstructUserRequest(
                    UberDuration.C_0_SECONDS,
                    "name",
                    result.getRequestMessageId(),
                    events,
                    new DutAction.WaitForRequest(),
                    "Please cashout the EGM.  The credit meter is currently %s.",
                    total.formatAsDollars()
                );

                stepUpdate("Instructing the user.");

                DutResponse dutResponse = executeDut(dutRequest);
                infof("    DUT Response: %s", dutResponse);

                stepUpdate("");

                // A refusal, cancel, interrupt or timeout sets the stop flag and leaves; any other
                // outcome goes round the loop to read the meters again.
                switch (dutResponse.getOutcome()) {

                case FALSE:
                case CANCEL:
                case INTERRUPTED:
                case TIMEOUT:
                    setStopRequested(true);
                    return true;

                default:
                    break;
                }
            }
        }

        /**
         * Builds the reference from the cabinet's displayable device identifier.
         */
        private DeviceIdReference toDeviceIdReference(final CabinetDevice device) {
            return new DeviceIdReference(device.getDeviceIdentifier().toDisplayable());
        }
    }
}
