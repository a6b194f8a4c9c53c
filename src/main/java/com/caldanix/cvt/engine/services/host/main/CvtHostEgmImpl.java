/*
 * Adapts a common-transport smart EGM to the CvtEgm interface for the host side. Device lookups,
 * ids, schema, sending, starting and stopping are delegated to the wrapped smart EGM. Incoming
 * commands first pass through a CVT response manager, which can claim them before the skeleton's
 * default advice applies. G2SACK response management, WAT transfers and component verification
 * only log warnings and return fixed results.
 */
package com.caldanix.cvt.engine.services.host.main;

import com.caldanix.cvt.engine.datamodel.egm.CvtResponseManagerImpl;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.CvtEgmSkeleton;
import com.caldanix.g2s.egm.datamodel.common.transport.CommonTransportSmartEgmImpl;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgm;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.Collection;

import uber.prime.utils.ValidateUtils;

/**
 * Package-private, so only the host main package wraps smart EGMs this way.
 */
class CvtHostEgmImpl  extends  CvtEgmSkeleton {
	
    // ==========================================================================================================
    // Member Variables
    // ==========================================================================================================

	private final ResponseManager responseManager;
	/**
	 * Assigned once in the constructor and read by each delegating method.
	 */
	private final CommonTransportSmartEgmImpl smartEgm;

    // ==========================================================================================================
    // Constructors
    // ==========================================================================================================

	    CvtHostEgmImpl( final CommonTransportSmartEgmImpl smartEgm ) {
	        super(CvtHostEgmImpl.class, "cvt-host-egm-impl");
	        // Set before the response manager is created, since that manager receives this
	        // instance while the constructor is still running.
	        this.smartEgm = ValidateUtils.notNull(smartEgm);
	        this.responseManager = new CvtResponseManagerImpl(this);
	    }
	    
    // ==========================================================================================================
    // Interface: CvtEgm
    // ==========================================================================================================
	    
	    @Override
		public CommsManagerEGM.AdviseResult advise(
				final G2sCommsManager commsManager, final AbstractG2SCommand incomingG2sCommand)
		{
			debugf("CvtHostEgmImpl#advise called with %s", incomingG2sCommand);
			debugf("    responseManager: %s", this.responseManager);
			// Logs each configured response; this runs for every incoming command.
			for (Object re : responseManager.getConfig().getResponses()) { debugf("        %s", re); }
			debugf("    commsManager   : %s", commsManager);
			
			QueueEntry  queueEntry = new QueueEntry(commsManager, incomingG2sCommand);
			debugf("    queueEntry     : %s", queueEntry);
			
			// The response manager gets the first chance at the command, passed in a queue entry
			// together with its comms manager.
			ResponseManager.ResponseManagerCallResult result = this.responseManager.execute(queueEntry);			
			debugf("    result         : %s", result);
			debugf("        result.error  : %s", result.isError());
			debugf("        result.forward: %s", result.isForward());
			
			// An error result ends normal handling, and the forward flag picks FORWARD or HANDLED;
			// with no error, the skeleton's advise decides.
			if (result.isError()) {
				return (result.isForward() ?  
						new CommsManagerEGM.AdviseResult(CommsManagerEGM.ProcessAction.FORWARD)
						: new CommsManagerEGM.AdviseResult(CommsManagerEGM.ProcessAction.HANDLED)); 
			} else {
				return super.advise(commsManager, incomingG2sCommand);
			}			
		}

		@Override
		public void clearDispatchListener() {
			if (this.smartEgm != null) { this.smartEgm.clearDispatchListener(); }			
		}


		@Override
		public void clearG2sAckResponseManagerConfig() {
			if (this.smartEgm != null) { this.smartEgm.clearG2sAckResponseManagerConfig(); }		
		}


		@Override
		public void clearResponseManagerConfig() {
			// Clears only the CVT response manager; the smart EGM's G2SACK settings have their own
			// clear method.
			this.responseManager.clear();
		}


		@SuppressWarnings("unchecked")
		@Override
		public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> clazz) {
			return this.smartEgm.getDeviceManager().getAllDevices(clazz);
		}


		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Collection<AbstractDevice> getAllDevices(final DeviceClass deviceClass) {
			// Wraps the device class in an identifier for the device manager and returns the raw
			// collection typed as AbstractDevice.
			Collection c = this.smartEgm.getDeviceManager().getAllDevices(new DeviceIdentifierImpl(deviceClass));
			return c;
		}


		@Override
		public MessageIdType getDescriptorListMessage() {
			// Returns the constant ZERO regardless of state.
			return MessageIdType.ZERO;
		}

		@Override
		public <T extends AbstractDevice> T getDevice(
				final Class<T> clazz, final DeviceId deviceId )
		{
			return this.smartEgm.getDeviceManager().getDevice(clazz, deviceId);
		}


		@Override
		public <T extends AbstractDevice> T getDevice(
				final Class<T> clazz, final HostId hostId)
		{
			return this.smartEgm.getDeviceManager().getDevice(clazz, hostId);
		}


		@Override
		public AbstractDevice getDevice(final G2sDeviceIdentifier deviceIdentifier) {
			return this.smartEgm.getDeviceManager().getDevice(deviceIdentifier);
		}


		@Override
		public DeviceManager getDeviceManager() {
			return this.smartEgm.getDeviceManager();
		}


		@Override
		public EgmId getEgmId() {
			return this.smartEgm.getEgmId();
		}


		@Override
		public G2sAckResponseManager getG2sAckResponseManager() {
			// Logs a warning and returns null, so callers must check for null before using the
			// result.
			warnf("The CvtHostEgmImpl does not yet support the G2SACK Response Manager");
			return null;
		}


		@Override
		public HostId getHostId() {
			return this.smartEgm.getHostId();
		}


		@Override
		public ResponseManager getResponseManager() {
			return this.responseManager;
		}


		@Override
		public G2SSchemaVersion getSchemaVersion() {
			return this.smartEgm.getSchemaVersion();
		}


		@Override
		public SmartEgm getSmartEgm() {
			return this.smartEgm;
		}


		@Override
		public CvtEgm.WatTransferResult initiateWatRequest(
				final G2sDeviceIdentifier watDevice, final CvtEgm.InitiateWatTransferParams params)
		{
			String errorMessage = "The CvtHostEgmImpl does not yet support initiate wat transfer";
			warnf(errorMessage);
			// Returns a result built with true and the warning text, and no transfer is attempted.
			return new CvtEgm.WatTransferResult(true, errorMessage);
		}


		@Override
		public TransportAPICallResult sendRequest(
				final HostId targetHostId,
				final long timeout,
				final long timeToLive,
				final int maxDeliveryAttempts,
				final boolean forceThroughChannel,
				final boolean directSend,
				final TransportMessageOutbound container)
		{
			return this.smartEgm.sendRequest(targetHostId, timeout, timeToLive, maxDeliveryAttempts, 
					forceThroughChannel, directSend, container);
		}


		@Override
		public TransportAPICallResult sendRequest(
				final HostId targetHostId,
				final long timeout,
				final long timeToLive,
				final int maxDeliveryAttempts,
				final TransportMessageOutbound container)
		{
		    // Passes all the given limits through; the channel and direct-send flags are left to
		    // the smart EGM's shorter overload.
		    return this.smartEgm.sendRequest(targetHostId,timeout,timeToLive,maxDeliveryAttempts,container);
		}

		@Override
		public TransportAPICallResult sendRequest(
				final long timeout, final long timeToLive, final TransportMessageOutbound container) 
		{
			// Only timeToLive and the container reach the smart EGM; no target host is given, and
			// timeout is not passed on.
			return this.smartEgm.sendRequest(timeToLive, container);
		}


	    @Override
		public void setDispatchListener(final SmartEgmImpl.DispatchListener dispatchListener) {			
			if (this.smartEgm != null ) { this.smartEgm.setDispatchListener(dispatchListener); }			
		}


	    @Override
		public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig config) {
			if (this.smartEgm != null) { this.smartEgm.setG2sAckResponseManagerConfig(config); }
		}


		@Override
		public void setResponseManagerConfig(final ResponseManagerConfig responseManagerConfig) {
			// Replaces the responses that advise consults for commands arriving after this call.
			this.responseManager.setResponseManagerConfig(responseManagerConfig);
		}
		
		@Override 
		public void shutdown() {
		    // Stops through the smart EGM's graceful stop path.
		    this.smartEgm.stopEGMGracefully();		    
		}
		
		@Override
		public void start() {
		    this.smartEgm.start();
		}	  
		
		@Override
		public String toString() {
		    // Reads the EGM id through getEgmId, which asks the wrapped smart EGM.
		    return "CvtHostEgmImpl( egmId=" + getEgmId().toDisplayable() + " )";
		}
		
		@Override
		public CvtEgm.VerifyComponentResult verifyComponent(final GATDevice gatDevice,
				final CvtEgm.VerifyComponentParams params) {
			String errorMessage = "The CvtHostEgmImpl does not yet support verify component";
			warnf(errorMessage);
			// Same fixed result as initiateWatRequest: true plus the warning text.
			return new CvtEgm.VerifyComponentResult(true, errorMessage);
		}


		@Override
		public CvtEgm.VerifyComponentResult verifyComponentDirect(
				final G2sDeviceIdentifier gatDevice,
				final CvtEgm.VerifyComponentParams params,
				final CvtEgm.GatVerificationResultCallBack callBack)
		{
			String errorMessage = "The CvtHostEgmImpl does not yet support verify component";
			warnf(errorMessage);
			// Returns the same fixed result as verifyComponent, and the callback is never invoked.
			return new CvtEgm.VerifyComponentResult(true, errorMessage);
		}
}
