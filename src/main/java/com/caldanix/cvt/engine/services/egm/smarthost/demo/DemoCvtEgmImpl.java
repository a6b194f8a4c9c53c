/*
 * Acts as a host-side EGM whose devices come from an XML configuration rather than a live
 * connection. After construction, load() parses the stream and takes the id of the first EGM
 * configuration. It marks every device as host side and forces communications devices to enabled
 * and online. It then adds to the device manager only those devices whose class the TCD service
 * reports as supported. The device queries and the survey methods read that manager. Operations
 * this class does not carry out either log a warning and return a result built with true and a
 * message, do nothing and return a fixed value, or throw a runtime exception.
 */
package com.caldanix.cvt.engine.services.egm.smarthost.demo;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgm;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.g2s.smarthost.v1.algorithms.SmartHostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgmSkeleton;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommand;
import com.caldanix.gsa.g2s.datamodel.utils.XmlEgmConfigurator;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.DeviceManagerFactoryImpl;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.io.InputStream;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import uber.prime.concurrent.ExecutorUtil;
import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

public final
class DemoCvtEgmImpl extends CoreSmartHostEgmSkeleton implements CvtEgm {

    /**
     * Null until load() reads it from the first EGM configuration, and it stays null if parsing
     * fails. It is volatile so that threads other than the one running load() see the value once
     * it is set.
     */
    private
    volatile EgmId egmId;

    private
    final DeviceManager deviceManager;

    /**
     * May be null. In that case load() keeps its own locally created set of supported device
     * classes.
     */
    private
    final TcdServiceApi tcd;

    /**
     * The XML source that load() reads. It is checked to be non-null when the object is
     * constructed.
     */
    private final
    InputStream is;

    /**
     * Starts at MessageIdType.ZERO and changes only through setDescriptorListMessage. It is
     * volatile so that reads from other threads see the latest value.
     */
    private volatile
    MessageIdType descriptorListMessage;

    public
    DemoCvtEgmImpl(final G2SSchemaVersion schemaVersion,
                   final TcdServiceApi tcd, final InputStream is) {
        super(LoggerFacade.getInstanceByClassName(DemoCvtEgmImpl.class, "demo-cvt-egm"), schemaVersion);
        this.tcd = tcd;
        // Rejects a null stream here, with the given message, rather than letting it fail later
        // when load() reads it.
        this.is = ValidateUtils.notNull(is, "The input stream cannot be null");
        descriptorListMessage = MessageIdType.ZERO;
        // Each instance gets its own device manager, chosen for the given schema version. load()
        // fills it, and every device query and survey method reads from it.
        deviceManager = DeviceManagerFactoryImpl.newInstance().getDeviceManager(schemaVersion);
    }

    /**
     * Aliases are not recorded, so clearTransportAliases has nothing to remove either.
     */
    @Override
    public
    void addTransportAlias(final EgmId transportAlias) {
        //nothing to do
    }

    /**
     * Returns without contacting any device. The warning and the result carry the same message,
     * and the result is built with true.
     */
    @Override
    public
    AwardBonusResult awardBonus(final G2sDeviceIdentifier bonusDevice, final AwardBonusParams params) {
        String msg = "The DemoCvtEgmImpl does not yet support award bonus.";
        warnf(msg);
        return new AwardBonusResult(true, msg);
    }

    /**
     * The methods that always throw use two exception types: some throw UberRuntimeException and
     * others throw CvtEngineRuntimeException. Code that catches them by type must allow for both.
     */
    @Override
    public
    void clearDispatchListener() {
        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * No ack response manager config is kept, so clearing it has nothing to undo.
     * setG2sAckResponseManagerConfig likewise ignores its argument.
     */
    @Override
    public
    void clearG2sAckResponseManagerConfig() {
    }

    @Override
    public
    void clearResponseManagerConfig() {
    }

    @Override
    public
    void clearTransportAliases() {
        //nothing to do
    }

    @Override
    public
    void dispatch(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    EnterCommConfigModeResult enterCommConfigMode(final G2sDeviceIdentifier commConfigDevice,
                                                  final EnterCommConfigModeParams params) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    EnterOptionConfigModeResult enterOptionConfigMode(final G2sDeviceIdentifier optionConfigDevice,
                                                      final EnterOptionConfigModeParams params) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    void generateEvent(final AbstractDevice device, final String eventName) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    <T extends SmartHostAlgorithm> UberOptional<T> getAlgorithmByInterface(final Class<T> interfaceClass) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Only devices added by load() are present, because no other code in this class adds to the
     * manager.
     */
    @Override
    public
    Collection<AbstractDevice> getAllDevices() {
        return deviceManager.getAllDevices();
    }

    @Override
    public
    <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * This overload and the next filter by device id or by owner host id respectively. The manager
     * applies the filter.
     */
    @Override
    public
    <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass, final DeviceId deviceId) {
        return deviceManager.getAllDevices(deviceClass, deviceId);
    }

    @Override
    public
    <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass, final HostId ownerHostId) {
        return deviceManager.getAllDevices(deviceClass, ownerHostId);
    }

    /**
     * Wraps the device class in a DeviceIdentifierImpl so that the identifier-based query on the
     * manager does the filtering.
     */
    @Override
    public
    Collection<AbstractDevice> getAllDevices(final DeviceClass deviceClass) {
        return deviceManager.getAllDevices(new DeviceIdentifierImpl(deviceClass));
    }

    @Override
    public
    Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier filterDevice) {
        return deviceManager.getAllDevices(filterDevice);
    }

    /**
     * ownerOrGuestOnly is passed straight to the manager, which decides how it narrows the match
     * on hostId.
     */
    @Override
    public
    Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier deviceIdentifier,
                                             final HostId hostId, final boolean ownerOrGuestOnly) {
        return deviceManager.getAllDevices(deviceIdentifier, hostId, ownerOrGuestOnly);
    }

    @Override
    public
    MessageIdType getDescriptorListMessage() {
        return descriptorListMessage;
    }

    /**
     * The descriptors come from the manager, filtered by the requesting host and by the criteria
     * in the getDescriptor command.
     */
    @Override
    public
    Collection<G2sDeviceDescriptor> getDescriptors(final HostId requestingHost,
                                                   final CommunicationsGetDescriptorCommand filter) {
        return deviceManager.getDescriptors(requestingHost, filter);
    }

    @Override
    public
    <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final DeviceId deviceId) {
        return deviceManager.getDevice(deviceClass, deviceId);
    }

    @Override
    public
    <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final Host host) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final HostId hostId) {
        return deviceManager.getDevice(deviceClass, hostId);
    }

    @Override
    public
    AbstractDevice getDevice(final G2sDeviceIdentifier deviceIdentifier) {
        return deviceManager.getDevice(deviceIdentifier);
    }

    @Override
    public
    DeviceManager getDeviceManager() {
        return deviceManager;
    }

    @Override
    public
    ExecutorUtil.UberExecutorService getDispatchExecutor() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * No data model thread exists here, so callers receive null.
     */
    @Override
    public
    EgmDataModelThread getEgmDataModelThread() {
        return null; //nothing to do
    }

    @Override
    public
    CommsManagerEgmFactory getEgmFactory() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    EgmId getEgmId() {
        return egmId;
    }

    public
    <T extends AbstractDevice> T getFirstDevice(final Class<T> deviceType) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    G2sAckResponseManager getG2sAckResponseManager() {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public
    PlayerCreditMeterResult getPlayerCreditMeter(final G2sDeviceIdentifier metersDevice, final GetPlayerCreditMeterParams params) {
        String msg = "The DemoCvtEgmImpl does not yet support getting the player credit meter.";
        warnf(msg);
        return new PlayerCreditMeterResult(true, msg);
    }

    @Override
    public
    ResponseManager getResponseManager() {
        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * No SmartEgm model stands behind this class, so callers receive null.
     */
    @Override
    public
    SmartEgm getSmartEgm() {
        return null;
    }

    @Override
    public
    String getStepId() {
        return "";
    }

    @Override
    public
    String getTestCaseId() {
        return "";
    }

    @Override
    public
    String getTestSessionId() {
        return "";
    }

    /**
     * Returns true on every call, whatever load() found.
     */
    @Override
    public
    boolean hasDeviceConfigurationChanged() {
        return true;
    }

    @Override
    public
    WatTransferResult initiateWatRequest(final G2sDeviceIdentifier watDevice, final InitiateWatTransferParams params) {

        warnf("The DemoCvtEgmImpl does not yet support initiate wat transfer");
        return new WatTransferResult(true, "The DemoCvtEgmImpl does not yet support initiate wat transfer.");
    }

    @Override
    public
    boolean isClassSupported(final DeviceClass deviceClass) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    boolean isCommandSupported(final DeviceClass deviceClass, final String commandName) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    boolean isDeviceKnown(final G2sDeviceIdentifier g2sDeviceIdentifier) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    boolean isDeviceRegistered(final G2sDeviceIdentifier g2sDeviceIdentifier) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Returns false, so this EGM is not reported as a mock EGM even though its devices come from a
     * file.
     */
    @Override
    public
    boolean isMockEgm() {
        return false;
    }

    /**
     * Must run before the device and survey methods can return any devices, because it fills the
     * device manager and sets egmId. G2SMessageValidationException is logged and swallowed, while
     * any runtime exception from the steps below reaches the caller.
     */
    @Override
    @SuppressWarnings("unchecked")
    public
    void load() {

        // The default set, used when no TCD service was given. If the set is empty, every device
        // class is accepted.
        Set<DeviceClass> supportedDeviceClasses = uber.prime.utils.CollectionUtil.newSet("supportedDeviceClasses", DeviceClass.class);
        // When a TCD service is present, its supported classes replace the default. An empty set
        // from it also means every class is accepted.
        if (tcd != null) {
            supportedDeviceClasses = tcd.getSupportedDeviceClasses();
        }

        try {
            XmlEgmConfigurator configurator = new XmlEgmConfigurator();
            Collection<SmartEgmConfig> egms = configurator.load(is,
                                                                "http://www.caldanix.com/Egm", "GSA");

            // Only the first EGM configuration is used, and any further entries are ignored. The
            // non-empty check ensures getFirst has an entry to return.
            ValidateUtils.notEmpty(egms);
            SmartEgmConfig egm = CollectionUtil.getFirst(egms);
            // Set before any device is processed, so egmId stays assigned even if a later step in
            // the loop throws.
            egmId = egm.getEgmId();

            // Computed once, before the loop. An empty supported set turns off the filtering
            // below.
            boolean allDeviceClassesSupported = supportedDeviceClasses.isEmpty();
            for (AbstractDevice device : egm.getDevices()) {

                // Applied to every device, including the ones the class filter below then leaves
                // out of the manager.
                device.setHostSide(true); //mark all devices as HOST side.

                //set the communications to comms enabled and online
                if (device instanceof CommunicationsDevice) {
                    ((CommunicationsDevice) device).setEgmEnabled(true);
                    ((CommunicationsDevice) device).setHostEnabled(true);
                    ((CommunicationsDevice) device).setCommsState(CommunicationsState.ONLINE);
                }

                // Example: if the supported classes are communications and meters, a
                // communications device and a meters device are added but a GAT device is not. If
                // the set is empty, all three are added.
                if (allDeviceClassesSupported || supportedDeviceClasses.contains(device.getDeviceClass())) {
                    deviceManager.add(device);
                }
            }

            infof("Built EGM %s", egmId );
        }
        catch (G2SMessageValidationException e) {
            // If the exception comes from configurator.load, egmId stays null and no devices are
            // added. In either case the method then returns normally.
            errorf(e, "Unable to load SmartEGM Config file.  Switching to old school.");
        }

    }

    @Override
    public
    void notifyCommsStateChange(final G2sCommsManager commsManager,
                                final CommunicationsDevice commsDevice,
                                final CommunicationsState oldCommsState,
                                final CommunicationsState newCommsState) {

        throw new CvtEngineRuntimeException("This method should never be called");

    }

    /**
     * Walks the devices in the manager's iteration order and passes each one's 1-based position
     * and the total count. With three devices, the callback sees positions 1, 2 and 3, each with a
     * total of 3.
     */
    @Override
    public
    void performSurvey(final SurveyCallback callback,
                       final long timeout, final OptionConfigDatabase asset) {


        Collection<AbstractDevice> devices = getAllDevices();

        int i = 1;
        for (AbstractDevice device : devices) {
            // i++ passes the current position and then advances it, so counting starts at 1.
            callback.reportDevice(device, i++, devices.size());
        }
    }

    @Override
    public
    DftTransferResult requestDftTransfer(final G2sDeviceIdentifier dftDevice, final RequestDftTransferParams params) {
        warnf("The DemoCvtEgmImpl does not yet support request dft transfer.");
        return new DftTransferResult(true, "The DemoCvtEgmImpl does not yet support dft transfer.");
    }

    /**
     * Sends nothing and returns a new TransportAPICallResult in its default state.
     */
    @Override
    public
    TransportAPICallResult sendRequest(final HostId targetEndpoint, final long timeout,
                                       final long timeToLive, final int maxDeliveryAttempts,
                                       final boolean forceThroughChannel, final boolean directSend,
                                       final TransportMessageOutbound outboundMessage) {
        return new TransportAPICallResult();
    }

    /**
     * Behaves like the overload above: no message leaves this class.
     */
    @Override
    public
    TransportAPICallResult sendRequest(final HostId targetEndpoint, final long timeout,
                                       final long ttl, final int deliveryAttempts,
                                       final TransportMessageOutbound outboundMessage) {
        return new TransportAPICallResult();
    }

    @Override
    public
    SetCommChangeResult setCommChange(final G2sDeviceIdentifier commConfigDevice, final SetCommChangeParams params) {

        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * getDescriptorListMessage later returns the stored value unchanged. Null is not rejected.
     */
    public
    void setDescriptorListMessage(MessageIdType descriptorListMessage) {
        this.descriptorListMessage = descriptorListMessage;
    }

    @Override
    public
    void setDispatchExecutor(final ExecutorUtil.UberExecutorService dispatchExecutor) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    void setDispatchListener(final SmartEgmImpl.DispatchListener dispatchListener) {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public
    void setEgmFactory(final CommsManagerEgmFactory egmFactory) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * There is no idle state to enter, so the call has no effect.
     */
    @Override
    public
    void setEgmToIdleState() {
        //nothing to do
    }

    @Override
    public
    void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig config) {
    }

    @Override
    public
    SetOptionChangeResult setOptionChange(final OptionConfigDevice device, final SetOptionChangeParams params) {

        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public
    void setResponseManagerConfig(final ResponseManagerConfig config) {
    }

    @Override
    public
    void shutdown() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Neither start overload nor shutdown can be used here, so setup happens through the
     * constructor and load().
     */
    @Override
    public
    void start() {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public
    void start(final G2sCommsManager commsManager) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public
    String toDisplayable() {
        return egmId.toDisplayable();
    }

    /**
     * Builds a survey for egmId that holds every device in the manager. Each device is added with
     * the host id from getHostId() and true as the third argument.
     */
    @Override
    public
    EgmSurvey toEgmSurvey(final CvtHostMap hosts) {
        EgmSurvey survey = EgmSurvey.newInstance( egmId );

        for (AbstractDevice device : deviceManager.getAllDevices()) {
            survey.add(device, getHostId(), true);
        }

        return survey;
    }

    public
    String toString() {
        // Shows null for egmId until load() has set it.
        EgmId id = egmId;
        // Uses the local copy so that the null check and the call read the same value, even if
        // load() sets the field in between.
        return "DemoCvtEgmImpl( egmId=" + (id == null ? "null" : id.toDisplayable()) + " )";
    }

    public
    void update(String testSession, String testCase, String step) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Logs a warning and returns a result built with true and a message, without touching the GAT
     * device.
     */
    @Override
    public
    VerifyComponentResult verifyComponent(final GATDevice gatDevice, final VerifyComponentParams params) {

        warnf("The DemoCvtEgmImpl does not yet support verify component");
        return new VerifyComponentResult(true, "The DemoCvtEgmImpl does not yet support verify component.");
    }

    /**
     * Gives the same response as verifyComponent and returns at once without calling the callback.
     */
    @Override
    public
    VerifyComponentResult verifyComponentDirect(final G2sDeviceIdentifier targetEgm,
                                                final VerifyComponentParams params,
                                                final GatVerificationResultCallBack callback) {
        warnf("The DemoCvtEgmImpl does not yet support verify component");
        return new VerifyComponentResult(true, "The DemoCvtEgmImpl does not yet support verify component.");
    }

    @Override
    public
    CommsManagerEGM.AuthorizationAction waitForAuthorization(final AbstractG2SCommand command,
                                                             final long timeout,
                                                             final TimeUnit timeUnit) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }
}
