package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import com.caldanix.cvt.core.license.CvtApplicationLicenseManagerFactoryImpl;
import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.NetworkServiceType;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.services.componentregistry.ComponentRegistryServiceConfig;
import com.caldanix.cvt.engine.services.egm.commconfigtemplates.CommConfigTemplateServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.demo.CvtEngineServiceDemoConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.stub.jmx.CvtEngineStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiCallback;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceCallbackSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx.CvtEngineListenerStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo4;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo6;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo7;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo8;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo9;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.HostType;
import com.caldanix.cvt.engine.services.egm.smarthost.demo.SmartHostDemoServiceConfig;
import com.caldanix.cvt.engine.services.egm.tcur.demo.EgmTestCaseUniverseRunnerServiceDemoConfig;
import com.caldanix.cvt.engine.services.network.dhcp.demo.DhcpServiceDemoConfig;
import com.caldanix.cvt.engine.services.network.dns.demo.DnsServiceDemoConfig;
import com.caldanix.cvt.engine.services.network.ntp.demo.NtpServiceDemoConfig;
import com.caldanix.cvt.engine.services.network.ocsp.demo.OcspServiceDemoConfig;
import com.caldanix.cvt.engine.services.network.scep.demo.ScepServiceDemoConfig;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceConfig;
import com.caldanix.cvt.engine.services.testsessiontemplates.TestSessionTemplateServiceConfig;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceConfig;
import com.caldanix.gsa.common.services.gc.GarbageCollectorServiceConfig;
import com.caldanix.gsa.common.services.http.HttpHostingServiceConfig;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceConfig;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceConfig;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineConfig;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;

import uber.prime.logger.LoggerFacade;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.UberEnvironment;

/**
 * Standalone client launcher. It starts demo network services and the engine and listener stubs
 * over JMX, then drives the listener through screens 4 and 6 to 9 with fixed sample data.
 */
public final class CvtClientMain {
	/**
	 * The engine stub JMX and listener stub JMX configs both use this port on localhost.
	 */
	private static final int JMX_PORT = 47401;
	/**
	 * Sample host ids. Each host type keeps the same id on every screen it appears on.
	 */
	private static final int OWNER_HOST_ID = 17;
	private static final int GUEST_HOST_ID = 200;
	private static final int NON_GUEST_HOST_ID = 5000;
	private static final int DEFAULT_CC_HOST_ID = 1;

	public static void main(final String[] args) throws PlatformServicesLauncher.PlatformServiceLauncherException {

		// Set up the run environment when launched from Eclipse
		if (EclipseUtil.isInsideOfEclipse()) {
			EclipseUtil.setupRunEnvironment("CVT", true);
		}
		new CvtClientMain().execute();
	}

	/**
	 * Collects every service config and launches them together. hostId is used by the transcript
	 * service and the demo SmartHost, cvtId by the engine and the services its jobs fetch, and
	 * callback only by the listener service.
	 */
	public static void startClientPlatformServices(final InterfaceProductVersion version,
		final HostId hostId,
		final CvtEngineListenerServiceApiCallback callback,
		final GUID cvtId) throws PlatformServicesLauncher.PlatformServiceLauncherException {

		// The license is read once here and passed into the engine demo config.
		final LicenseInfoSkeleton license = CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager()
			.getCurrentLicense();

		new PlatformServicesLauncher(clientPlatformServiceConfigs(version, hostId, callback, cvtId, license, JMX_PORT))
			.execute();
	}

	/**
	 * The platform services, the demo engine and the services its jobs fetch, with the JMX stubs
	 * on jmxPort. The launcher orders them by their declared dependencies.
	 */
	static Collection<PlatformServiceConfig> clientPlatformServiceConfigs(final InterfaceProductVersion version,
		final HostId hostId,
		final CvtEngineListenerServiceApiCallback callback,
		final GUID cvtId,
		final LicenseInfoSkeleton license,
		final int jmxPort) {

		final Collection<PlatformServiceConfig> serviceConfigs = new ArrayList<>();

		serviceConfigs.add(new GarbageCollectorServiceConfig());

		serviceConfigs.add(new FilingCabinetServiceConfig(//
			UberEnvironment.getConfigFile("cvt-client-configuration.xml")));

		serviceConfigs.add(new DnsServiceDemoConfig());

		serviceConfigs.add(new DhcpServiceDemoConfig());

		serviceConfigs.add(new ScepServiceDemoConfig());

		serviceConfigs.add(new OcspServiceDemoConfig());

		serviceConfigs.add(new NtpServiceDemoConfig());

		serviceConfigs.add(new HttpHostingServiceConfig());

		serviceConfigs.add(new JdbcServiceConfig());

		// Uses the common transcript2 service.
		serviceConfigs.add(new Transcript2ServiceConfig(G2SSchemaVersion.getDefault(), hostId));

		final CvtHostMap hostMap = new CvtHostMap();

		// The engine starts with an empty host map, default configurable values and a fixed local
		// engine URL.
		serviceConfigs.add(new CvtEngineServiceDemoConfig(//
			version, //
			hostMap, //
			new CvtConfigurableValues(), //
			cvtId, //
			license, //
			"http://localhost:47501/CVT"));

		serviceConfigs.add(new CvtEngineStubJmxServiceConfig("localhost", jmxPort));

		serviceConfigs.add(new CvtEngineListenerServiceConfig(callback));

		// This must match the port of the engine stub JMX config above.
		serviceConfigs.add(new CvtEngineListenerStubJmxServiceConfig("localhost", jmxPort));

		serviceConfigs.add(new TcdServiceConfig());

		// The services the engine's state machine and test sessions fetch, with the engine's
		// values and the schema version the state machine uses.
		final G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();

		serviceConfigs.add(new TestSessionServiceConfig(cvtId, TestSessionId.ZERO));

		serviceConfigs.add(new TestSessionTemplateServiceConfig());

		serviceConfigs.add(new CommConfigTemplateServiceConfig());

		serviceConfigs.add(new ComponentRegistryServiceConfig());

		serviceConfigs.add(new SmartHostDemoServiceConfig(schemaVersion, cvtId, hostId));

		serviceConfigs.add(new EgmTestCaseUniverseRunnerServiceDemoConfig(schemaVersion, cvtId, version.getVersionFull(),
			Endpoint.EGM, hostMap));

		LoggerFacade.infof("Configured Platform Services");

		// Titles are logged in the order the configs were added.
		for (final PlatformServiceConfig config : serviceConfigs) {
			LoggerFacade.infof("* %s", config.getTitle());
		}

		return serviceConfigs;
	}

	//////
	// Non-static Code
	//////
	CvtClientMain() {
	}

	/**
	 * Database transcript is off and records are capped at 1000. A new GUID is made on each call,
	 * so the transcript id differs between runs.
	 */
	protected void setupTranscriptSubSystem() {
		LoggerFacade.infof("Starting up the transcript sub-system.");

		final Transcript2EngineConfig.Builder builder = Transcript2EngineConfig.builder()//
			.dbTranscriptEnabled(false)//
			.maxRecords(1000);

		builder.rootClass(CvtClientMain.class)//
			.uniqueIdentifier(new GUID());

		final Transcript2EngineConfig t2Config = builder.build();

		Transcript2EngineImplFacade.start(G2SSchemaVersion.getDefault(), t2Config);
	}

	/**
	 * The transcript sub-system starts before the platform services. Both stub lookups below call
	 * get() without a presence check, so they rely on startClientPlatformServices having
	 * registered those APIs.
	 */
	void execute() throws PlatformServicesLauncher.PlatformServiceLauncherException {

		setupTranscriptSubSystem();

		startClientPlatformServices(Version.getInstance(), HostId.ONE, new CvtEngineListenerServiceCallbackImpl(),
			new GUID());

		// Testing the connection
		final CvtEngineStubServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
			.getServiceApi(CvtEngineStubServiceApi.class).get();

		// The ping confirms the stub answers before guiIsReady is sent.
		final String result = api.ping();
		LoggerFacade.infof("Ping: %s", result);

		api.guiIsReady();

		final CvtEngineListenerStubServiceApi api2 = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
			.getServiceApi(CvtEngineListenerStubServiceApi.class).get();

		// Every screen 4 item starts in the UNKNOWN state.
		final CvtScreenInfo4 screen4 = new CvtScreenInfo4();
		screen4.add(NetworkServiceType.DHCP, "DHCP", "Text to display to correct error", CvtItemState.UNKNOWN);
		screen4.add(NetworkServiceType.NTP, "NTP", "Text to display to correct error", CvtItemState.UNKNOWN);
		screen4.add(NetworkServiceType.OCSP, "OCSP", "Text to display to correct error", CvtItemState.UNKNOWN);
		api2.changeToScreen("Screen4", screen4);

		// Only screen 6 lists the default CC host. Screens 7 to 9 list the owner, guest and
		// non-guest hosts only.
		final CvtScreenInfo6 screen6 = CvtScreenInfo6.newInstance();
		screen6.add("Owner Host", HostType.OWNER_HOST, OWNER_HOST_ID, "http://127.0.0.1:47101");
		screen6.add("Guest Host", HostType.GUEST_HOST, GUEST_HOST_ID, "http://127.0.0.1:47102");
		screen6.add("Non-Guest Host", HostType.NON_GUEST_HOST, NON_GUEST_HOST_ID, "http://127.0.0.1:47103");
		screen6.add("Default CC Host", HostType.DEFAULT_CC_HOST, DEFAULT_CC_HOST_ID, "http://g2sCC.g2s.com");
		api2.changeToScreen("Screen6", screen6);

		final CvtScreenInfo7 screen7 = new CvtScreenInfo7();
		screen7.add("Owner Host", HostType.OWNER_HOST, OWNER_HOST_ID, "http://127.0.0.1:47101");
		screen7.add("Guest Host", HostType.GUEST_HOST, GUEST_HOST_ID, "http://127.0.0.1:47102");
		screen7.add("Non-Guest Host", HostType.NON_GUEST_HOST, NON_GUEST_HOST_ID, "http://127.0.0.1:47103");
		api2.changeToScreen("Screen7", screen7);

		final CvtScreenInfo8 screen8 = new CvtScreenInfo8();
		screen8.add("Owner Host", HostType.OWNER_HOST, OWNER_HOST_ID, "http://127.0.0.1:47101");
		screen8.add("Guest Host", HostType.GUEST_HOST, GUEST_HOST_ID, "http://127.0.0.1:47102");
		screen8.add("Non-Guest Host", HostType.NON_GUEST_HOST, NON_GUEST_HOST_ID, "http://127.0.0.1:47103");
		api2.changeToScreen("Screen8", screen8);

		final CvtScreenInfo9 screen9 = new CvtScreenInfo9();
		screen9.add("Owner Host", HostType.OWNER_HOST, OWNER_HOST_ID, "http://127.0.0.1:47101");
		screen9.add("Guest Host", HostType.GUEST_HOST, GUEST_HOST_ID, "http://127.0.0.1:47102");
		screen9.add("Non-Guest Host", HostType.NON_GUEST_HOST, NON_GUEST_HOST_ID, "http://127.0.0.1:47103");
		api2.changeToScreen("Screen9", screen9);
	}

	/**
	 * This callback keeps every default behavior of the skeleton.
	 */
	private static class CvtEngineListenerServiceCallbackImpl extends CvtEngineListenerServiceCallbackSkeleton {

		CvtEngineListenerServiceCallbackImpl() {
		}
	}

}
