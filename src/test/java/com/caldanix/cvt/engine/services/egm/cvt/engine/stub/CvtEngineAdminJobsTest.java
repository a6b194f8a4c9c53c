/*
 * Drives the GUI's certificate and logger jobs through the engine stub service. Before each test
 * the client configuration is launched over a fresh temporary root with a listener that ignores
 * every callback, and guiIsReady is called before any job runs. The config helper turns the
 * engine's current security settings into a copy with chosen attributes changed, and the tests
 * pass that copy to the certificate jobs. The certificate tests create, export, import and remove
 * certificates, and check that a signing request or SCEP request fails when it cannot be
 * completed. The logger test raises one level, watches console output and resets it.
 */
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
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import uber.prime.logger.LoggerFacade;
import uber.prime.types.GUID;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JAXBUtil;

/** The GUI's security and logger jobs, through the engine stub over JMX, behind the licence gate. */
class CvtEngineAdminJobsTest {

	/**
	 * Also holds the exported PEM files and the plain file used to block a path.
	 */
	@TempDir
	Path root;

	private EngineTestRoot engine;
	/**
	 * Looked up once per test, after the launch.
	 */
	private CvtEngineStubServiceApi api;

	@BeforeEach
	void setUp() throws Exception {
		engine = new EngineTestRoot(root);
		// The empty anonymous subclass keeps the skeleton's callbacks, so screen changes are
		// ignored here.
		new PlatformServicesLauncher(CvtClientMain.clientPlatformServiceConfigs(Version.getInstance(), HostId.ONE,
				new CvtEngineListenerServiceCallbackSkeleton() {
				}, new GUID(), engine.license, engine.port)).execute();
		api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(CvtEngineStubServiceApi.class)
				.get();
		api.guiIsReady();
	}

	@AfterEach
	void tearDown() throws Exception {
		engine.close();
	}

	/** The engine's security settings with the given attributes (name, value, ...) changed. */
	private CvtSecurityManagerConfig config(final String... attributes) throws Exception {
		// The current settings are marshalled and parsed, so attributes can be set by their XML
		// names and all others keep the engine's values.
		final Element element = W3CUtils.parse(JAXBUtil.marshall(api.getSecurityManagerConfig())).getDocumentElement();
		// Arguments are read in pairs: config("common-name", "egm-1", "key-store-password", "pw")
		// sets those two attributes. An odd count throws on the last name.
		for (int i = 0; i < attributes.length; i += 2) {
			element.setAttribute(attributes[i], attributes[i + 1]);
		}
		return JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, element);
	}

	@Test
	void selfSignedCertificateIsListedExportedMadeDefaultAndRemoved() throws Exception {
		// isError false is how every job here reports success.
		assertFalse(api.createSelfSignedCertificate(config("common-name", "egm-1", "key-store-password", "pw")).isError());

		final CvtKeystore client = api.getCvtKeystores().getClientKeystore();
		// The only certificate in the client store; its alias and the store's default both take
		// the common name.
		final CvtKeystore.Certificate certificate = client.getCertificates().iterator().next();
		assertEquals("egm-1", certificate.getAlias());
		assertEquals("egm-1", client.getDefaultAlias());

		final Path pem = root.resolve("egm-1.pem");
		assertFalse(api.exportCertificate(certificate, pem.toString()).isError());
		// The file is checked only for the PEM header line.
		assertTrue(Files.readString(pem).startsWith("-----BEGIN CERTIFICATE-----"));
		assertFalse(api.setCertificateAsDefault(certificate).isError());
		assertFalse(api.removeCertificate(certificate).isError());
		// After removal the client store lists no certificates at all.
		assertTrue(api.getCvtKeystores().getClientKeystore().getCertificates().isEmpty());
	}

	/** A trusted certificate is removed from the trusted store in that store's own type. */
	@Test
	void trustedCertificateIsImportedAndRemovedInItsStoreType() throws Exception {
		// The trusted store is set to type JCEKS so that removal is tested in a type other than
		// the default.
		assertFalse(api.createSelfSignedCertificate(config("common-name", "egm-1", "key-store-password", "pw",
				"trusted-store-type", "JCEKS")).isError());
		final Path pem = root.resolve("egm-1.pem");
		assertFalse(api.exportCertificate(api.getCvtKeystores().getClientKeystore().getCertificates().iterator().next(),
				pem.toString()).isError());
		// The PEM exported above is imported again; the certificate is then read from the trusted
		// store.
		assertFalse(api.importCertificate(pem.toString(), false).isError());
		final CvtKeystore.Certificate trusted = api.getCvtKeystores().getTrustedKeystore().getCertificates().iterator().next();
		assertFalse(api.removeCertificate(trusted).isError());
		assertTrue(api.getCvtKeystores().getTrustedKeystore().getCertificates().isEmpty());
	}

	/** A signing request that cannot be written fails the request. */
	@Test
	void signingRequestThatCannotBeWrittenFails() throws Exception {
		// A plain file with this name makes the request's parent path a file, so the write below
		// cannot succeed.
		Files.writeString(root.resolve("not-a-folder"), "");
		assertTrue(api.createCertificateSigningRequest(config("common-name", "egm-1", "key-store-password", "pw"),
				root.resolve("not-a-folder/egm-1.csr").toString()).isError());
	}

	@Test
	void scepRequestWithNothingAnsweringFails() throws Exception {
		// The SCEP URL points at the engine's own port on the loopback address.
		final CvtEngineServiceApi.UpdateResult result = api.requestCertificateViaScep(
				config("common-name", "egm-1", "scep-url", "http://127.0.0.1:" + engine.port + "/scep"));
		assertTrue(result.isError());
		// The failure is reported with this exact generic message.
		assertEquals("Operation failed to complete.", result.getMessage());
	}

	@Test
	void loggerLevelIsListedChangedAndReset() throws Exception {
		// An empty set of bind addresses must be accepted without error.
		assertFalse(api.setBindAddresses(new CvtEngineServiceApi.CvtBindAddresses()).isError());

		final CvtLoggerConfig loggers = api.getLoggerConfig();
		// get() throws if no logger named com.caldanix is listed.
		final CvtLoggerDefinition caldanix = loggers.getLoggerDefinitions().stream()
				.filter(logger -> "com.caldanix".equals(logger.getLoggerName())).findFirst().get();
		assertEquals(CvtLogLevel.INFO, caldanix.getLevel());

		caldanix.setLevel(CvtLogLevel.DEBUG);
		assertFalse(api.setLoggerConfig(loggers).isError());
		// System.out is swapped to capture the debug line and restored in finally, even if logging
		// throws.
		final PrintStream out = System.out;
		final ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Autoflush makes the line reach the buffer before the stream is restored.
		System.setOut(new PrintStream(console, true));
		try {
			LoggerFacade.getInstanceByClassName(CvtClientMain.class).debugf("now at DEBUG");
		} finally {
			System.setOut(out);
		}
		// Passes only if the DEBUG level set above took effect and the logger prints to
		// System.out.
		assertTrue(console.toString().contains("now at DEBUG"));

		// Resetting must bring com.caldanix back to INFO.
		loggers.resetToDefaultLevels();
		assertFalse(api.setLoggerConfig(loggers).isError());
		assertEquals(CvtLogLevel.INFO, api.getLoggerConfig().getLoggerDefinitions().stream()
				.filter(logger -> "com.caldanix".equals(logger.getLoggerName())).findFirst().get().getLevel());
		// Checks the live logger as well as the listed config, so the reset must reach both.
		assertFalse(LoggerFacade.getInstanceByClassName(CvtClientMain.class).isDebugEnabled());
	}
}
