package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.encyclopedia.EncyclopediaUtils;
import com.caldanix.cvt.core.license.CvtApplicationLicenseManagerFactoryImpl;
import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.CvtSecurityManagerConfig;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DeviceSelectionMode;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.NetworkServiceType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResultsSummary;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.RequiredHostsType;
import com.caldanix.cvt.core.web.CvtWebUtil;
import com.caldanix.cvt.engine.services.cvt.engine.NetworkServicesMonitor;
import com.caldanix.cvt.engine.services.cvt.engine.NetworkServicesStarter;
import com.caldanix.cvt.engine.services.egm.commconfigtemplates.CommConfigTemplateServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtKeystores;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.GatVerificationRequestList;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtLoggerConfig.CvtLoggerDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.GearBoxUniverseBuilderAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.RecalculateUniverseAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.Screen11UpdaterAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.SetScreenInfoAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.StandaloneUniverseBuilder2Action;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.StandaloneUniverseBuilderAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.TestSessionHasStartedAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.TestSessionHasStoppedAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.TestSessionSaveAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.actions.TestSessionUpdateAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder;
import com.caldanix.cvt.engine.services.egm.cvt.engine.runners.CommunicationsConfigProfileRunner;
import com.caldanix.cvt.engine.services.egm.cvt.engine.runners.Runner;
import com.caldanix.cvt.engine.services.egm.cvt.engine.runners.Screen00Runner;
import com.caldanix.cvt.engine.services.egm.cvt.engine.runners.ScreenSetupRunner;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi.GatVerificationUpdate;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi.Operation;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi.SetCommConfigUpdate;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CommunicationsConfigProfile;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtLicenseInfo;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtNetworkServicesConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtRuntimeOptions;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00.EgmEntry;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo1;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo11;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo23;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo28;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtServiceStatus;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtSetupScreenInfo;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.DeviceFiltersCollection;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.IpAddress;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostService;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceApi;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceConfig;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceListener;
import com.caldanix.cvt.engine.services.egm.smarthost.demo.SmartHostDemoService;
import com.caldanix.cvt.engine.services.egm.smarthost.demo.SmartHostDemoServiceConfig;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceApi;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceApi.DhcpData;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceApi;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceApi;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceApi;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceApi;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.testsessiontemplates.TestSessionTemplateServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListener;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog.CommConfigTemplateCatalogException;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog.TestSessionTemplateCatalogException;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi.EgmBuilderServiceListener;
import com.caldanix.gsa.common.services.PlatformServicePhase;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;

import uber.core.types.TextBlock;
import uber.prime.exceptions.UberLocationException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.radblue.common.applications.license.ApplicationLicenseManager.ApplicationLicense;
import uber.prime.radblue.common.applications.license.ApplicationLicenseManagerFactory;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ClassUtil.UberProxyInvoker;
import uber.prime.utils.DateUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.NetworkUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

/**
 * Drives the CVT engine: screen navigation, EGM selection, test sessions,
 * templates and the security and network services.
 */
public final class CvtStateMachine extends LongRunningThreadSkeleton
					implements	TestCaseUniverseRunnerServiceListener,
								SmartHostServiceListener,
								EgmBuilderServiceListener {
	public static final String HOME = "Home";
	public static final String SCREEN00 = "Screen00";

	public static final String SCREEN11 = "Screen11";
	public static final String SCREEN12 = "Screen12";
	public static final String SCREEN13 = "Screen13";
	public static final String SCREEN14 = "Screen14";
	public static final String SCREEN23 = "Screen23";
	public static final String SCREEN28 = "Screen28";
	public static final String SCREEN4 = "Screen4";
	public static final String SCREEN6 = "Screen6";
	public static final String SCREEN7 = "Screen7";
	public static final String SCREEN8 = "Screen8";
	public static final String SCREEN9 = "Screen9";
	public static final String SETUP = "Setup";
	
	/**
	 * Upper bound on enabled test cases, checked in cvtEngineStart.
	 */
	private static final int MAX_SELECTED_TESTS = 1000;

	private final CommConfigTemplateServiceApi commConfigTemplateServiceApi;
	private final CommConfigTemplateServiceApiWrapper commConfigTemplateServiceWrapper;
	private final CvtConfigurableValues configurableValues;
	/**
	 * These volatile fields are set by caller threads and read by runner threads and listener
	 * callbacks without locking.
	 */
	private volatile CvtTestMode currentCvtTestMode;
	private volatile CvtTestSelectionCriteria currentCvtTestSelectionCriteria;
	private volatile DeviceFiltersCollection currentDeviceFilters;
	private volatile DeviceSelectionMode currentDeviceSelectionMode;
	private volatile String currentScreenName;
	/** The state of the CVT. */
	private final CvtConfig cvtConfig;
	/** The CVT ID. */
	private final GUID cvtId;
	/**
	 * Not final because it is assigned only when the network-services check in the constructor
	 * passes; otherwise it stays null.
	 */
	private DhcpServiceApi dhcpApi;
	private final DnsServiceApi dnsApi;
	/** The currently selected EGM to test. */
	private volatile CvtEgm egm;
	private final EgmBuilderServiceApi egmBuilderService;
	/** The results of analyzing the EGM. */
	private volatile EgmSurvey egmSurvey;
	/** The endpoint type. */
	private final Endpoint endpoint;
	private final CvtEngineListenerStubServiceApi engineListenerApi;
	private final CvtHostMap hostMap;
	private final CvtLicenseInfo licenseInfo;
	private final NetworkServicesMonitor networkServicesMonitor;
	private NtpServiceApi ntpApi;
	private OcspServiceApi ocspApi;
	private final RequiredHostsType requiredHosts;
	private ScepServiceApi scepApi;
	/** The schema version used to communicate with the EGM. */
	private final G2SSchemaVersion schemaVersion;
	private final String[] screens;
	private final SecurityEngine securityEngine;
	/**
	 * Assigned by startNetworkServices, not the constructor. The EGM lookup, select and forget
	 * methods that use it require that call to have run.
	 */
	private SmartHostServiceApi smartHostServiceApi;
	private final TcdServiceApi tcdApi;
	private final EgmTestCaseUniverseRunnerServiceApi testCaseRunner;
	private final TestSessionServiceApi testSessionServiceApi;
	private final TestSessionServiceApiWrapper testSessionServiceWrapper;
	private final TestSessionTemplateServiceApi testSessionTemplateServiceApi;
	private final Transcript2ServiceApiWrapper transcriptApiWrapper;
	/** the list of tests to be performed on this EGM. */
	private volatile Universe universe;
	

	public CvtStateMachine(final CvtHostMap hostMap,
						   final CvtConfigurableValues cvtConfigurableValues,
						   final GUID cvtId,
						   final LicenseInfoSkeleton licenseInfo) {
		super("CVT State Machine",
			  CvtStateMachine.class,
			  "cvt-sm");

		this.hostMap = ValidateUtils.notNull(hostMap);
		this.configurableValues = ValidateUtils.notNull(cvtConfigurableValues);
		this.cvtId = ValidateUtils.notNull(cvtId);
		this.licenseInfo = new CvtLicenseInfo(ValidateUtils.notNull(licenseInfo));
		// HOME is only a starting value. execute() replaces it with SETUP or SCREEN00 before the
		// first gotoScreen, which has no case for HOME.
		this.currentScreenName = HOME;
		this.schemaVersion = G2SSchemaVersion.getDefault();
		this.endpoint = Endpoint.EGM;
		this.currentDeviceSelectionMode = DeviceSelectionMode.ALL;
		this.currentCvtTestMode = CvtTestMode.ALL;

		this.requiredHosts = new RequiredHostsType("1");

		this.currentDeviceFilters = new DeviceFiltersCollection();
		// The listener proxy must exist before the wrappers and the security engine are built,
		// since they receive it in their constructors.
		this.engineListenerApi = makeEngineListenerApi();

		final Transcript2ServiceApi transcriptApi
			= PlatformServicesManagerFactoryImpl
				.newInstance()
				.getInstance()
				.getServiceApi(Transcript2ServiceApi.class)
				.get();

		tcdApi = PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(TcdServiceApi.class)
					.get();

		dnsApi = PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(DnsServiceApi.class)
					.get();

		// This block and the matching ones below run only when SystemUtil.isAlwaysFalse returns
		// true for this label. Otherwise dhcpApi, scepApi, ocspApi and ntpApi stay null. Every use
		// of them in this class sits behind the same check.
		if (SystemUtil.isAlwaysFalse("network services have been disabled")) {
			dhcpApi = PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(DhcpServiceApi.class)
					.get();

			scepApi = PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(ScepServiceApi.class)
					.get();

			ocspApi = PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(OcspServiceApi.class)
					.get();

			ntpApi = PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(NtpServiceApi.class)
					.get();
		}

		testSessionServiceApi = PlatformServicesManagerFactoryImpl
									.newInstance()
									.getInstance()
									.getServiceApi(TestSessionServiceApi.class)
									.get();
		testSessionTemplateServiceApi = PlatformServicesManagerFactoryImpl
									.newInstance()
									.getInstance()
									.getServiceApi(TestSessionTemplateServiceApi.class)
									.get();

		commConfigTemplateServiceApi = PlatformServicesManagerFactoryImpl
				.newInstance()
				.getInstance()
				.getServiceApi(CommConfigTemplateServiceApi.class)
				.get();

		// Unlike the other lookups, this one tolerates an absent service. The field is null when
		// no platform service provides EgmBuilderServiceApi, and the listener registration below
		// is then skipped.
		egmBuilderService = PlatformServicesManagerFactoryImpl
				.newInstance()
				.getInstance()
				.getServiceApi(EgmBuilderServiceApi.class)
				.orElse(null);

		infof("Engine Listener API: %s", engineListenerApi);
		infof("Transcript API     : %s", transcriptApi);
		infof("TCD API            : %s", tcdApi);

		if (SystemUtil.isAlwaysFalse("network services have been disabled")) {
			infof("DHCP API           : %s", dhcpApi);
			infof("SCEP API           : %s", scepApi);
			infof("OCSP API           : %s", ocspApi);
			infof("NTP API            : %s", ntpApi);
		}
		infof("DNS API            : %s", dnsApi);
		infof("EGM Builder API    : %s", egmBuilderService);

		transcriptApiWrapper = new Transcript2ServiceApiWrapper(this, transcriptApi);
		testSessionServiceWrapper = new TestSessionServiceApiWrapper(this, testSessionTemplateServiceApi, engineListenerApi);
		commConfigTemplateServiceWrapper = new CommConfigTemplateServiceApiWrapper(this, commConfigTemplateServiceApi);

		// The order of this array is the navigation order for nextScreen and previousScreen. Only
		// Setup and Screen00 can be reached that way.
		screens = new String[] {
				"Setup",
				"Screen00",
		};

		// loadCvtConfig reads cvtId, hostMap and dnsApi, and dhcpApi when its network-services
		// branch runs, so all of these are assigned above this line. It also runs before the
		// wrappers' users and before securityEngine and networkServicesMonitor exist.
		cvtConfig = loadCvtConfig();
		testCaseRunner = PlatformServicesManagerFactoryImpl
							.newInstance()
							.getInstance()
							.getServiceApi(EgmTestCaseUniverseRunnerServiceApi.class)
							.get();
		// From here on the runner can call back into this instance, while securityEngine and
		// networkServicesMonitor are still unassigned.
		testCaseRunner.addListener(this);

		// egmBuilderService may be null if not implemented
		if (egmBuilderService != null) {
			egmBuilderService.addListener(this);
		}

		securityEngine = new SecurityEngine(getHostMap(), engineListenerApi);
		networkServicesMonitor = new NetworkServicesMonitor(this);
	}

	/**
	 * Apply a CVT Comm Config Template to an EGM
	 * @param hostId the Host ID of the EGM
	 * @param egmId the EGM ID of the EGM
	 * @param commConfigTemplateId the ID of the Comm Config Template
	 * @param strategy the host finder strategy
	 * @return an "in progress" UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult applyCommConfigTemplate(final HostId hostId,
																	final EgmId egmId,
																	final GUID commConfigTemplateId,
																	final HostFinder.Strategy strategy) {
		// The returned result is the same "in progress" message whatever the action does; it
		// carries no outcome of the template application.
		final ApplyCommConfigTemplate action = new ApplyCommConfigTemplate(this, hostId, egmId, commConfigTemplateId, strategy);
		action.execute();
		return new CvtEngineServiceApi.UpdateResult(false, "Template is being processed.");
	}

	/**
	 * Apply Device Filters to the universe
	 * @param filters the device filter collection
	 * @return CvtScreenInfo23 the screen data for Screen 23
	 */
	public CvtScreenInfo23 applyDeviceFilters(final DeviceFiltersCollection filters) {

		// The filters are stored even when empty, so later recalculations triggered by a test mode
		// or device selection change use the empty collection.
		currentDeviceFilters = filters;
		
		debugf("Apply Device Filters Collection %s", currentDeviceFilters);
		
		// An empty collection triggers no recalculation; the universe is returned as it stands.
		if (currentDeviceFilters.isEmpty()) {
			warnf("The Device Filters collection was empty.  Nothing to do here");
		} else {
			return applyTestSessionTemplateToUniverse();
		}
		return makeCvtScreenInfo23();
	}
		
	/**
	 * Apply a Test Session Template to the Standalone Universe.
	 * @param testSessionTemplateId the ID of the test session template to apply
	 * @return the Screen Info 11 for the standalone universe
	 */
	public CvtScreenInfo11 applyTestSessionTemplateToStandAloneUniverse(final String testSessionTemplateId) {

		// Any exception from building the GUID or the universe is logged, and the caller gets null
		// instead of an exception.
		try {
			final StandaloneUniverseBuilder2Action action = new StandaloneUniverseBuilder2Action(this, new GUID(testSessionTemplateId)); 
			final CvtScreenInfo11 screenInfo = new CvtScreenInfo11();
			final Universe standaloneUniverse = action.execute();
			screenInfo.setUniverse(standaloneUniverse);
			return screenInfo;
		} catch (final Exception e) {
			errorf(e, "Unable to apply Test Session Template to the Standalone Universe");
			return null;
		}
	}
	
	/**
	 * Apply the specified Test Session Template to the EGM and recalculate Screen 23
	 * @param testSessionTemplateId ID of the Test Session Template to apply
	 * @return the screen information for Screen 23
	 */
	public CvtScreenInfo23 applyTestSessionTemplateToUniverse(final GUID testSessionTemplateId) {
		// With no EGM selected there is nothing to recalculate, so callers get null rather than
		// screen info.
		if (egm == null) {
			return null;
		}
		
		// The current device filters are passed along so that a template change keeps the filters
		// already applied.
		final RecalculateUniverseAction action = new RecalculateUniverseAction(this, egm, testSessionTemplateId, this.currentDeviceFilters);
		action.execute();
		
		return makeCvtScreenInfo23();
	}

	/**
	 * CVT Security Manager: cancel a security operation
	 * @param ticket the security operation ticket
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult cancelSecurityOperation(final String ticket) {
		return securityEngine.cancelSecurityOperation(ticket);
	}

	/**
	 * Create a Certificate Signing Request (CSR) for a key pair in the CVT's Client Keystore.
	 * @param securityManagerConfig a Security Manager config
	 * @param filename the filename to write the CSR to
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig securityManagerConfig,
																			final String filename) {
		return securityEngine.createCertificateSigningRequest(securityManagerConfig, filename);
	}

	public CvtScreenInfo11 createGearBoxUniverse(final String testSessionTemplateId) {

		try {
			final GearBoxUniverseBuilderAction action = new GearBoxUniverseBuilderAction(this, new GUID(testSessionTemplateId));
			final CvtScreenInfo11 screenInfo = new CvtScreenInfo11();
			final Universe gearBoxUniverse = action.execute();
			screenInfo.setUniverse(gearBoxUniverse);
			return screenInfo;
		} catch (final Exception e) {
			errorf(e, "Unable to create the gear box universe");
			return null;
		}
	}

	/**
	 * Create a self-signed certificate for a key pair in the CVT's Client Keystore.
	 * @param securityManagerConfig a Security Manager config
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig securityManagerConfig) {
		return securityEngine.createSelfSignedCertificate(securityManagerConfig);
	}

	/**
	 * Pause the engine.
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult cvtEnginePause() {
		return getTestCaseRunner().pauseEngine();
	}

	/**
	 * Resume the paused engine.
	 * @param testSessionType how to continue the test session
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult cvtEngineResume(final CvtEngineServiceApi.TestSessionType testSessionType) {
		return getTestCaseRunner().resumeEngine(testSessionType);
	}

	/**
	 * Start the CVT Engine to execute tests on the EGM.
	 * @param testSessionType how to execute the test session
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult cvtEngineStart(final CvtEngineServiceApi.TestSessionType testSessionType) {

		// These checks run before a Test Session ID is requested, so a refused start neither
		// allocates an ID nor writes the config. getUniverse() must already be set; a null
		// universe is not checked here.
		if ( getUniverse().getEnabledTestCasesCount() == 0 ) {
			return new CvtEngineServiceApi.UpdateResult("There are no Test Case IDs selected.  Please select one or more Test Case IDs and try again.");
		}

		// Continuous test cases alone cannot start a session; at least one standard test case must
		// be enabled.
		if ( getUniverse().getEnabledStandardTestCasesCount() == 0 ) {
			return new CvtEngineServiceApi.UpdateResult("You only have Continuous Test Cases selected.  Please select one or more Standard Test Case IDs and try again.");
		}

		// The comparison is strictly greater, so exactly 1000 enabled test cases are accepted and
		// 1001 are refused.
		if ( getUniverse().getEnabledTestCasesCount() > MAX_SELECTED_TESTS ) {
			return new CvtEngineServiceApi.UpdateResult("The current CVT Engine cannot execute at most 1000 tests.  Please de-select some tests and and try again.");
		}
		
		// let's get a new Test Session ID
		final TestSessionId testSessionId = getNewTestSessionId();
		final Calendar testSessionDate = DateUtil.newInstance();
		final String testSessionTemplateName = getCurrentTestSessionTemplateName();

		// The summary starts as not failed. It carries "Undefined" as the template name when no
		// current template can be loaded.
		final TestSessionSummary testSessionSummary = testSessionServiceApi.newTestSessionSummary(getEgmId(), testSessionId, testSessionDate, testSessionTemplateName, false /* isFailure*/ );
		
		// The runner is initialized before the config is written and the engine started. If no
		// current template loads, initialization is skipped with a warning and startEngine is
		// still called.
		initializeTestCaseRunner(testSessionSummary);
		saveCvtConfig();
		return getTestCaseRunner().startEngine(testSessionType);
	}

	/**
	 * Stop the engine.
	 */
	public CvtEngineServiceApi.UpdateResult cvtEngineStop() {
		return getTestCaseRunner().stopEngine();
	}

	/**
	 * Delete a Comm Config Template from the catalog and from disk.
	 * @param commConfigTemplateId ID of the template to delete
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult deleteCommConfigTemplate(final String commConfigTemplateId) {
		return commConfigTemplateServiceWrapper.deleteCommConfigTemplate(commConfigTemplateId);
	}

	/**
	 * Delete a Test Session Template from the catalog and from disk.
	 *
	 * @param testSessionTemplateId ID of the template to delete
	 */
	public CvtEngineServiceApi.UpdateResult deleteTestSessionTemplate(final String testSessionTemplateId) {

		return testSessionServiceWrapper.deleteTestSessionTemplate(testSessionTemplateId);
	}

	public void dutResponse(final DutResponse response) {
		getTestCaseRunner().dutResponse(response);
	}

	/**
	 * Show the first screen and keep the thread alive.
	 */
	public void execute() {

		// On first run, or after loadCvtConfig reset the setup, the Setup screen is shown and
		// network services are not started. They start here only once setup is complete.
		if (!cvtConfig.getSetupScreenInfo().isSetupComplete()) {
			cvtConfig.getSetupScreenInfo().getScreenInfo1().setCurrentIpAddressNew(false);
			setCurrentScreenName(SETUP);
		} else {
			startNetworkServices();
			setCurrentScreenName(SCREEN00);
		}
		gotoScreen();
		
		// This method never returns. The thread stays alive while work happens on runner threads
		// and listener callbacks.
		while (true) {
			UberDuration.C_1_MINUTE.sleep();
		}
	}

	public CvtEngineServiceApi.UpdateResult exportCertificate(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate,
															  final String filename) {
		return securityEngine.exportCertificate(certificate, filename);
	}

	public CvtEngineServiceApi.UpdateResult exportCertificate(final CvtSecurityManagerConfig securityManagerConfig,
															  final String filename) {
		return securityEngine.exportCertificate(securityManagerConfig, filename);
	}
	
	public CvtEngineServiceApi.UpdateResult exportDebugLog( final String toFilename ) {
		return new DebugLogExporter().execute(toFilename);
	}
	
	/**
	 * Called when the user wants to export a Test Session transcript
	 * @param request an exception export transcript request
	 * @return the results from the export transcript operation
	 */
	public CvtEngineServiceApi.UpdateResult exportExceptionTranscript(final CvtEngineServiceApi.ExportExceptionTranscriptRequest request) {
		
		final CvtEngineResults cvtEngineResults = loadCvtEngineResults(request.getTestSessionId());
		final TranscriptExporter exporter = new TranscriptExporter(request, cvtEngineResults);
		
		return exporter.export();
	}
	
	/**
	 * Called when the user wants to export a Test Session transcript
	 * @param request a test case export transcript request
	 * @return the results from the export transcript operation
	 */
	public CvtEngineServiceApi.UpdateResult exportTestCaseTranscript(final CvtEngineServiceApi.ExportTestCaseTranscriptRequest request) {
		
		final CvtEngineResults cvtEngineResults = loadCvtEngineResults(request.getTestSessionId());
		final TranscriptExporter exporter = new TranscriptExporter(request, cvtEngineResults);
		
		return exporter.export();
	}
	
	/**
	 * Tell the State Machine to forget about an EGM.
	 */
	public void forgetEgm(final HostId hostId, final EgmId egmId) {
		// The entry is removed from the config first. Only a known EGM goes on to the save, the
		// Smart Host call, the history deletion and the listener update, in that order.
		final EgmEntry egmEntry = cvtConfig.getScreenInfo00().forgetEgm(hostId, egmId);
		if (egmEntry != null) {
			debugf("Forget EGM");
			debugf("     EGM ID: %s", egmId);
			saveCvtConfig();
			smartHostServiceApi.forgetEgm(hostId, egmId);
			
			final String rootDirectory = UberEnvironment.getRootDirectory();
			// This deletes the EGM's whole history directory, <root>/history/<EGM ID directory
			// name>, using the platform's separator.
			FileUtil.deleteTree(rootDirectory + File.separator + "history" + File.separator + egmId.toDirectoryName());
			engineListenerApi.updateObject(SCREEN00, Operation.REMOVED, egmEntry);
		} else {
			errorf("Unable to forget EGM %s.  It is unknown to the engine.", egmId);
		}
	}

	/**
	* Forget the Test Session Summary for a Test Session ID
	* @param testSessionId ID of the Test Session
	* @return true if it was deleted
	 */
	public boolean forgetTestSessionSummary(final TestSessionId testSessionId) {
	
		// An illegal ID is only logged; the lookup still runs with it. The load methods below
		// follow the same rule.
		if (!testSessionId.isLegalId()) {
			errorf("We have an illegal Test Session ID: %s in CvtStateMachine#forgetTestSessionSummary.  Bad things are about to happen.", testSessionId.toNaturalString());
		}
	
		// load the Test Session Summary
		final TestSessionSummary testSessionSummary = testSessionServiceApi.getTestSessionSummary(testSessionId);
	
		// delete it
		if (testSessionSummary != null) {
			// The listener hears of the removal only after the delete succeeds. A missing summary
			// and a failed delete both return false.
			if (testSessionServiceApi.deleteTestSessionSummary(testSessionId)) {
				engineListenerApi.updateObject(SCREEN00, Operation.REMOVED, testSessionSummary);
				return true;
			}
		}
		
		return false;
	}

	public void gatVerificationUpdate(final GatVerificationUpdate info) {
		engineListenerApi.gatVerificationUpdate(info);
	}

	/**
	 * Get a Test Session Template catalog entry.
	 *
	 * @param id ID of the Test Session Template Catalog entry to return.
	 * @return the Test Session Template Catalog entry.
	 */
	public TestSessionTemplateCatalogEntry getCatalogEntry(final GUID id) {

		return testSessionServiceWrapper.getCatalogEntry(id);
	}

	/**
	 * Get a Test Session Template catalog entry.
	 *
	 * @param id ID of the Test Session Template Catalog entry to return.
	 * @return the Test Session Template Catalog entry.
	 */
	public TestSessionTemplateCatalogEntry getCatalogEntry(final String id) {

		return testSessionServiceWrapper.getCatalogEntry(id);
	}

	/**
	 * Get a Comm Config Template Catalog entry
	 * @param id the ID of the Comm Config Template Catalog entry to return
	 * @return the Comm Config Template Catalog Entry
	 */
	public CommConfigTemplateCatalogEntry getCommConfigCatalogEntry(final GUID id) {

		return commConfigTemplateServiceWrapper.getCatalogEntry(id);
	}

	/**
	 * Get a Comm Config Template
	 * @param commConfigTemplateId ID of the Template to return
	 * @return the Comm Config Template
	 */
	public CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId) {

		return commConfigTemplateServiceWrapper.getCommConfigTemplate(commConfigTemplateId);
	}

	/** Get the catalog entries for all Comm Config Templates. */
	public CvtEngineServiceApi.CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries() {
		return commConfigTemplateServiceWrapper.getCommConfigTemplateCatalogEntries();
	}

	/**
	 * Get the EGMs communications configuration profile to prepare for a Comm Config Template operation.
	 * @return the profile
	 */
	public CommunicationsConfigProfile getCommunicationsConfigProfile(final HostId hostId, final EgmId egmId) {

		// The profile runner executes on the calling thread and its result is returned directly,
		// unlike the runners started by updateData.
		return new CommunicationsConfigProfileRunner(getEgm(hostId, egmId), egmId, getHostMap()).execute();
	}

	/**
	 * Get a list of all the components on an EGM.
	 * @param hostId the EGM's Host ID
	 * @param egmId the EGM's EGM ID
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult getComponentList(final HostId hostId, final EgmId egmId) {

		final GetComponentList action = new GetComponentList(this, hostId, egmId);

		return action.execute();
	}

	/**
	 * Get CVT's configurable values
	 * @return the cvt's configuration values
	 */
	public CvtConfigurableValues getConfigurableValues() {

		return configurableValues;
	}

	/** Get the current CVT Test Selection Criteria */
	public CvtTestSelectionCriteria getCurrentCvtTestSelectionCriteria() {

		return currentCvtTestSelectionCriteria;
	}

	/** Get the current Device Filters collection */
	public DeviceFiltersCollection getCurrentDeviceFilters() {

		return currentDeviceFilters;
	}

	/**
	 * Get the current TestSessionTemplate.
	 *
	 * @return the current TestSessionTemplate or null if there is an error.
	 */
	public TestSessionTemplate getCurrentTestSessionTemplate() {

		return testSessionServiceWrapper.getCurrTestSessionTemplate();
	}

	/**
	 * Get the ID of the current TestSessionTemplate.
	 *
	 *
	 * @return the ID of the current TestSessionTemplate.
	 */
	public GUID getCurrentTestSessionTemplateId() {
		return testSessionServiceWrapper.getCurrentTestSessionTemplate();
	}

	/**
	 * Get the CvtConfig for State Machine.
	 * @return the CVT Config
	 */
	public CvtConfig getCvtConfig() {

		return cvtConfig;
	}

	/**
	 * Get the summary of a test session's CVT Engine results.
	 *
	 * @return the summary, or null if the results or exceptions cannot be loaded
	 */
	public CvtEngineResultsSummary getCvtEngineResultsSummary(final TestSessionId testSessionId, final boolean errorsOnly) {

		if (!testSessionId.isLegalId()) {
			errorf("We have an illegal Test Session ID: %s in CvtStateMachine#getCvtEngineResultsSummary.  Bad things are about to happen.", testSessionId.toNaturalString());
		}

		// The session held by the runner is served from memory. Any other session is loaded
		// through the test session service and needs both results and exceptions, otherwise null
		// is returned.
		if (getTestCaseRunner().getEngineResults() != null &&
				getTestCaseRunner().getEngineResults().getSummary().getTestSessionId().equals(testSessionId)) {
			return getTestCaseRunner().getEngineResults().toSummary(getTestCaseRunner().getCvtExceptions(), errorsOnly);
		}

		// we have to load up the results of a different test session
		final CvtEngineResults engineResults = loadCvtEngineResults(testSessionId);
		
		if (engineResults == null) {
			errorf("We were unable to find/load CVT Engine Results for Test Session ID %s", testSessionId);
			return null;
		}
		
		final CvtExceptions cvtExceptions = loadCvtExceptions(testSessionId);
		
		if (cvtExceptions == null) {
			errorf("We were unable to find/load CVT Exceptions for Test Session ID %s", testSessionId);
			return null;
		}
		
		return engineResults.toSummary(cvtExceptions, errorsOnly);
	}

	/**
	 * Get the contents of the cvt's client, server, and trust keystores.
	 * @return the keystores
	 */
	public CvtKeystores getCvtKeystores() {
		return securityEngine.getCvtKeystores();
	}

	/**
	 * Get a Network Services Config
	 * @param address an IP Address
	 * @return a Network Services Config
	 */
	public CvtNetworkServicesConfig getCvtNetworkServicesConfig(final String address) {
		return cvtConfig.getSetupScreenInfo().getNeworkServicesConfig(address);
	}

	/**
	 * Get CVT Runtime Options
	 * @return CVT Runtime Options
	 */
	public CvtRuntimeOptions getCvtRuntimeOptions() {
		return cvtConfig.getCvtRuntimeOptions();
	}

	/**
	 * Get current the CVT Test Mode
	 * @return the current CVT Test Mode
	 */
	public CvtTestMode getCvtTestMode() {

		return currentCvtTestMode;
	}

	/**
	 * Get a list of all the descriptors on an EGM.
	 * @param hostId the EGM's Host ID
	 * @param egmId the EGM's EGM ID
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult getDescriptorList(final HostId hostId, final EgmId egmId) {

		final GetDescriptorList action = new GetDescriptorList(this, hostId, egmId);

		return action.execute();
	}

	/**
	 * Get the values of all the meters supported by an EGM.
	 * @param hostId the EGM's Host ID
	 * @param egmId the EGM's EGM ID
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult getDeviceMeters(final HostId hostId, final EgmId egmId, final MeterInfoType meterInfoType) {

		final GetDeviceMeters action = new GetDeviceMeters(this, hostId, egmId, meterInfoType);

		return action.execute();
	}

	/**
	 * Get the current Device Selection Mode
	 * @return the current device selection mode
	 */
	public DeviceSelectionMode getDeviceSelectionMode() {

		return currentDeviceSelectionMode;
	}

	/**
	 * Get the status of all the components on an EGM.
	 * @param hostId the EGM's Host ID
	 * @param egmId the EGM's EGM ID
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult getDeviceStatuses(final HostId hostId, final EgmId egmId) {

		final GetDeviceStatuses action = new GetDeviceStatuses(this, hostId, egmId);

		return action.execute();
	}

	/**
	 * Get the currently selected EGM.
	 *
	 *
	 * @return the EGM currently selected by the user or null if no EGM selected
	 *
	 */
	public CvtEgm getEgm() {
		return egm;
	}

	/**
	 * Get an EGM from the Smart Host service.
	 *
	 * @return the EGM with the given Host ID and EGM ID
	 */
	public CvtEgm getEgm(final HostId hostId,
						 final EgmId egmId) {

		return smartHostServiceApi.getEgm(hostId, egmId);
	}
	
	public EgmId getEgmId() {
		// EgmId.UNDEFINED is returned when no EGM is selected. Summaries created at that point
		// carry it.
		if (egm == null) {
			return EgmId.UNDEFINED;
		}
		return egm.getEgmId();
	}

	/**
	 * Get an EGM's info (i.e., make, model, SW version, HW version, and GAT version) via G2S commands.
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult getEgmInfo(final HostId hostId, final EgmId egmId) {
		return new GetEgmInfo(this, hostId, egmId).execute();
	}

	/**
	 * Get the results of analyzing the EGM.
	 *
	 * @return the EGM survey
	 */
	public EgmSurvey getEgmSurvey() {
		return egmSurvey;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public CvtEngineListenerStubServiceApi getEngineListenerApi() {
		return engineListenerApi;
	}

	public CvtHostMap getHostMap() {
		return hostMap;
	}

	public CvtLicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	/**
	 * Get the CVT Logger Config
	 * @return the logger config for the CVT
	 */
	public CvtLoggerConfig getLoggerConfig() {

		return getCvtConfig().getLoggerConfig();
	}

	/**
	 * Get the TCD Max Universe
	 */
	public Universe getMaxUniverse() {

		// A new max universe is built and executed on every call; nothing is cached.
		final Universe maxUniverse = Universe.newMaxUniverse(schemaVersion, Endpoint.EGM, tcdApi);

		maxUniverse.execute();

		return maxUniverse;
	}
	
	/**
	 * Get an EGMs meter subscription.
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult getMeterSubscription(final HostId hostId,
																 final EgmId egmId,
																 final MeterInfoType meterType) {
		return new GetMeterSubscription(this, hostId, egmId, meterType).execute();
	}

	public OptionConfigDatabase getOptionConfigDatabase() {

		return tcdApi.getOptionConfigDatabase();
	}

	/**
	 * Get the Universe configured and working in the engine.
	 * @return the Universe in use by the engine
	 */
	public Universe getReconciledUniverse() {
		return getTestCaseRunner().getUniverse();
	}

	public RequiredHostsType getRequiredHosts() {
		return requiredHosts;
	}

	public G2SSchemaVersion getSchemaVersion() {
		return schemaVersion;
	}

	/**
	 * Get the screen info for the specified class
	 * @param clazz the class of the screen info to return
	 * @return the screen info object currently stored in CvtConfig
	 */
	@SuppressWarnings("unchecked")
	public <T extends CvtScreenInfo> T getScreenInfo(final Class<T> clazz) {
		debugf("Get Data:");
		debugf("* Class: %s", clazz);

		// Matching uses the exact runtime class of the stored screen info objects. A subclass or
		// an unlisted class falls through to the last branch, and null is returned.
		if (clazz.equals(cvtConfig.getScreenInfo00().getClass())) {
			return (T) logIt(cvtConfig.getScreenInfo00());
		} else if (clazz.equals(cvtConfig.getSetupScreenInfo().getScreenInfo1().getClass())) {
			return (T) logIt(cvtConfig.getSetupScreenInfo().getScreenInfo1());
		} else if (clazz.equals(cvtConfig.getSetupScreenInfo().getScreenInfo2().getClass())) {
			return (T) logIt(cvtConfig.getSetupScreenInfo().getScreenInfo2());
		} else if (clazz.equals(CvtScreenInfo11.class)) {
			return (T) logIt(new CvtScreenInfo11(getReconciledUniverse()));	
		} else if (clazz.equals(CvtNetworkServicesConfig.class)) {
			return (T) logIt(cvtConfig.getSetupScreenInfo().getSecurityManagerConfig());
		} else if ( clazz.equals(CvtScreenInfo23.class)) {
			return (T) logIt(makeCvtScreenInfo23());
		} else if ( clazz.equals(CvtScreenInfo28.class)) {
			final CvtScreenInfo28 screenInfo28 = new CvtScreenInfo28();
			screenInfo28.setResults(getTestCaseRunner().getEngineResults());
			screenInfo28.setCertificationRecord(getTestCaseRunner().getCertificationRecord());
			screenInfo28.setCvtExceptions(getTestCaseRunner().getCvtExceptions());
			screenInfo28.setEgmSurvey(getEgmSurvey());
			
			// A zero or illegal session ID is logged together with the runner's state. The screen
			// info is still returned with whatever the runner holds.
			if (    (screenInfo28.getResults().getSummary().getTestSessionId().isZero())
				 || !(screenInfo28.getResults().getSummary().getTestSessionId().isLegalId())) {
				errorf("Something has gone horribly wrong in StateMachine#getScreenInfo");
				errorf("    testCaseRunner                    : %s", getTestCaseRunner());
				errorf("    testCaseRunner.testSessionId      : %s", getTestCaseRunner().getTestSessionId().toNaturalString());
				errorf("    testCaseRunner.engineResults      : %s", getTestCaseRunner().getEngineResults());
				errorf("    testCaseRunner.certificationRecord: %s", getTestCaseRunner().getCertificationRecord());
				errorf("    testCaseRunner.cvtExceptions      : %s", getTestCaseRunner().getCvtExceptions());
			} else {
				final TestSessionId testSessionId = screenInfo28.getResults().getSummary().getTestSessionId();
				// Tag, software version and comment come only from a saved summary, so they are
				// copied only when the session exists. A load failure is logged, and the screen
				// info is returned without them.
				if (testSessionServiceApi.exists(testSessionId)) {
					try {
						final TestSessionSummary testSessionSummary = testSessionServiceApi.getTestSessionSummary(testSessionId);
						screenInfo28.getResults().setSessionTag(testSessionSummary.getSessionTag());
						screenInfo28.getResults().setSoftwareVersion(testSessionSummary.getSoftwareVersion());
						screenInfo28.getResults().setComment(testSessionSummary.getComment());
					} catch (final Exception e) {
						errorf(e, "Unable to find Test Session Summary for Test Session ID %s", testSessionId);
					}
				}
			}
			return (T) logIt(screenInfo28);
		} else {
			errorf("StateMachine#getScreenInfo: unable to map class %s to a screen info", clazz);
		}

		return null;
	}

	public CvtSecurityManagerConfig getSecurityManagerConfig() {
		return securityEngine.getCvtSecurityManagerConfig();
	}

	public CvtEgm getSelectedEgm() {

		return smartHostServiceApi.getSelectedEgm();
	}

	public TcdServiceApi getTcdApi() {
		return tcdApi;
	}

	public String getTcdUrl(final TestCaseId testCaseId) {
		// The URL is the web root followed by the encyclopedia HTML file name for the test case.
		return CvtWebUtil.getWebRootUrl() + EncyclopediaUtils.getHtmlFileName(testCaseId, false);
	}

	public EgmTestCaseUniverseRunnerServiceApi getTestCaseRunner() {
		return testCaseRunner;
	}

	/**
	 * Retrieve a Test Session's results
	 * @param testSessionId ID of the Test Session
	 * @return the results object
	 */
	public CvtScreenInfo28 getTestSessionResults(final TestSessionId testSessionId) {
	
		try {
			final TestSessionResultsLoader testSessionResultsLoader = new TestSessionResultsLoader(this, testSessionId);
			return testSessionResultsLoader.load();
		} catch (final Throwable t) {
			errorf(t, "We were unable to load Test Session Results for Test Session ID %s", testSessionId);
			return new CvtScreenInfo28(true, "There was an internal error loading this saved test session.");
		}
	}
	
	public TestSessionServiceApi getTestSessionServiceApi() {
		return testSessionServiceApi;
	}

	public TestSessionTemplate getTestSessionTemplate(final GUID id) {
		return testSessionServiceWrapper.getTestSessionTemplate(id);
	}

	public TestSessionTemplate getTestSessionTemplate(final String id) {
		return testSessionServiceWrapper.getTestSessionTemplate(id);
	}

	public CvtEngineServiceApi.TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries() {
		return testSessionServiceWrapper.getTestSessionTemplateCatalogEntries();
	}

	/**
	 * Not supported; always returns an empty message collection.
	 */
	public CvtEngineServiceApi.T2MessageCollection getTranscript(final CvtEngineServiceApi.T2TranscriptRequest request) {

		errorf("No one should ever call CvtStateMachine#getTranscript");
		// Always an empty collection; the call itself is logged as an error.
		return new CvtEngineServiceApi.T2MessageCollection(new ArrayList<>());
	}

	public CvtEngineServiceApi.T2MessageCollection getTranscriptForTestCases(final CvtEngineServiceApi.GetTranscriptForTestCasesRequest request) {

		return transcriptApiWrapper.getTranscriptForTestCases(request);
	}

	public CvtEngineServiceApi.T2MessageCollection getTranscriptForTestExceptions(final CvtEngineServiceApi.GetTranscriptForTestExceptionsRequest request) {

		return transcriptApiWrapper.getTranscriptForTestExceptions(request);
	}

	public Universe getUniverse() {
		return universe;
	}

	/**
	 * Show the current screen and update its navigation buttons.
	 */
	public void gotoScreen() {
		debugf("Goto screen %s", currentScreenName);

		// Both buttons start enabled and each case disables those without a target. Setup has no
		// previous, Screen00 has neither, Screen23 has no next, and Screen28 has neither.
		boolean nextEnabled = true;
		boolean prevEnabled = true;

		switch (currentScreenName) {
			case SETUP:
				engineListenerApi.changeToScreen(currentScreenName, cvtConfig.getSetupScreenInfo());
				prevEnabled = false;
				break;
			case SCREEN00:
				engineListenerApi.changeToScreen(currentScreenName, cvtConfig.getScreenInfo00());
				nextEnabled = false;
				prevEnabled = false;
				break;
			case SCREEN4:
				engineListenerApi.changeToScreen(currentScreenName, cvtConfig.getScreenInfo00().getScreenInfo4());
				break;
			case SCREEN23: {
				final CvtScreenInfo23 screenInfo23 = makeCvtScreenInfo23();
				engineListenerApi.changeToScreen(currentScreenName, screenInfo23);
				nextEnabled = false;
				break;
			}
			case SCREEN28: {
				final CvtScreenInfo28 screenInfo28 = new CvtScreenInfo28();
				// Screen28 here tolerates a null runner. getScreenInfo calls the runner without
				// such a check.
				if (getTestCaseRunner() != null) {
					screenInfo28.setResults(getTestCaseRunner().getEngineResults());
					screenInfo28.setEgmSurvey(getTestCaseRunner().getEgmSurvey());
				}
				engineListenerApi.changeToScreen(currentScreenName, screenInfo28);
				prevEnabled = false;
				nextEnabled = false;
				break;
			}
			// Names without a case, including HOME and the Screen11 to Screen14 constants, are
			// only logged and no screen change is sent. updateButtons below still goes out with
			// both buttons enabled.
			default:
				errorf("Ooops!  Someone tell Casey that he messed up CvtStateMachine#gotoScreen( %s )", currentScreenName);
				break;
		}

		engineListenerApi.updateButtons(currentScreenName, nextEnabled, prevEnabled);
	}

	public void gotoScreen(final String screenName) {

		setCurrentScreenName(screenName);
		gotoScreen();
	}

	public void hourGlassHide() {
		engineListenerApi.hourGlassHide();
	}

	/**
	 * Show the hour glass without a progress maximum.
	 */
	public void hourGlassShow(final String title, final String content) {
		// -1 as the maximum means the hour glass shows no progress limit.
		hourGlassShow(title, content, -1);
	}

	public void hourGlassShow(final String title, final String content, final int max) {
		engineListenerApi.hourGlassShow(title, content, max);
	}

	public CvtEngineServiceApi.UpdateResult importCertificate(final String filename, final boolean toClientKeystore) {
		return securityEngine.importCertificate(filename, toClientKeystore);
	}

	public CvtEngineServiceApi.UpdateResult importCertificate(final String filename, final String alias) {
		return securityEngine.importCertificate(filename, alias);
	}
	/**
	 * Called when the user initiates an import transcript operation
	 * @param request
	 * @return response
	 */
	public CvtEngineServiceApi.ImportTestCaseTranscriptResponse importTestCaseTranscript(final CvtEngineServiceApi.ImportTestCaseTranscriptRequest request) {
		
		final TranscriptImporter importEngine = new TranscriptImporter(request);
		
		return importEngine.importTranscript();
	}
	
	/**
	 * Ask the test case runner whether it's paused.
	 *
	 * @return true if the test case runner is paused.
	 */
	public boolean isTestCaseRunnerPaused() {
	
		return getTestCaseRunner().isPaused();
	}
	
	/**
	 * Ask the test case runner whether it's in the middle of a test session.
	 *
	 *
	 * @return true if in the middle of a test session.
	 */
	public boolean isTestSessionInProgress() {
	
		return getTestCaseRunner().isTestSessionInProgress();
	}

	/**
	* Load a Certification Record
	* @param testSessionId ID of the Test Session
	* @return the Certification Record
	*/
	public CertificationRecord loadCertificationRecord(final TestSessionId testSessionId) {

		final CertificationRecord certificationRecord;
		
		// The session held by the runner is served from memory, including results not yet saved.
		// Any other ID is read through the test session service.
		if (getTestCaseRunner().getTestSessionId().equals(testSessionId)) {
			certificationRecord = getTestCaseRunner().getCertificationRecord();
		} else {
			certificationRecord = testSessionServiceApi.loadCertificationRecord(testSessionId);	
		}
		return certificationRecord;
	}
	
	/**
	 * Load a Test Session's CVT Engine Results
	 * @param testSessionId ID of the Test Session
	 * @return the CVT Engine Results
	 */
	public CvtEngineResults loadCvtEngineResults(final TestSessionId testSessionId) {
		
		// A null ID is rejected outright. An illegal but non-null ID is only logged.
		ValidateUtils.notNull(testSessionId);
		
		if (!testSessionId.isLegalId()) { errorf("We have an illegal Test Session ID: %s in CvtStateMachine#loadCvtEngineResults.  Bad things are about to happen.", testSessionId.toNaturalString()); }
		
		debugf("CvtStateMachine#loadCvtEngineResults");
		debugf("    testSessionId                         : %s", testSessionId);
		debugf("    getTestCaseRunner().getTestSessionId(): %s", getTestCaseRunner().getTestSessionId());
		
		final CvtEngineResults cvtEngineResults;
		
		if (getTestCaseRunner().getTestSessionId().equals(testSessionId)) {
			debugf("        Load from test case runner");
			cvtEngineResults = getTestCaseRunner().getEngineResults();
		} else {
			debugf("        Load via API");
			cvtEngineResults = testSessionServiceApi.load(testSessionId);
		}
		return cvtEngineResults;
	}

	public CvtExceptions loadCvtExceptions(final TestSessionId testSessionId) {
		
		if (!testSessionId.isLegalId()) { errorf("We have an illegal Test Session ID: %s in CvtStateMachine#loadCvtExceptions.  Bad things are about to happen.", testSessionId.toNaturalString()); }
		
		final CvtExceptions cvtExceptions;
		
		// The same rule applies: the runner's own session comes from memory, others from the test
		// session service.
		if (getTestCaseRunner().getTestSessionId().equals(testSessionId)) {
			cvtExceptions = getTestCaseRunner().getCvtExceptions();
		} else {
			cvtExceptions = testSessionServiceApi.loadCvtExceptions(testSessionId);
		}
		return cvtExceptions;
	}
	
	/**
	 * Load a Test Session's EGM Survey
	 * @param testSessionId ID of the Test Session
	 * @return the EGM Survey
	 */
	public EgmSurvey loadEgmSurvey(final TestSessionId testSessionId) {
		
		if (!testSessionId.isLegalId()) { errorf("We have an illegal Test Session ID: %s in CvtStateMachine#loadEgmSurvey.  Bad things are about to happen.", testSessionId.toNaturalString()); }
		
		final EgmSurvey newEgmSurvey;
		
		// The same rule applies: the runner's own session comes from memory, others from the test
		// session service.
		if (getTestCaseRunner().getTestSessionId().equals(testSessionId)) {
			newEgmSurvey = getTestCaseRunner().getEgmSurvey();
		} else {
			newEgmSurvey = testSessionServiceApi.loadEgmSurvey(testSessionId);
		}
		
		return newEgmSurvey;
	}
	
	/**
	 * Load a new CVT License and make it the default
	 * @param filename filename of the CVT License to load
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult loadLicense(final String filename) {

		debugf("Load New License");
		debugf("* Filename: %s", filename);

		final ApplicationLicenseManagerFactory cvtLicenseFactory = CvtApplicationLicenseManagerFactoryImpl.newInstance(new File(filename));
		final ApplicationLicense tempLicense = cvtLicenseFactory.getLicenseManager().getLicense();
		
		// The new file is checked before anything is copied, so an invalid file leaves the
		// installed license file untouched.
		if (!tempLicense.isValid()) {
			errorf("* Temp License: %s", tempLicense);
			return new CvtEngineServiceApi.UpdateResult("New license is invalid: %s", tempLicense.getLoadMessage());
		}

		// reset() drops the cached default manager. The newInstance() calls that follow create a
		// fresh default, whose license file is the copy target and whose license is read after the
		// copy.
		CvtApplicationLicenseManagerFactoryImpl.reset();  // clear the default, allow a new default instance
		debugf("* Copy %s to %s", filename, CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager().getLicenseFile().getFile());
		FileUtil.copy(filename, CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager().getLicenseFile().getFile());

		try {
			final ApplicationLicense license = CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager().getLicense();
			debugf("* New License: %s", license);

			// The license is validated again as read through the default manager from the copied
			// file.
			if (!license.isValid()) {
				errorf("The new license is invalid: %s", license.getLoadMessage());
				return new CvtEngineServiceApi.UpdateResult("The new license is invalid: %s", license.getLoadMessage());
			}
			return new CvtEngineServiceApi.UpdateResult();

		} catch (final Exception e) {
			errorf(e, "Unable to load selected CVT license");
			return new CvtEngineServiceApi.UpdateResult("Failed to load selected CVT License - %s", e.getMessage());
		}
	}

	/**
	 * Build a new Screen Info 23 with defined Universe and EGM Survey info
	 * @return the new Screen Info 23 object
	 */
	public CvtScreenInfo23 makeCvtScreenInfo23() {

		final CvtScreenInfo23 screenInfo23 = CvtScreenInfo23.newInstance();

		screenInfo23.setSurvey(getEgmSurvey());
		screenInfo23.setUniverse(getUniverse());

		return screenInfo23;
	}

	public File newTestSessionTemplate( ) {
		
		return testSessionServiceWrapper.newTestSessionTemplate();
	}
	
	/**
	 * Factory method to create a new Test Session Template.
	 *
	 * @return a new Test Session Template.
	 */
	public TestSessionTemplate newTestSessionTemplate(final String name) {
	
		return testSessionServiceWrapper.newTestSessionTemplate(name);	
	}

	/**
	 * Go to the next screen
	 * @param screenName current screen name
	 */
	public void nextScreen(final String screenName) {
		debugf("Next from %s", screenName);
		
		int index = 0;
		
		// This is a linear search by name over screens. With {Setup, Screen00},
		// nextScreen("Setup") moves to Screen00 and nextScreen("Screen00") is refused as the last
		// screen. An unknown name leaves index equal to the length and is refused.
		while (index < screens.length && !screens[index].equals(screenName)) {
			index += 1;
		}

		if (index == screens.length) {
			warnf("The screen name '%s' sent from the other side does not exist.", screenName);
			return;
		}
		
		if (index == screens.length - 1) {
			warnf("The other side is asking to advance past screen name '%s' which is the last one in the series.", screenName);
			return;
		}
		
		final String nextScreenName = screens[index + 1];
		
		setCurrentScreenName(nextScreenName);
		
		gotoScreen();
	}

	public void notifySelectedEgm(final EgmEntry egmEntry) {
		
		smartHostServiceApi.notifySelectedEgm(egmEntry);
	}

	/**
	 * Go to the previous screen
	 * @param screenName current screen name
	 */
	public void previousScreen(final String screenName) {
		debugf("Previous from %s", screenName);

		int index = 0;

		// previousScreen("Screen00") moves to Setup. previousScreen("Setup") is refused because
		// index 0 has no predecessor.
		while (index < screens.length && !screens[index].equals(screenName)) {
			index += 1;
		}

		if (index == screens.length) {
			warnf("The screen name '%s' sent from the other side does not exist.", screenName);
			return;
		}

		if (index == 0) {
			warnf("The other side is asking to move before screen name '%s' which is the first one in the series.", screenName);
			return;
		}
		
		final String previousScreenName = screens[index - 1];
		
		setCurrentScreenName(previousScreenName);
		
		gotoScreen();
	}

	/**
	 * Prompt State Machine to recalculate the standalone universe after the
	 * user changes test selection criteria.
	 *
	 * @return the active, recalculated standalone universe
	 */
	public CvtScreenInfo11 recalculateStandAloneUniverse(final CvtTestSelectionCriteria cvtTestSelectionCriteria) {
		
		// The criteria are stored before the build, so they stay current even when the build fails
		// and null is returned.
		currentCvtTestSelectionCriteria = cvtTestSelectionCriteria;
		
		try {
			final StandaloneUniverseBuilderAction action = new StandaloneUniverseBuilderAction(this, cvtTestSelectionCriteria);
			final CvtScreenInfo11 screenInfo = new CvtScreenInfo11();
			final Universe standaloneUniverse = action.execute();
			screenInfo.setUniverse(standaloneUniverse);
			return screenInfo;
		} catch (final Exception e) {
			errorf(e, "Unable to calculate the Standalone Universe");
			return null;
		}
	}

	/**
	 * Remove a certificate from the CVT's keystores.  If it's part of a key pair entry,
	 * remove the whole thing
	 * @param certificate a CVT Certificate
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult removeCertificate(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate) {
		return securityEngine.removeCertificate(certificate);
	}

	/**
	 * Remove all temporary Test Session Templates from the catalog and from disk.
	 */
	public void removeTemporaryTestSessionTemplates() {
		
		testSessionServiceWrapper.removeTemporaryTestSessionTemplates();
	}

	public void reportCommsDisabled(final CommsManagerEGM theEgm) {

		reportCommsDisabled(theEgm.getHostId(), theEgm.getEgmId());
	}

	/**
	 * Communications with an EGM have been disabled.
	 *
	 * @param theEgm the EGM whose communications were disabled
	 */
	@Override
	public void reportCommsDisabled(final CvtEgm theEgm) {
		debugf("CvtStateMachine#reportCommsDisabled");
		debugf("    theEgm: %s", theEgm);
		debugf("    theEgm: %s", theEgm.getClass());
		debugf("    hostId: %s", theEgm.getHostId());
		debugf("    egmId : %s", theEgm.getEgmId());

		reportCommsDisabled(theEgm.getHostId(), theEgm.getEgmId());
		
	}
	
	public void reportCommsOnLine(final CommsManagerEGM theEgm, final CommunicationsCommsOnLine commsOnLine) {
		debugf("CvtStateMachine#reportCommsOnLine");
		debugf("    egm                    : %s", theEgm);
		debugf("    commsOnLine            : %s", commsOnLine);
		debugf("    commsOnLine.egmLocation: %s", commsOnLine.getEgmLocation());
		
		// Only EGMs already listed on Screen00 get their location updated. An unknown EGM is
		// ignored, not added.
		final EgmEntry egmEntry = cvtConfig.getScreenInfo00().getEgm(theEgm.getHostId(), theEgm.getEgmId());
		if (egmEntry == null) {
			return;
		}
		
		debugf("    egmEntry               : %s", egmEntry);
		egmEntry.setEgmLocation(commsOnLine.getEgmLocation());
		debugf("    egmEntry               : %s", egmEntry);
		saveCvtConfig();
		engineListenerApi.updateObject(SCREEN00, Operation.UPDATED, egmEntry);
	}
	
	/**
	 * An EGM has connected to the center.
	 *
	 * @param newEgm the EGM that has connected
	 */
	@Override
	public void reportConnectedEgm(final CvtEgm newEgm) {

		// Only EGMs with a communications device for the owner host are reported. That device's
		// host URL is recorded as the EGM location.
		final CommunicationsDevice commsDevice = newEgm.getDevice(CommunicationsDevice.class, getHostMap().getHostId(HostType.OWNER));
		if (commsDevice == null) {
			return;
		}

		reportConnectedEgm(currentScreenName, newEgm.getHostId(), newEgm.getEgmId(), commsDevice.getHost().getUrl());
	}
	
	/**
	 * Log that an EGM has connected.
	 * @param theEgm the EGM that has connected
	 */	
	public void reportEgmConnected(final CommsManagerEGM theEgm) {
		
		debugf("EGM Connected: %s", theEgm);
	}
	
	/**
	* An EGM has been completely disconnected.
	* @param theEgm the EGM that has been completely disconnected
	*/
	public void reportEgmDisconnected(final CommsManagerEGM theEgm) {

		debugf("EGM Disconnected: %s", theEgm);
		
		Operation operation = Operation.UPDATED;
		EgmEntry egmEntry = cvtConfig.getScreenInfo00().getEgm(theEgm.getHostId(), theEgm.getEgmId());
		
		// An EGM not yet listed is added on disconnect and reported as ADDED; a known one is
		// reported as UPDATED. Either way its state becomes UNKNOWN.
		if (egmEntry == null) {
			egmEntry = cvtConfig.getScreenInfo00().add(theEgm.getHostId(), theEgm.getEgmId());
			operation = Operation.ADDED;
		}
		
		egmEntry.setItemState(CvtItemState.UNKNOWN);
		if (theEgm instanceof CoreSmartHostEgm) {
			final CoreSmartHostEgm cEgm = (CoreSmartHostEgm) theEgm;
			// Selection is cleared only when the comms manager's shutdown is not disabled. With
			// shutdown disabled, the EGM stays selected.
			if (!cEgm.getCommsManager().isShutdownDisabled()) {
				egmEntry.setSelected(false);
			}
		}
		
		saveCvtConfig();
		engineListenerApi.updateObject(SCREEN00, operation, egmEntry);
	}

	/**
	 * Pass a host connection problem for an EGM on to the engine listener.
	 *
	 * @param url the URL the EGM connected from
	 */
	@Override
	public void reportHostConnectionProblem(final String url, final EgmId egmId, final HostId expected, final HostId actual) {

		engineListenerApi.reportHostConnectionProblem(url, egmId, expected, actual);
	}
	
	public void reportNewEgm(final CommsManagerEGM theEgm) {
		
		debugf("New EGM: %s", theEgm);
	}

	/**
	 * A test step has reported its result; on failure, pause if the session pauses on failure.
	 * @param result the step result
	 */
	@Override
	public void reportStepResult(final CvtResult result) {
		// Only failures matter. PAUSE_ON_FAILURE reports the failing test case and step to the
		// listener before pausing the runner; CONTINUOUS and other types keep running.
		if (!result.isFailed()) {
			return;
		}
		
		switch(getTestCaseRunner().getTestSessionType()) {
			case PAUSE_ON_FAILURE:
				engineListenerApi.reportTestSessionFailure(result.getTestCaseId(), result.getStepId());
				getTestCaseRunner().pause();
				break;
			case CONTINUOUS:
				break;
			default:
				break;
		}

	}
	
	@Override
	public void reportTestSessionStart(final TestSessionId testSessionId) {
		debugf("The Test Session Has Started");
		debugf("    Test Session ID: %s", testSessionId.toNaturalString());
	}

	@Override
	public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {
		debugf("The Test Session Has Stopped");
		debugf("    Test Session ID: %s", results.getSummary().getTestSessionId().toNaturalString());
		debugf("    Outcome        : %s", results.getSummary().isFailure() ? "Failed" : "Succeeded");
		
		// The entry is looked up under the owner host ID. An EGM listed under another host ID is
		// not updated here.
		final EgmEntry egmEntry = cvtConfig.getScreenInfo00().getEgm(hostMap.getHostId(HostType.OWNER), results.getSummary().getEgmId());
		if (egmEntry != null) {
			egmEntry.setTestSessionId(results.getSummary().getTestSessionId());
			egmEntry.setTestSessionDate(results.getSummary().getStartDate());
			engineListenerApi.updateObject(SCREEN00, Operation.UPDATED, egmEntry);
		}
	}

	/**
	 * Send a Certificate Signing Request (CSR) for a key pair in the CVT's Client Keystore to a SCEP server.
	 * @param securityManagerConfig a Security Manager config
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig securityManagerConfig) {
		return securityEngine.requestCertificateViaScep(securityManagerConfig);
	}

	/**
	 * Resetting the configuration is not supported; only logs a warning.
	 */
	public void resetConfiguration() {
		// Only a warning is logged; no state changes.
		warnf("We've been asked to reset but we don't know what that means. Yet.");
	}

	/**
	 * Reset the device filters collection to an empty collection
	 */
	public void resetDeviceFilters() {

		// An empty collection rather than null, so readers of the filters can call methods on it.
		currentDeviceFilters = new DeviceFiltersCollection();
	}

	/**
	 * Reset the device selection mode to all
	 */
	public void resetDeviceSelectionMode() {

		currentDeviceSelectionMode = DeviceSelectionMode.ALL;
	}

	/**
	 * Save or Update a Comm Config Template
	 * @param commConfigTemplate the comm config template from the user interface
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult save(final CommConfigTemplate commConfigTemplate) {

		try {
			// An existing template is updated in place: the stored member takes the incoming
			// values and is saved to its own file. A new template gets a fresh file name from the
			// catalog.
			if (CommConfigTemplateCatalog.exists(commConfigTemplate)) {

				// Without a Comm Config API, isReadOnly reports true, so existing templates cannot
				// be saved through this path.
				if (isReadOnly(commConfigTemplate)) {
					return new CvtEngineServiceApi.UpdateResult("The Comm Config Template '%s' is read only.", commConfigTemplate.getName());
				}

				// get the catalog entry for this template
				final CommConfigTemplateCatalogEntry catalogEntry = getCommConfigCatalogEntry(commConfigTemplate.getId());

				// get the existing Comm Config Template
				final CommConfigTemplate member = getCommConfigTemplate(catalogEntry.getId());

				// update the header and detail values
				member.replaceWith(commConfigTemplate);

				// save the resulting template
				debugf("Save Comm Config Template %s", member);
				saveTemplate(member);
				// The listener receives the incoming template object, not the stored member that
				// was written.
				engineListenerApi.updateObject(SCREEN00, Operation.UPDATED, commConfigTemplate);
				return new CvtEngineServiceApi.UpdateResult(false, "Comm Config Template '%s' has been saved to disk.", commConfigTemplate.getName());

			} else {

				final File commConfigTemplateFile = CommConfigTemplateCatalog.newFileName();
				ValidateUtils.notNull(commConfigTemplateFile, "new filename cannot be null");

				debugf("Save Comm Config Template %s to %s"  , commConfigTemplate, commConfigTemplateFile);
				saveAs(commConfigTemplate, commConfigTemplateFile);
				engineListenerApi.updateObject(SCREEN00, Operation.ADDED, commConfigTemplate);
				return new CvtEngineServiceApi.UpdateResult(false, "Comm Config Template '%s' has been saved to disk.", commConfigTemplate.getName());
			}

		} catch (final CommConfigTemplateCatalogException ctce) {
			errorf("Unable to save Comm Config Template %s", commConfigTemplate);
			return new CvtEngineServiceApi.UpdateResult("Unable to save Comm Config Template '%s'", commConfigTemplate.getName());
		}
	}

	/**
	 * Save or Update a Test Session Template
	 * @param testSessionTemplate the configured Test Session Template
	 * @return an UpdateResult
	 */
	
	public CvtEngineServiceApi.UpdateResult save(final TestSessionTemplate testSessionTemplate) {

		try {
			// The same flow applies to Test Session Templates: a read-only check, replaceWith on
			// the stored member and a save for existing ones, and saveAs to a new catalog file
			// name for new ones.
			if (TestSessionTemplateCatalog.exists(testSessionTemplate)) {
				
				if (isReadOnly(testSessionTemplate)) {
					return new CvtEngineServiceApi.UpdateResult("The Test Session Template '%s' is read only.", testSessionTemplate.getName());
				}
				
				// get the catalog entry for this template
				final TestSessionTemplateCatalogEntry catalogEntry = getCatalogEntry(testSessionTemplate.getId());

				// get the existing Test Session Template
				final TestSessionTemplate member = getTestSessionTemplate(catalogEntry.getId());

				// update the header and detail values
				member.replaceWith(testSessionTemplate);

				// save the resulting template
				debugf("Save Test Session Template %s", member);
				saveTemplate(member);
				engineListenerApi.updateObject(SCREEN00, Operation.UPDATED, testSessionTemplate);
				return new CvtEngineServiceApi.UpdateResult(false, "Test Session Template '%s' has been saved to disk.", testSessionTemplate.getName());

			} else {

				final File testSessionTemplateFile = TestSessionTemplateCatalog.newFileName();
				ValidateUtils.notNull(testSessionTemplateFile, "new filename cannot be null");

				debugf("Save Test Session Template %s to %s", testSessionTemplate, testSessionTemplateFile);
				saveAs(testSessionTemplate, testSessionTemplateFile);
				engineListenerApi.updateObject(SCREEN00, Operation.ADDED, testSessionTemplate);
				return new CvtEngineServiceApi.UpdateResult(false, "Test Session Template '%s' has been saved to disk.", testSessionTemplate.getName());
			}

		} catch (final TestSessionTemplateCatalogException ctce) {
			errorf("Unable to save Test Session Template %s", testSessionTemplate);
			return new CvtEngineServiceApi.UpdateResult("Unable to save Test Session Template '%s'", testSessionTemplate.getName());
		}
	}

	public boolean saveAs(final CommConfigTemplate commConfigTemplate, final File file) {

		return commConfigTemplateServiceWrapper.saveAs(commConfigTemplate, file);
	}

	public boolean saveAs(final TestSessionTemplate testSessionTemplate, final File file) {

		return testSessionServiceWrapper.saveAs(testSessionTemplate, file);
	}

	/**
	 * Write out the CVT's state to disk.
	 *
	 *
	 * @see com.caldanix.cvt.engine.services.egm.cvt.engine.CvtConfig#save()
	 */
	synchronized public void saveCvtConfig() {
		// synchronized, so concurrent callers write the config one at a time. A
		// ConcurrentModificationException during the write is logged and not rethrown, and callers
		// are not told the write failed.
		try {
			final boolean result = cvtConfig.save();
			
			if (!result) {
				warnf("Oops, we failed to write out CVT Config %s", cvtConfig);
			}
		} catch (final ConcurrentModificationException e) {
			errorf(e, "We had a failure writing out the CVT Config object.  This is likely due to a concurrency issue.  Please tell Casey.");
		}
	} // saveCvtConfig ()

	public boolean saveTemplate(final CommConfigTemplate commConfigTemplate) {

		return commConfigTemplateServiceWrapper.saveTemplate(commConfigTemplate);
	}

	public boolean saveTemplate(final TestSessionTemplate testSessionTemplate) {

		return testSessionServiceWrapper.saveTemplate(testSessionTemplate);
	}

	public void screenIsReady(final String screenName) {
		switch (screenName) {
			case SCREEN00:
				// Summaries load on their own thread, so screenIsReady returns without waiting.
				final TestSessionSummariesLoader loader = new TestSessionSummariesLoader(engineListenerApi);
				ThreadManagerUtil.newInstance(loader, "Test Session Loader").start();;
				break;
			default:
				break;
		}
	}

	public void securityOperationUpdate(final String ticket,
										final int percent,
										final String message) {
		engineListenerApi.securityOperationUpdate(ticket, percent, message);
	}

	/**
	 * Set an EGM's audit meter subscription.
	 * @param hostId the EGM's host ID
	 * @param egmId the EGM's EGM ID
	 * @param eodBase the end of day base
	 * @return an UpdateResult with a "request in progress" status
	 */
	public CvtEngineServiceApi.UpdateResult setAuditMeterSubscription(final HostId hostId,
																	  final EgmId egmId,
																	  final long eodBase) {

		final SetAuditMeterSubscription action = new SetAuditMeterSubscription(this, hostId, egmId, eodBase);

		return action.execute();
	}

	/**
	 * Set a certificate as the default
	 * @param certificate the certificate to set as the default
	 * @return an UpdateResult
	 */	
	public CvtEngineServiceApi.UpdateResult setCertificateAsDefault(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate) {
		return securityEngine.setCertificateAsDefault(certificate);
	}

	public void setCommConfigUpdate(final SetCommConfigUpdate info) {
		engineListenerApi.setCommConfigUpdate(info);
	}

	public void setCurrentScreenName(final String currentScreenName) {
		this.currentScreenName = currentScreenName;
	}

	public void setCurrentTestSessionTemplateId(final GUID id) {

		testSessionServiceWrapper.setCurrentTestSessionTemplateId(id);
	}

	/**
	 * Change the CvtTestMode
	 * @param cvtTestMode: the new CvtTestMode
	 * @return CvtScreenInfo23 for the new CvtTestMode
	 */
	public CvtScreenInfo23 setCvtTestMode(final CvtTestMode cvtTestMode) {
		debugf("Changed CVT Test Mode to %s", cvtTestMode);

		currentCvtTestMode = cvtTestMode;

		return applyTestSessionTemplateToUniverse();
	}

	public CvtScreenInfo23 setDeviceSelectionMode(final DeviceSelectionMode deviceSelection) {
		debugf("Changed Device Selection Mode to %s", deviceSelection);

		currentDeviceSelectionMode = deviceSelection;

		return applyTestSessionTemplateToUniverse();
	}

	public void setEgmSurvey(final EgmSurvey egmSurvey) {
		this.egmSurvey = egmSurvey;
	}

	/**
	 * Adjust logging levels for a logger.
	 * @param loggerConfig the loggers that need to change in the CVT
	 */
	public CvtEngineServiceApi.UpdateResult setLoggerConfig(final CvtLoggerConfig loggerConfig) {

		debugf("Set Logger config: %s", loggerConfig);
		
		boolean dirty = false;
		
		for (final CvtLoggerDefinition loggerDef : loggerConfig.getLoggerDefinitions()) {

			// |= calls update() for every definition. A short-circuit form such as dirty = dirty
			// || update(...) would stop applying definitions after the first one that changed
			// something.
			dirty |= getCvtConfig().getLoggerConfig().update(loggerDef);
		}

		// With no change detected the config is not written and the caller gets an error result.
		if (dirty) {
			saveCvtConfig();
			return new CvtEngineServiceApi.UpdateResult();
		} else {
			return new CvtEngineServiceApi.UpdateResult("Some how there were no changes detected.");
		}
	}

	public void setReconciledUniverse(final Universe universe) {

		getTestCaseRunner().setUniverse(universe);
	}

	public void setScreenInfo(final CvtScreenInfo screenInfo) {

		final SetScreenInfoAction action = new SetScreenInfoAction(this, screenInfo);
		action.execute();
	}

	public CvtEngineServiceApi.UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig securityManagerConfig) {
		
		return securityEngine.setSecurityManagerConfig(securityManagerConfig);
	}

	/**
	 * Set the selected EGM.
	 * @param hostId the Host ID of the EGM
	 * @param egmId the EGM ID of the EGM
	 */
	public void setSelectedEgm(final HostId hostId, final EgmId egmId) {

		final TestSessionTemplate currentTestSessionTemplate = getCurrentTestSessionTemplate();
		// The current template is captured before temporary templates are removed. The isTemporary
		// check and the parent lookup below then work on the template that was current when the
		// EGM changed.
		removeTemporaryTestSessionTemplates();

		// When the property is false (its default) and a current template loads, a temporary
		// current template is replaced by its parent, or by the default if no parent is found. A
		// permanent current template is kept. When the property is true, or no current template
		// loads, the default template becomes current.
		final boolean useDefaultTemplate = PropertiesUtil.getProperty("com.caldanix.cvt.engine.services.cvt.engine.CvtStateMachine.useDefaultTemplate", false);
		if (!useDefaultTemplate && currentTestSessionTemplate != null) {
			if (currentTestSessionTemplate.isTemporary()) {

				final TestSessionTemplate parentTemplate = testSessionServiceWrapper.getParentOfTemporaryTemplate(currentTestSessionTemplate.getName());

				if (parentTemplate != null) {
					setCurrentTestSessionTemplateId(parentTemplate.getId());
				} else {
					// no parent found: fall back to the default template
					setCurrentTestSessionTemplateId(TestSessionTemplate.DEFAULT_TEST_SESSION_TEMPLATE);
				}
			}
		} else {
			setCurrentTestSessionTemplateId(TestSessionTemplate.DEFAULT_TEST_SESSION_TEMPLATE);
		}
	
		// Requires startNetworkServices to have run. updateEgm rejects an EGM the Smart Host
		// cannot return.
		updateEgm(hostId, egmId);
	}

	/**
	 * Set the CVT's Universe
	 */
	public void setUniverse(final Universe activeUniverse) {
		this.universe = activeUniverse;
	}

	/**
	 * Here is where we decide if we should stop or whether we can keep executing
	 *
	 * @return what the TestCaseRunner reports
	 */
	@Override
	public boolean shouldWeStop() {

		return getTestCaseRunner().shouldWeStop();
	}

	@Override
	public void showModalDialogBox(final String caption, final String message) {
		engineListenerApi.showModalDialogBox(caption, message);
	}

	/**
	 * Start the shutdown process for the CVT State Machine
	 */
	@Override
	public void shutdown(final long timeoutInMilliseconds) {
		// The network monitor and security engine are shut down before the base class shutdown
		// receives the timeout.
		networkServicesMonitor.shutdown();
		securityEngine.shutdown();
		super.shutdown(timeoutInMilliseconds);
	}

	/**
	 * Export the CVT Engine Results in a specific format
	 * @param exportRequest request to be used to export data
	 * @return result of export request
	 */
	public CvtEngineServiceApi.UpdateResult startExport(final CvtExportResultsRequest exportRequest) {

		debugf("Start Export");
		debugf("* Info: %s", exportRequest);
		debugf("* Info.sessionTag     : %s", exportRequest.getSessionTag());
		debugf("* Info.softwareVersion: %s", exportRequest.getSoftwareVersion());
		debugf("* Info.comment        : %s", exportRequest.getComment());

		final CvtEngineResults cvtEngineResults = loadCvtEngineResults(exportRequest.getTestSessionId());
		
		// The caller's tag, version and comment are set on the loaded results before export. A
		// null results object is not checked here.
		cvtEngineResults.setSessionTag(exportRequest.getSessionTag());
		cvtEngineResults.setSoftwareVersion(exportRequest.getSoftwareVersion());
		cvtEngineResults.setComment(exportRequest.getComment());
		
		final CvtExceptions cvtExceptions = loadCvtExceptions(exportRequest.getTestSessionId());

		final ExporterEngine exporterEngine = new ExporterEngine(exportRequest,
																 cvtEngineResults,
																 cvtExceptions,
																 getLicenseInfo(),
																 testSessionServiceApi);
		return exporterEngine.export();
	}

	/**
	 * Start the Network Services
	 */
	public void startNetworkServices() {

		debugf("Start Network Services");
		final UberOptional<SmartHostDemoService> optionalSmartHostDemoService = PlatformServicesManagerFactoryImpl
																				.newInstance()
																				.getInstance()
																				.getPlatformService(SmartHostDemoService.class);

		// In demo mode the demo service's config is only logged. No bind address is set and
		// startSmartHost is not called on this path.
		if (optionalSmartHostDemoService.isPresent()) {

			debugf("    smartHostService      : %s", optionalSmartHostDemoService);
			final SmartHostDemoService smartHostService = optionalSmartHostDemoService.get();
			final SmartHostDemoServiceConfig config = smartHostService.getConfig();
			debugf("    config                : %s", config);

		} else {

			final UberOptional<SmartHostService> optionalSmartHostService = PlatformServicesManagerFactoryImpl
																				.newInstance()
																				.getInstance()
																				.getPlatformService(SmartHostService.class);

			debugf("    smartHostService      : %s", optionalSmartHostService);

			// This path expects SmartHostService to be registered; get() is called without a
			// presence check.
			final SmartHostService smartHostService = optionalSmartHostService.get();
			final SmartHostServiceConfig config = smartHostService.getConfig();
			debugf("    config                : %s", config);
			debugf("    hostMap               : %s", cvtConfig.getHostMap());
			debugf("        hostMap.owner     : %s", cvtConfig.getHostMap().getEntry(HostType.OWNER));
			debugf("    cvtConfig.screenInfo1 : %s", cvtConfig.getSetupScreenInfo().getScreenInfo1());

			// The owner bind address is set in the Smart Host config before startSmartHost, so the
			// host uses the address chosen during setup.
			config.getMapEntry(HostType.OWNER).setBindAddress(cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress());
			debugf("    config                : %s", config);
			
			final UberOptional<SmartHostServiceApi> optionalSmartHostServiceApi = PlatformServicesManagerFactoryImpl.getServiceApi(SmartHostServiceApi.class, true);
			if (optionalSmartHostServiceApi.isPresent()) {
				optionalSmartHostServiceApi.get().startSmartHost();
			} else {
				errorf("We failed to get the %s API.  This is a really bad sign.", SmartHostServiceApi.class.getName());
			}
		}

		// Both paths need a SmartHostServiceApi, and getIfPresent rejects its absence with the
		// given message. Until this assignment, smartHostServiceApi is null.
		this.smartHostServiceApi = ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl.getServiceApi(SmartHostServiceApi.class, true),
																"No platform service implemented SmartHostServiceApi");
		debugf("SmartHost API             : %s", smartHostServiceApi);

		// The listener is registered before the secondary services start, so EGM reports raised
		// while they start reach this instance.
		smartHostServiceApi.addListener(this);
	
		// Secondary-phase platform services start only after the Smart Host step and the listener
		// registration.
		PlatformServicesManagerFactoryImpl.newInstance().getInstance().startPlatformServices(PlatformServicePhase.SECONDARY);

		if (cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress() != null) {

			final String address = cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress();
			// An empty current address is rejected here. A null current address skips the whole
			// block.
			ValidateUtils.notEmpty(address, "Somehow the current IP address is the empty string");

			if (SystemUtil.isAlwaysFalse("network services have been disabled")) {
				final NetworkServicesStarter networkServicesStarter = new NetworkServicesStarter(getCvtConfig(), getCvtNetworkServicesConfig(address));
				networkServicesStarter.execute();
			}
		}
		// Runs whether or not a current IP exists. Without one, loopback is published as the bind
		// address.
		publishBindAddresses();
	}

	@Override
	public void stateChanged(TestCaseRunnerState newState) {
		// Only STARTING and STOPPED trigger actions; other runner states are ignored.
		switch (newState) {
		case STARTING:
			final TestSessionHasStartedAction startedAction = new TestSessionHasStartedAction(this);
			startedAction.execute();
			break;
		case STOPPED:
			final TestSessionHasStoppedAction stoppedAction = new TestSessionHasStoppedAction(this);
			stoppedAction.execute();
			break;
		default:
			break;

		}
	}
		
	/**
	 * Save a Test Session's Results and Summary information
	 * @param testSessionSaveRequest: the information for the request
	 * @return an UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult testSessionResultSave(final CvtEngineServiceApi.TestSessionResultSaveRequest testSessionSaveRequest) {
	
		debugf("Save Test Session Result: %s", testSessionSaveRequest);
		final TestSessionId testSessionId = testSessionSaveRequest.getTestSessionId();
	
		Operation operation = Operation.ADDED;
		final TestSessionSummary testSessionSummary;
		
		// An existing summary is reused and reported as UPDATED. Otherwise a new one is built from
		// the runner's current results, so a first save relies on the runner still holding that
		// session.
		if (testSessionServiceApi.exists(testSessionSaveRequest.getTestSessionId())) {
			debugf("* Existing Test Session Summary.");
			testSessionSummary = testSessionServiceApi.getTestSessionSummary(testSessionSaveRequest.getTestSessionId());
			operation = Operation.UPDATED;
		} else {
			debugf("* New Test Session Summary.");
			final String testSessionTemplateName = getCurrentTestSessionTemplateName();
			testSessionSummary = testSessionServiceApi.newTestSessionSummary(getEgmId(),
					testSessionSaveRequest.getTestSessionId(),
					getTestCaseRunner().getEngineResults().getSummary().getStartDate(),
					testSessionTemplateName,
					getTestCaseRunner().getEngineResults().getSummary().isFailure());
		}
	
		testSessionSummary.setSessionTag(testSessionSaveRequest.getSessionTag());
		testSessionSummary.setSoftwareVersion(testSessionSaveRequest.getSoftwareVersion());
		testSessionSummary.setComment(testSessionSaveRequest.getComment());
	
		debugf("* Test Session Summary: %s", testSessionSummary);
		testSessionServiceApi.save(testSessionSummary);
		
		// New summaries run TestSessionSaveAction and existing ones TestSessionUpdateAction, each
		// after the summary itself has been saved.
		if (operation == Operation.ADDED) {
			final TestSessionSaveAction action = new TestSessionSaveAction(this, testSessionSaveRequest);
			action.execute();
		} else {
			final TestSessionUpdateAction action = new TestSessionUpdateAction(this, testSessionSaveRequest);
			action.execute();
		}
		
		engineListenerApi.updateObject(SCREEN00, operation, testSessionSummary);
		
		final EgmEntry egmEntry = cvtConfig.getScreenInfo00().getEgm(hostMap.getHostId(HostType.OWNER), testSessionSummary.getEgmId());
		if (egmEntry != null) {
			egmEntry.setTestSessionId(testSessionSummary.getTestSessionId());
			egmEntry.setTestSessionDate(testSessionSummary.getTestSessionDate());
			engineListenerApi.updateObject(SCREEN00, Operation.UPDATED, egmEntry);
		}
		
		final Calendar lastSavedOn;
		
		// An update stamps the current time, while a first save reports when the runner's results
		// were written. Either value is sent as an XML date under "last-saved-on".
		if (operation == Operation.UPDATED) {
			debugf("* Done with update");
			lastSavedOn = DateUtil.newInstance();
		} else {
			debugf("* Done with save");
			lastSavedOn = getTestCaseRunner().getEngineResults().getWrittenOn();
		}
		
		final CvtEngineServiceApi.UpdateResult result = new CvtEngineServiceApi.UpdateResult();
		
		result.setParam("last-saved-on", DateUtil.formatXML(lastSavedOn));
		
		return result;
	}

	/**
	 * Export Test Session Templates to CVT Export Files in a directory
	 * @param testSessionTemplateExportRequest the Test Session Template export request
	 * @return the results from the export operation
	 */
	public CvtEngineServiceApi.UpdateResult testSessionTemplatesExport(final CvtEngineServiceApi.TestSessionTemplateExportRequest testSessionTemplateExportRequest) {

		warnf("Export Test Session Templates: %s", testSessionTemplateExportRequest);
		
		// Always an error result; nothing is exported.
		return new CvtEngineServiceApi.UpdateResult("Test Session Template Export is not yet implemented.");
	}
	

	@Override
	public String toString() {
		return "CvtStateMachine()";
	}
	
	public void updateCvtRuntimeOptions(final CvtRuntimeOptions cvtRuntimeOptions) {

		// The config is written only when update() reports a change.
		if (cvtConfig.getCvtRuntimeOptions().update(cvtRuntimeOptions)) {
			saveCvtConfig();
		}
	}

	/**
	 * Update the CvtScreenInfo for the specified screen
	 * @param screenName the Screen Name that we'll change
	 * @param screenInfo the new screen info
	 * @return UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult updateData(final String screenName,
														final CvtScreenInfo screenInfo) {

		// The screen name is stored before any validation, so a rejected Setup update or an
		// unknown screen name still becomes the current screen name.
		currentScreenName = screenName;
		
		switch (screenName) {
			case SETUP:
				final CvtSetupScreenInfo updatedSetup = (CvtSetupScreenInfo) screenInfo;
				// validate() returns an empty string when the setup is acceptable. Any other text
				// goes back to the caller as the error message.
				final String result = updatedSetup.validate();
				
				if (!result.isEmpty()) {
					return new CvtEngineServiceApi.UpdateResult(result);
				}

				// The runner works on its own thread. The success result only means the update was
				// accepted, not that it has been applied.
				launchRunner(new ScreenSetupRunner(this,
												   screenName,
												   updatedSetup));
				return new CvtEngineServiceApi.UpdateResult();
			case SCREEN00:
				final CvtScreenInfo00 updatedScreen00 = (CvtScreenInfo00) screenInfo;
				launchRunner(new Screen00Runner(this,
												screenName,
												updatedScreen00));
				return new CvtEngineServiceApi.UpdateResult();
			// An unknown screen gets an error result, but currentScreenName has already been
			// changed above.
			default:
				warnf("Ignoring CvtStateMachine#update: screenName: %s, screenInfo: %s", screenName, screenInfo);
				return new CvtEngineServiceApi.UpdateResult("Ignoring CvtStateMachine#update");
		}
	}
	
	/**
	 * Update the CvtScreenInfo for Screen 11
	 * @param screenInfo the new screen info
	 * @return the screen info for Screen 23
	 */
	public CvtScreenInfo23 updateDataNew(final CvtScreenInfo screenInfo) {

		debugf("Update Data new: %s", screenInfo);
		// Only Screen11 info is applied. Anything else is logged and the current Screen23 info is
		// returned unchanged.
		if ( screenInfo instanceof CvtScreenInfo11 ) {
			final Screen11UpdaterAction screen11UpdaterAction = new Screen11UpdaterAction(this, (CvtScreenInfo11)screenInfo);
			return screen11UpdaterAction.execute();
		} else {
			errorf("Some one called updateDataNew with the wrong data: %s", screenInfo.getClass());
		}

		return makeCvtScreenInfo23();
	}

	
	/**
	 * Update the selected EGM
	 * @param hostId EGM's Host ID
	 * @param egmId EGM's EGM ID
	 */
	public void updateEgm(final HostId hostId, final EgmId egmId) {

		// The field is replaced even when the lookup yields null; the check below then rejects
		// that null.
		egm = smartHostServiceApi.getEgm(hostId, egmId);
		debugf("The user has selected EGM %s", egm);

		ValidateUtils.notNull(egm, "The EGM cannot be null at this point.", new Object[] { });
	}

	public void updateItem(final CvtServiceStatus cvtServiceStatus, final TextBlock rawData) {
		engineListenerApi.updateItem(SCREEN00, cvtServiceStatus.getId(), cvtServiceStatus.getItemState(), rawData);
	}

	/**
	 * Apply user changes to the Max Universe
	 * @param maxUniverse: the new Max Universe with user's changes
	 * @return UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult updateMaxUniverse(final Universe maxUniverse) {

		debugf("Update the new Max universe");
		debugf("* New Max Universe: %s", maxUniverse);

		if (tcdApi.updateMaxUniverse(maxUniverse)) {
			return new CvtEngineServiceApi.UpdateResult();
		} else {
			return new CvtEngineServiceApi.UpdateResult("One or more changed entries were not successfully saved.");
		}
	}
	
	public CvtServiceStatus updateService(final NetworkServiceType networkServiceType, final CvtItemState newState) {
		
		// Every service state change is written to disk at once.
		final CvtServiceStatus updatedStatus = getCvtConfig().getScreenInfo00().getScreenInfo4().updateService(networkServiceType, newState);
		saveCvtConfig();
		return updatedStatus;
	}

	/**
	 * Verify components for a list of component types
	 * @param hostId host ID of the EGM
	 * @param egmId EGM ID of the EGM
	 * @param gatVerificationRequests list of Component Verification Requests
	 * @param timeout the verification timeout
	 * @return UpdateResult
	 */
	public CvtEngineServiceApi.UpdateResult verifyComponents(final HostId hostId,
															 final EgmId egmId,
															 final GatVerificationRequestList gatVerificationRequests,
															 final long timeout) {

		// The returned result is success whatever the verifier finds; it carries no verification
		// outcome.
		final GatVerifier gatVerifier = new GatVerifier(this, hostId, egmId, gatVerificationRequests, timeout);
		gatVerifier.execute();

		return new CvtEngineServiceApi.UpdateResult();
	}

	protected void initThread() {

		// Do nothing
	}

	CvtScreenInfo23 applyTestSessionTemplateToUniverse() {
		
		// Uses the wrapper's current template ID, which is DEFAULT_TEST_SESSION_TEMPLATE until
		// another is set.
		return applyTestSessionTemplateToUniverse(testSessionServiceWrapper.getCurrentTestSessionTemplate());
	}

	CvtEngineServiceApi.UpdateResult exportMasterTestCaseFilter(final String filename) {

		if ( tcdApi.exportMasterTestCaseFilter(filename)) {
			return new CvtEngineServiceApi.UpdateResult();
		}

		return new CvtEngineServiceApi.UpdateResult( "Unable to export Master Test Case Filter to " + filename );
	}
	

	CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(final String filename) {

		return tcdApi.importMasterTestCaseFilter(filename);
	}

	void launchRunner(final Runner<?> runner) {

		// Each runner gets its own thread named after the runner class, for example "CVT Runner:
		// Screen00Runner".
		final Thread thread = ThreadManagerUtil.newInstance(runner, "CVT Runner: " + runner.getClass().getSimpleName());

		thread.start();
	}

	void reportConnectedEgm(final String screenName,
							final HostId hostId,
							final EgmId egmId,
							final String egmLocation) {
		
		Operation operation = Operation.UPDATED;
		// Known EGMs are UPDATED and unknown ones ADDED. In both cases the state becomes
		// CONNECTED, the selection is cleared and the location is overwritten before saving and
		// notifying.
		EgmEntry egmEntry = cvtConfig.getScreenInfo00().getEgm(hostId, egmId);
		
		if (egmEntry == null) {
			egmEntry = cvtConfig.getScreenInfo00().add(hostId, egmId, egmLocation);
			operation = Operation.ADDED;
		}
		
		egmEntry.setItemState(CvtItemState.CONNECTED);
		egmEntry.setSelected(false);
		egmEntry.setEgmLocation(egmLocation);
		saveCvtConfig();
		engineListenerApi.updateObject(CvtStateMachine.SCREEN00, operation, egmEntry);
	}

	void setComment(final TestSessionId testSessionId, final EgmId egmId, final MessageIdType messageId, final String comment) {

		transcriptApiWrapper.setComment(testSessionId, egmId, messageId, comment);
	}

	private String getCurrentTestSessionTemplateName() {
		
		// "Undefined" is used when the current template cannot be loaded.
		String testSessionTemplateName = "Undefined";
		final TestSessionTemplate testSessionTemplate = getCurrentTestSessionTemplate();
		
		if (testSessionTemplate != null) {
			testSessionTemplateName = testSessionTemplate.getName();
		}
		return testSessionTemplateName;
	}

	/**
	 * Prompt the Test Session API for a new ID 
	 */
	private TestSessionId getNewTestSessionId() {
		// The new ID is recorded as the last session ID and written to disk before the runner is
		// initialized.
		final TestSessionId testSessionId = testSessionServiceApi.startTestSession();
		
		cvtConfig.setLastTestSessionId(testSessionId);
		saveCvtConfig();
		
		return testSessionId;
	}
	
	private void initializeTestCaseRunner(final TestSessionSummary testSessionSummary) {
		
		final TestSessionTemplate testSessionTemplate = getCurrentTestSessionTemplate();
		
		// A missing current template leaves the runner uninitialized. The caller goes on to start
		// the engine anyway.
		if (testSessionTemplate != null) {
			getTestCaseRunner().initialize(getEgm(),
										   testSessionSummary,
										   testSessionTemplate,
										   egmSurvey,
										   getConfigurableValues());
		} else {
			warnf("The Test Case Runner has not been initialized.  This is not a good thing");
		}
	}
	
	private boolean isReadOnly(final CommConfigTemplate commConfigTemplate) {
		return commConfigTemplateServiceWrapper.isReadOnly(commConfigTemplate);
	}

	private boolean isReadOnly(final TestSessionTemplate testSessionTemplate) {
		return testSessionServiceWrapper.isReadOnly(testSessionTemplate);
	}

	
	/**
	 * Initialize the CVT's configuration after start up.
	 * @return The new CvtConfig object
	 */
	private CvtConfig loadCvtConfig() {
		
		final CvtConfig cvtConfig = CvtConfig.getInstance(cvtId, hostMap);
		
		// Setup is rerun when the saved setup is empty, has no bind address, or has a bind address
		// this host no longer has. Setup is then marked incomplete and the address list is rebuilt
		// from the host's current network addresses.
		if (needToRunSetupScreen(cvtConfig)) {
			cvtConfig.getSetupScreenInfo().setupComplete(false);
			cvtConfig.getSetupScreenInfo().getScreenInfo1().clearAll();

			debugf("Time to initialize the Setup Screen Info");
			final CvtScreenInfo1 screenInfo1 = cvtConfig.getSetupScreenInfo().getScreenInfo1();
			final Collection<String> allAddresses = NetworkUtil.getAllNetworkAddresses();
			
			for (final String address : allAddresses) {

				debugf("* Process known network address: %s", address);
				final String hostName = dnsApi.getHostName(address);

				debugf("    Host Name     : %s", hostName);
				
				// An address whose host name cannot be resolved is still listed, with status
				// "Error" and a default network services config.
				if (hostName == null) { // the host name could not be resolved: add an error entry
					final IpAddress ipAddress = new IpAddress(address, hostName, "Error");
					screenInfo1.add(ipAddress);

					final CvtNetworkServicesConfig networkServicesConfig = CvtNetworkServicesConfig.newInstance();
					cvtConfig.getSetupScreenInfo().setNetworkServicesConfig(ipAddress.getIpAddress(), networkServicesConfig);
				} else {
					final String displayName = address.equals(hostName) ? address : hostName;
					final IpAddress ipAddress = new IpAddress(address, displayName, Character.isDigit(hostName.charAt(0)) ? "Error" : "OK");
					screenInfo1.add(ipAddress);
					
					debugf("    Add IP Address: %s", ipAddress);
					
					if (screenInfo1.getCurrentIpAddress() == null && !"127.0.0.1".equals(address)) {
					}
					
					final InetAddress inetAddress;
					
					// An address that InetAddress cannot resolve stays in the list but gets no
					// network services config.
					try {
						inetAddress = InetAddress.getByName(address);
					} catch (final UnknownHostException e) {
						errorf(e, "Unable to get INet Address for %s", address);
						continue;
					}
					
					debugf("    INet Address  : %s", inetAddress);
					
					// The DHCP lookup runs only when the network-services check passes. Otherwise
					// each address gets localhost servers, zero GSA values and a disabled "CA"
					// identity.
					if (SystemUtil.isAlwaysFalse("network services have been disabled")) {
						final DhcpData dhcpData = dhcpApi.getDhcpData(inetAddress);
					
						debugf("    DHCP Data     : %s", dhcpData);

						final CvtNetworkServicesConfig networkServicesConfig = CvtNetworkServicesConfig.newInstance();
						networkServicesConfig.getNtpServerConfig().setServerLocation(dhcpData.getNtpServerLocation());
						networkServicesConfig.getOcspServerConfig().setServerLocation(dhcpData.getOcspServerLocation());
						networkServicesConfig.getOcspServerConfig().setGsaOA(dhcpData.getGsaOA());
						networkServicesConfig.getOcspServerConfig().setGsaOO(dhcpData.getGsaOO());
						networkServicesConfig.getOcspServerConfig().setGsaOR(dhcpData.getGsaOR());
						networkServicesConfig.getScepServerConfig().setServerLocation(dhcpData.getScepServerLocation());
						networkServicesConfig.getScepServerConfig().setCaIdentityEnabled(dhcpData.isCaIdentityEnabled());
						networkServicesConfig.getScepServerConfig().setCaIdentity(dhcpData.getCaIdentity());	
						networkServicesConfig.getDnsServerConfig().setServerLocation(dhcpData.getDnsServerLocation());

						cvtConfig.getSetupScreenInfo().setNetworkServicesConfig(ipAddress.getIpAddress(), networkServicesConfig);
					} else {
						final CvtNetworkServicesConfig networkServicesConfig = CvtNetworkServicesConfig.newInstance();
						networkServicesConfig.getNtpServerConfig().setServerLocation("localhost");
						networkServicesConfig.getOcspServerConfig().setServerLocation("localhost");
						networkServicesConfig.getOcspServerConfig().setGsaOA(0L);
						networkServicesConfig.getOcspServerConfig().setGsaOO(0L);
						networkServicesConfig.getOcspServerConfig().setGsaOR(0L);
						networkServicesConfig.getScepServerConfig().setServerLocation("localhost");
						networkServicesConfig.getScepServerConfig().setCaIdentityEnabled(false);
						networkServicesConfig.getScepServerConfig().setCaIdentity("CA");	
						networkServicesConfig.getDnsServerConfig().setServerLocation("localhost");
						cvtConfig.getSetupScreenInfo().setNetworkServicesConfig(ipAddress.getIpAddress(), networkServicesConfig);
					}
				}
			}
			boolean found = false;

			// outside of Eclipse, bind to the first non-loopback address
			if (!EclipseUtil.isInsideOfEclipse()) {
				for (final IpAddress ipAddress : cvtConfig.getSetupScreenInfo().getScreenInfo1().getIpAddresses()) {
					if (!"127.0.0.1".equals(ipAddress.getIpAddress())) {
						found = true;
						cvtConfig.getSetupScreenInfo().getScreenInfo1().setCurrentIpAddress(ipAddress.getIpAddress());
						break;
					}
				}
			}
			if (!found) {
				cvtConfig.getSetupScreenInfo().getScreenInfo1().setCurrentIpAddress("127.0.0.1");
			}

			cvtConfig.getSetupScreenInfo().setScreenInfo1(cvtConfig.getSetupScreenInfo().getScreenInfo1());
		} else {
			// When setup is not rerun, the bind address recorded for the owner host becomes the
			// current IP address.
			cvtConfig.getSetupScreenInfo().getScreenInfo1().setCurrentIpAddress(hostMap.getEntry(HostType.OWNER).getBindAddress());
		}

		cvtConfig.getScreenInfo00().resetEgms();
		// The field this.cvtConfig is still null here, because the constructor assigns it from
		// this method's return value. So the write goes through the local object's save() and not
		// through saveCvtConfig(). resetEgms runs on both paths before that write.
		cvtConfig.save();

		return cvtConfig;
	}
	
	private <T extends CvtScreenInfo> T logIt(final T value) {
		// The exception is created only to record where the null return was reached. It is logged,
		// not thrown, and the null is returned.
		if (value == null) {
			errorf(new UberLocationException(), "getScreenInfo is about to return null");
		}

		return value;
	}

	/**
	 * Wrap the engine listener API in a proxy that logs every call and its result.
	 */
	@SuppressWarnings("unchecked")
	private CvtEngineListenerStubServiceApi makeEngineListenerApi() {
		final CvtEngineListenerStubServiceApi engineListenerApi
			= PlatformServicesManagerFactoryImpl
					.newInstance()
					.getInstance()
					.getServiceApi(CvtEngineListenerStubServiceApi.class)
					.get();
		final ModernLogger logger = LoggerFacade.getInstance("CVT-ENGINE-LISTENER-API", "cvt-engine-listener-api");
		final UberProxyInvoker proxyInvoker = (proxy, method, args) -> {
			final String before = ClassUtil.toString(method, args);

			// toString calls, such as the constructor's infof of this proxy, are forwarded but
			// kept out of the listener log.
			if (!"toString".equals(method.getName())) {
				logger.infof("<--- %s", before);
			}

			try {
				final Object result = ClassUtil.invokeMethod(method, engineListenerApi, args);

				if (!"toString".equals(method.getName())) {
					logger.infof("---> %s [%s]", before, result);
				}

				return result;
			} catch(final Throwable t) {
				logger.errorf(t, "We got an unexpected exception in the proxy");
				return t;
			}
		};

		return ClassUtil.createProxy(CvtEngineListenerStubServiceApi.class, proxyInvoker);
	}

	/**
	 * Determine if we need to run the Setup Screen
	 */
	private boolean needToRunSetupScreen(final CvtConfig cvtConfig) {

		// Is the CVT fully installed?
		if (cvtConfig.getSetupScreenInfo().isEmpty()) {
			return true;
		}
		
		// Is the IP Address that the CVT was bound to still available?
		if (cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress() == null) {
			warnf("The bind IP address is undefined, usually because the IP address no longer exists.  We have to run the Setup screen again.");
			return true;
		}
		
		debugf("Check bind IP Address: %s", cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress());
		
		// A stored bind address that is no longer a valid address on this host, for example after
		// a network change, forces the Setup screen.
		if (!NetworkUtil.isValidNetworkAddress(cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress())) {
			warnf("The bind IP address %s is no longer valid.  We have to run the Setup screen again.",
					cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress());
			return true;
		}
		return false;
	}

	/**
	 * Publish the CVT's bind addresses to the Engine API
	 * @return true if the bind address has been set
	 */
	private boolean publishBindAddresses() {

		final CvtEngineServiceApi.CvtBindAddresses bindAddresses = new CvtEngineServiceApi.CvtBindAddresses();
		boolean result = true;
		
		if (    cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress() != null
			 && cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress() != null) {
			
			hostMap.setBindAddress(cvtConfig.getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress());
		} else {
			result = false;
			errorf("We cannot publish the bind addresses.  The current IP address is not set.  We need to run the Setup screen.");
			hostMap.setBindAddress("127.0.0.1");
		}

		for (final CvtHostMap.HostMapEntry hostMapEntry : hostMap.getEntries()) {
			bindAddresses.add(hostMapEntry);
		}
		
		final CvtEngineServiceApi api = PlatformServicesManagerFactoryImpl.
											newInstance()
											.getInstance()
											.getServiceApi(CvtEngineServiceApi.class)
											.get();
		api.setBindAddresses(bindAddresses);
		
		return result;
	}

	/**
	 * Mark the EGM's entry as OK and no longer selected, then report it.
	 * @param hostId
	 * @param egmId
	 */
	private void reportCommsDisabled(final HostId hostId, final EgmId egmId) {
		// The config is written even when the EGM is unknown. Only a known entry is marked OK,
		// deselected and sent to the listener.
		Operation operation = Operation.UPDATED;
		final EgmEntry egmEntry = cvtConfig.getScreenInfo00().getEgm(hostId, egmId);
		
		if (egmEntry != null) {
			egmEntry.setItemState(CvtItemState.OK);
			egmEntry.setSelected(false);
		}
		
		saveCvtConfig();
		
		if (egmEntry != null) {
			engineListenerApi.updateObject(SCREEN00, operation, egmEntry);
		} else {
			errorf("XXX oops we failed to find an EGM Entry for Host ID %s, EGM ID %s", hostId, egmId);
		}

	}

	private static class CommConfigTemplateServiceApiWrapper extends LoggerProvider {

		private final CommConfigTemplateServiceApi api;
		private final CvtStateMachine parent;

		CommConfigTemplateServiceApiWrapper(final CvtStateMachine parent, final CommConfigTemplateServiceApi api) {

			super(parent);

			this.parent = parent;
			this.api = api;
		}
	
		/**
		 * Delete a Comm Config Template from the catalog and from disk.
		 * @param commConfigTemplateId the ID of the Comm Config Template to delete
		 * @return an UpdateResult
		 */
		CvtEngineServiceApi.UpdateResult deleteCommConfigTemplate(final String commConfigTemplateId) {

			// This wrapper tolerates a null api: delete fails with a message, lookups return null
			// or an empty list, isReadOnly is true and the saves return false.
			if (this.api == null) {
				return new CvtEngineServiceApi.UpdateResult("The Comm Config Platform Service does not have an API so this operation will not work.");
			}
			
			final CommConfigTemplateCatalogEntry commConfigTemplateCatalogEntry = api.getEntry(commConfigTemplateId);
	
			if (commConfigTemplateCatalogEntry != null) {
	
				if (commConfigTemplateCatalogEntry.isReadOnly()) {
					return new CvtEngineServiceApi.UpdateResult("Comm Config Template '%s' is read only.  It cannot be deleted.", commConfigTemplateCatalogEntry.getName());
				}
	
				// get the Comm Config Template
				final CommConfigTemplate commConfigTemplate = parent.getCommConfigTemplate(commConfigTemplateCatalogEntry.getId());
	
				// The template must load before deletion. An entry whose template cannot be loaded
				// is not deleted.
				if (commConfigTemplate == null) {
					errorf("Failed to load the Comm Config Template catalog");
					return new CvtEngineServiceApi.UpdateResult("Failed to load the Comm Config Template catalog");
				}
	
				if (api.delete(commConfigTemplateCatalogEntry)) {
					return new CvtEngineServiceApi.UpdateResult();
				} else {
					return new CvtEngineServiceApi.UpdateResult("Failed to load the Comm Config Template catalog");
				}
			}
			return new CvtEngineServiceApi.UpdateResult("Unable to locate Comm Config Template with ID %s", commConfigTemplateId);
		}
	
		/**
		 * Get a Comm Config Template Catalog entry
		 * @param id the ID of the Catalog Entry to return
		 * @return the Catalog Entry
		 */
		CommConfigTemplateCatalogEntry getCatalogEntry(final GUID id) {

			if (this.api == null) {
				return null;
			}
			return api.getCatalogEntry(id);
		}
	
		/**
		 * Get the Comm Config Template
		 * @param id the ID of the Comm Config Template to return
		 * @return the Comm Config Template
		 */
		CommConfigTemplate getCommConfigTemplate(final GUID id) {

			// This method has no null-api check and requires the Comm Config service API.
			return api.loadTemplate(id.getGuid());
		}

		/**
		 * Get the Comm Config Template
		 * @param commConfigTemplateId ID of the Comm Config Template ID as a String
		 * @return the Comm Config Template
		 */
		CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId) {

			return getCommConfigTemplate(new GUID(commConfigTemplateId));
		}
		
		/**
		 * Get the Comm Config Template catalog entries
		 * @return a list of Comm Config Template catalog entries
		 */
		CvtEngineServiceApi.CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries() {

			final List<CommConfigTemplateCatalogEntry> commConfigTemplateCatalogEntries = new ArrayList<>();

			// An empty list is returned when there is no api.
			if (this.api != null) {
				commConfigTemplateCatalogEntries.addAll(api.getEntries());
			}

			return new CvtEngineServiceApi.CommConfigTemplateCatalogEntries(commConfigTemplateCatalogEntries);
		}
	
		/**
		 * Is a Comm Config Template read only?
		 * @param commConfigTemplate the Comm Config Template that we want to check for read only status
		 * @return true if the template is read only
		 */
		boolean isReadOnly(final CommConfigTemplate commConfigTemplate) {

			if (this.api == null) {
				return true;
			}
			return api.isReadOnly(commConfigTemplate);
		}
		
		/**
		 * Save a Comm Config Template under a new filename.
		 * @param commConfigTemplate the Comm Config Template to save
		 * @param newFilename the file to save the Comm Config Template under
		 * @return true if the operation was successful
		 */
		boolean saveAs(final CommConfigTemplate commConfigTemplate, final File newFilename) {

			if (this.api == null) {
				return false;
			}
			return api.saveAs(commConfigTemplate, newFilename);
		}
		
		boolean saveTemplate(final CommConfigTemplate commConfigTemplate) {
				
			if (this.api == null) {
				return false;
			}
			return api.save(commConfigTemplate);
		}

	}

	private static class TestSessionServiceApiWrapper extends LoggerProvider {
		
		private final TestSessionTemplateServiceApi api;

		/**
		 * volatile, because EGM selection sets it while screen and runner calls read it on other
		 * threads.
		 */
		private volatile GUID currentTestSessionTemplateId;
		private final CvtEngineListenerStubServiceApi engineListenerApi;
		private final CvtStateMachine parent;
		
		TestSessionServiceApiWrapper(final CvtStateMachine parent,
									 final TestSessionTemplateServiceApi api,
									 final CvtEngineListenerStubServiceApi engineListenerApi) {
			
			super(parent);
			
			this.parent = parent;
			this.api = api;
			this.engineListenerApi = engineListenerApi;

			// A new wrapper starts with the default template as current.
			currentTestSessionTemplateId = TestSessionTemplate.DEFAULT_TEST_SESSION_TEMPLATE;
		}

		/**
		 * Delete a Test Session Template from the catalog and from disk.
		 * @param testSessionTemplateId the ID of the Test Session Template to delete
		 * @return an UpdateResult
		 */
		CvtEngineServiceApi.UpdateResult deleteTestSessionTemplate(final String testSessionTemplateId) {

			final TestSessionTemplateCatalogEntry testSessionTemplateCatalogEntry = api.getEntry(testSessionTemplateId);

			if (testSessionTemplateCatalogEntry != null) {

				if (testSessionTemplateCatalogEntry.isReadOnly()) {
					return new CvtEngineServiceApi.UpdateResult("Test Session Template '%s' is read only.  It cannot be deleted.", testSessionTemplateCatalogEntry.getName());
				}

				// get the Test Session Template
				final TestSessionTemplate testSessionTemplate = parent.getTestSessionTemplate(testSessionTemplateCatalogEntry.getId());

				if (testSessionTemplate == null) {
					errorf("Failed to load the Test Session Template catalog");
					return new CvtEngineServiceApi.UpdateResult("Failed to load the Test Session Template catalog");
				}

				// The listener is told of the removal before api.delete runs.
				engineListenerApi.updateObject(SCREEN00, Operation.REMOVED, testSessionTemplate);

				if (api.delete(testSessionTemplateCatalogEntry)) {
					return new CvtEngineServiceApi.UpdateResult();
				} else {
					return new CvtEngineServiceApi.UpdateResult("Failed to load the Test Session Template catalog");
				}
			}
			return new CvtEngineServiceApi.UpdateResult("Unable to locate Test Session Template with ID %s", testSessionTemplateId);
		}

		/**
		 * Get a Test Session Template Catalog entry
		 * @param id the ID of the Catalog Entry to return
		 * @return the Catalog Entry
		 */
		TestSessionTemplateCatalogEntry getCatalogEntry(final GUID id) {

			return api.getCatalogEntry(id);
		}
		
		/**
		 * Get a Test Session Template Catalog entry
		 * @param id the ID of the Catalog Entry to return
		 * @return the Catalog Entry
		 */
		TestSessionTemplateCatalogEntry getCatalogEntry(final String id) {
		
			return getCatalogEntry(new GUID(id));
		}

		/**
		 * Get the current Test Session Template ID
		 * @return the ID of the current Test Session Template
		 */
		GUID getCurrentTestSessionTemplate() {

			return currentTestSessionTemplateId;
		}
		
		/**
		 * Get the current TestSessionTemplate.
		 *
		 * @return the current TestSessionTemplate or null if there is an error.
		 */
		TestSessionTemplate getCurrTestSessionTemplate( ) {
			
			// Returns null when the current ID has no catalog entry or its template cannot be
			// loaded; both cases are logged.
			final TestSessionTemplateCatalogEntry currentTestSessionTemplateEntry = api.getCatalogEntry(currentTestSessionTemplateId);
			
			if (currentTestSessionTemplateEntry == null) {
				errorf("Unable to find/load the Current Test Session Template.  This is not a good thing.");
				return null;
			}
			
			final TestSessionTemplate currentTestSessionTemplate = getTestSessionTemplate(currentTestSessionTemplateEntry.getId());
			
			if (currentTestSessionTemplate == null) {
				errorf("Unable to find/load the Current Test Session Template.  This is not a good thing.");
				return null;
			}
			
			return currentTestSessionTemplate;
		}
		
		/**
		 * Get the Parent Test Session Template of a Temporary Template
		 * @param temporaryTemplateName name of the temporary template
		 * @return the parent Test Session Template of the temporary template
		 */
		TestSessionTemplate getParentOfTemporaryTemplate(final String temporaryTemplateName) {
			
			// The parent is found by the temporary template's name. Null is returned when either
			// the entry or the template is missing.
			final TestSessionTemplateCatalogEntry parentTestSessionTemplateEntry = api.getParentCatalogEntry(temporaryTemplateName);
			
			if (parentTestSessionTemplateEntry == null) {
				errorf("Unable to find/load the Parent Test Session Template Catalog entry.  This is not a good thing.");
				return null;
			}

			final TestSessionTemplate parentTestSessionTemplate = getTestSessionTemplate(parentTestSessionTemplateEntry.getId());
			if (parentTestSessionTemplate == null) {
				errorf("Unable to find/load the Parent Test Session Template.  This is not a good thing.");
				return null;
			}
			
			return parentTestSessionTemplate;
		}

		/**
		 * Get a Test Session Template
		 * @param id ID of the Test Session Template to return
		 * @return the Test Session Template
		 */
		TestSessionTemplate getTestSessionTemplate(final GUID id) {

			return api.loadTemplate(id.getGuid());
		}

		/**
		 * Get a Test Session Template.
		 *
		 * @param id the ID of the TestSessionTemplate to load as a String
		 * @return the TestSessionTemplate specified by the passed Id
		 */
		TestSessionTemplate getTestSessionTemplate(final String id) {

			return getTestSessionTemplate(new GUID(id));
		}

		/**
		 * Get a list of Test Session Template Catalog Entries.
		 *
		 * @return a collection of CatalogEntry objects from the test session
		 *         template catalog.
		 */
		CvtEngineServiceApi.TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries() {

			// The entries are copied into a new list before wrapping, so the returned collection
			// is not the service's own list.
			final List<TestSessionTemplateCatalogEntry> testSessionTemplateCatalogEntries = new ArrayList<>(api.getEntries()); 
			return new CvtEngineServiceApi.TestSessionTemplateCatalogEntries(testSessionTemplateCatalogEntries);
		}

		/**
		 * Is a Test Session Template read only?
		 * @param testSessionTemplate the Test Session Template that we want to check for read only status
		 * @return true if the template is read only
		 */
		boolean isReadOnly(final TestSessionTemplate testSessionTemplate) {
			
			return api.isReadOnly(testSessionTemplate);
		}

		File newTestSessionTemplate() {

			return api.newTestSessionTemplate();
		}
		
		/**
		 * Create a new Test Session Template
		 * @param parentName the name passed to the template service
		 * @return a new Test Session Template
		 */
		TestSessionTemplate newTestSessionTemplate(final String parentName) {

			return api.newInstance(parentName);
		}

		void removeTemporaryTestSessionTemplates() {
			
			api.removeTemporaryTemplates();
		}
		
		/**
		 * Save a Test Session Template under a new filename.
		 * @param testSessionTemplate the Test Session Template to save
		 * @param newFilename the file to save the Test Session Template under
		 * @return true if the operation was successful
		 */
		boolean saveAs(final TestSessionTemplate testSessionTemplate, final File newFilename) {

			return api.saveAs(testSessionTemplate, newFilename);
		}

		boolean saveTemplate(final TestSessionTemplate testSessionTemplate) {
			
			return api.save(testSessionTemplate);
		}

		/**
		 * Set the current TestSessionTemplate.
		 *
		 * @param currentTestSessionTemplateId
		 *            the ID of the new 'current' TestSessionTemplate.
		 */
		void setCurrentTestSessionTemplateId(final GUID currentTestSessionTemplateId) {

			this.currentTestSessionTemplateId = currentTestSessionTemplateId;
		}
	}
}
