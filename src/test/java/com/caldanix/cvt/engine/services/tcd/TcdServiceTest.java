/*
 * Both tests set core root to a temporary folder and launch services with
 * PlatformServicesLauncher, as the client does. The first supplies one EGM definition, then reads
 * it back through the started TCD service's API. The second launches a list whose first service
 * has no folder to read and checks that the whole launch throws. Teardown shuts the shared manager
 * down and restores the property.
 */
package com.caldanix.cvt.engine.services.tcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.services.testsessiontemplates.TestSessionTemplateServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesLauncher.PlatformServiceLauncherException;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.utils.ValidateUtils.ValidateException;

/** The platform services launcher starts first-commit services as CvtClientMain configures them. */
class TcdServiceTest {

	private static final String ROOT = "uber.core.root";

	@TempDir
	Path tempDir;

	private String oldRoot;

	@BeforeEach
	void setUp() {
		// The previous value, null when the property was unset, is kept for tearDown.
		oldRoot = System.setProperty(ROOT, tempDir.toString());
	}

	@AfterEach
	void tearDown() {
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		if (oldRoot == null) {
			System.clearProperty(ROOT);
		} else {
			System.setProperty(ROOT, oldRoot);
		}
	}

	/** The launched TCD service is found by its API, which serves the TCD its loader read from test-cases. */
	@Test
	void launcherStartsTcdServiceAndManagerFindsItsApi() throws Exception {
		final Path testCases = Files.createDirectories(tempDir.resolve("test-cases"));
		try (InputStream in = getClass().getResourceAsStream("/test-cases/EH-COR-00004.tcd")) {
			Files.copy(in, testCases.resolve("EH-COR-00004.tcd"));
		}

		// The summaries are queried right after execute returns.
		new PlatformServicesLauncher(List.of(new TcdServiceConfig())).execute();

		final TcdServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
				.getServiceApi(TcdServiceApi.class).get();
		// With false, the summaries here are the enabled definitions for the EGM endpoint.
		final Collection<TestCaseDefinitionSummary> summaries = api.getSummaries(Endpoint.EGM, false);
		assertEquals(1, summaries.size());
		assertEquals(TestCaseId.newInstance("EH-COR-00004"), summaries.iterator().next().getId());
		// The definition belongs to the EGM endpoint, so the HOST endpoint lists nothing.
		assertTrue(api.getSummaries(Endpoint.HOST, false).isEmpty());
	}

	/** A service whose init fails (no test-session-templates folder) makes the launch fail. */
	@Test
	void launcherFailsWhenAServiceCannotStart() {
		final List<PlatformServiceConfig> configs = new ArrayList<>();
		// The template service comes first. Its folder is never created under this root, so its
		// init fails before the TCD service matters.
		configs.add(new TestSessionTemplateServiceConfig());
		configs.add(new TcdServiceConfig());

		final PlatformServiceLauncherException e = assertThrows(PlatformServiceLauncherException.class,
				() -> new PlatformServicesLauncher(configs).execute());
		// The launcher wraps the service's validation failure, and its message names the service
		// that failed.
		assertInstanceOf(ValidateException.class, e.getCause());
		assertTrue(e.getMessage().contains("Test Session Template"), e.getMessage());
	}
}
