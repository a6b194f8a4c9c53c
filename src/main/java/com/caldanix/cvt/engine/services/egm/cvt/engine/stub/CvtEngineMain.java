/*
 * Boots the engine process. main prepares system properties, reads the current license, and hands
 * the list from engineServiceConfigs to PlatformServicesLauncher. Once execute returns, main
 * blocks its thread for good. engineServiceConfigs only builds configuration objects: one
 * CvtHostMap instance, one schema version and one cvt id are shared across several service configs
 * so those services agree on them.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import com.caldanix.cvt.core.license.CvtApplicationLicenseManagerFactoryImpl;
import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx.CvtEngineListenerStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceConfig;
import com.caldanix.cvt.engine.services.egm.egmbuilder.CvtGsaVirtualEgmBuilderServiceConfig;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceConfig;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceConfig;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceConfig;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceConfig;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceConfig;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceConfig;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceConfig;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig.TcdServiceMode;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicePhase;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceConfig;
import com.caldanix.gsa.common.services.gc.GarbageCollectorServiceConfig;
import com.caldanix.gsa.common.services.http.HttpHostingServiceConfig;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceConfig;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;

import uber.prime.logger.LoggerFacade;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.jmx.JMXUtil;

/**
 * Standalone launcher of the production EGM-side engine. It starts the engine with its network
 * services, SmartHost and test case runner, publishes the engine API over JMX on the JDK's JMX
 * agent port for the GUI (the port CvtClientMain's stubs use), calls the GUI's listener on that
 * port, and keeps running.
 */
public final class CvtEngineMain {

	public static void main(final String[] args) throws PlatformServicesLauncher.PlatformServiceLauncherException,
		InterruptedException {

		// Set up the run environment when launched from Eclipse
		if (EclipseUtil.isInsideOfEclipse()) {
			// Done first, ahead of every property and path read below.
			EclipseUtil.setupRunEnvironment("CVT", true);
		}

		// The SmartHost reads its options (config.xml) from uber.core.config.
		if (!PropertiesUtil.isPropertyDefined("uber.core.config")) {
			// A value already set for uber.core.config is kept; only when it is absent is it
			// pointed at the configuration directory.
			PropertiesUtil.setProperty("uber.core.config", UberEnvironment.getConfigDirectory());
		}

		// Read once at start and passed into the engine config; the engine runs with the license
		// that is current at this moment.
		final LicenseInfoSkeleton license = CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager()
			.getCurrentLicense();

		// HostId.ONE and a fresh GUID are used for this run, so the cvt id differs on every start;
		// JMXUtil.getPort gives the port the listener stub calls.
		new PlatformServicesLauncher(engineServiceConfigs(Version.getInstance(), HostId.ONE, new GUID(), license,
			JMXUtil.getPort())).execute();

		LoggerFacade.infof("The CVT Engine is running; its API is published over JMX on port %d", JMXUtil.getPort());
		// Nothing ever counts this latch down, so await keeps the main thread, and the process,
		// alive; only an interrupt ends it, through InterruptedException out of main.
		new CountDownLatch(1).await();
	}

	/**
	 * The platform services and the production engine with the services its jobs fetch, with the
	 * listener stub on jmxPort. The launcher orders them by their declared dependencies.
	 */
	static Collection<PlatformServiceConfig> engineServiceConfigs(final InterfaceProductVersion version,
		final HostId hostId,
		final GUID cvtId,
		final LicenseInfoSkeleton license,
		final int jmxPort) {

		final Collection<PlatformServiceConfig> serviceConfigs = new ArrayList<>();
		// The same schema version goes to the transcript, EGM builder and test case runner
		// configs.
		final G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();
		// The engine and the runner receive this map itself, while SmartHost receives the entries
		// read from it when its config is built.
		final CvtHostMap hostMap = new CvtHostMap();

		serviceConfigs.add(new GarbageCollectorServiceConfig());
		// The filing cabinet is backed by cvt-client-configuration.xml from the configuration
		// folder.
		serviceConfigs.add(new FilingCabinetServiceConfig(UberEnvironment.getConfigFile("cvt-client-configuration.xml")));
		serviceConfigs.add(new DnsServiceConfig());
		serviceConfigs.add(new DhcpServiceConfig());
		// The OCSP and SCEP proxies get their addresses, and start, when the engine configures them.
		serviceConfigs.add(new ScepServiceConfig("", 0, "", 0));
		serviceConfigs.add(new OcspServiceConfig("", 0, "", 0));
		serviceConfigs.add(new NtpServiceConfig());
		serviceConfigs.add(new HttpHostingServiceConfig());
		serviceConfigs.add(new JdbcServiceConfig());
		serviceConfigs.add(new Transcript2ServiceConfig(schemaVersion, hostId));
		serviceConfigs.add(new TcdServiceConfig(TcdServiceMode.PRODUCTION));

		// Points at localhost on jmxPort, the same port on which main reports the engine API as
		// published.
		serviceConfigs.add(new CvtEngineListenerStubJmxServiceConfig("localhost", jmxPort));
		// The engine config also gets a new default CvtConfigurableValues, along with the shared
		// host map, cvt id and license.
		serviceConfigs.add(new CvtEngineServiceConfig(version, hostMap, new CvtConfigurableValues(), cvtId, license,
			"http://localhost:47501/CVT"));

		// Reuses CvtClientMain's list of engine job services, registered under the same cvt id.
		CvtClientMain.addEngineJobServices(serviceConfigs, cvtId);

		// The SmartHost finds its EGMs through the EGM builder.
		serviceConfigs.add(new CvtGsaVirtualEgmBuilderServiceConfig.Builder(schemaVersion, hostId).build());
		// Built after the EGM builder config; runs in the PRIMARY phase with the host map's
		// entries.
		serviceConfigs.add(new SmartHostServiceConfig(PlatformServicePhase.PRIMARY, hostMap.getEntries(), true, true));
		// The runner works on the EGM endpoint and records the full version text.
		serviceConfigs.add(new EgmTestCaseUniverseRunnerServiceConfig(schemaVersion, cvtId, version.getVersionFull(),
			Endpoint.EGM, hostMap));
		serviceConfigs.add(new CvtDeveloperServiceConfig());

		return serviceConfigs;
	}

	private CvtEngineMain() {
	}
}
