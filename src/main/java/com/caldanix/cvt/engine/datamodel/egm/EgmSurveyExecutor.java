/*
 * Surveys a virtual EGM over G2S: after initializing it, the executor visits every device the EGM
 * reports and dispatches each one whose class has a matching performSurvey method, found by
 * reflection. It then sets keep-alive and comms state, and runs a second pass of
 * performOnLineSurvey methods. The per-class methods ask for profiles, status, meters, supported
 * events and option lists, copy the answers into the device objects, and remove functional-group
 * codes that the answers show are unavailable. Each removal is recorded in a list whose size is
 * the collection size. Every request goes through sendRequest and is counted as sent or not sent
 * for the final summary.
 */
package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.cvt.engine.services.componentregistry.ComponentRegistryServiceApi;
import com.caldanix.cvt.engine.services.componentregistry.types.ComponentRegistryId;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.services.gat.GatManagementServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.bonus.BonusBonusActivity;
import com.caldanix.gsa.g2s.commands.bonus.BonusBonusProfile;
import com.caldanix.gsa.g2s.commands.bonus.BonusBonusStatus;
import com.caldanix.gsa.g2s.commands.bonus.BonusGetBonusProfile;
import com.caldanix.gsa.g2s.commands.bonus.BonusSetBonusState;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetProfile;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetProfile;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetMasterResetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetOperatingHours;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetTimeZoneOffsets;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetMasterResetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetOperatingHoursList;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetCabinetState;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetTimeZoneOffsetList;
import com.caldanix.gsa.g2s.commands.coinacceptor.CoinAcceptorCoinAcceptorStatus;
import com.caldanix.gsa.g2s.commands.coinacceptor.CoinAcceptorSetCoinAcceptorState;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsProfile;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsStatus;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetCommsProfile;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetKeepAlive;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetKeepAliveAck;
import com.caldanix.gsa.g2s.commands.download.DownloadDownloadStatus;
import com.caldanix.gsa.g2s.commands.download.DownloadSetDownloadState;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventHandlerProfile;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventHandlerStatus;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventHandlerProfile;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetSupportedEvents;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventHandlerState;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSupportedEvents;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGameDenomList;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGamePlayProfile;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGamePlayStatus;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGameDenoms;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGamePlayProfile;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGamePlayStatus;
import com.caldanix.gsa.g2s.commands.gat.GatComponentList;
import com.caldanix.gsa.g2s.commands.gat.GatGatProfile;
import com.caldanix.gsa.g2s.commands.gat.GatGetComponentList;
import com.caldanix.gsa.g2s.commands.gat.GatGetGatProfile;
import com.caldanix.gsa.g2s.commands.handpay.HandpayGetHandpayProfile;
import com.caldanix.gsa.g2s.commands.handpay.HandpayHandpayProfile;
import com.caldanix.gsa.g2s.commands.handpay.HandpayHandpayStatus;
import com.caldanix.gsa.g2s.commands.handpay.HandpaySetHandpayState;
import com.caldanix.gsa.g2s.commands.hopper.HopperHopperStatus;
import com.caldanix.gsa.g2s.commands.hopper.HopperSetHopperState;
import com.caldanix.gsa.g2s.commands.idreader.IdReaderIdReaderStatus;
import com.caldanix.gsa.g2s.commands.idreader.IdReaderSetIdReaderState;
import com.caldanix.gsa.g2s.commands.mediadisplay.MediaDisplayMediaDisplayStatus;
import com.caldanix.gsa.g2s.commands.mediadisplay.MediaDisplaySetMediaDisplayState;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorGetNoteAcceptorProfile;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorNoteAcceptorProfile;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorNoteAcceptorStatus;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorSetNoteAcceptorState;
import com.caldanix.gsa.g2s.commands.notedispenser.NoteDispenserNoteDispenserStatus;
import com.caldanix.gsa.g2s.commands.notedispenser.NoteDispenserSetNoteDispenserState;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionList;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.commands.player.PlayerPlayerStatus;
import com.caldanix.gsa.g2s.commands.player.PlayerSetPlayerState;
import com.caldanix.gsa.g2s.commands.printer.PrinterPrinterStatus;
import com.caldanix.gsa.g2s.commands.printer.PrinterSetPrinterState;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveGetProgressiveProfile;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveProgressiveProfile;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveProgressiveStatus;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveSetProgressiveState;
import com.caldanix.gsa.g2s.commands.voucher.VoucherGetVoucherProfile;
import com.caldanix.gsa.g2s.commands.voucher.VoucherSetVoucherState;
import com.caldanix.gsa.g2s.commands.voucher.VoucherVoucherProfile;
import com.caldanix.gsa.g2s.commands.voucher.VoucherVoucherStatus;
import com.caldanix.gsa.g2s.commands.wat.WatGetWatProfile;
import com.caldanix.gsa.g2s.commands.wat.WatSetWatState;
import com.caldanix.gsa.g2s.commands.wat.WatWatProfile;
import com.caldanix.gsa.g2s.commands.wat.WatWatStatus;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sGetMeterInfoType;
import com.caldanix.gsa.g2s.core.types.ComponentContent;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerEventSubFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerEventSubFilterImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscriptionImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.AuditMetersDevice;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CoinAcceptorDevice;
import com.caldanix.gsa.g2s.devices.CommConfigDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DownloadDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.FunctionalGroup;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.GTKStorageDevice;
import com.caldanix.gsa.g2s.devices.GamePlayDevice;
import com.caldanix.gsa.g2s.devices.HandpayDevice;
import com.caldanix.gsa.g2s.devices.HopperDevice;
import com.caldanix.gsa.g2s.devices.IdReaderDevice;
import com.caldanix.gsa.g2s.devices.MediaDisplayDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.NoteAcceptorDevice;
import com.caldanix.gsa.g2s.devices.NoteDispenserDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.devices.PlayerDevice;
import com.caldanix.gsa.g2s.devices.PrinterDevice;
import com.caldanix.gsa.g2s.devices.ProgressiveDevice;
import com.caldanix.gsa.g2s.devices.VoucherDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

/**
 * One instance performs one survey run: the counters and the disabled-group list are only ever
 * added to, so a second call to execute would keep adding to the totals of the first.
 */
public class EgmSurveyExecutor extends LoggerProvider implements UberCollection
{
	/**
	 * Stamped on every request by sendRequest, so commands issued by the survey carry a common
	 * step id and can be picked out from other traffic to the same EGM.
	 */
	static final GUID EGM_SURVEY_EXECUTOR_STEP_ID = new GUID("{33333333-3333-3333-3333-333333333333}");
	
	/**
	 * Receives progress text and per-device progress counts while the survey runs.
	 */
	private final CvtEgm.SurveyCallback callback;
	/**
	 * Interval passed to communications.setKeepAlive after the sync survey; it is narrowed to int
	 * when the command is built.
	 */
	private final long keepAliveInterval;
	private final CvtGsaVirtualEgm egm;
	/**
	 * Maps a device's concrete class to the performSurvey overload that takes exactly that class;
	 * filled once in the constructor and read by performSyncSurvey.
	 */
	private final Map<Key, Method> syncJumpTable;
	/**
	 * Same kind of map for the performOnLineSurvey overloads, read by the second pass; devices
	 * with no entry are skipped without a log line.
	 */
	private final Map<Key, Method> onLineJumpTable;
	/**
	 * Lookup source for fetchOptionConfig: it gives the option group and option ids to request for
	 * a device class.
	 */
	private final OptionConfigDatabase database;
	/**
	 * Counts requests whose result was not an error; incremented only in logIt(request, response).
	 */
	private int commandsSent;
	/**
	 * Counts requests whose result was an error; logged in the summary beside commandsSent.
	 */
	private int commandsNotSent;
	/**
	 * Each functional-group code that a device agreed to remove, paired with that device; getSize
	 * and isEmpty report on this list.
	 */
	private final List<DisabledFunctionalGroup> disabledFunctionalGroups;
	
	public EgmSurveyExecutor(final CvtGsaVirtualEgm virtualEgm, final CvtEgm.SurveyCallback survCallback, final long keepAliveIntervalMs, final OptionConfigDatabase configDb)
	{
		super(EgmSurveyExecutor.class, "egm-survey");
		// The EGM, callback and database are checked for null up front because every survey step
		// relies on them.
		egm = ValidateUtils.notNull(virtualEgm);
		callback = ValidateUtils.notNull(survCallback);
		keepAliveInterval = keepAliveIntervalMs;
		database = ValidateUtils.notNull(configDb);
		disabledFunctionalGroups = new ArrayList<>();
		syncJumpTable = CollectionUtil.newMap("syncJumpTable", Key.class);
		onLineJumpTable = CollectionUtil.newMap("onLineJumpTable", Key.class);
		// Builds the dispatch table by reflection: the key of each overload is its first parameter
		// type. Adding a new device class only needs a new performSurvey overload with that
		// parameter type. Two overloads for the same class would leave only the last one found in
		// the table.
		for ( final Method method : ClassUtil.getAllMethods(this.getClass(), "performSurvey") )
		{
			// An overload with no parameters would leave nothing to key on, so it is rejected here
			// rather than failing at survey time.
			ValidateUtils.notEmpty(method.getParameterTypes());
			final Class<? extends AbstractDevice> param = (Class<? extends AbstractDevice>)method.getParameterTypes()[0];
			syncJumpTable.put(new Key(param), method);
		}
		for ( final Method method : ClassUtil.getAllMethods(this.getClass(), "performOnLineSurvey") )
		{
			ValidateUtils.notEmpty(method.getParameterTypes());
			final Class<? extends AbstractDevice> param = (Class<? extends AbstractDevice>)method.getParameterTypes()[0];
			onLineJumpTable.put(new Key(param), method);
		}
		// Both tables must hold at least one method, otherwise the survey would do nothing for any
		// device.
		ValidateUtils.notEmpty(syncJumpTable);
		ValidateUtils.notEmpty(onLineJumpTable);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////
	
	public void execute()
	{
		infof("Initialize EGM");
		callback.reportStatus("Initializing the EGM...", 0, 0);
		egm.initializeEgm();
		
		infof("Perform Survey");
		callback.reportStatus("Start EGM Survey...", 0, 0);
		// The same device collection feeds both passes, so a device visited in the sync survey is
		// the one looked up again on-line.
		final Collection<AbstractDevice> devices = this.getAllDevices();
		performSyncSurvey(devices);
		
		infof("    Configure communications channel.");
		// Keep-alive is set before the comms state, and both requests go to the communications
		// device of this host with no access check.
		setKeepAlive();
		setCommsState();
		
		performOnLineSurvey(devices);
		infof("    Survey is done.");
		infof("Finish initializing EGM");
		
		infof("Summary of Survey");
		infof("    Disabled Functional Groups: %d", disabledFunctionalGroups.size());
		infof("    Commands Sent             : %d", commandsSent);
		infof("    Commands Not Sent         : %d", commandsNotSent);
	}
	
	/**
	 * Collection size here is the number of functional groups that were removed, not the number of
	 * devices surveyed.
	 */
	public int getSize()
	{
		return disabledFunctionalGroups.size();
	}
	
	public boolean isEmpty()
	{
		return disabledFunctionalGroups.isEmpty();
	}
	
	/**
	 * Check a GAT for hash support, and if we find something the CVT can handle retrieve it and save it.
	 * @param device a GAT to check out.
	 */
	@ClassUtil.InvokedByReflection
	public void performOnLineSurvey(final GATDevice device)
	{
		if ( this.writeAccess(device) )
		{
			// The set gathers each distinct algorithm with offset support, while the map lists
			// those algorithms per component id.
			final Set<G2sHashAlgorithm> algorithms = CollectionUtil.newTreeSet("algorithms", G2sHashAlgorithm.class);
			final Map<String, Set<G2sHashAlgorithm>> componentIdMap = CollectionUtil.newMap("componentIdMap", String.class);
			for ( final G2sGatComponentOutbound component : device.getComponents() )
			{
				for ( final G2sGatComponentOutbound.GatAlgorithm gatAlgorithm : component.getAlgorithms() )
				{
					if ( gatAlgorithm.isOffsetSupported() )
					{
						// The per-component set is created on first sight of the component, so a
						// component with no offset-capable algorithm never appears in the map.
						if ( !componentIdMap.containsKey(component.getComponentId()) )
						{
							componentIdMap.put(component.getComponentId(), CollectionUtil.newSet("hashAlgorithms", G2sHashAlgorithm.class));
						}
						algorithms.add(gatAlgorithm.getAlgorithmType());
						componentIdMap.get(component.getComponentId()).add(gatAlgorithm.getAlgorithmType());
					}
				}
			}
			// We have a distinct list of algorithms we need, so now we need a set of components that
			// will fill that need.
			final Set<String> componentIds = CollectionUtil.newSet("componentIds", String.class);
			// For each needed algorithm, the first component in map iteration order that supports
			// it is chosen, and then the search moves on. Example: component A supports X,
			// component B supports X and Y. Y can only pick B, and X picks A or B depending on
			// iteration order, so one or two components are fetched. The set removes repeats when
			// one component covers several algorithms.
			for ( final G2sHashAlgorithm algorithm : algorithms )
			{
				for ( final String componentId : componentIdMap.keySet() )
				{
					if ( componentIdMap.get(componentId).contains(algorithm) )
					{
						componentIds.add(componentId);
						break;
					}
				}
			}
			ComponentRegistryServiceApi componentRegistry = PlatformServicesManagerFactoryImpl.getServiceApi(ComponentRegistryServiceApi.class).get();
			// Content already stored in the component registry for this EGM's GAT class is loaded
			// onto the device first, so only components still missing are fetched over the network
			// below.
			final Collection<ComponentContent> storedContent = componentRegistry.retrieveComponents(egm.getEgmId(), DeviceClass.GAT);
			storedContent.stream().forEach(device::addComponentContent);
			GatManagementServiceApi api = PlatformServicesManagerFactoryImpl.getServiceApi(GatManagementServiceApi.class).get();
			for ( final String componentId : componentIds )
			{
				// Content already on the device, whether from the registry or fetched earlier, is
				// not requested again.
				if ( device.getComponentContent(componentId).isMissing() )
				{
					logIt("Attempting to retrieve component content for " + componentId);
					callback.reportStatus("Acquiring component content for " + componentId + " (This may take some time) ...", 0, 0);
					try
					{
						// Fetching content can be slow, so the call is given a five-minute limit
						// and the callback shows a notice beforehand.
						ComponentContent content = api.getComponentContent(device.getEgmId(), componentId, UberDuration.C_5_MINUTES);
						// Content is stored in the registry only when an id can be built for it,
						// but it is added to the device either way.
						UberOptional<ComponentRegistryId> id = ComponentRegistryId.newInstance(egm.getEgmId(), DeviceClass.GAT, content.getComponentId());
						if (id.isPresent()) {
							componentRegistry.storeComponent(id.get(), content);
						}
						device.addComponentContent(content);
					}
					catch (final GatManagementServiceApi.GatManagementServiceException e)
					{
						// A component that can't be retrieved is only logged; the survey continues.
						logIt("Error retrieving component content for " + componentId);
					}
				}
			}
		}
	}
	
	// AUDIT METERS
	@SuppressWarnings("unused")
	@ClassUtil.InvokedByReflection
	public void performSurvey(final AuditMetersDevice device)
	{
		logIt();
	}
	
	// BONUS
	@ClassUtil.InvokedByReflection
	public void performSurvey(final BonusDevice device)
	{
		if ( this.writeAccess(device) )
		{
			if ( device.getStatus().isBonusActive() )
			{
				this.logIt("bonus.bonusActivity");
				AbstractG2SCommand request = new BonusBonusActivity(device, false);
				ResponseAPICallResult2<BonusBonusStatus> result = this.sendRequest(request, BonusBonusStatus.class);
				this.logIt(request, result);
			}
			if ( !device.isHostEnabled() )
			{
				this.logIt("bonus.setBonusState");
				AbstractG2SCommand request = new BonusSetBonusState(device);
				ResponseAPICallResult2<BonusBonusStatus> result = this.sendRequest(request, BonusBonusStatus.class);
				this.logIt(request, result);
			}
		}
		
		if ( this.readAccess(device) )
		{
			this.logIt("bonus.getBonusProfile");
			AbstractG2SCommand request = new BonusGetBonusProfile(device);
			ResponseAPICallResult2<BonusBonusProfile> result = this.sendRequest(request, BonusBonusProfile.class);
			this.logIt(request, result);
			if ( !result.isError() )
			{
				// The device keeps its old profile when the request fails; only a successful
				// response replaces it.
				device.update(result.getResponse().getProfile());
			}
		}
	}
	
	// CABINET
	@ClassUtil.InvokedByReflection
	public void performSurvey(final CabinetDevice device)
	{
		final EventHandlerSupportedEvents supportedEvents = this.fetchSupportedEvents(device);
		final MetersMeterInfo meterInfo = this.fetchMeterInfo(device);
		this.fetchOptionConfig(device);
		
		// SUPPORTED EVENTS SHOULD TELL US IF THE EVENT REASON IS SUPPORTED
		if ( supportedEvents == null || (!supportedEvents.isEventSupported("G2S_CBE401") && (!supportedEvents.isEventSupported("G2S_CBE402"))) )
		{
			this.removeFunctionalGroup("RRS", device);
		}
		if ( this.readAccess(device) )
		{
			this.logIt("cabinet.getOperatingHours");
			AbstractG2SCommand request = new CabinetGetOperatingHours(device);
			ResponseAPICallResult2<CabinetOperatingHoursList> response = this.sendRequest(request, CabinetOperatingHoursList.class);
			this.logIt(request, response);
			// processResponse removes OHS when the request fails or returns an error code other
			// than empty or G2S_none.
			this.processResponse(response, "OHS", device);
		}
		else
		{
			this.removeFunctionalGroup("OHS", device);
		}
		if ( this.readAccess(device) )
		{
			this.logIt("cabinet.getMasterResetStatus");
			AbstractG2SCommand request = new CabinetGetMasterResetStatus(device);
			ResponseAPICallResult2<CabinetMasterResetStatus> response = this.sendRequest(request, CabinetMasterResetStatus.class);
			this.logIt(request, response);
			this.processResponse(response, "MRS", device);
		}
		else
		{
			this.removeFunctionalGroup("MRS", device);
		}
		if ( this.readAccess(device) )
		{
			this.logIt("cabinet.getTimeZoneOffsets");
			AbstractG2SCommand request = new CabinetGetTimeZoneOffsets(device);
			ResponseAPICallResult2<CabinetTimeZoneOffsetList> response = this.sendRequest(request, CabinetTimeZoneOffsetList.class);
			this.logIt(request, response);
			this.processResponse(response, "TZO", device);
		}
		else
		{
			this.removeFunctionalGroup("TZO", device);
		}
		// OCC is removed when the meter info or its G2S_occupancy meter is missing, or when the
		// events list was received but lacks G2S_CBE501. A failed events request alone does not
		// remove OCC.
		if ( ((supportedEvents != null) && !supportedEvents.isEventSupported("G2S_CBE501")) || (meterInfo == null) || (meterInfo.getMeterInfo().getSimpleMeter(device, "G2S_occupancy") == null) )
		{
			this.removeFunctionalGroup("OCC", device);
		}
		if ( this.readAccess(device) )
		{
			this.logIt("cabinet.cabinetProfile");
			AbstractG2SCommand request = new CabinetGetCabinetProfile(device);
			ResponseAPICallResult2<CabinetCabinetProfile> response = this.sendRequest(request, CabinetCabinetProfile.class);
			this.logIt(request, response);
			// PLY is removed either by processResponse on failure or here when the profile says
			// enhanced config mode is off. The short-circuit keeps getProfile from being read on a
			// failed response.
			if ( this.processResponse(response, "PLY", device) && !response.getResponse().getProfile().isEnhancedConfigMode() )
			{
				this.removeFunctionalGroup("PLY", device);
			}
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
			}
		}
		else
		{
			this.removeFunctionalGroup("PLY", device);
		}
		// The enable request is sent only by the owner and only while the host has not already
		// enabled the cabinet; the same pattern is used by the other device classes.
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("cabinet.setCabinetState");
			AbstractG2SCommand request = new CabinetSetCabinetState(device);
			ResponseAPICallResult2<CabinetCabinetStatus> result = this.sendRequest(request, CabinetCabinetStatus.class);
			this.logIt(request, result);
		}
		// Lists the groups left after removals, as a log of this device's result.
		infof("        Remaining Functional Groups");
		for ( FunctionalGroup functionalGroup : device.getFunctionalGroups() )
		{
			infof("            Functional Group: %s", functionalGroup);
		}
	}
	
	// COIN ACCEPTOR
	@ClassUtil.InvokedByReflection
	public void performSurvey(final CoinAcceptorDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("coinAcceptor.setCoinAcceptorState");
			AbstractG2SCommand request = new CoinAcceptorSetCoinAcceptorState(device);
			ResponseAPICallResult2<CoinAcceptorCoinAcceptorStatus> result = this.sendRequest(request, CoinAcceptorCoinAcceptorStatus.class);
			this.logIt(request, result);
		}
	}
	
	// COMM CONFIG
	@ClassUtil.InvokedByReflection
	public void performSurvey(final CommConfigDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("commConfig.getCommHostList");
			AbstractG2SCommand request = new CommConfigGetCommHostList(device);
			ResponseAPICallResult2<CommConfigCommHostList> result = this.sendRequest(request, CommConfigCommHostList.class);
			this.logIt(request, result);
			if ( !result.isError() )
			{
				device.setCommHostList(result.getResponse());
			}
		}
		final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, getHostId());
		this.logIt("communications.getDescriptor");
		// Asks for descriptors of every device class and every device, with all six flags of the
		// filter set to true.
		GetDescriptorFilter filter = new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
		AbstractG2SCommand request = new CommunicationsGetDescriptor(commsDevice, filter);
		ResponseAPICallResult2<CommunicationsDescriptorList> result = this.sendRequest(request, CommunicationsDescriptorList.class);
		this.logIt(request, result);
		if ( !result.isError() )
		{
			device.setDescriptorList(result.getResponse());
		}
	}
	
	// COMMUNICATIONS
	@ClassUtil.InvokedByReflection
	public void performSurvey(final CommunicationsDevice device)
	{
		this.fetchSupportedEvents(device);
		this.fetchMeterInfo(device);
		if ( this.readAccess(device) )
		{
			this.logIt("communications.getCommsProfile");
			AbstractG2SCommand request = new CommunicationsGetCommsProfile(device);
			ResponseAPICallResult2<CommunicationsCommsProfile> response = this.sendRequest(request, CommunicationsCommsProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
				// MUL is removed only when the profile was received and says multicast is not
				// allowed; a failed profile request keeps MUL.
				if ( !response.getResponse().getProfile().isAllowMulticast() )
				{
					this.removeFunctionalGroup("MUL", device);
				}
			}
		}
		if ( this.readAccess(device) )
		{
			this.logIt("communications.getDescriptor");
			GetDescriptorFilter filter = new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
			AbstractG2SCommand request = new CommunicationsGetDescriptor(device, filter);
			ResponseAPICallResult2<CommunicationsDescriptorList> result = this.sendRequest(request, CommunicationsDescriptorList.class);
			this.logIt(request, result);
			if ( !result.isError() )
			{
				device.setDescriptorList(result.getResponse());
			}
		}
	}
	
	// DOWNLOAD
	@ClassUtil.InvokedByReflection
	public void performSurvey(final DownloadDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("download.setDownloadState");
			AbstractG2SCommand request = new DownloadSetDownloadState(device);
			ResponseAPICallResult2<DownloadDownloadStatus> result = this.sendRequest(request, DownloadDownloadStatus.class);
			this.logIt(request, result);
		}
	}
	
	// EVENT HANDLER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final EventHandlerDevice device)
	{
		this.fetchOptionConfig(device);
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("eventHandler.setEventHandlerState");
			AbstractG2SCommand request = new EventHandlerSetEventHandlerState(device);
			ResponseAPICallResult2<EventHandlerEventHandlerStatus> result = this.sendRequest(request, EventHandlerEventHandlerStatus.class);
			this.logIt(request, result);
		}
		if ( this.readAccess(device) )
		{
			this.logIt("eventHandler.eventHandlerProfile");
			AbstractG2SCommand request = new EventHandlerGetEventHandlerProfile(device);
			ResponseAPICallResult2<EventHandlerEventHandlerProfile> response = this.sendRequest(request, EventHandlerEventHandlerProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
			}
		}
	}
	
	// GAME PLAY
	@ClassUtil.InvokedByReflection
	public void performSurvey(final GamePlayDevice device)
	{
		if ( !device.isEgmEnabled() )
		{
			return;
		}
		// event handler
		this.fetchSupportedEvents(device);
		// meters
		this.fetchMeterInfo(device);
		// option config
		this.fetchOptionConfig(device);
		if ( this.readAccess(device) )
		{
			this.logIt("gamePlay.getGamePlayProfile");
			AbstractG2SCommand request = new GamePlayGetGamePlayProfile(device);
			ResponseAPICallResult2<GamePlayGamePlayProfile> response = this.sendRequest(request, GamePlayGamePlayProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
				// AGD stays only when the profile allows setting access via config; GOS is removed
				// when the theme type facet is IGT_none.
				if ( !response.getResponse().getProfile().isSetAccessViaConfig() )
				{
					this.removeFunctionalGroup("AGD", device);
				}
				if ( response.getResponse().getProfile().getThemeType().getFacet().equals("IGT_none") )
				{
					this.removeFunctionalGroup("GOS", device);
				}
			}
		}
		if ( this.readAccess(device) )
		{
			this.logIt("gamePlay.getGameDenoms");
			// The active denominations are stored on the device after a successful response.
			AbstractG2SCommand request = new GamePlayGetGameDenoms(device);
			ResponseAPICallResult2<GamePlayGameDenomList> response = this.sendRequest(request, GamePlayGameDenomList.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.updateGameDenoms(response.getResponse().getActiveGameDenoms());
			}
		}
		if ( this.readAccess(device) )
		{
			this.logIt("gamePlay.getGamePlayStatus");
			AbstractG2SCommand request = new GamePlayGetGamePlayStatus(device);
			ResponseAPICallResult2<GamePlayGamePlayStatus> result = this.sendRequest(request, GamePlayGamePlayStatus.class);
			this.logIt(request, result);
			if ( !result.isError() )
			{
				// The status is applied with updateDirect rather than update, unlike the profile
				// above.
				device.updateDirect(result.getResponse().getStatus());
			}
		}
	}
	
	// GAT
	@ClassUtil.InvokedByReflection
	public void performSurvey(final GATDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("gat.getGatProfile");
			AbstractG2SCommand request = new GatGetGatProfile(device);
			ResponseAPICallResult2<GatGatProfile> response = this.sendRequest(request, GatGatProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
			}
			this.logIt("gat.getComponentList");
			AbstractG2SCommand request1 = new GatGetComponentList(device);
			ResponseAPICallResult2<GatComponentList> response1 = this.sendRequest(request1, GatComponentList.class);
			this.logIt(request1, response1);
			if ( !response1.isError() )
			{
				device.updateComponentList(response1.getResponse().getComponents());
			}
		}
	}
	
	// GTK STORAGE
	@SuppressWarnings("unused")
	@ClassUtil.InvokedByReflection
	public void performSurvey(final GTKStorageDevice device)
	{
		logIt();
	}
	
	// HANDPAY
	@ClassUtil.InvokedByReflection
	public void performSurvey(final HandpayDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("handpay.getHandpayProfile");
			AbstractG2SCommand request = new HandpayGetHandpayProfile(device);
			ResponseAPICallResult2<HandpayHandpayProfile> response = this.sendRequest(request, HandpayHandpayProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
			}
		}
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("handpay.setHandpayState");
			AbstractG2SCommand request = new HandpaySetHandpayState(device);
			ResponseAPICallResult2<HandpayHandpayStatus> result = this.sendRequest(request, HandpayHandpayStatus.class);
			this.logIt(request, result);
		}
	}
	
	// HOPPER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final HopperDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("hopper.setHopperState");
			AbstractG2SCommand request = new HopperSetHopperState(device);
			ResponseAPICallResult2<HopperHopperStatus> result = this.sendRequest(request, HopperHopperStatus.class);
			this.logIt(request, result);
		}
	}
	
	// ID READER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final IdReaderDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("idReader.setIdReaderState");
			AbstractG2SCommand request = new IdReaderSetIdReaderState(device);
			ResponseAPICallResult2<IdReaderIdReaderStatus> result = this.sendRequest(request, IdReaderIdReaderStatus.class);
			this.logIt(request, result);
		}
	}
	
	// MEDIA DISPLAY
	@ClassUtil.InvokedByReflection
	public void performSurvey(final MediaDisplayDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("mediaDisplay.setMediaDisplayState");
			AbstractG2SCommand request = new MediaDisplaySetMediaDisplayState(device);
			ResponseAPICallResult2<MediaDisplayMediaDisplayStatus> result = this.sendRequest(request, MediaDisplayMediaDisplayStatus.class);
			this.logIt(request, result);
		}
	}
	
	// METERS
	@ClassUtil.InvokedByReflection
	public void performSurvey(final MetersDevice device)
	{
		// SEE IF AUDIT METERS ARE SUPPORTED
		final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, getHostId());
		this.logIt("communications.getDescriptor");
		GetDescriptorFilter filter = new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
		AbstractG2SCommand request = new CommunicationsGetDescriptor(commsDevice, filter);
		ResponseAPICallResult2<CommunicationsDescriptorList> result = this.sendRequest(request, CommunicationsDescriptorList.class);
		this.logIt(request, result);
		if ( !result.isError() )
		{
			if ( result.getResponse().getDescriptor(DeviceClass.AUDIT_METERS).isEmpty() )
			{
				this.removeFunctionalGroup("AUD", device);
			}
		}
	}
	
	// NOTE ACCEPTOR
	@ClassUtil.InvokedByReflection
	public void performSurvey(final NoteAcceptorDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("noteAcceptor.getNoteAcceptorProfile");
			AbstractG2SCommand request = new NoteAcceptorGetNoteAcceptorProfile(device);
			ResponseAPICallResult2<NoteAcceptorNoteAcceptorProfile> result = this.sendRequest(request, NoteAcceptorNoteAcceptorProfile.class);
			this.logIt(request, result);
			if ( !result.isError() )
			{
				device.update(result.getResponse().getProfile());
			}
		}
		this.fetchOptionConfig(device);
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("noteAcceptor.setNoteAcceptorState");
			AbstractG2SCommand request = new NoteAcceptorSetNoteAcceptorState(device);
			ResponseAPICallResult2<NoteAcceptorNoteAcceptorStatus> result = this.sendRequest(request, NoteAcceptorNoteAcceptorStatus.class);
			this.logIt(request, result);
		}
	}
	
	// NOTE DISPENSER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final NoteDispenserDevice device)
	{
		this.fetchOptionConfig(device);
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("noteDispenser.setNoteDispenserState");
			AbstractG2SCommand request = new NoteDispenserSetNoteDispenserState(device);
			ResponseAPICallResult2<NoteDispenserNoteDispenserStatus> result = this.sendRequest(request,
					NoteDispenserNoteDispenserStatus.class);
			this.logIt(request, result);
		}
	}
	
	// OPTION CONFIG
	@SuppressWarnings("unused")
	@ClassUtil.InvokedByReflection
	public void performSurvey(final OptionConfigDevice device)
	{
		logIt();
	}
	
	// PLAYER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final PlayerDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("player.setPlayerState");
			AbstractG2SCommand request = new PlayerSetPlayerState(device);
			ResponseAPICallResult2<PlayerPlayerStatus> result = this.sendRequest(request, PlayerPlayerStatus.class);
			this.logIt(request, result);
		}
	}
	
	// PRINTER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final PrinterDevice device)
	{
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("printer.setPrinterState");
			AbstractG2SCommand request = new PrinterSetPrinterState(device);
			ResponseAPICallResult2<PrinterPrinterStatus> result = this.sendRequest(request, PrinterPrinterStatus.class);
			this.logIt(request, result);
		}
	}
	
	// PROGRESSIVE
	@ClassUtil.InvokedByReflection
	public void performSurvey(final ProgressiveDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("progressive.getProgressiveProfile");
			AbstractG2SCommand request = new ProgressiveGetProgressiveProfile(device);
			ResponseAPICallResult2<ProgressiveProgressiveProfile> response = this.sendRequest(request, ProgressiveProgressiveProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
			}
		}
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("progressive.setProgressiveState");
			AbstractG2SCommand request = new ProgressiveSetProgressiveState(device);
			ResponseAPICallResult2<ProgressiveProgressiveStatus> result = this.sendRequest(request, ProgressiveProgressiveStatus.class);
			this.logIt(request, result);
		}
	}
	
	// VOUCHER
	@ClassUtil.InvokedByReflection
	public void performSurvey(final VoucherDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("voucher.getVoucherProfile");
			AbstractG2SCommand request = new VoucherGetVoucherProfile(device);
			ResponseAPICallResult2<VoucherVoucherProfile> response = this.sendRequest(request, VoucherVoucherProfile.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				device.update(response.getResponse().getProfile());
			}
		}
		// The log text says voucherStatus, but the request sent is VoucherSetVoucherState.
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("voucher.voucherStatus");
			AbstractG2SCommand request = new VoucherSetVoucherState(device);
			ResponseAPICallResult2<VoucherVoucherStatus> result = this.sendRequest(request, VoucherVoucherStatus.class);
			this.logIt(request, result);
		}
	}
	
	// WAT
	@ClassUtil.InvokedByReflection
	public void performSurvey(final WATDevice device)
	{
		if ( this.readAccess(device) )
		{
			this.logIt("wat.getWatProfile");
			AbstractG2SCommand request = new WatGetWatProfile(device);
			ResponseAPICallResult2<WatWatProfile> result = this.sendRequest(request, WatWatProfile.class);
			this.logIt(request, result);
			if ( !result.isError() )
			{
				device.update(result.getResponse().getProfile());
			}
		}
		if ( this.writeAccess(device) && !device.isHostEnabled() )
		{
			this.logIt("wat.setWatState");
			AbstractG2SCommand request = new WatSetWatState(device);
			ResponseAPICallResult2<WatWatStatus> result = this.sendRequest(request, WatWatStatus.class);
			this.logIt(request, result);
		}
	}
	
	Collection<AbstractDevice> getAllDevices()
	{
		return egm.getAllDevices();
	}
	
	<T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId)
	{
		return egm.getDevice(clazz, hostId);
	}
	
	HostId getHostId()
	{
		return egm.getHostId();
	}
	
	void logIt(final TransportAPICallResult result, final String format, final Object... args)
	{
		egm.logIt(result, format, args);
	}
	
	<T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final AbstractG2SCommand command, final Class<T> clazz)
	{
		command.setComment("EGM Survey");
		command.setStepId2(EGM_SURVEY_EXECUTOR_STEP_ID.getGuid());
		return egm.sendRequest(command, clazz);
	}
	
	/**
	 * Returns null when this host has no meters device or the request fails. Callers such as the
	 * cabinet survey treat null as "meter not available".
	 */
	private MetersMeterInfo fetchMeterInfo(final AbstractDevice device)
	{
		final MetersDevice metersDevice = this.getDevice(MetersDevice.class, getHostId());
		if ( metersDevice == null )
		{
			return null;
		}
		this.logIt("meters.getMeterInfo");
		final Collection<G2sMeterSubscription> deviceMeters = new ArrayList<>();
		// Only the device's own meters are subscribed, with the flag set to true; the
		// game-denomination, wager and currency lists are sent empty.
		deviceMeters.add(new G2sMeterSubscriptionImpl(device, true));
		final Collection<G2sMeterSubscription> gameDenomMeters = new ArrayList<>();
		final Collection<G2sMeterSubscription> wagerMeters = new ArrayList<>();
		final Collection<G2sMeterSubscription> currencyMeters = new ArrayList<>();
		final AbstractG2SCommand request = new MetersGetMeterInfo(metersDevice, G2sGetMeterInfoType.ON_DEMAND, deviceMeters, gameDenomMeters, wagerMeters,
				currencyMeters);
		final ResponseAPICallResult2<MetersMeterInfo> response = this.sendRequest(request, MetersMeterInfo.class);
		this.logIt(request, response);
		if ( response.isError() )
		{
			return null;
		}
		return response.getResponse();
	}
	
	/**
	 * Requests the option lists that the database records for this device's class, and hands each
	 * successful list to the device. Nothing is sent when there is no option-config device, no
	 * database entries, or when the host is neither owner, guest host nor config host of the
	 * device.
	 */
	private void fetchOptionConfig(final AbstractDevice device)
	{
		infof("        Get Options");
		final OptionConfigDevice optionConfigDevice = this.getDevice(OptionConfigDevice.class, getHostId());
		infof("            optionCOnfigDevice: %s", optionConfigDevice);
		if ( optionConfigDevice == null )
		{
			return;
		}
		if ( !writeAccess(device) && !device.isGuestHost(getHostId()) && !device.isConfigHost(getHostId()) )
		{
			infof("            no write access to device");
			return;
		}
		final Collection<OptionConfigDatabase.OptionConfigEntry> entries = database.getEntries(device.getDeviceClass());
		infof("            Option Config Database entries: %s", entries);
		if ( entries.isEmpty() )
		{
			return;
		}
		// More than one entry is logged as an error, but every entry is still queried, and each
		// successful list is passed to setOptionList in turn.
		if ( entries.size() > 1 )
		{
			errorf("We do not properly support when the Option Config Database finds more than one match for a device.  Please tell Jordan.");
		}
		for ( final OptionConfigDatabase.OptionConfigEntry entry : entries )
		{
			this.logIt("optionConfig.getOptionList");
			infof("            Entry: %s", entry);
			final AbstractG2SCommand request = new OptionConfigGetOptionList(optionConfigDevice, device, entry.getOptionGroupId(), entry.getOptionId(),
					true);
			final ResponseAPICallResult2<?> response = this.sendRequest(request, OptionConfigOptionList2.class);
			this.logIt(request, response);
			if ( !response.isError() )
			{
				if ( response.getResponse() != null )
				{
					final OptionConfigOptionList2 optionList = (OptionConfigOptionList2)response.getResponse();
					device.setOptionList(optionList);
				}
			}
		}
	}
	
	/**
	 * Returns null when this host has no event handler device or the request fails. The cabinet
	 * survey reads null as "events unknown", which removes RRS but not OCC.
	 */
	private EventHandlerSupportedEvents fetchSupportedEvents(final AbstractDevice device)
	{
		final EventHandlerDevice eventHandlerDevice = this.getDevice(EventHandlerDevice.class, getHostId());
		if ( eventHandlerDevice == null )
		{
			return null;
		}
		this.logIt("eventHandler.getSupportedEvents");
		final List<EventHandlerEventSubFilter> filters = new ArrayList<>();
		filters.add(new EventHandlerEventSubFilterImpl(device, "G2S_all"));
		// The request names the surveyed device, so the answer lists the events supported for that
		// device only.
		final AbstractG2SCommand request = new EventHandlerGetSupportedEvents(eventHandlerDevice, device);
		final ResponseAPICallResult2<EventHandlerSupportedEvents> response = this.sendRequest(request, EventHandlerSupportedEvents.class);
		this.logIt(request, response);
		if ( response.isError() )
		{
			return null;
		}
		return response.getResponse();
	}
	
	/**
	 * Used by device classes that have no survey steps.
	 */
	private void logIt()
	{
		infof("        Nothing to do.");
	}
	
	/**
	 * Every request sent in the survey passes through here, so this is the only place the sent and
	 * not-sent counters change. An error result logs the command's qualified name and the result.
	 */
	private void logIt(final AbstractG2SCommand request, final ResponseAPICallResult2<?> response)
	{
		if ( response.isError() )
		{
			warnf("            Failed to deliver request %s [%s]", request.getQualifiedCommandName(), response);
			commandsNotSent++;
		}
		else
		{
			infof("            Response: Success");
			commandsSent++;
		}
	}
	
	/**
	 * Logged before the request is built, so the log shows which command was attempted even if it
	 * later fails.
	 */
	private void logIt(final String commandString)
	{
		infof("        Send Request: %s", commandString);
	}
	
	/**
	 * The second pass. Only devices whose class has an on-line method are visited, and devices
	 * without one are passed over without logging. Invocation failures are logged and the loop
	 * continues with the next device.
	 */
	private void performOnLineSurvey(final Collection<AbstractDevice> devices)
	{
		for ( final AbstractDevice device : devices )
		{
			infof("    OnLine Survey %s", device);
			final Method method = this.onLineJumpTable.get(new Key(device));
			if ( method != null )
			{
				try
				{
					ClassUtil.invokeMethod(method, this, new Object[]
					{
						device
					});
				}
				catch (final ClassUtil.ClassUtilException e)
				{
					errorf(e, "Unable to invoke method %s", method);
				}
				catch (final IllegalArgumentException e)
				{
					errorf(e, "Unable to invoke method %s", method);
				}
			}
		}
	}
	
	/**
	 * Resets each device's functional groups before its survey, so removals start from the full
	 * set every run. Progress is reported 1-based: with 5 devices the callback sees 1 of 5 through
	 * 5 of 5. The return value is one more than the device count, 6 in that example.
	 */
	private int performSyncSurvey(final Collection<AbstractDevice> devices)
	{
		int i = 1;
		for ( final AbstractDevice device : devices )
		{
			device.resetFunctionalGroups();
			infof("    Survey %s", device);
			callback.reportDevice(device, i++, devices.size());
			// The key is the device's exact runtime class, so only an overload declared for that
			// exact class matches.
			final Method method = this.syncJumpTable.get(new Key(device));
			if ( method != null )
			{
				try
				{
					// A failure invoking one device's method is logged, and the loop goes on with
					// the next device instead of aborting the survey.
					ClassUtil.invokeMethod(method, this, new Object[]
					{
						device
					});
				}
				catch (final ClassUtil.ClassUtilException e)
				{
					errorf(e, "Unable to invoke method %s", method);
				}
				catch (final IllegalArgumentException e)
				{
					errorf(e, "Unable to invoke method %s", method);
				}
			}
			else
			{
				infof("Survey found unknown/unsupported device: %s", device);
			}
		}
		return i;
	}
	
	/**
	 * Returns true only when the transport reported no error and the G2S error code is empty or
	 * G2S_none. Otherwise the given group code is removed from the device and false is returned.
	 * Example: a delivered response whose error code is any other value still removes the group.
	 */
	private boolean processResponse(final ResponseAPICallResult2<?> response, final String fgCode, final AbstractDevice device)
	{
		if (!response.isError() && (response.getErrorCode().isEmpty() || response.getErrorCode().equals("G2S_none")))
		{
			return true;
		}
		if ( !response.isError() && (response.getErrorCode().isEmpty() || response.getErrorCode().equals("G2S_none")) )
		{
			return true;
		}
		this.removeFunctionalGroup(fgCode, device);
		return false;
	}
	
	/**
	 * Read access is granted to the owning host or a guest host; everything else is treated as no
	 * access.
	 */
	private boolean readAccess(final AbstractDevice device)
	{
		final HostId hostId = getHostId();
		if ( device.isOwner(hostId) )
		{
			return true;
		}
		if ( device.isGuestHost(hostId) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The removal is recorded only when the device reports it removed the code. A code that is not
	 * there, such as a second removal of the same code, produces a warning and no new record.
	 */
	private void removeFunctionalGroup(final String fgCode, final AbstractDevice device)
	{
		final boolean result = device.removeFunctionalGroup(fgCode);
		if ( result )
		{
			infof("            Removed functional group code %s from device %s", fgCode, device);
			disabledFunctionalGroups.add(new DisabledFunctionalGroup(device, fgCode));
		}
		else
		{
			warnf("            Failed to remove functional group code %s from device %s", fgCode, device);
		}
	}
	
	/**
	 * Sent after keep-alive, once the sync survey has finished, with no access check.
	 */
	private void setCommsState()
	{
		this.logIt("communications.setCommsState");
		final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, getHostId());
		final AbstractG2SCommand request = new CommunicationsSetCommsState(commsDevice);
		final ResponseAPICallResult2<CommunicationsCommsStatus> response = this.sendRequest(request, CommunicationsCommsStatus.class);
		this.logIt(request, response);
	}
	
	private void setKeepAlive()
	{
		this.logIt("communications.setKeepAlive");
		final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, getHostId());
		// The interval field is a long but the command takes an int, so it is cast here.
		final AbstractG2SCommand request = new CommunicationsSetKeepAlive(commsDevice, (int)this.keepAliveInterval);
		final ResponseAPICallResult2<CommunicationsSetKeepAliveAck> response = this.sendRequest(request, CommunicationsSetKeepAliveAck.class);
		this.logIt(request, response);
	}
	
	/**
	 * Write access is stricter than read access: only the owning host qualifies, so guest hosts
	 * run reads but never the set-state requests.
	 */
	private boolean writeAccess(final AbstractDevice device)
	{
		final HostId ownerHostId = getHostId();
		return device.isOwner(ownerHostId);
	}
	
	/**
	 * Wraps a device class as a map key. Equality and hash depend only on the wrapped class, so a
	 * key built from a device equals a key built from the same class in a method signature.
	 */
	private static class Key implements Comparable<Key>
	{
		private final Class<? extends AbstractDevice> clazz;
		
		Key(final AbstractDevice device)
		{
			// Uses the runtime class, so the device's concrete type, not its declared type,
			// selects the method.
			this(device.getClass());
		}
		
		Key(final Class<? extends AbstractDevice> kClass)
		{
			clazz = kClass;
		}
		
		@Override
		public int compareTo(final Key obj)
		{
			// We just need something to compare device classes together ...
			return ClassUtil.compareTo(clazz, obj.clazz);
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			if ( obj == null )
			{
				return false;
			}
			if ( obj == this )
			{
				return true;
			}
			if ( !(obj instanceof Key) )
			{
				return false;
			}
			final Key key = (Key)obj;
			return clazz.equals(key.clazz);
		}
		
		@Override
		public int hashCode()
		{
			// Combines a fixed seed with the class hash: 17 * 37 + clazz.hashCode(), which stays
			// consistent with equals comparing only the class.
			int retval = 17;
			retval = (retval * 37) + clazz.hashCode();
			return retval;
		}
	}
	
	/**
	 * A record of one removal made during the survey: the device and the functional-group code
	 * taken from it.
	 */
	public static class DisabledFunctionalGroup
	{
		private final AbstractDevice device;
		private final String functionalGroupCode;
		
		DisabledFunctionalGroup(final AbstractDevice dev, final String fCode)
		{
			device = dev;
			functionalGroupCode = fCode;
		}
		
		public AbstractDevice getDevice()
		{
			return device;
		}
		
		public String getFunctionalGroupCode()
		{
			return functionalGroupCode;
		}
		
		@Override
		public String toString()
		{
			// Shows the device through toDisplayable rather than its plain toString.
			return "SurveyResult( " + //
					"device=" + device.toDisplayable() + //
					", functionalGroupCode=" + functionalGroupCode + " )";
		}
	}
}
