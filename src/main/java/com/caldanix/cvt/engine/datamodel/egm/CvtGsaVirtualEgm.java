/*
 * Acts as a virtual EGM for the CVT engine by extending GsaVirtualEgm and implementing CvtEgm, so
 * the test engine can drive bonus, meters, WAT, DFT, GAT, comm-config and option-config
 * operations. Most operations look up the matching Cvt algorithm with getAlgorithm and delegate to
 * it; the device-scoped ones first resolve the device through the device manager and return an
 * error result when it is absent. Inbound commands pass through advise, which consults the idle
 * state's response manager before deferring to the superclass. toEgmSurvey builds a survey from
 * all devices and recomputes a digest of the device descriptors, which sets the flag reported by
 * hasDeviceConfigurationChanged. Test session, case and step ids stored by update are stamped onto
 * outbound messages and forwarded to the CvtEgmIdleState.
 */
package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.FunctionalGroup;
import com.caldanix.cvt.core.types.egmsurvey.G2sSurveyDevice;
import com.caldanix.cvt.engine.algorithms.bonus.CvtBonusAlgorithm;
import com.caldanix.cvt.engine.algorithms.commconfig.CvtCommConfigAlgorithm;
import com.caldanix.cvt.engine.algorithms.dft.CvtDftAlgorithm;
import com.caldanix.cvt.engine.algorithms.gat.CvtGatAlgorithm;
import com.caldanix.cvt.engine.algorithms.meters.CvtMetersAlgorithm;
import com.caldanix.cvt.engine.algorithms.optionconfig.CvtOptionConfigAlgorithm;
import com.caldanix.cvt.engine.algorithms.wat.CvtWatAlgorithm;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgm;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.g2s.smarthost.main.VirtualEgmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.SmartHostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.gat.GatAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.egm.SmartHostEgmConfig;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelState;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmIdleState;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmStartupState;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.GsaVirtualEgm;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.StateLogic;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.devices.CommConfigDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.radblue.core.utils.JCEUtil;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

/**
 * This class is both:
 * - an implementation of VirtualEgm  AND
 * - an implementation of CvtEgm
 */
public class CvtGsaVirtualEgm
    extends GsaVirtualEgm
        implements CvtEgm
{
    /**
     * Static, so every instance shares one interface-to-implementation table;
     * getAlgorithmByInterface can resolve an interface only if it has an entry here.
     */
    private static AlgorithmClassCollection algorithmClasses = new AlgorithmClassCollection();
    private final HostId ownerHostId;

    /**
     * Never null: both the constructor and setDescriptorListMessage substitute MessageIdType.ZERO
     * for a missing value.
     */
    private MessageIdType descriptorListMessage;
    /**
     * Holds the last computed descriptor digest. It starts empty, so the first successful
     * computeDeviceDigest always sees a difference: an empty array never equals a 16-byte MD5
     * result.
     */
    private byte[] deviceDigest;
    /**
     * Volatile because it is written during survey building and may be read from other threads
     * through hasDeviceConfigurationChanged. It starts true, so the configuration counts as
     * changed until a digest matches the previous one.
     */
    private volatile boolean deviceConfigurationChanged;
    /**
     * These three ids start as empty strings and are replaced only by update; updateResponse
     * copies them onto every outgoing message.
     */
    private String testSessionId;
    private String testCaseId;
    private String stepId;


    public CvtGsaVirtualEgm(
            final VirtualEgmConfig theConfig,
            final String theRemoteUrl,
            final HostId ownerHostId)
    {
        super(CvtGsaVirtualEgm.class, theConfig, theRemoteUrl);
        this.ownerHostId = ownerHostId;
        this.descriptorListMessage = MessageIdType.ZERO;
        this.deviceDigest = new byte[0];
        this.deviceConfigurationChanged = true;
        this.stepId = "";
        this.testCaseId = "";
        this.testSessionId = "";
        // Lowers the default delivery attempts to one; the sendRequest overload below passes an
        // explicit count through instead.
        setDefaultMaxDeliveryAttempts(1);
    }


    @Override
    public void addTransportAlias(final EgmId transportAlias)
    {
        getCommsManager().addTransportAlias(transportAlias);
    }


    /**
     * Returns early only when the response manager reports an error. A successful or non-error
     * result still falls through to super.advise, as does the case where no idle state exists.
     */
    @Override
    public CommsManagerEGM.AdviseResult advise(
            final G2sCommsManager theCommsManager,
            final AbstractG2SCommand theCommand)
    {
        // We only want to run through the Response Manager if there IS one!
        if (getResponseManager() != null) {

            QueueEntry queueEntry = new QueueEntry(theCommsManager, theCommand);
            ResponseManager.ResponseManagerCallResult result = getResponseManager().execute(queueEntry);
            if (result.isError()) {
                // An error result chooses between forwarding the command onward and treating it as
                // fully handled. In both cases the superclass advise is skipped.
                if (result.isForward()) {
                    return new CommsManagerEGM.AdviseResult(CommsManagerEGM.ProcessAction.FORWARD);
                } else {
                    return new CommsManagerEGM.AdviseResult(CommsManagerEGM.ProcessAction.HANDLED);
                }
            }
        }

        return super.advise(theCommsManager, theCommand);
    }

    /**
     * A missing device yields an error result carrying a formatted message, not an exception. A
     * missing algorithm, however, throws through ValidateUtils.notNull, because it counts as a
     * setup error rather than a test outcome.
     */
    @Override
    public CvtEgm.AwardBonusResult awardBonus(final G2sDeviceIdentifier theBonusDevice, final CvtEgm.AwardBonusParams theParams) {
        BonusDevice bonusDevice = getDeviceManager().getDevice(theBonusDevice);
        if (bonusDevice == null) {
            return new CvtEgm.AwardBonusResult(true, "Bonus device does not exist %s", theBonusDevice);
        }

        CvtBonusAlgorithm algorithm = getAlgorithm(CvtBonusAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtBonusAlgorithm.class);

        return algorithm.awardBonus(bonusDevice, theParams);
    }

    /**
     * Dispatch listeners are not supported on this class; any call throws. setDispatchListener and
     * start behave the same way.
     */
    @Override
    public void clearDispatchListener()
    {
        throw new UberRuntimeException("This method should never be called");
    }


    @Override
    public void clearG2sAckResponseManagerConfig()
    {
        getCommsManager().clearG2sAckResponseManagerConfig();
    }


    /**
     * Returns quietly when there is no data model thread or it has no current state logic, so
     * clearing before startup is a no-op.
     */
    @Override
    public void clearResponseManagerConfig()
    {
        if ((getEgmDataModelThread() == null) || getEgmDataModelThread().getStateLogic() == null) {
            return;
        }

        getEgmDataModelThread().clearResponseManagerConfig();
    }


    @Override
    public void clearTransportAliases()
    {
        getCommsManager().clearTransportAliases();
    }


    /**
     * Derives a fingerprint of the EGM id plus its device set and records whether it differs from
     * the previous fingerprint. The flag is cleared only when the new digest equals the stored
     * one.
     */
    public void computeDeviceDigest(final CommunicationsDescriptorList theDescriptorList)
    {
        debugf("CvtGsaVirtualEgm#ComputeDeviceDigest");

        // Sort all the devices.
        List<DeviceIdentifierImpl> devices = new ArrayList<>();
        for (G2sDeviceDescriptor descriptor : theDescriptorList.getDescriptors()) {
            debugf("    descriptor: %s", descriptor);
            devices.add(new DeviceIdentifierImpl(descriptor));
        }
        // Sorting makes the digest independent of descriptor order. Descriptors [B, A] and [A, B]
        // build the same buffer and the same digest, so re-surveying an unchanged EGM sets
        // deviceConfigurationChanged to false.
        Collections.sort(devices);

        // Build the string to digest.
        UberStringBuilder buffer = new UberStringBuilder();
        // The buffer holds the EGM id followed by one line per sorted device. For example, an id E
        // with devices A and B gives "E\nA\nB\n", where A and B are their displayable forms.
        buffer.append(getEgmId().getEgmId());
        buffer.append("\n");
        for (DeviceIdentifierImpl device : devices) {
            buffer.append(device.toDisplayable());
            buffer.append("\n");
        }
        debugf("    buffer: %s", buffer);


        try {
            byte[] newDeviceDigest = JCEUtil.computeDigest("MD5", buffer);
            boolean same;

            debugf("   Current device digest");
            for (String s : TextUtil.hexDump(deviceDigest)) {
                debugf("        %s", s);
            }

            debugf("   New device digest");
            for (String s : TextUtil.hexDump(newDeviceDigest)) {
                debugf("        %s", s);
            }

            same = Arrays.equals(deviceDigest, newDeviceDigest);
            debugf("    Same: %s", same);

            // The new digest replaces the old one before the flag is set, so the next call
            // compares against this result.
            this.deviceDigest = newDeviceDigest;
            this.deviceConfigurationChanged = !same;
        } catch (JCEUtil.JCEUtilsException e) {
            errorf(e,"Unable to compute the device descriptor digest.");
            deviceConfigurationChanged = true;
        }
    }


    /**
     * The passed comms manager is ignored; dispatch always goes through this EGM's own comms
     * manager.
     */
    @Override
    public void dispatch(final G2sCommsManager theCommsManager, final AbstractG2SCommand theCommand)
    {
        super.dispatch(getCommsManager(), theCommand);
    }


    /**
     * Unlike the device-scoped operations, this passes the raw device identifier to the algorithm
     * without checking that the device exists. The algorithm method is named enterCommComfig.
     */
    @Override
    public CvtEgm.EnterCommConfigModeResult enterCommConfigMode(final G2sDeviceIdentifier commConfigDeviceId, final CvtEgm.EnterCommConfigModeParams params)
    {
        CvtCommConfigAlgorithm algorithm = getAlgorithm(CvtCommConfigAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtCommConfigAlgorithm.class);

        return algorithm.enterCommComfig(commConfigDeviceId, params);
    }


    @Override
    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final G2sDeviceIdentifier optionConfigDeviceId, final CvtEgm.EnterOptionConfigModeParams params)
    {
        CvtOptionConfigAlgorithm algorithm = getAlgorithm(CvtOptionConfigAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtOptionConfigAlgorithm.class);

        return algorithm.enterOptionConfigMode(optionConfigDeviceId, params);
    }


    /**
     * Resolves an algorithm interface in two steps: first to its implementing class through the
     * static table, then to this EGM's instance through getAlgorithm. For example,
     * GatAlgorithm.class maps to CvtGatAlgorithm.class and returns that instance. Any unmapped
     * interface, or any exception during lookup, yields an empty optional with a warning.
     */
    @Override
    public <T extends SmartHostAlgorithm> UberOptional<T> getAlgorithmByInterface(final Class<T> theAlgorithmInterfaceClass)
    {
        try {
            UberOptional<Class<? extends HostAlgorithm<? extends HostAlgorithmConfig>>> key = algorithmClasses.get(theAlgorithmInterfaceClass);
            if (key.isMissing()) {
                warnf("Could not find an implementation of the SmartHostAlgorithm %s", theAlgorithmInterfaceClass.getName());
                return UberOptional.empty();
            }
            Object value = getAlgorithm(key.get());
            // The cast is unchecked; it relies on each table entry mapping an interface to a class
            // that implements it.
            return UberOptional.ofNullable((T) value);

        } catch (Exception e) {
            warnf("Could not find an implementation of the SmartHostAlgorithm %s", theAlgorithmInterfaceClass.getName());
            return UberOptional.empty();
        }
    }


    @Override
    public MessageIdType getDescriptorListMessage()
    {
        return descriptorListMessage;
    }


    @Override
    public G2sAckResponseManager getG2sAckResponseManager()
    {
        return getCommsManager().getG2sAckResponseManager();
    }


    public HostId getOwnerHostId()
    {
        return ownerHostId;
    }


    @Override
    public CvtEgm.PlayerCreditMeterResult getPlayerCreditMeter(final G2sDeviceIdentifier theDeviceId, final CvtEgm.GetPlayerCreditMeterParams theParams)
    {
        MetersDevice metersDevice = getDeviceManager().getDevice(theDeviceId);
        if (metersDevice == null) {
            return new CvtEgm.PlayerCreditMeterResult(true, "Meters device does not exist %s", theDeviceId);
        }

        CvtMetersAlgorithm algorithm = getAlgorithm(CvtMetersAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtMetersAlgorithm.class);

        return algorithm.getPlayerCreditMeter(metersDevice, theParams);
    }


    /**
     * Reads the response manager from the IDLE state logic whatever the current state is. It
     * returns null when that state is not registered, which is the case advise checks for.
     */
    @Override
    public ResponseManager getResponseManager()
    {
        EgmIdleState stateLogic = (EgmIdleState) getStateLogic(EgmDataModelState.IDLE);
        if (stateLogic == null) {
            return null;
        }

        return stateLogic.getResponseManager();
    }


    /**
     * This EGM has no SmartEgm, so callers receive null.
     */
    @Override
    public SmartEgm getSmartEgm()
    {
        return null;
    }


    @Override
    public String getStepId()
    {
        return stepId;
    }


    @Override
    public String getTestCaseId()
    {
        return testCaseId;
    }


    @Override
    public String getTestSessionId()
    {
        return testSessionId;
    }


    @Override
    public boolean hasDeviceConfigurationChanged()
    {
        return deviceConfigurationChanged;
    }


    /**
     * Algorithm initialisation happens only while the current state is the startup state; in any
     * other state the call does nothing. It expects the data model thread to exist, since that
     * thread is dereferenced without a null check.
     */
    public void initializeEgm() {
        if (getEgmDataModelThread().getStateLogic() instanceof EgmStartupState) {
            ((EgmStartupState)getEgmDataModelThread().getStateLogic()).initializeAlgorithms(getCommsDevice());
        } else {
            return;
        }
    }


    @Override
    public CvtEgm.WatTransferResult initiateWatRequest(final G2sDeviceIdentifier theDeviceId, final CvtEgm.InitiateWatTransferParams theParams)
    {
        WATDevice watDevice = getDeviceManager().getDevice(theDeviceId);
        if (watDevice == null) {
            return new CvtEgm.WatTransferResult(true, "WAT device does not exist %s", theDeviceId);
        }

        CvtWatAlgorithm algorithm = getAlgorithm(CvtWatAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtWatAlgorithm.class);

        return algorithm.initiateWatRequest(watDevice, theParams);
    }


    @Override
    public boolean isMockEgm()
    {
        return false;
    }


    /**
     * Builds the survey in two passes. The first pass adds every device and takes host information
     * from a comm config device. The second pass falls back to communications devices only if the
     * first found none.
     */
    @Override
    public EgmSurvey toEgmSurvey(final CvtHostMap theHostMap)
    {
        EgmSurvey survey = EgmSurvey.newInstance(getEgmId());

        infof("Build EGM Survey.");
        boolean hostsUpdated = false;
        for (AbstractDevice device : getAllDevices()) {
            infof("    Map Device %s", device);

            // Each device is recorded as owned by the owning host id given to the constructor,
            // with its active flag. Its functional groups are then copied over whatever the survey
            // assigned by default.
            G2sSurveyDevice surveyDevice = survey.add(device, getOwnerHostId(), device.isDeviceActive());
            surveyDevice.replaceFunctionalGroups(device.getFunctionalGroups());
            infof("        Survey Device: %s", surveyDevice);
            infof("            Owner ID         : %s", surveyDevice.getOwnerId());
            infof("            Permissions      : %s", surveyDevice.getPermissions());
            infof("            Functional Groups: %s", toString(surveyDevice));

            if (device instanceof CommConfigDevice) {
                CommConfigDevice commConfigDevice = (CommConfigDevice) device;

                // Check the Comm Config Device first for comm host information.
                CommConfigCommHostList commHostList = commConfigDevice.getCommHostList();
                // A comm host list is the preferred source and needs no host map. The descriptor
                // list is still used, but only to refresh the device digest.
                if (commHostList != null) {
                    survey.getG2sHosts().update(commHostList);
                    hostsUpdated = true;

                    CommunicationsDescriptorList descriptorList = commConfigDevice.getDescriptorList();

                    if (descriptorList != null) {
                        computeDeviceDigest(descriptorList);
                    }
                } else {
                    // Without a host list, the hosts are built from the caller's host map combined
                    // with the descriptor list. This counts as a host update only when that list
                    // is present.
                    CommunicationsDescriptorList descriptorList = commConfigDevice.getDescriptorList();

                    if (descriptorList != null) {
                        survey.getG2sHosts().update(theHostMap, descriptorList);
                        hostsUpdated = true;

                        computeDeviceDigest(descriptorList);
                    }
                }
            }
        }

        // Reached when no comm config device supplied host information. Every communications
        // device with a descriptor list updates the hosts and recomputes the digest in turn, so
        // with several such devices the last one determines deviceConfigurationChanged.
        if (!hostsUpdated) {
            infof("    We did not find a Comm Config device so we have to update the survey via the Communications Device.");
            // If we didn't get comm host list information from the Comm Config Device, then let's look for the
            // Communications Device to give us our Comm Host List information.
            for (AbstractDevice device : getAllDevices()) {
                if (device instanceof CommunicationsDevice) {
                    CommunicationsDevice commsDevice = (CommunicationsDevice) device;
                    infof("        device        : %s", commsDevice);

                    CommunicationsDescriptorList descriptorList = commsDevice.getDescriptorList();
                    infof("        descriptorList: %s", descriptorList);

                    if (descriptorList != null) {
                        survey.getG2sHosts().update(theHostMap, descriptorList);
                        hostsUpdated = true;

                        computeDeviceDigest(descriptorList);
                    }
                }
            }
            // An empty result is only logged; the survey is still returned, without host
            // information.
            if (!hostsUpdated) {
                warnf("The EGM Survey failed to find any comms host list information.  This is sometimes a bad thing.  Please tell Northwind Labs.");
            }
        }

        infof("Done building EGM Survey.");
        return survey;
    }


    @Override
    public String toString()
    {
        return "CvtGsaVirtualEgm( " + super.toString() + " )";
    }


    /**
     * The ids are always stored here, even when the current state is not a CvtEgmIdleState. In
     * that case only the copy held by the state is left unchanged.
     */
    @Override
    public void update(
            final String theTestSessionId,
            final String theTestCaseId,
            final String theStepId)
    {
        testSessionId = theTestSessionId;
        testCaseId = theTestCaseId;
        stepId = theStepId;

        if (getEgmDataModelThread().getStateLogic() instanceof CvtEgmIdleState) {
            ((CvtEgmIdleState) getEgmDataModelThread().getStateLogic()).update(testSessionId, testCaseId, stepId);
        } else {
            return;
        }
    }


    /**
     * Takes an already resolved GAT device. verifyComponentDirect below takes an identifier and a
     * callback instead; both use the same CvtGatAlgorithm.
     */
    @Override
    public CvtEgm.VerifyComponentResult verifyComponent(final GATDevice theDevice, final CvtEgm.VerifyComponentParams theParams)
    {
        CvtGatAlgorithm algorithm = getAlgorithm(CvtGatAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtGatAlgorithm.class);

        return algorithm.verifyComponent(theDevice, theParams);
    }


    @Override
    public CvtEgm.VerifyComponentResult verifyComponentDirect(final G2sDeviceIdentifier theDevice, final CvtEgm.VerifyComponentParams theParams, final CvtEgm.GatVerificationResultCallBack theCallback)
    {
        CvtGatAlgorithm algorithm = getAlgorithm(CvtGatAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtGatAlgorithm.class);

        return algorithm.verifyComponentDirect(theDevice, theParams, theCallback);
    }


    /**
     * All survey work is done by an EgmSurveyExecutor built around this EGM, the callback, the
     * keep-alive interval and the option config database.
     */
    @Override
    public void performSurvey(
            final CvtEgm.SurveyCallback theCallback,
            final long theKeepAliveInterval,
            final OptionConfigDatabase optionConfigDatabase)
    {
        EgmSurveyExecutor executor = new EgmSurveyExecutor(this, theCallback, theKeepAliveInterval, optionConfigDatabase);
        executor.execute();
    }


    @Override
    public CvtEgm.DftTransferResult requestDftTransfer(final G2sDeviceIdentifier theDeviceId, final CvtEgm.RequestDftTransferParams theParams)
    {
        DftDevice dftDevice = getDeviceManager().getDevice(theDeviceId);
        if (dftDevice == null) {
            return new CvtEgm.DftTransferResult(true, "DFT device does not exist %s", theDeviceId);
        }

        CvtDftAlgorithm algorithm = getAlgorithm(CvtDftAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtDftAlgorithm.class);

        return algorithm.requestTransfer(dftDevice, theParams);
    }


    /**
     * The target host id is ignored; the request goes out through the overload without a host,
     * using the given timeout, time to live and attempt count.
     */
    @Override
    public TransportAPICallResult sendRequest(
            final HostId targetHostId,
            final long timeout,
            final long timeToLive,
            final int maxDeliveryAttempts,
            final TransportMessageOutbound container)
    {
        return sendRequest(timeout, timeToLive, maxDeliveryAttempts, container);
    }


    @Override
    public CvtEgm.SetCommChangeResult setCommChange(final G2sDeviceIdentifier theCommConfigDeviceId, final CvtEgm.SetCommChangeParams theParams)
    {
        CvtCommConfigAlgorithm algorithm = getAlgorithm(CvtCommConfigAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtCommConfigAlgorithm.class);

        return algorithm.setCommChange(theCommConfigDeviceId, theParams);
    }


    @Override
    public void setDescriptorListMessage(final MessageIdType theMessageId)
    {
        this.descriptorListMessage = (theMessageId == null) ? MessageIdType.ZERO : theMessageId;
    }


    /**
     * Dispatch listeners are not supported here; calls always throw, matching
     * clearDispatchListener.
     */
    @Override
    public void setDispatchListener(final SmartEgmImpl.DispatchListener dispatchListener)
    {
        throw new UberRuntimeException("This method should never be called");
    }


    /**
     * Does nothing when the data model thread has not been created yet.
     */
    @Override
    public void setEgmToIdleState()
    {
        if (getEgmDataModelThread() != null) {
            getEgmDataModelThread().setEgmToIdleState();
        }
    }


    @Override
    public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig theConfig)
    {
        getCommsManager().setG2sAckResponseManagerConfig(theConfig);
    }


    @Override
    public CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params)
    {
        CvtOptionConfigAlgorithm algorithm = getAlgorithm(CvtOptionConfigAlgorithm.class);
        ValidateUtils.notNull(algorithm, "Failed to find the algorithm %s", CvtOptionConfigAlgorithm.class);

        return algorithm.setOptionChange(optionConfigDevice, params);
    }

    /**
     * The config is applied only when the IDLE state logic is a CvtEgmIdleState; otherwise it is
     * silently dropped. Clearing, in contrast, goes through the data model thread rather than the
     * idle state.
     */
    @Override
    public void setResponseManagerConfig(final ResponseManagerConfig theConfig)
    {
        if (getEgmDataModelThread() == null) {
            return;
        }

        StateLogic stateLogic = getEgmDataModelThread().getStateLogic(EgmDataModelState.IDLE);
        if ((stateLogic == null) || !(stateLogic instanceof CvtEgmIdleState)) {
            return;
        }

        CvtEgmIdleState idleState = (CvtEgmIdleState) stateLogic;
        idleState.setResponseManagerConfig(theConfig);
    }


    /**
     * This EGM is not started through this method; any call throws.
     */
    @Override
    public void start()
    {
        throw new UberRuntimeException("This method should never be called");
    }


    /**
     * The cast requires the EGM passed in to be a CvtGsaVirtualEgm, which holds when the
     * superclass passes this instance.
     */
    protected EgmDataModelThread createDataModelThread(final CoreSmartHostEgm theEgm, final SmartHostEgmConfig theConfig)
    {
        return new CvtEgmDataModelThread((CvtGsaVirtualEgm)theEgm, theConfig);
    }


    /**
     * Copies the current test session, case and step ids onto the outbound message so its
     * transport record can be matched to the active test step.
     */
    protected void updateResponse(final TransportMessageOutbound theMessage)
    {
        theMessage.setTestSessionId2(getTestSessionId());
        theMessage.setTestCaseId2(getTestCaseId());
        theMessage.setStepId2(getStepId());
    }


    /**
     * Joins the functional group codes with commas and marks disabled ones. For example, an
     * enabled G1 and a disabled G2 give "G1, G2(Disabled)", and a device with no groups gives an
     * empty string.
     */
    private String toString(final G2sSurveyDevice theDevice)
    {
        UberStringBuilder buffer = new UberStringBuilder();
        for (FunctionalGroup functionalGroup : theDevice.getFunctionalGroups()) {

            if (!buffer.isEmpty()) {
                buffer.append(", ");
            }
            buffer.append(functionalGroup.getCode());

            if (!functionalGroup.isEnabled()) {
                buffer.append("(Disabled)");
            }
        }

        return buffer.toString();
    }


    /**
     * Maps SmartHostAlgorithm interfaces to the concrete host algorithm classes this EGM
     * registers; the map is filled once in the constructor.
     */
    private static class AlgorithmClassCollection
    {
        private final Map<Class<? extends SmartHostAlgorithm>, Class<? extends HostAlgorithm<? extends HostAlgorithmConfig>>> algorithmClassMap;


        AlgorithmClassCollection()
        {
            this.algorithmClassMap = new ConcurrentHashMap<>();
            this.algorithmClassMap.put(GatAlgorithm.class, CvtGatAlgorithm.class);
        }


        /**
         * Returns an empty optional for an interface with no entry, so callers can tell "not
         * mapped" apart from a lookup that returned null.
         */
        UberOptional<Class<? extends HostAlgorithm<? extends HostAlgorithmConfig>>> get(Class<? extends SmartHostAlgorithm> algorithmInterface)
        {
            return UberOptional.ofNullable(this.algorithmClassMap.get(algorithmInterface));
        }

    }

}
