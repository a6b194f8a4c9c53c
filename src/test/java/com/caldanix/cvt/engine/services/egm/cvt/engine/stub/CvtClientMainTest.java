/*
 * Starts the EGM-side engine in two ways through PlatformServicesLauncher, each over a fresh
 * EngineTestRoot that supplies the licence and port and is closed after every test. The demo test
 * copies two EGM files under the temporary root and starts the client configuration with a
 * listener. It then calls guiIsReady through the stub, waits for the Setup screen and reads both
 * EGMs' devices from the SmartHost service. The production test starts the engine configuration,
 * checks that three service APIs are present and runs two Groovy scripts through the developer
 * service.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceCallbackSkeleton;
import com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceApi;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceApi;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManager;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.types.GUID;

/** The EGM-side engine's starts, behind the licence gate with a licence the test hands in. */
class CvtClientMainTest {

	/**
	 * The leading slash makes getResourceAsStream resolve from the classpath root, and each file
	 * name is appended to this folder.
	 */
	private static final String DEMO_EGMS = "/com/caldanix/cvt/engine/services/egm/smarthost/demo/";

	/**
	 * JUnit makes a new directory for each test, so the two starts never share a root.
	 */
	@TempDir
	Path root;

	private EngineTestRoot engine;

	@BeforeEach
	void setUp() throws Exception {
		// Rebuilt before each test over that test's directory; both launches take their licence
		// and port from it.
		engine = new EngineTestRoot(root);
	}

	@AfterEach
	void tearDown() throws Exception {
		// Runs after every test, including a failed one.
		engine.close();
	}

	/** guiIsReady through the engine stub builds the state machine; the demo SmartHost holds the shipped EGMs. */
	@Test
	void demoEngineShowsSetupAndHoldsTheShippedEgms() throws Exception {
		// The demo EGM files are written under conf/demo/egms below the root before any service is
		// launched.
		final Path egms = Files.createDirectories(root.resolve("conf/demo/egms"));
		for (final String name : new String[] {"demo-egm-001.xml", "demo-egm-002.xml"}) {
			try (InputStream in = getClass().getResourceAsStream(DEMO_EGMS + name)) {
				// A missing resource gives a null stream, which makes Files.copy throw rather than
				// write an empty file.
				Files.copy(in, egms.resolve(name));
			}
		}
		// A count of one, so the first qualifying screen change opens it.
		final CountDownLatch setup = new CountDownLatch(1);
		final CvtEngineListenerServiceCallbackSkeleton listener = new CvtEngineListenerServiceCallbackSkeleton() {
			@Override
			public void changeToScreen(final String screenName, final CvtScreenInfo screenObject) {
				// Other screens and a Setup call with a null screen object leave the latch closed,
				// so the wait below fails.
				if ("Setup".equals(screenName) && screenObject != null) {
					setup.countDown();
				}
			}
		};
		new PlatformServicesLauncher(CvtClientMain.clientPlatformServiceConfigs(Version.getInstance(), HostId.ONE,
				listener, new GUID(), engine.license, engine.port)).execute();
		final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();

		// Setup is only expected after this call, which is why the latch is awaited afterwards.
		manager.getServiceApi(CvtEngineStubServiceApi.class).get().guiIsReady();
		// await returns false after 20 seconds, so a missing Setup screen fails the test instead
		// of hanging it.
		assertTrue(setup.await(20, TimeUnit.SECONDS));

		final SmartHostServiceApi smartHost = manager.getServiceApi(SmartHostServiceApi.class).get();
		// Collected into a set, so the check below compares which classes are present and not how
		// many devices each has.
		final Set<DeviceClass> classes = smartHost.getEgm(HostId.ONE, EgmId.getInstance("DMO_0001")).getAllDevices()
				.stream().map(AbstractDevice::getDeviceClass).collect(Collectors.toSet());
		assertEquals(Set.of(DeviceClass.COMMUNICATIONS, DeviceClass.EVENT_HANDLER, DeviceClass.CABINET,
				DeviceClass.METERS, DeviceClass.GAME_PLAY, DeviceClass.HANDPAY, DeviceClass.NOTE_ACCEPTOR), classes);
		// The second demo EGM is checked by its device count alone.
		assertEquals(8, smartHost.getEgm(HostId.ONE, EgmId.getInstance("DMO_0002")).getAllDevices().size());
	}

	/**
	 * The production start's services come up; the developer service runs a script with the CVT binding and hands
	 * back the exception of one that fails.
	 */
	@Test
	void productionEngineRunsDeveloperScripts() throws Exception {
		// The production configuration is started without a listener.
		new PlatformServicesLauncher(CvtEngineMain.engineServiceConfigs(Version.getInstance(), HostId.ONE, new GUID(),
				engine.license, engine.port)).execute();
		final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();
		assertTrue(manager.getServiceApi(CvtEngineServiceApi.class).isPresent());
		assertTrue(manager.getServiceApi(SmartHostServiceApi.class).isPresent());
		assertTrue(manager.getServiceApi(EgmBuilderServiceApi.class).isPresent());

		final String xml = "<groovy-script xmlns='http://www.caldanix.com/cvt/schemas/tcd/v1.0.0'>"
				+ "<script>return 6 * 7</script></groovy-script>";
		// A namespace-aware builder keeps the script element in its tcd namespace.
		final GroovyScript script = new GroovyScript(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		// The expected 42 is boxed to an Integer and compared with equals against the returned
		// object.
		assertEquals(42, manager.getServiceApi(CvtDeveloperServiceApi.class).get().executeScript(script));
		// A script that throws gives its exception, not a text a script could also return.
		final GroovyScript failing = new GroovyScript(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.replace("return 6 * 7", "throw new IllegalStateException('no')")
						.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		// Same XML with the body swapped for a throw; the result must be the exception object
		// itself.
		assertTrue(manager.getServiceApi(CvtDeveloperServiceApi.class).get().executeScript(failing)
				instanceof IllegalStateException);
	}
}
