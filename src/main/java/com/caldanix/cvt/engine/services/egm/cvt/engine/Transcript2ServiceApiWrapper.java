/*
 * Wraps a transcript2 service for the CVT state machine: fetches transcript message ranges for
 * test cases and test exceptions, and stores comments on messages. For test cases it resolves the
 * session's engine results, from the running test case runner when it has the same session or else
 * through the parent, and uses their transcript map to turn each request into a message-id range
 * or a window around one message. Each fetch adds its records to a T2MessageCollection seeded with
 * a selected message id. Session transcripts are addressed by the session's database name and
 * EgmId.ALL.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.GetTranscriptForTestCasesRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.GetTranscriptForTestExceptionsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.T2MessageCollection;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.Collection;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ValidateUtils;

public final class Transcript2ServiceApiWrapper
        extends LoggerProvider {
    /**
     * The parent.
     */
    private final CvtStateMachine parent;

    /**
     * The transcript2 service api.
     */
    private final Transcript2ServiceApi api;

    /**
     * Constructor
     *
     * @param pparent the parent
     * @param papi    the service api
     */
    public Transcript2ServiceApiWrapper(final CvtStateMachine pparent, final Transcript2ServiceApi papi) {
        super(pparent);

        parent = pparent;
        api = papi;
    }

    /**
     * Collects transcript messages for each requested test case; a request whose test case range
     * cannot be found is logged and skipped while the rest are still served.
     */
    public T2MessageCollection getTranscriptForTestCases(final GetTranscriptForTestCasesRequest request) {

        infof("Get Transcript For Test Case(s)");
        infof("    Request: %s", request);

        // Ends up as the first nonzero message id among the requests; ids 0, 42, 7 give 42, and
        // all zeros leave 0.
        long selectedMessageId = 0;

        for (final GetTranscriptForTestCasesRequest.Request r : request.getRequests()) {
            infof("        %s", r);
            if (selectedMessageId == 0) {
                selectedMessageId = r.getMessageId();
            }
        }

        final T2MessageCollection collection = new T2MessageCollection(selectedMessageId);
        // Works with or without a test case runner on the parent.
        final CvtEngineResults cvtEngineResults = loadCvtEngineResults(request.getTestSessionId());

        infof("        Dump of current Transcript Map:");
        // Logging only; the whole transcript map is dumped before any lookup.
        for (final TranscriptMap.TranscriptMapEntry entry : cvtEngineResults.getTranscriptMap().getEntries()) {
            infof("            %s", entry);
        }

        // Each request takes one of three routes: a continuous test with a referenced map entry, a
        // continuous test without one, or a non-continuous test.
        for (final GetTranscriptForTestCasesRequest.Request r : request.getRequests()) {
            final CvtResult result = cvtEngineResults.getResult(r.getSerialNumber());
            if (result.isContinuousTest()) {
                // For continuous tests the map entry is looked up by the request's idRef, and its
                // reference's idRef then selects the range.
                final TranscriptMap.TranscriptMapEntry entry = cvtEngineResults.getTranscriptMap().getMapEntry(r.getIdRef());
                if (entry != null && entry.getReference() != null) {
                    final TranscriptMap.TranscriptMapEntry.Reference ref = entry.getReference();

                    infof("    entry.reference: %s", ref);

                    TranscriptMap.TestCaseRange testCaseRange = cvtEngineResults.getTranscriptMap().getTestCaseRange(ref.getIdRef());
                    if (testCaseRange == null) {
                        errorf("We were unable to find the test case range for: %s/%s/%s/%s", r.getDeviceClass(),
                                r.getDeviceUnderTest(),
                                r.getFunctionalGroupCode(),
                                r.getTestCaseId());
                        // Skips only this request; ranges already added stay in the collection.
                        continue;
                    }

                    infof("Test Case Range: %s", testCaseRange);

                    final MessageIdType start, end;
                    start = testCaseRange.getStartMessageId();
                    // A zero end id marks an open range, so the end becomes the start id
                    // incremented by 100.
                    end = testCaseRange.getEndMessageId().isZero() ? testCaseRange.getStartMessageId().increment(100) : testCaseRange.getEndMessageId();

                    final Collection<TranscriptableMessageImpl> messages = api.getTranscriptRecords(
                            request.getTestSessionId().toDatabaseName(),
                            EgmId.ALL,
                            start,
                            end
                    );

                    infof("    Messages Returned: %d records", messages.size());
                    collection.addAll(messages);
                } else {
                    // With no entry or no reference, the records come from a query around the
                    // result's own message id, given the fixed arguments 10 and 5 instead of a
                    // start and end.
                    infof("        Mapped %s to %s", r, result);

                    final Collection<TranscriptableMessageImpl> messages = api.getTranscriptRecords(
                            request.getTestSessionId().toDatabaseName(),
                            EgmId.ALL,
                            result.getMessageId(),
                            10,
                            5
                    );

                    infof("    Messages Returned: %d records", messages.size());
                    collection.addAll(messages);
                }
            } else {
                // Non-continuous tests look up the range directly with the request's idRef, with
                // the same skip-on-missing and zero-end rules as above.
                TranscriptMap.TestCaseRange testCaseRange = cvtEngineResults.getTranscriptMap().getTestCaseRange(r.getIdRef());
                if (testCaseRange == null) {
                    errorf("We were unable to find the test case range for: %s/%s/%s/%s", r.getDeviceClass(),
                            r.getDeviceUnderTest(),
                            r.getFunctionalGroupCode(),
                            r.getTestCaseId());
                    continue;
                }

                infof("        Test Case Range: %s", testCaseRange);

                final MessageIdType start, end;
                start = testCaseRange.getStartMessageId();
                end = testCaseRange.getEndMessageId().isZero() ? testCaseRange.getStartMessageId().increment(100) : testCaseRange.getEndMessageId();

                final Collection<TranscriptableMessageImpl> messages = api.getTranscriptRecords(
                        request.getTestSessionId().toDatabaseName(),
                        EgmId.ALL,
                        start,
                        end
                );

                infof("* Messages Returned: %d records", messages.size());
                collection.addAll(messages);
            }
        }

        infof("    Return T2 Message collection: %s", collection);

        return collection;
    }

    /**
     * Get transcript for test exceptions.
     *
     * @param request the request.
     * @return the transcript collection.
     */
    public T2MessageCollection getTranscriptForTestExceptions(final GetTranscriptForTestExceptionsRequest request) {
        infof("Get Transcript for Test Exceptions");
        infof("* Request: %s", request);

        // Unlike the test-case query, the selected message id comes straight from the request.
        final T2MessageCollection collection = new T2MessageCollection(request.getSelectedMessageId());
        // The branch depends on whether the live runner holds this session; both branches issue
        // the same queries per request.
        if ((parent.getTestCaseRunner() != null)
                && parent.getTestCaseRunner().getTestSessionId().equals(request.getTestSessionId())) {
            for (GetTranscriptForTestExceptionsRequest.Request r : request.getRequests()) {
                infof("    request      : %s", r);

                Collection<TranscriptableMessageImpl> messages;
                // Ranges inside the session transcript are read from the session's database; the
                // others use the overload that takes no database name.
                if (r.isInTestSessionTranscript()) {
                    messages = api.getTranscriptRecords(
                            request.getTestSessionId().toDatabaseName(),
                            EgmId.ALL,
                            r.getStartMessageId(),
                            r.getEndMessageId()
                    );
                } else {
                    messages = api.getTranscriptRecords(
                            EgmId.ALL,
                            r.getStartMessageId(),
                            r.getEndMessageId()
                    );
                }

                infof("    messages     : %d records", messages.size());
                collection.addAll(
                        messages
                );
            }
        } else {
            for (GetTranscriptForTestExceptionsRequest.Request r : request.getRequests()) {
                infof("    request      : %s", r);

                Collection<TranscriptableMessageImpl> messages;

                if (r.isInTestSessionTranscript()) {
                    messages = api.getTranscriptRecords(
                            request.getTestSessionId().toDatabaseName(),
                            EgmId.ALL,
                            r.getStartMessageId(),
                            r.getEndMessageId()
                    );
                } else {
                    messages = api.getTranscriptRecords(
                            EgmId.ALL,
                            r.getStartMessageId(),
                            r.getEndMessageId()
                    );
                }

                infof("    messages     : %d records", messages.size());
                collection.addAll(
                        messages
                );
            }
        }

        // Reports the collection's total size across all requests.
        infof("* Return %d records", collection.getSize());

        return collection;
    }

    /**
     * Set the comment in a transcript message.
     *
     * @param testSessionId the test session id.
     * @param egmId         the egm id.
     * @param messageId     the message id.
     * @param comment       the comment.
     */
    public void setComment(final TestSessionId testSessionId, final EgmId egmId, final MessageIdType messageId, final String comment) {
        infof("Set Comment:");
        infof("* Test Session ID: %s", testSessionId.toNaturalString());
        infof("* EGM ID         : %s", egmId);
        infof("* Message ID     : %s", messageId);
        infof("* Comment        : %s", comment);
        // The session is passed as its database name, the same form the read queries use.
        api.setComment(testSessionId.toDatabaseName(),
                egmId,
                messageId,
                comment);
    }

    /**
     * Load cvt engine results.
     *
     * @param testSessionId the test session id.
     * @return the cvt engine results.
     */
    private CvtEngineResults loadCvtEngineResults(final TestSessionId testSessionId) {
        // An illegal session id is only logged; loading still goes ahead with it.
        ValidateUtils.notNull(testSessionId);
        if (!testSessionId.isLegalId()) {
            errorf("We have an illegal Test Session ID: %s in Transcript2ServiceApiWrapper#loadCvtEngineResults.  Bad things are about to happen.", testSessionId.toNaturalString());
        }

        infof("Transcript2ServiceApiWrapper#loadCvtEngineResults");
        infof("    testSessionId                         : %s", testSessionId);
        // parent.getTestCaseRunner() may be null, both here and in the comparison below.
        infof("    getTestCaseRunner().getTestSessionId(): %s", parent.getTestCaseRunner() != null ? parent.getTestCaseRunner().getTestSessionId() : null);

        final CvtEngineResults cvtEngineResults;
        // Prefers the live runner's in-memory results when it is running the requested session;
        // otherwise the results are loaded through the parent.
        if ((parent.getTestCaseRunner() != null)
                && parent.getTestCaseRunner().getTestSessionId().equals(testSessionId)) {
            infof("        Load from test case runner");
            cvtEngineResults = parent.getTestCaseRunner().getEngineResults();
        } else {
            infof("        Load via API");
            cvtEngineResults = parent.loadCvtEngineResults(testSessionId);
        }

        infof("    Return %s", cvtEngineResults);

        return cvtEngineResults;
    }
}
