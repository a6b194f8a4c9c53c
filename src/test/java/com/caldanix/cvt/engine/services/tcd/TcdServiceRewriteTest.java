/*
 * Every test sets core root to a temporary folder and copies the EH-COR-00004 definition into its
 * test-cases folder. The first test reads that file through TcdEncyclopedia and checks that saving
 * it again loses nothing. The other two start the TCD service and make it disable the test case:
 * one by importing a master filter file, the other by sending back a max universe with the entry
 * turned off. assertRewrittenDisabled then compares the file on disk with the shipped resource,
 * with only its enabled flag cleared. Teardown shuts the services down and restores the property.
 */
package com.caldanix.cvt.engine.services.tcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.MasterTestCaseFilter;
import com.caldanix.cvt.core.types.TcdEncyclopedia;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.utils.jaxb.JAXBUtil;

/** The TCD catalogue read through TcdEncyclopedia, and the jobs that rewrite .tcd files. */
class TcdServiceRewriteTest {

	private static final String ROOT = "uber.core.root";
	/**
	 * The single test case copied in, and the id every assertion checks.
	 */
	private static final TestCaseId ID = TestCaseId.newInstance("EH-COR-00004");

	@TempDir
	Path tempDir;

	private String oldRoot;
	private File tcdFile;

	@BeforeEach
	void setUp() throws Exception {
		// setProperty returns the previous value, which is null when the property was unset;
		// tearDown clears it in that case.
		oldRoot = System.setProperty(ROOT, tempDir.toString());
		final Path testCases = Files.createDirectories(tempDir.resolve("test-cases"));
		// The file name matches the id, and it is the only definition in the folder.
		tcdFile = testCases.resolve("EH-COR-00004.tcd").toFile();
		try (InputStream in = getClass().getResourceAsStream("/test-cases/EH-COR-00004.tcd")) {
			Files.copy(in, tcdFile.toPath());
		}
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

	/** The catalogue finds the file by its id; the definition read from it is written back equal. */
	@Test
	void tcdReadThroughEncyclopediaIsWrittenBackEqual() throws Exception {
		// The catalogue is built over the test-cases folder and finds the entry by id alone.
		final TcdEncyclopedia.Entry entry = TcdEncyclopedia.getInstance(tempDir.resolve("test-cases").toFile()).getEntry(ID);
		final TestCaseDefinition tcd = TestCaseDefinition.getInstance(entry.getTcdFile());
		assertEquals(ID, tcd.getMetadata().getId());
		assertEquals("eventHandler", tcd.getGsaClass());
		// The device class encoded in the id matches the device-under-test class in the file's
		// requirements.
		assertEquals(ID.getDeviceClass(), tcd.getRequirements().getRequiredDeviceMapping().getDeviceUnderTest().getDeviceClass());

		final File copy = tempDir.resolve("copy.tcd").toFile();
		tcd.saveAs(copy);
		// Round trip: the saved copy, read again, produces the same XML as the definition held in
		// memory.
		assertEquals(tcd.toXml().getContent(), TestCaseDefinition.getInstance(copy).toXml().getContent());
	}

	/** Importing a master filter rewrites the TCD it disables and reports the id it does not know. */
	@Test
	void masterFilterImportRewritesTheTcd() throws Exception {
		final TcdServiceApi api = startTcdService();
		final MasterTestCaseFilter filter = MasterTestCaseFilter.newInstance();
		// Both ids are disabled, but only EH-COR-00004 has a file, so the second can only be
		// reported.
		filter.add(ID, false);
		filter.add(TestCaseId.newInstance("EH-COR-99999"), false);
		final Path filterFile = tempDir.resolve("filter.xml");
		Files.write(filterFile, filter.toXml().getContent().getBytes(StandardCharsets.UTF_8));

		final CvtEngineServiceApi.UpdateResult result = api.importMasterTestCaseFilter(filterFile.toString());

		// Exactly one exception, and it names the unknown id.
		assertEquals(1, result.getExceptions().size(), result.toString());
		assertTrue(result.getExceptions().iterator().next().contains("EH-COR-99999"));
		assertRewrittenDisabled();
		// After the rewrite the EGM summaries without the flag are empty, while with it set the
		// one now-disabled definition is still listed.
		assertTrue(api.getSummaries(Endpoint.EGM, false).isEmpty());
		assertEquals(1, api.getSummaries(Endpoint.EGM, true).size());
	}

	/** A max universe sent back (as XML, the way the GUI does) with an entry turned off rewrites that TCD. */
	@Test
	void maxUniverseUpdateRewritesDirtyEntries() throws Exception {
		final TcdServiceApi api = startTcdService();
		// Max universe for schema 2.1.0-cvt on the EGM endpoint, filled from the service by
		// execute. It holds one entry because only one definition exists.
		final Universe max = Universe.newMaxUniverse(G2SSchemaVersion.getInstance("2.1.0-cvt"), Endpoint.EGM, api);
		max.execute();
		assertEquals(1, max.getSize());
		final UniverseEntry entry = max.getEntries().iterator().next();
		entry.setEnabled(false);

		// A marshal and unmarshal round trip, so the service receives a copy rebuilt from XML
		// rather than the same object.
		final Universe fromGui = JAXBUtil.unmarshall(Universe.class, JAXBUtil.marshall(max));

		// The service reports the update as done.
		assertTrue(api.updateMaxUniverse(fromGui));
		assertRewrittenDisabled();
	}

	private TcdServiceApi startTcdService() throws Exception {
		new PlatformServicesLauncher(List.of(new TcdServiceConfig())).execute();
		final TcdServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TcdServiceApi.class).get();
		// The service is known to be ready only once this returns the one definition, with
		// disabled ones included.
		assertEquals(1, api.getSummaries(Endpoint.EGM, true).size()); // waits for the loader
		return api;
	}

	/** The file now equals the original definition with only its enabled flag cleared. */
	private void assertRewrittenDisabled() throws Exception {
		// Built from the untouched resource, so any other change in the rewritten file breaks the
		// comparison.
		final TestCaseDefinition expected = TestCaseDefinition.getInstance(getClass().getResourceAsStream("/test-cases/EH-COR-00004.tcd"));
		expected.getMetadata().setEnabled(false);
		final TestCaseDefinition rewritten = TestCaseDefinition.getInstance(tcdFile);
		assertFalse(rewritten.getMetadata().isEnabled());
		// the G2S command that a send-request action holds as it was read is written back too
		assertTrue(Files.readString(tcdFile.toPath()).contains("getEventHandlerLog"));
		// Whole-document equality proves that nothing but the enabled flag changed.
		assertEquals(expected.toXml().getContent(), rewritten.toXml().getContent());
	}
}
