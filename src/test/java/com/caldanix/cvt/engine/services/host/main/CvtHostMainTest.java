/*
 * Runs CvtHostMain end to end inside one JVM, as the GUI would: init, then execute, then shutdown.
 * Before each test, setUp starts a real RMI registry and JMX connector server on a free loopback
 * port. It also points the JMX port and core-root properties at that server and at a temporary
 * folder holding empty test-session-templates and test-cases directories. Tests observe three
 * things: Recorder collects the execution callback's events and progress text, SessionListener
 * captures the results handed over when a session stops, and the shared platform services manager
 * shows which services are still present. Teardown shuts the services down, stops JMX and the
 * registry, and puts every property in PROPERTIES back.
 */
package com.caldanix.cvt.engine.services.host.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiCallback;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerService;
import com.caldanix.cvt.engine.services.host.tcur.demo.HostDemoTestCaseUniverseRunnerService;
import com.caldanix.cvt.engine.services.tcd.TcdService;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListenerSkeleton;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.cvt.testcases.communications.CM_COR_00059;
import com.caldanix.g2s.egm.datamodel.common.services.egmsoapserver.EgmSoapServerService;
import com.caldanix.gsa.common.services.PlatformServicesManager;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.types.UberDuration;

/** The host-side engine job, run as main() and its GUI run it. */
class CvtHostMainTest {

	/**
	 * System properties saved before each test and restored after it. setUp itself sets the first
	 * two; all three are restored the same way.
	 */
	private static final String[] PROPERTIES = {"uber.core.root", "com.sun.management.jmxremote.port",
			"com.caldanix.g2s.script.engine.transport.factory"};
	/**
	 * Name under which init registers the engine listener MBean. The empty-universe test checks
	 * that it appears after init and is gone after shutdown.
	 */
	private static final String LISTENER_MBEAN = "com.caldanix:Thing=CVT Engine Listener,Type=Api";

	@TempDir
	Path tempDir;

	/**
	 * Snapshot taken in setUp. A null value records that the property was unset, so tearDown
	 * clears it instead of setting it.
	 */
	private final Map<String, String> oldProperties = new HashMap<>();
	private Registry registry;
	private JMXConnectorServer jmxServer;

	@BeforeEach
	void setUp() throws Exception {
		for (final String name : PROPERTIES) {
			oldProperties.put(name, System.getProperty(name));
		}
		// The operating system picks the port; the same number serves both the registry and the
		// JNDI path inside the service URL below.
		final int port = freePort();
		final LoopbackSockets sockets = new LoopbackSockets();
		// Built with the loopback factories, so the registry listens only on the loopback
		// interface.
		registry = LocateRegistry.createRegistry(port, sockets, sockets);
		// Publishes the platform MBean server under the name jmxrmi in that registry. The same
		// socket factories keep the connector's own RMI sockets on loopback too.
		jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
				Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets,
						RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, sockets),
				ManagementFactory.getPlatformMBeanServer());
		jmxServer.start();
		// The port is exposed as the JMX remote-port property, so code under test that reads it
		// finds the server started above.
		System.setProperty("com.sun.management.jmxremote.port", Integer.toString(port));
		// Core root is the temporary folder, and the two folders created below exist but are
		// empty. Every test case or template a test uses must therefore be written there by the
		// test.
		System.setProperty("uber.core.root", tempDir.toString());
		Files.createDirectories(tempDir.resolve("test-session-templates"));
		Files.createDirectories(tempDir.resolve("test-cases"));
	}

	@AfterEach
	void tearDown() throws Exception {
		// The services manager is a shared singleton, so it is shut down after every test to leave
		// nothing running for the next one.
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		jmxServer.stop();
		// Passing true unexports the registry even if calls are still in progress, which releases
		// its port.
		UnicastRemoteObject.unexportObject(registry, true);
		oldProperties.forEach((name, value) -> {
			if (value == null) {
				System.clearProperty(name);
			} else {
				System.setProperty(name, value);
			}
		});
	}

	/** With an empty universe the session fails cleanly: no runner, no test session, services released. */
	@Test
	void emptyUniverseReportsFailureAndStopsSessionServices() throws Exception {
		final Recorder recorder = new Recorder();
		final CvtHostMain main = new CvtHostMain();
		// Default init configuration, with demo mode left off.
		final CvtEngineInitConfig initConfig = new CvtEngineInitConfig.Builder(Version.getInstance()).build();
		main.init(initConfig);

		final MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		assertTrue(mbeans.isRegistered(new ObjectName(LISTENER_MBEAN)));

		final CvtEngineExecuteConfig executeConfig;
		try (InputStream input = CvtHostMain.class.getResourceAsStream("cvt-host-survey-001.xml")) {
			// The SOAP and SSL URLs use freshly chosen loopback ports. The assertions below expect
			// no SOAP server service to remain after execute.
			executeConfig = new CvtEngineExecuteConfig.Builder(input, null).egmId("RBG_1234")
					.soapUrl("http://127.0.0.1:" + freePort() + "/CT/Egm")
					.sslUrl("https://127.0.0.1:" + freePort() + "/CT/Egm").callback(recorder).build();
		}
		// The assertions follow directly, so with no test cases selected, execute has already
		// reported its failure to the recorder by the time it returns.
		main.execute(executeConfig);

		// The running event never fires because there is nothing to run.
		assertEquals(List.of("started", "failure"), recorder.events);
		// Compared exactly, including the trailing space.
		assertEquals("Starting Platform Services ... ", recorder.updates.get(0));
		assertTrue(recorder.updates.contains("Determining which test cases to execute ..."), recorder.updates.toString());
		assertEquals("There were no test cases selected.", recorder.updates.get(recorder.updates.size() - 1));

		final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();
		// The SOAP server and the runner are gone, while the TCD service is still started.
		assertTrue(manager.getPlatformService(EgmSoapServerService.class).isEmpty());
		assertTrue(manager.getPlatformService(HostTestCaseUniverseRunnerService.class).isEmpty());
		assertTrue(manager.getPlatformService(TcdService.class).isPresent());
		final TestSessionServiceApi sessions = manager.getServiceApi(TestSessionServiceApi.class).get();
		// The store's last id still equals the configured one, so no session consumed an id. In
		// TestSessionServiceTest a configured last id of 1 becomes 2 only after startTestSession.
		final TestSessionId configured = initConfig.getNextTestSessionId();
		assertEquals(configured, sessions.getLastTestSessionId());
		assertTrue(sessions.getTestSessionSummaries().isEmpty());

		// Shutdown removes every platform service and also unregisters the listener MBean.
		main.shutdown();
		assertTrue(PlatformServicesManagerFactoryImpl.newInstance().getInstance().getPlatformServices().isEmpty());
		assertFalse(mbeans.isRegistered(new ObjectName(LISTENER_MBEAN)));
	}

	/** In demo mode one HOST test case runs on the demo EGM; its result reaches the listener. */
	@Test
	void demoSessionRunsTheHostTestCaseAndRecordsItsResult() throws Exception {
		final Recorder recorder = new Recorder();
		final SessionListener listener = new SessionListener();
		// Empty actions, so the test case has no step that waits on anyone.
		writeHostTestCase("");
		// A null GUI callback: this session sends no user prompts.
		final CvtHostMain main = startDemoSession(null, listener, recorder);

		// Waits up to 20 seconds for reportTestSessionStop. On timeout, the failure message shows
		// the progress updates received so far.
		assertTrue(listener.stopped.await(20, TimeUnit.SECONDS), recorder.updates.toString());
		// Started and running only; a completed demo session reports no failure event.
		assertEquals(List.of("started", "running"), recorder.events);
		// A snapshot of the results the listener received.
		final List<CvtResult> results = List.copyOf(listener.results.getResults());
		assertEquals(1, results.size(), results.toString());
		assertEquals(CM_COR_00059.TEST_CASE_ID, results.get(0).getTestCaseId());
		assertFalse(results.get(0).isFailed());
		final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();
		// The result carries the id the session store handed out most recently.
		assertEquals(manager.getServiceApi(TestSessionServiceApi.class).get().getLastTestSessionId(),
				listener.results.getSummary().getTestSessionId());
		// Demo mode leaves no SOAP server service running.
		assertTrue(manager.getPlatformService(EgmSoapServerService.class).isEmpty());

		// After testSessionStopped the demo runner service is no longer registered.
		main.testSessionStopped();
		assertTrue(manager.getPlatformService(HostDemoTestCaseUniverseRunnerService.class).isEmpty());
		main.shutdown();
	}

	/** The user's prompt reaches the GUI; its stop ends the session waiting for the answer, whose results reach the listener. */
	@Test
	void stopTestSessionEndsASessionWaitingForTheUser() throws Exception {
		final CountDownLatch asked = new CountDownLatch(1);
		final HostCvtEngineListenerServiceApiCallbackImpl gui = new HostCvtEngineListenerServiceApiCallbackImpl() {
			@Override
			public void dutRequest(final DutRequest request) {
				if (request instanceof DutInstructUserRequest) {
					asked.countDown();
				}
			}
		};
		final SessionListener listener = new SessionListener();
		// A single dut action asking the user to press OK. Nothing answers it, so the session
		// stays blocked on the prompt.
		writeHostTestCase("<dut id=\"ask\" name=\"Ask\"><instruct-user text=\"Press OK.\"/></dut>");
		final CvtHostMain main = startDemoSession(gui, listener, new Recorder());
		// At this point the session is waiting for the user.
		assertTrue(asked.await(20, TimeUnit.SECONDS));

		// Stopping still delivers the session's results to the listener, including the one test
		// case.
		main.stopTestSession();
		assertTrue(listener.stopped.await(20, TimeUnit.SECONDS));
		assertEquals(CM_COR_00059.TEST_CASE_ID, List.copyOf(listener.results.getResults()).get(0).getTestCaseId());
		main.testSessionStopped();
		main.shutdown();
	}

	/** CM-COR-00059.tcd with the given actions, written to test-cases/. */
	private void writeHostTestCase(final String actions) throws IOException {
		try (InputStream tcd = getClass().getResourceAsStream("/test-cases/CM-COR-00059.tcd")) {
			final String text = new String(tcd.readAllBytes(), StandardCharsets.UTF_8);
			// Only the literal empty actions element is replaced. If the resource does not contain
			// exactly that text, the file is written unchanged. The file name comes from the test
			// case id.
			Files.writeString(tempDir.resolve("test-cases").resolve(CM_COR_00059.TEST_CASE_ID.toFileName()),
					text.replace("<actions/>", "<actions>" + actions + "</actions>"));
		}
	}

	/** Runs CvtHostMain in demo mode as the GUI does, with the shipped host survey. */
	private static CvtHostMain startDemoSession(final CvtEngineListenerServiceApiCallback gui,
			final SessionListener listener, final Recorder recorder) throws Exception {
		final CvtHostMain main = new CvtHostMain();
		// The callback is set before init and the listener after it, in the same order for every
		// demo session here.
		main.setCallback(gui);
		main.init(new CvtEngineInitConfig.Builder(Version.getInstance()).demoMode(true).build());
		main.setListener(listener);
		// Zero delay, so the session starts without a pause.
		main.setDelay(UberDuration.C_0_SECONDS);
		try (InputStream input = CvtHostMain.class.getResourceAsStream("cvt-host-survey-001.xml")) {
			// Demo mode needs no SOAP or SSL URL, only the EGM id and the recorder.
			main.execute(new CvtEngineExecuteConfig.Builder(input, null).egmId("RBG_1234").callback(recorder).build());
		}
		return main;
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the operating system choose a free port. The socket is closed again
		// before the number is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Keeps the JMX server's RMI sockets on the loopback address. */
	private static final class LoopbackSockets implements RMIServerSocketFactory, RMIClientSocketFactory, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public ServerSocket createServerSocket(final int port) throws IOException {
			// A backlog of 0 lets ServerSocket use its default queue length.
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}

		@Override
		public Socket createSocket(final String host, final int port) throws IOException {
			// The host argument is ignored; connections always go to the loopback address.
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		@Override
		public boolean equals(final Object other) {
			// All instances are equal, so every export that uses these factories matches the
			// others.
			return other instanceof LoopbackSockets;
		}

		@Override
		public int hashCode() {
			return LoopbackSockets.class.hashCode();
		}
	}

	private static final class SessionListener extends TestCaseUniverseRunnerServiceListenerSkeleton {
		/**
		 * Released once, by reportTestSessionStop.
		 */
		final CountDownLatch stopped = new CountDownLatch(1);
		/**
		 * Written on the thread that stops the session and read by the test thread after the latch
		 * opens.
		 */
		volatile CvtEngineResults results;

		SessionListener() {
			super(SessionListener.class, "demo-session-listener");
		}

		/**
		 * Other listener events are ignored; only the stop is recorded.
		 */
		@Override
		public void stateChanged(final TestCaseRunnerState newState) {
		}

		@Override
		public void reportStepResult(final CvtResult result) {
		}

		@Override
		public void reportTestSessionStart(final TestSessionId testSessionId) {
		}

		@Override
		public void reportTestSessionStop(final CvtEngineResults sessionResults, final CvtExceptions exceptions) {
			results = sessionResults;
			stopped.countDown();
		}
	}

	private static final class Recorder implements CvtHostMain.CvtHostMainExecutionCallback {
		/**
		 * Copy-on-write lists let engine threads append while the test thread reads or copies
		 * them.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();
		final List<String> updates = new CopyOnWriteArrayList<>();

		@Override
		public void executionUpdate(final String msg) {
			updates.add(msg);
		}

		@Override
		public void testSessionExecutionRunning() {
			events.add("running");
		}

		@Override
		public void testSessionExecutionStarted() {
			events.add("started");
		}

		@Override
		public void testSessionFailure() {
			events.add("failure");
		}
	}
}
