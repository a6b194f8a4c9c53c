/*
 * Launches the JDBC and test-session services over a temporary core root and uses the store in the
 * order the engines use it. saveSession reproduces that order: start a session, build its results,
 * end it, then save the summary, the results and the exceptions. The tests check the listing,
 * loading back, unknown and deleted ids, and a restart. Teardown shuts the services and the
 * transcript engine down, then restores the property.
 */
package com.caldanix.cvt.engine.services.testsession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.TransportProtocolVersion;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe15RuntimeError;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceConfig;
import com.caldanix.gsa.common.transcript.TranscriptManagerFactoryImpl;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.types.GUID;

/** The test session store, launched as CvtHostMain launches it, used in the order the engines use it. */
class TestSessionServiceTest {

	private static final EgmId EGM = EgmId.getInstance("ABC_123");

	@TempDir
	Path tempDir;

	/**
	 * A new id for each test instance, so sessions from different tests never share a cvt id.
	 */
	private final GUID cvtId = GUID.newInstance();
	private String oldRoot;
	private TestSessionServiceApi api;

	@BeforeEach
	void setUp() throws Exception {
		oldRoot = System.setProperty("uber.core.root", tempDir.toString());
		launch();
	}

	/** The services CvtHostMain#startPlatformServices starts that the store needs, with its default last id (1). */
	private void launch() throws Exception {
		final List<PlatformServiceConfig> configs = List.of(new JdbcServiceConfig(),
				new TestSessionServiceConfig(cvtId, new TestSessionId(cvtId, 1L)));
		new PlatformServicesLauncher(configs).execute();
		api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TestSessionServiceApi.class).get();
	}

	/** As CvtHostMain#shutdown: the services, then the transcript engine startTestSession registered with. */
	private static void shutdown() {
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		// The transcript engine is shut down separately, after the services.
		TranscriptManagerFactoryImpl.shutdown();
	}

	@AfterEach
	void tearDown() {
		shutdown();
		if (oldRoot == null) {
			System.clearProperty("uber.core.root");
		} else {
			System.setProperty("uber.core.root", oldRoot);
		}
	}

	/** A saved session is listed and, read back from the database, carries its results, tag and exceptions. */
	@Test
	void savedSessionIsListedAndLoadsBack() {
		final TestSessionId id = api.startTestSession();
		// Worked case: configured last id 1 gives 2, and the store then reports 2 as its last id.
		assertEquals(new TestSessionId(cvtId, 2L), id);
		assertEquals(id, api.getLastTestSessionId());

		final CvtEngineResults results = saveSession(id);

		final List<TestSessionSummary> summaries = List.copyOf(api.getTestSessionSummaries());
		assertEquals(1, summaries.size());
		assertEquals(id, summaries.get(0).getTestSessionId());
		assertEquals("tag-1", summaries.get(0).getSessionTag());
		// The summary was created with its failure flag set to true in saveSession.
		assertTrue(summaries.get(0).isFailure());

		final CvtEngineResults loaded = api.load(id);
		assertNotNull(loaded);
		assertEquals(id, loaded.getSummary().getTestSessionId());
		// Compares serial number, id, failure flag, error code and error text for each result, in
		// order.
		assertEquals(describe(results), describe(loaded));
		assertEquals("tag-1", loaded.getSessionTag());
		assertEquals("sw 2.0", loaded.getSoftwareVersion());
		final CvtExceptions exceptions = api.loadCvtExceptions(id);
		// The detail combines the code 7 and the text boom given in saveSession.
		assertEquals(List.of("Runtime error 7: boom"), exceptions.getCvtExceptions().stream()
				.map(CvtException::getDetail).collect(Collectors.toList()));
	}

	/** An id with nothing stored reads as absent; a deleted session is no longer listed nor found. */
	@Test
	void unknownAndDeletedSessions() {
		final TestSessionId unknown = new TestSessionId(cvtId, 99L);
		// An id with nothing stored: exists is false, the reads return null, and delete returns
		// false.
		assertFalse(api.exists(unknown));
		assertNull(api.getTestSessionSummary(unknown));
		assertNull(api.load(unknown));
		assertNull(api.loadCvtExceptions(unknown));
		assertFalse(api.deleteTestSessionSummary(unknown));

		final TestSessionId id = api.startTestSession();
		saveSession(id);
		assertNotNull(api.getTestSessionSummary(id));
		// Delete succeeds once. Afterwards the session is neither found nor listed, and a second
		// delete returns false.
		assertTrue(api.deleteTestSessionSummary(id));
		assertFalse(api.exists(id));
		assertNull(api.getTestSessionSummary(id));
		assertTrue(api.getTestSessionSummaries().isEmpty());
		assertFalse(api.deleteTestSessionSummary(id));
	}

	/** CvtHostMain always configures last id 1: a restarted store keeps its sessions and never reuses an id. */
	@Test
	void restartKeepsSessionsAndDoesNotReuseIds() throws Exception {
		final TestSessionId first = api.startTestSession();
		saveSession(first);
		// Restarts the store with the same configuration, whose last id is still 1.
		shutdown();
		launch();

		final TestSessionId next = api.startTestSession();
		// The new id must exceed the first one (2), even though the configuration again says 1.
		assertTrue(next.getValue() > first.getValue(), next + " after " + first);
		assertEquals(List.of(first), api.getTestSessionSummaries().stream().map(TestSessionSummary::getTestSessionId)
				.collect(Collectors.toList()));
		// Both saved results survive the restart.
		assertEquals(2, api.load(first).getResults().size());
	}

	/** The runner's results, then CvtStateMachine#testSessionResultSave and TestSessionSaveAction. */
	private CvtEngineResults saveSession(final TestSessionId id) {
		final SessionSummary summary = new SessionSummary("1.0.0", Endpoint.EGM, ProtocolType.G2S,
				TransportProtocolVersion.V_1_2_0, G2sProtocolVersion.V3_0_0, ScopeType.QUICK, id, "Quick EH", EGM, cvtId);
		// The summary is marked started before results are created from it and marked stopped
		// after they are added.
		summary.started();
		final CvtEngineResults results = api.newCvtEngineResults(summary);
		results.add(result("EH-COR-00004", false, ""));
		results.add(result("EH-COR-00005", true, "No eventAck within 30 seconds"));
		summary.stopped();
		api.endTestSession(id);

		// Once ended, the session does not count as existing until its data has been saved.
		assertFalse(api.exists(id));
		final TestSessionSummary testSessionSummary = api.newTestSessionSummary(EGM, id, summary.getStartDate(),
				"Quick EH", true);
		testSessionSummary.setSessionTag("tag-1");
		api.save(testSessionSummary);
		results.setSessionTag("tag-1");
		results.setSoftwareVersion("sw 2.0");
		api.save(id, results);
		final CvtExceptions exceptions = CvtExceptions.newInstance(id);
		// Three ZERO message ids, the flag true, the text boom and the code 7; this detail is what
		// the load test reads back.
		exceptions.add(new CvtExceptionCe15RuntimeError(MessageIdType.ZERO, MessageIdType.ZERO, MessageIdType.ZERO, true,
				"boom", 7));
		api.save(id, exceptions);
		// After the three saves the session exists.
		assertTrue(api.exists(id));
		return results;
	}

	private static CvtResult result(final String testCaseId, final boolean failed, final String errorText) {
		// A failed result gets error code E101 and a passed one an empty code. The serial number
		// is 1 and the three trailing flags are false.
		return new CvtResult(FunctionalGroupCode.COR, "N/A", "Core", TestCaseId.newInstance(testCaseId), DeviceId.ONE, 1L,
				failed, GUID.newInstance(), new ErrorCode(failed ? "E101" : ""), errorText, false, false, false);
	}

	private static List<String> describe(final CvtEngineResults results) {
		// Flattens each result into a string so that saved and loaded results can be compared as
		// lists.
		return results.getResults().stream().map(r -> r.getSerialNumber() + " " + r.getTestCaseId().getValue() + " "
				+ r.isFailed() + " " + r.getErrorCode().getValue() + " " + r.getErrorText()).collect(Collectors.toList());
	}
}
