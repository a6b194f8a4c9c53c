package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.CvtSecurityManagerConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtKeystores.CvtKeystore;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtLoggerConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtLoggerConfig.CvtLogLevel;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtLoggerConfig.CvtLoggerDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceCallbackSkeleton;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import uber.prime.logger.LoggerFacade;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.radblue.common.licensemanager.RadBlueLicense;
import uber.prime.types.GUID;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JAXBUtil;

/** The GUI's security and logger jobs, through the engine stub over JMX, behind the licence gate. */
class CvtEngineAdminJobsTest {

	@TempDir
	Path root;

	private String oldRoot;
	private Registry registry;
	private JMXConnectorServer jmxServer;
	private CvtEngineStubServiceApi api;

	@BeforeEach
	void setUp() throws Exception {
		oldRoot = System.setProperty("uber.core.root", root.toString());
		for (final String dir : new String[] {"test-cases", "test-session-templates", "comm-config-templates"}) {
			Files.createDirectories(root.resolve(dir));
		}
		final int port = freePort();
		final RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
		registry = LocateRegistry.createRegistry(port, null, loopback);
		jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
				Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback),
				ManagementFactory.getPlatformMBeanServer());
		jmxServer.start();
		final LicenseInfoSkeleton license = new LicenseInfoSkeleton("CVT", null) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void loadFeatures(final RadBlueLicense.ProductKey key) {
			}

			@Override
			protected void loadFeatures(final RadBlueLicense.ProductKey2 key) {
			}
		};
		new PlatformServicesLauncher(CvtClientMain.clientPlatformServiceConfigs(Version.getInstance(), HostId.ONE,
				new CvtEngineListenerServiceCallbackSkeleton() {
				}, new GUID(), license, port)).execute();
		api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(CvtEngineStubServiceApi.class)
				.get();
		api.guiIsReady();
	}

	@AfterEach
	void tearDown() throws Exception {
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		jmxServer.stop();
		UnicastRemoteObject.unexportObject(registry, true);
		if (oldRoot == null) {
			System.clearProperty("uber.core.root");
		} else {
			System.setProperty("uber.core.root", oldRoot);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The engine's security settings with the given attributes (name, value, ...) changed. */
	private CvtSecurityManagerConfig config(final String... attributes) throws Exception {
		final Element element = W3CUtils.parse(JAXBUtil.marshall(api.getSecurityManagerConfig())).getDocumentElement();
		for (int i = 0; i < attributes.length; i += 2) {
			element.setAttribute(attributes[i], attributes[i + 1]);
		}
		return JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, element);
	}

	@Test
	void selfSignedCertificateIsListedExportedMadeDefaultAndRemoved() throws Exception {
		assertFalse(api.createSelfSignedCertificate(config("common-name", "egm-1", "key-store-password", "pw")).isError());

		final CvtKeystore client = api.getCvtKeystores().getClientKeystore();
		final CvtKeystore.Certificate certificate = client.getCertificates().iterator().next();
		assertEquals("egm-1", certificate.getAlias());
		assertEquals("egm-1", client.getDefaultAlias());

		final Path pem = root.resolve("egm-1.pem");
		assertFalse(api.exportCertificate(certificate, pem.toString()).isError());
		assertTrue(Files.readString(pem).startsWith("-----BEGIN CERTIFICATE-----"));
		assertFalse(api.setCertificateAsDefault(certificate).isError());
		assertFalse(api.removeCertificate(certificate).isError());
		assertTrue(api.getCvtKeystores().getClientKeystore().getCertificates().isEmpty());
	}

	@Test
	void scepRequestWithNothingAnsweringFails() throws Exception {
		final CvtEngineServiceApi.UpdateResult result = api.requestCertificateViaScep(
				config("common-name", "egm-1", "scep-url", "http://127.0.0.1:" + freePort() + "/scep"));
		assertTrue(result.isError());
		assertEquals("Operation failed to complete.", result.getMessage());
	}

	@Test
	void loggerLevelIsListedChangedAndReset() throws Exception {
		assertFalse(api.setBindAddresses(new CvtEngineServiceApi.CvtBindAddresses()).isError());

		final CvtLoggerConfig loggers = api.getLoggerConfig();
		final CvtLoggerDefinition caldanix = loggers.getLoggerDefinitions().stream()
				.filter(logger -> "com.caldanix".equals(logger.getLoggerName())).findFirst().get();
		assertEquals(CvtLogLevel.INFO, caldanix.getLevel());

		caldanix.setLevel(CvtLogLevel.DEBUG);
		assertFalse(api.setLoggerConfig(loggers).isError());
		final PrintStream out = System.out;
		final ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		try {
			LoggerFacade.getInstanceByClassName(CvtClientMain.class).debugf("now at DEBUG");
		} finally {
			System.setOut(out);
		}
		assertTrue(console.toString().contains("now at DEBUG"));

		loggers.resetToDefaultLevels();
		assertFalse(api.setLoggerConfig(loggers).isError());
		assertEquals(CvtLogLevel.INFO, api.getLoggerConfig().getLoggerDefinitions().stream()
				.filter(logger -> "com.caldanix".equals(logger.getLoggerName())).findFirst().get().getLevel());
		assertFalse(LoggerFacade.getInstanceByClassName(CvtClientMain.class).isDebugEnabled());
	}
}
