/*
 * Walks one demo EGM through the GUI's jobs on a single engine shared by every test: setup and EGM
 * selection, building the test set, running a session, results and transcripts, exports and
 * imports, then forgetting the session and the EGM. The PER_CLASS lifecycle lets @BeforeAll fill
 * instance fields and lets egm, session and results pass from one test to the next, so the @Order
 * numbers matter and an early failure leaves later tests without their inputs. The Listener pushes
 * every engine callback onto the events queue, and next() drains that queue until it meets the
 * wanted event, dropping the ones before it. setUp copies the demo EGM and two test cases into the
 * root and derives a third case from CM-COR-00001 before the engine starts.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DutCabinetDoorOperationRequest;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResultsSummary;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.T2MessageCollection;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionType;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceCallbackSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest.ReportMode;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest.ReportType;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo23;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtSetupScreenInfo;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.utils.W3CUtils;

/**
 * The GUI's EGM-side jobs, in the order the GUI runs them, on the shipped demo EGM through the
 * engine stub over JMX, behind the licence gate. CM-COR-00001 passes; EH-COR-00002 fails its
 * own checks.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CvtEngineDemoJobsTest {

	/**
	 * Session templates picked in buildTheTestSet; with TEMPLATE_COMMS only the two CM cases are
	 * enabled.
	 */
	private static final GUID TEMPLATE_ALL = new GUID("{29237f44-6010-4232-80c2-d0076c740001}");
	private static final GUID TEMPLATE_COMMS = new GUID("{29237f44-6010-4232-80c2-d0076c740003}");

	@TempDir
	static Path root;

	/**
	 * Filled by the Listener on engine threads and read by next(); the unbounded
	 * LinkedBlockingQueue is thread-safe, never blocks on add, and lets poll wait.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
	private EngineTestRoot engine;
	private CvtEngineStubServiceApi api;
	/**
	 * Filled by the ordered tests and read by later ones: egm by the first, session and results by
	 * the session run.
	 */
	private CvtScreenInfo00.EgmEntry egm;
	private TestSessionId session;
	private List<CvtResult> results;

	@BeforeAll
	void setUp() throws Exception {
		engine = new EngineTestRoot(root);
		copy("/com/caldanix/cvt/engine/services/egm/smarthost/demo/demo-egm-001.xml", root.resolve("conf/demo/egms"));
		copy("/test-cases/CM-COR-00001.tcd", root.resolve("test-cases"));
		copy("/test-cases/EH-COR-00002.tcd", root.resolve("test-cases"));
		// A SUFFICIENT-scope communications test that needs only the configurator permission.
		final String cm1 = Files.readString(root.resolve("test-cases/CM-COR-00001.tcd"));
		// The derived case gets a new ID, QUICK scope becomes SUFFICIENT, OWNER permission becomes
		// CONFIGURATOR, and the actions are emptied; (?s) lets the dot cross line breaks and the
		// reluctant .*? stops at the first closing actions tag.
		Files.writeString(root.resolve("test-cases/CM-COR-00002.tcd"), cm1.replace("CM-COR-00001", "CM-COR-00002")
				.replace("scope=\"QUICK\"", "scope=\"SUFFICIENT\"").replace("<permission>OWNER", "<permission>CONFIGURATOR")
				.replaceAll("(?s)<actions>.*?</actions>", "<actions/>"));
		// Launched only after every file is in place, since the engine reads the EGM and the test
		// cases from the root.
		new PlatformServicesLauncher(CvtClientMain.clientPlatformServiceConfigs(Version.getInstance(), HostId.ONE,
				new Listener(), new GUID(), engine.license, engine.port)).execute();
		api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(CvtEngineStubServiceApi.class)
				.get();
		// Makes the engine send the Setup screen the first ordered test waits for.
		api.guiIsReady();
	}

	@AfterAll
	void tearDown() throws Exception {
		engine.close();
	}

	private static void copy(final String resource, final Path dir) throws Exception {
		Files.createDirectories(dir);
		try (InputStream in = CvtEngineDemoJobsTest.class.getResourceAsStream(resource)) {
			// The target name is the resource's last path segment: "/test-cases/CM-COR-00001.tcd"
			// is written as CM-COR-00001.tcd.
			Files.copy(in, dir.resolve(resource.substring(resource.lastIndexOf('/') + 1)));
		}
	}

	/** The next listener event of that type (a screen by name, an EGM entry, a DUT request, a stop). */
	private <T> T next(final Class<T> type, final String screen) throws Exception {
		// Each poll waits up to 60 seconds; a timeout yields null, ends the loop and throws the
		// AssertionError below. Events that do not match are discarded, so asking for a later
		// event loses the earlier ones for good.
		for (Object event = events.poll(60, TimeUnit.SECONDS); event != null; event = events.poll(60, TimeUnit.SECONDS)) {
			// Screen changes and object updates arrive as {screenName, object} pairs; DUT requests
			// and session stops arrive bare.
			final Object value = event instanceof Object[] ? ((Object[]) event)[1] : event;
			// With a null screen any event of the type matches, pair or bare; with a name only a
			// pair whose first element equals it matches, so next(TestSessionSummary.class,
			// "Screen00") skips a summary sent for another screen.
			if (type.isInstance(value) && (screen == null || event instanceof Object[] && screen.equals(((Object[]) event)[0]))) {
				return type.cast(value);
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " " + screen);
	}

	private static List<String> names(final T2MessageCollection messages) {
		// Qualified command names such as "communications.keepAlive", which the transcript checks
		// compare against.
		return messages.getMessages().stream().map(TranscriptableMessageImpl::getQualifiedCommandName)
				.collect(Collectors.toList());
	}

	@Test
	@Order(1)
	void selectAndSurveyTheDemoEgm() throws Exception {
		// The Setup screen object is sent back as received; the engine then moves to Screen00.
		assertFalse(api.updateData("Setup", next(CvtSetupScreenInfo.class, "Setup")).isError());
		next(CvtScreenInfo00.class, "Screen00");
		// The EGM entries are expected only after this call; the first one must be the demo EGM
		// DMO_0001.
		api.screenIsReady("Screen00");
		assertEquals("DMO_0001", next(CvtScreenInfo00.EgmEntry.class, "Screen00").getEgmId().getEgmId());

		final CvtScreenInfo00 screen = api.getScreenInfo(CvtScreenInfo00.class);
		// Only one EGM is loaded, so the first entry is it; kept for the later tests.
		egm = screen.getEgms().iterator().next();
		// The EGM is updated, marked selected on the screen, and the screen sent back; the engine
		// answers with Screen23 and its survey.
		api.updateEgm(egm.getHostId(), egm.getEgmId());
		screen.setSelectedEgm(egm.getHostId(), egm.getEgmId());
		assertFalse(api.updateData("Screen00", screen).isError());
		// The survey holds the devices the test cases test: communications and eventHandler.
		assertEquals(2, next(CvtScreenInfo23.class, "Screen23").getSurvey().getG2sSurveyDevices().getAllDevices().size());

		// Each EGM query about an EGM that is not there answers with an error.
		final EgmId unknown = EgmId.getInstance("XYZ_9");
		// An ID that no loaded EGM has.
		assertTrue(api.getEgmInfo(egm.getHostId(), unknown).isError());
		assertTrue(api.getComponentList(egm.getHostId(), unknown).isError());
		assertTrue(api.getDescriptorList(egm.getHostId(), unknown).isError());
		assertTrue(api.getDeviceMeters(egm.getHostId(), unknown, MeterInfoType.ON_DEMAND).isError());
		// The demo EGM is not a G2S virtual EGM: these queries come back as errors, not empty successes.
		assertTrue(api.getMeterSubscription(egm.getHostId(), egm.getEgmId(), MeterInfoType.ON_AUDIT).isError());
		assertTrue(api.setAuditMeterSubscription(egm.getHostId(), egm.getEgmId(), 0L).isError());
		assertTrue(api.getDeviceStatuses(egm.getHostId(), egm.getEgmId()).isError());
	}

	@Test
	@Order(2)
	void buildTheTestSet() throws Exception {
		// The maximum universe holds the three test cases in the root.
		assertEquals(3, api.getMaxUniverse().getEntries().size());
		// The returned screen's enabled entries show what the template picked: the two CM cases,
		// not EH-COR-00002.
		assertEquals(List.of("CM-COR-00001", "CM-COR-00002"), enabled(api.setCurrentTestSessionTemplate(TEMPLATE_COMMS)));
		api.setCurrentTestSessionTemplate(TEMPLATE_ALL);
		// After switching to the all template and the ALL mode every case is enabled, listed in
		// this order.
		assertEquals(List.of("CM-COR-00001", "CM-COR-00002", "EH-COR-00002"), enabled(api.setCvtTestMode(CvtTestMode.ALL)));
		final Path filter = root.resolve("filter.xml");
		// Exported and then read back from the same file; both steps must succeed.
		assertFalse(api.exportMasterTestCaseFilter(filter.toString()).isError());
		assertFalse(api.importMasterTestCaseFilter(filter.toString()).isError());
	}

	@Test
	void cabinetDoorPromptKeepsItsOperationInXml() throws Exception {
		final DutCabinetDoorOperationRequest back = DutCabinetDoorOperationRequest
				.getInstance(new DutCabinetDoorOperationRequest(null, "door", null, null, null, "open", "main").toXml());
		assertEquals("open", back.getOperation());
		assertEquals("main", back.getDoorName());
	}

	/**
	 * Test case IDs of the enabled universe entries in iteration order; the callers compare lists,
	 * so the order counts.
	 */
	private static List<String> enabled(final CvtScreenInfo23 screen) {
		final List<String> ids = new ArrayList<>();
		for (final UniverseEntry entry : screen.getUniverse().getEnabledEntries()) {
			ids.add(entry.getTestCaseId().getValue());
		}
		return ids;
	}

	@Test
	@Order(3)
	void runASession() throws Exception {
		// A continuous session over the enabled cases; it stops on its own once they have run.
		assertFalse(api.cvtEngineStart(TestSessionType.CONTINUOUS).isError());
		assertTrue(api.isTestSessionInProgress());
		// The first DUT request, whatever screen; answering TRUE with its ticket and name lets the
		// prompted step go on.
		final DutRequest prompt = next(DutRequest.class, null);
		api.dutResponse(new DutResponse(prompt.getTicket(), prompt.getName(), DutOutcome.TRUE));
		// The stop callback delivers the ID of the session that ran.
		session = next(TestSessionId.class, null);
		// The runner goes idle just after it reports the stop.
		for (int i = 0; i < 50 && api.isTestSessionInProgress(); i++) {
			Thread.sleep(100);
		}
		assertFalse(api.isTestSessionInProgress());

		// Copied into a list kept for the later tests, which use its first entry.
		results = new ArrayList<>(api.getTestSessionResults(session).getResults().getResults());
		// CM-COR-00001 must not fail anywhere, and EH-COR-00002 must fail at least once.
		assertTrue(results.stream().noneMatch(r -> r.getTestCaseId().getValue().equals("CM-COR-00001") && r.isFailed()));
		assertTrue(results.stream().anyMatch(r -> r.getTestCaseId().getValue().equals("EH-COR-00002") && r.isFailed()));
		// With no session in progress the engine refuses to pause, resume or stop.
		assertTrue(api.cvtEnginePause().isError());
		assertTrue(api.cvtEngineResume(TestSessionType.CONTINUOUS).isError());
		assertTrue(api.cvtEngineStop().isError());
		assertFalse(api.isCvtEnginePaused());
	}

	@Test
	@Order(4)
	void resultsAndTranscripts() throws Exception {
		// The true flag asks for failures only, which the allMatch below checks.
		final CvtEngineResultsSummary failures = api.getCvtEngineResultsSummary(session, true);
		assertFalse(failures.getResults().isEmpty());
		assertTrue(failures.getResults().stream().allMatch(r -> r.isFailed() && r.getTestCaseId().equals("EH-COR-00002")));

		final CvtResult first = results.get(0);
		final CvtEngineServiceApi.GetTranscriptForTestCasesRequest request =
				new CvtEngineServiceApi.GetTranscriptForTestCasesRequest(session, List.of(first));
		assertTrue(names(api.getTranscriptForTestCases(request)).containsAll(
				List.of("communications.startTestCase", "communications.dutResult", "communications.endTestCase")));
		// A YES lets the prompted step go on: both CM-COR-00001 steps send their demo command.
		assertEquals(2, java.util.Collections.frequency(names(api.getTranscriptForTestCases(request)), "communications.keepAlive"));
		// The comment is attached by message ID and must show on the next transcript read.
		api.setComment(session, egm.getEgmId(), new MessageIdType(first.getMessageId()), "looked at");
		assertTrue(api.getTranscriptForTestCases(request).getMessages().stream().anyMatch(m -> "looked at".equals(m.getComment())));
		// If no exception has a usable message range the helper returns an empty list, and this
		// check then fails.
		assertFalse(api.getTranscriptForTestExceptions(new CvtEngineServiceApi.GetTranscriptForTestExceptionsRequest(
				session, exceptionWithMessages(failures))).isEmpty());

		// Two saves of the same session, versions 1.0 then 1.1; each sends a TestSessionSummary
		// for Screen00, read back below in arrival order.
		assertFalse(api.testSessionResultSave(
				new CvtEngineServiceApi.TestSessionResultSaveRequest(session, "tag", "1.0", "saved", true, false)).isError());
		assertFalse(api.testSessionResultSave(
				new CvtEngineServiceApi.TestSessionResultSaveRequest(session, "tag", "1.1", "updated", true, false)).isError());
		assertEquals("saved", next(TestSessionSummary.class, "Screen00").getComment());
		assertEquals("updated", next(TestSessionSummary.class, "Screen00").getComment());
	}

	/** An exception the demo runner pinned to transcript messages (it picks their ids at random). */
	private static List<CvtEngineResultsSummary.TestExceptionInfo> exceptionWithMessages(final CvtEngineResultsSummary summary) {
		// Drops exceptions whose start id is zero or comes after the end id, and keeps at most
		// one; no match gives an empty list.
		return summary.getExceptions().stream().filter(e -> !e.getStartMessageId().isZero()
				&& e.getStartMessageId().lessThanOrEqualTo(e.getEndMessageId())).limit(1).collect(Collectors.toList());
	}

	@Test
	@Order(5)
	void exportAndImport() throws Exception {
		// One export per report mode: Excel for TO_EXCEL, a ZIP for ARCHIVE_SET, Word for the
		// rest.
		for (final ReportMode mode : ReportMode.values()) {
			final CvtExportResultsRequest request = CvtExportResultsRequest.newInstance();
			request.setTestSessionId(session);
			request.setReportMode(mode);
			request.setReportType(mode == ReportMode.TO_EXCEL ? ReportType.EXCEL : mode == ReportMode.ARCHIVE_SET ? ReportType.ZIP
					: ReportType.WORD);
			// Name built from mode and extension, so the archive set lands in the
			// report-ARCHIVE_SET.zip that is opened below.
			request.setFileName(root.resolve("report-" + mode + request.getReportType().getFileExtension()).toString());
			assertFalse(api.startExport(request).isError(), mode.toString());
			// Files.size throws if the file is missing, so this checks both that it exists and
			// that it is not empty.
			assertTrue(Files.size(Path.of(request.getFileName())) > 0, mode.toString());
		}
		// The archive set's public-facing transcript holds the session's messages; its metadata's dates are XML date-times.
		try (ZipFile zip = new ZipFile(root.resolve("report-ARCHIVE_SET.zip").toFile())) {
			assertTrue(new String(zip.getInputStream(zip.getEntry("logs/cvt-pft.xml")).readAllBytes(), StandardCharsets.UTF_8)
					.contains("communications.dutResult"));
			final Element metadata = W3CUtils.getDocumentBuilder().parse(zip.getInputStream(zip.getEntry("metadata.xml")))
					.getDocumentElement();
			final Element testSession = (Element) metadata.getElementsByTagName("test-session").item(0);
			for (final String date : new String[] {metadata.getAttribute("created-on"), testSession.getAttribute("start-date"),
					testSession.getAttribute("end-date")}) {
				// OffsetDateTime.parse throws on a date without an offset or on an empty, missing
				// attribute; the value itself is not used.
				OffsetDateTime.parse(date);
			}
		}

		final Path transcript = root.resolve("transcript.zip");
		// The first result's transcript is exported and then imported back from the same file.
		assertFalse(api.exportTestCaseTranscript(new CvtEngineServiceApi.ExportTestCaseTranscriptRequest(session,
				List.of(results.get(0)), transcript.toString())).isError());
		final CvtEngineServiceApi.ImportTestCaseTranscriptResponse imported =
				api.importTestCaseTranscript(new CvtEngineServiceApi.ImportTestCaseTranscriptRequest(transcript.toString()));
		// The engine's message is the assertion text, so a failed import shows its reason.
		assertFalse(imported.isError(), imported.getMessage());
		assertTrue(names(imported.getMessages()).contains("communications.dutResult"));
		final Path exceptions = root.resolve("exceptions.zip");
		// The failure summary is fetched again to pick an exception with a message range.
		assertFalse(api.exportExceptionTranscript(new CvtEngineServiceApi.ExportExceptionTranscriptRequest(session,
				exceptionWithMessages(api.getCvtEngineResultsSummary(session, true)), exceptions.toString())).isError());
		assertTrue(Files.size(exceptions) > 0);

		final Path debug = root.resolve("debug.zip");
		// The debug zip must carry the config and the run's log, which sits under the root because
		// EngineTestRoot reconfigured logging.
		assertFalse(api.exportDebugLog(debug.toString()).isError());
		try (ZipFile zip = new ZipFile(debug.toFile())) {
			assertNotNull(zip.getEntry("conf/cvt-config.xml"));
			assertTrue(new String(zip.getInputStream(zip.getEntry("logs/cvt.log")).readAllBytes(), StandardCharsets.UTF_8)
					.contains("Configured Platform Services"), "the run's log");
		}
	}

	@Test
	@Order(6)
	void forgetTheSessionAndTheEgm() throws Exception {
		// The session is forgotten before the EGM; with both gone Screen00 has nothing left to
		// show.
		assertFalse(api.forgetTestSessionSummary(session).isError());
		api.forgetEgm(egm.getHostId(), egm.getEgmId());
		assertTrue(api.getScreenInfo(CvtScreenInfo00.class).isEmpty());
	}

	/** Queues what the engine tells the GUI. */
	private final class Listener extends CvtEngineListenerServiceCallbackSkeleton {
		@Override
		public void changeToScreen(final String screenName, final CvtScreenInfo screenObject) {
			// Queued as a pair so next() can match by screen name.
			events.add(new Object[] {screenName, screenObject});
		}

		@Override
		public void updateObject(final String screenName, final CvtEgmEngineListenerServiceApi.Operation operation,
				final CvtObject cvtObject) {
			// The operation is dropped; only the screen name and the object are kept.
			events.add(new Object[] {screenName, cvtObject});
		}

		@Override
		public void dutRequest(final DutRequest dutRequest) {
			// Queued bare, so only a null screen in next() can match it.
			events.add(dutRequest);
		}

		@Override
		public void testSessionStop(final TestSessionId testSessionId) {
			// The stop callback's session ID, queued bare like DUT requests.
			events.add(testSessionId);
		}
	}
}
