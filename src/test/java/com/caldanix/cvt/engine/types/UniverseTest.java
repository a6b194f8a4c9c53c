/*
 * Builds a standalone universe from a test case catalogue written under a temporary root. It then
 * checks how applying a test session template enables, disables and filters the universe's
 * entries. setUp points the root system property at the temp directory, writes three test case
 * files from one sample resource, starts the platform services with the TCD service config, and
 * keeps its API. tearDown shuts the services down and restores the property. Every universe comes
 * from newStandaloneUniverse, which executes it and expects exactly three entries.
 */
package com.caldanix.cvt.engine.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A test session template applied to the standalone universe built from the TCD service. */
class UniverseTest {

	/**
	 * System property setUp points at the temp directory that holds the test-cases folder;
	 * tearDown puts the old value back.
	 */
	private static final String ROOT = "uber.core.root";
	private static final TestCaseId TC4 = TestCaseId.newInstance("EH-COR-00004");
	private static final TestCaseId TC5 = TestCaseId.newInstance("EH-COR-00005");
	private static final TestCaseId TC6 = TestCaseId.newInstance("EH-COR-00006");

	@TempDir
	Path tempDir;

	private String oldRoot;
	private TcdServiceApi api;

	@BeforeEach
	void setUp() throws Exception {
		// setProperty returns the previous value, or null when the property was unset. tearDown
		// uses that to either restore or clear it.
		oldRoot = System.setProperty(ROOT, tempDir.toString());
		final Path testCases = Files.createDirectories(tempDir.resolve("test-cases"));
		final String sample;
		try (InputStream in = getClass().getResourceAsStream("/test-cases/EH-COR-00004.tcd")) {
			sample = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (final TestCaseId id : List.of(TC4, TC5, TC6)) {
			// Each copy replaces every occurrence of the EH-COR-00004 id in the sample with its
			// own id. The three files therefore differ only in id and are stored under the names
			// toFileName gives.
			Files.writeString(testCases.resolve(id.toFileName()), sample.replace(TC4.getValue(), id.getValue()));
		}
		// The services start only after the catalogue files and the root property are in place;
		// the API taken from them next is what every universe is built from.
		new PlatformServicesLauncher(List.of(new TcdServiceConfig())).execute();
		api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TcdServiceApi.class).get();
	}

	@AfterEach
	void tearDown() {
		// The services are shut down before the property is restored, so the next test's setUp
		// starts them afresh against its own temp directory.
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		if (oldRoot == null) {
			System.clearProperty(ROOT);
		} else {
			System.setProperty(ROOT, oldRoot);
		}
	}

	/**
	 * Only the test cases the template enables stay enabled; a filtered entry the template names
	 * stays filtered, one it does not name is released.
	 */
	@Test
	void templateSelectsTheEntriesItEnables() {
		final Universe universe = newStandaloneUniverse();
		assertEquals(3, universe.getEnabledTestCasesCount());
		// TC4 and TC6 are filtered before the template is applied. TC4, which the template
		// enables, must stay filtered; TC6, which the template disables, must lose its filter and
		// be disabled.
		entry(universe, TC4).setFilteredReason(UniverseEntry.FilteredReason.DEVICE_SELECTION);
		entry(universe, TC6).setFilteredReason(UniverseEntry.FilteredReason.DEVICE_SELECTION);
		final TestSessionTemplate template = TestSessionTemplate.newInstance("EH");
		final TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry cor = template
				.add(new FunctionalGroupClassCode("EH"), "eventHandler").add("COR");
		cor.add(TC4, true);
		cor.add(TC5, true);
		cor.add(TC6, false);

		universe.applyTemplate(template);

		assertTrue(entry(universe, TC4).isFiltered());
		assertTrue(entry(universe, TC5).isEnabled());
		assertFalse(entry(universe, TC6).isFiltered());
		assertFalse(entry(universe, TC6).isEnabled());
		// Only TC5 is still counted as enabled: filtered TC4 and disabled TC6 drop out, taking the
		// count from 3 to 1.
		assertEquals(1, universe.getEnabledTestCasesCount());
	}

	/** A template taken from a universe's selection selects the same entries of a fresh universe. */
	@Test
	void templateTakenFromAUniverseSelectsTheSameEntries() {
		final Universe universe = newStandaloneUniverse();
		entry(universe, TC5).setEnabled(false);
		final TestSessionTemplate template = TestSessionTemplate.newInstance("from universe");
		// apply copies the universe's current selection into the template: TC5 disabled, TC4 and
		// TC6 enabled.
		template.apply(universe);

		// A fresh universe starts with all three entries enabled, so only the template can disable
		// TC5 in it.
		final Universe fresh = newStandaloneUniverse();
		fresh.applyTemplate(template);

		assertTrue(entry(fresh, TC4).isEnabled());
		assertFalse(entry(fresh, TC5).isEnabled());
		assertTrue(entry(fresh, TC6).isEnabled());
	}

	private Universe newStandaloneUniverse() {
		// execute fills the universe from the service's catalogue. The size check fails every test
		// early if the catalogue did not load all three files.
		final Universe universe = Universe.newStandaloneUniverse(G2SSchemaVersion.getInstance("2.1.0-cvt"), Endpoint.EGM, api, false);
		universe.execute();
		assertEquals(3, universe.getSize());
		return universe;
	}

	private static UniverseEntry entry(final Universe universe, final TestCaseId id) {
		// Returns the first of the entries getEntries gives for the id, which is enough when the
		// universe holds one entry per test case id.
		return universe.getEntries(id).iterator().next();
	}
}
