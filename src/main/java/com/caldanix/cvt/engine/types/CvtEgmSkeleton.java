/*
 * Gives a base implementation of CvtEgm so that subclasses only need to supply the parts of the
 * interface they use. Most operations throw UberRuntimeException or CvtEngineRuntimeException with
 * a "should never be called" message, so a subclass must override any of them that can be reached.
 * A few have working defaults: fixed send parameters, empty advise and verify results, and no-op
 * idle and comms-disabled hooks. The class holds two kinds of state: the time of the last comms
 * state change, which stays at DateUtil.ZERO_CALENDAR until notifyCommsStateChange runs, and three
 * test context ids that update sets together and the getters return.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgm;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.g2s.smarthost.v1.algorithms.SmartHostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommand;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import uber.prime.concurrent.ExecutorUtil;
import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.DateUtil;
import uber.prime.utils.UberOptional;

/**
 * The default skeleton for Cvt EGM implementations. This means that only behaviour relevant to
 * the CvtEgm interface and its dependencies needs to be implemented in derivative classes.
 */
public abstract class CvtEgmSkeleton
        extends
        LoggerProvider
        implements
        com.caldanix.cvt.engine.types.CvtEgm {

    /**
     * Specifies the last time the Comms State changed for the Default EGM Host.
     */
    private Calendar commsStateChangeDateTime = DateUtil.ZERO_CALENDAR;

    /**
     * Test context identifiers, set through update()
     */
    private String stepId = "";
    /**
     * All three context ids start as empty strings and change only through update.
     */
    private String testCaseId = "";
    private String testSessionId = "";

    /**
     * Constructors
     */

    protected CvtEgmSkeleton(final Class<?> clazz, final String title) {
        // The raw cast lets any Class<?> be handed to the LoggerProvider constructor.
        super((Class) clazz, title);
    }

    /**
     * This constructor takes an existing logger instead of creating one from a class and title.
     */
    protected CvtEgmSkeleton(final ModernLogger logger) {
        super(logger);
    }


    public void addListener(final CommsManagerEGM.CommsManagerEgmListener listener) {

        // Like most operations below, this one always throws, so only a subclass that overrides it
        // can use it.
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void addTransportAlias(final EgmId transportAlias) {

        throw new UberRuntimeException("This method should never be called");
    }

    public CommsManagerEGM.AdviseResult advise(
            final G2sCommsManager commsManager,
            final AbstractG2SCommand command) {

        // Advising always yields a freshly constructed default AdviseResult, and neither the comms
        // manager nor the command is examined.
        return new CommsManagerEGM.AdviseResult();
    }

    @Override
    public AwardBonusResult awardBonus(
            final G2sDeviceIdentifier bonusDevice,
            final AwardBonusParams params) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void clearDispatchListener() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void clearG2sAckResponseManagerConfig() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void clearResponseManagerConfig() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void clearTransportAliases() {

        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * Because this method is final and always throws, no subclass can make dispatch usable.
     */
    public final void dispatch(final G2sCommsManager commsManager,
                               final AbstractG2SCommand command) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public final EnterCommConfigModeResult enterCommConfigMode(
            final G2sDeviceIdentifier commConfigDevice,
            final EnterCommConfigModeParams params) {

        // This method is final and throws CvtEngineRuntimeException rather than
        // UberRuntimeException, so callers that catch only one of the two types will miss it.
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public EnterOptionConfigModeResult enterOptionConfigMode(
            final G2sDeviceIdentifier optionConfigDevice,
            final EnterOptionConfigModeParams params) {

        // Unlike enterCommConfigMode, this method is not final, so a subclass can replace it.
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    public void generateEvent(final AbstractDevice device, final String event) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public <T extends SmartHostAlgorithm> UberOptional<T> getAlgorithmByInterface(
            final Class<T> clazz) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public Collection<AbstractDevice> getAllDevices() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> clazz) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public Collection<AbstractDevice> getAllDevices(final DeviceClass deviceClass) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public G2sCommsManager getCommsManager() {

        throw new UberRuntimeException("This method should never be called");
    }

    public Calendar getCommsStateChangeDateTime() {
        // The value stays at DateUtil.ZERO_CALENDAR until notifyCommsStateChange runs for the
        // first time.
        return this.commsStateChangeDateTime;
    }

    public final int getDefaultMaxDeliveryAttempts() {

        // The value is fixed at 3 and cannot be overridden, since the method is final.
        return 3;
    }

    public final long getDefaultResendInterval() {

        // The resend, timeout and time-to-live defaults are passed straight through from the
        // GsaSendParameters constants, and all three getters are final.
        return GsaSendParameters.DEFAULT_RESEND_INTERVAL;
    }

    public final long getDefaultTimeout() {

        return GsaSendParameters.DEFAULT_TIMEOUT;
    }

    public final long getDefaultTimeToLive() {

        return GsaSendParameters.DEFAULT_TIME_TO_LIVE;
    }

    @Override
    public MessageIdType getDescriptorListMessage() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public Collection<G2sDeviceDescriptor> getDescriptors(
            final HostId requestingHost, final CommunicationsGetDescriptorCommand filter) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public <T extends AbstractDevice> T getDevice(final Class<T> clazz,
            final DeviceId deviceId) {

        throw new UberRuntimeException("This method should never be called");
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> clazz,
            final Host host) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public <T extends AbstractDevice> T getDevice(final Class<T> clazz,
            final HostId hostId) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public AbstractDevice getDevice(final G2sDeviceIdentifier deviceIdentifier) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public DeviceManager getDeviceManager() {

        throw new UberRuntimeException("This method should never be called");
    }

    public ExecutorUtil.UberExecutorService getDispatchExecutor() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public EgmDataModelThread getEgmDataModelThread() {

        // This stub throws CvtEngineRuntimeException, as do the comm config, option config and
        // player credit meter operations.
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    public CommsManagerEgmFactory getEgmFactory() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public EgmId getEgmId() {

        throw new UberRuntimeException("This method should never be called");
    }

    public <T extends AbstractDevice> T getFirstDevice(final Class<T> clazz) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public G2sAckResponseManager getG2sAckResponseManager() {

        throw new UberRuntimeException("This method should never be called");
    }

    public ModernLogger getLogger() {

        // The skeleton is itself the logger, through LoggerProvider, so no separate logger object
        // is returned.
        return this;
    }

    @Override
    public PlayerCreditMeterResult getPlayerCreditMeter(
            final G2sDeviceIdentifier metersDevice,
            final GetPlayerCreditMeterParams params) {

        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public ResponseManager getResponseManager() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public G2SSchemaVersion getSchemaVersion() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public SmartEgm getSmartEgm() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public String getStepId() {

        // The step, test case and test session ids are whatever the last update call stored, or
        // empty strings before any update.
        return this.stepId;
    }

    @Override
    public String getTestCaseId() {

        return this.testCaseId;
    }

    @Override
    public String getTestSessionId() {

        return this.testSessionId;
    }

    @Override
    public final boolean hasDeviceConfigurationChanged() {

        // The method is final and always returns true, so callers always treat the device
        // configuration as changed.
        return true;
    }

    @Override
    public WatTransferResult initiateWatRequest(
            final G2sDeviceIdentifier watDevice,
            final InitiateWatTransferParams params) {

        throw new UberRuntimeException("This method should never be called");
    }

    public boolean isClassSupported(final DeviceClass deviceClass) {

        throw new UberRuntimeException("This method should never be called");
    }

    public boolean isCommandSupported(final DeviceClass deviceClass, final String commandName) {

        throw new UberRuntimeException("This method should never be called");
    }

    public boolean isDeviceKnown(final G2sDeviceIdentifier device) {

        throw new UberRuntimeException("This method should never be called");
    }

    public boolean isDeviceRegistered(final G2sDeviceIdentifier device) {

        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * This function always returns false.
     */
    @Override
    public boolean isMockEgm() {

        return false;
    }

    @Override
    public void markChannelLost() {

        throw new UberRuntimeException("This method should never be called");
    }

    public void notifyCommsStateChange(G2sCommsManager commsManager,
            CommunicationsDevice commsDevice, CommunicationsState oldCommsState,
            CommunicationsState newCommsState) {


        // Only the time of the change is recorded, as a new DateUtil instance; the manager, device
        // and both states are ignored, so any transition for any device refreshes the stamp.
        this.commsStateChangeDateTime = DateUtil.newInstance();
    }

    @Override
    public void performSurvey(final SurveyCallback callback, final long keepAliveInterval,
            final OptionConfigDatabase database) {

        throw new UberRuntimeException("This method should never be called");
    }

    public void removeListener(final CommsManagerEGM.CommsManagerEgmListener listener) {

        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * This does nothing, whereas reportCommsOnLine throws.
     */
    public void reportCommsDisbled() {

    }

    public void reportCommsOnLine(final CommunicationsCommsOnLine commsOnLine) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public DftTransferResult requestDftTransfer(final G2sDeviceIdentifier dftDevice,
            final RequestDftTransferParams params) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public TransportAPICallResult sendRequest(final long timeout, final long timeToLive,
            final TransportMessageOutbound container) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public final SetCommChangeResult setCommChange(final G2sDeviceIdentifier commConfigDevice,
            final SetCommChangeParams params) {

        // The method is final and always throws, so comm change requests can never succeed through
        // this class or its subclasses.
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void setDescriptorListMessage(final MessageIdType descriptorListMessage) {

        throw new UberRuntimeException("This method should never be called");
    }

    public void setDispatchExecutor(final ExecutorUtil.UberExecutorService executor) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void setDispatchListener(final SmartEgmImpl.DispatchListener dispatchListener) {

        throw new UberRuntimeException("This method should never be called");
    }

    public void setEgmFactory(final CommsManagerEgmFactory egmFactory) {

        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * Setting the idle state is a no-op by default, so it is safe to call on any subclass that
     * does not override it.
     */
    @Override
    public void setEgmToIdleState() {

    }

    @Override
    public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig config) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public SetOptionChangeResult setOptionChange(
            final OptionConfigDevice optionConfigDevice,
            final SetOptionChangeParams params) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void setResponseManagerConfig(final ResponseManagerConfig config) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void shutdown() {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void start() {

        throw new UberRuntimeException("This method should never be called");
    }

    public void start(final G2sCommsManager commsManager) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public EgmSurvey toEgmSurvey(CvtHostMap hostMap) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void update(String testSessionId, String testCaseId, String stepId) {

        // The three values are stored as given, with no validation, so a null argument is kept as
        // null.
        this.testSessionId = testSessionId;
        this.testCaseId = testCaseId;
        this.stepId = stepId;

    }

    @Override
    public VerifyComponentResult verifyComponent(final GATDevice gatDevice,
            final VerifyComponentParams params) {

        // An empty VerifyComponentResult is returned without touching the GAT device or the
        // parameters.
        return new VerifyComponentResult();
    }

    @Override
    public VerifyComponentResult verifyComponentDirect(final G2sDeviceIdentifier deviceIdentifier,
            final VerifyComponentParams params,
            final GatVerificationResultCallBack resultCallBack) {

        // The result callback is never invoked; an empty result is returned at once.
        return new VerifyComponentResult();
    }

    public CommsManagerEGM.AuthorizationAction waitForAuthorization(final AbstractG2SCommand command,
            final long timeout, final TimeUnit timeUnit) {

        // Waiting for authorization is unsupported here and always throws.
        throw new UberRuntimeException("This method should never be called");
    }
}
