/*
 * Runs a single device-under-test (DUT) request and blocks until a response for it arrives or the
 * runner asks to stop. executeDutRequest registers a DutRequestWrapper under the request's ticket
 * and forwards the request to the engine listener. It then loops: each pass waits up to the
 * request's internal timeout on the wrapper's semaphore, and between waits it polls the session
 * transcript for the awaited events or the awaited far-side command. dutResponse, called from
 * elsewhere, finds the wrapper by ticket and releases it, which ends the loop. The device map and
 * test session id are set separately, through update and setTestSessionId, and are read while a
 * request runs.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListener;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.testcases.implementations.groovy.OneEventOfBuckets;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import uber.prime.exceptions.UberLocationException;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.Displayable;
import uber.prime.types.GUID;
import uber.prime.types.TwoTuple;
import uber.prime.types.UberCollection;
import uber.prime.types.UberDuration;
import uber.prime.types.UberObject;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.ValidateUtils;

public final class DutManager extends LoggerProvider implements UberCollection {

    private final CaldaNixBinding binding;

    /**
     * Replaced whole by update(universeEntry) and read once per request when its OneEventOfBuckets
     * is built, so a change only affects requests started afterwards.
     */
    private volatile DeviceMap deviceMap;

    private final CvtEngineListenerStubServiceApi engineListenerApi;

    private final TestCaseRunnerListener listener;

    /**
     * Holds only requests in flight, keyed by ticket: an entry is added at the start of
     * executeDutRequest and removed when it returns, so getSize and isEmpty count in-flight
     * requests.
     */
    private final Map<GUID, DutRequestWrapper> requestMap;

    private final Transcript2ServiceApi t2Api;

    /**
     * Must be set before any request that polls the transcript, because both polling helpers call
     * toDatabaseName on it.
     */
    private volatile TestSessionId testSessionId;

    public DutManager( final TestCaseRunnerListener listener,
                        final CvtEngineListenerStubServiceApi engineListenerApi,
                        final Transcript2ServiceApi t2Api,
                        final CaldaNixBinding binding ) {
        super(DutManager.class, "dut-manager" );
        this.listener = ValidateUtils.notNull(listener);
        this.engineListenerApi = ValidateUtils.notNull(engineListenerApi);
        this.t2Api = ValidateUtils.notNull(t2Api);
        // Unlike the other collaborators this is not null-checked; only waitForRequest reads it,
        // to find the endpoint and resolve target device names.
        this.binding = binding;

        this.requestMap = CollectionUtil.newMap("requestMap",GUID.class);
    }

    /**
     * Hands a response to the request waiting on the same ticket. This only works between the put
     * and the remove in executeDutRequest; at any other time the response is only logged as
     * missing.
     */
    public void dutResponse(final DutResponse response) {
        infof("Received DUT Response: %s", response);
        final DutRequestWrapper wrapper = requestMap.get(response.getTicket());
        if ( wrapper != null ) {
            wrapper.update(response);
        } else {
            warnf("Missing DUT wrapper in requestMap for %s", response.getTicket());
        }
    }

    public DutResponse executeDutRequest(final CvtEgm egm, final DutRequest request){
        infof("Send DUT Request: %s", request);
        infof("    request.events                : %d",request.getEvents().size() );
        for ( OneEventOf event: request.getEvents() ) {
            infof("        %s", event.toString() );
        }
        infof("    request.startTestCaseMessageId: %s", request.getStartTestCaseMessageId() );

        final DutRequestWrapper wrapper = new DutRequestWrapper(request);
        infof("    wrapper          : %s", wrapper);
        // Registered before the engine listener is told about the request, so a response that
        // comes back during that call already finds its wrapper.
        this.requestMap.put(request.getTicket(), wrapper);

        infof("    engineListenerApi             : %s", this.engineListenerApi);
        if ( this.engineListenerApi != null )
            this.engineListenerApi.dutRequest(wrapper.getRequest());

        int transcriptCount = 0;
        // Built from the current device map and egm; when it has no buckets and the request has no
        // wait-for command, the loop below only waits for a response or a stop.
        final OneEventOfBuckets buckets = new OneEventOfBuckets(this, request, this.deviceMap, egm);
        infof("    buckets                       : %s", buckets );
        infof("    wait for request              : %s", request.getWaitForRequest());

        // True while there is still something to look for in the transcript; it becomes false once
        // a match has been reported, so later passes only wait.
        boolean waitForSomething = ! buckets.isEmpty() || ! request.getWaitForRequest().isObjectEmpty();
        // The loop ends only through a stop request, a delivered response or an interrupted wait;
        // a transcript match alone reports completion but keeps waiting for the response.
        while ( true ) {

            // Checked before each wait, so a stop ends the request with an INTERRUPTED response
            // within about one internal timeout.
            if (this.listener.shouldWeStop()) {
                wrapper.markStoppedEarly();
                break;
            }

            // This timed wait also paces the transcript polling below: one poll per timeout that
            // passes with no response.
            if (wrapper.waitForResponse(request.getInternalTimeout()))
                break;

            if ( waitForSomething ) {
                final boolean result;
                if ( ! buckets.isEmpty() ) {
                    // The transcript size from the last poll is carried between passes so
                    // waitForEvents can skip re-applying an unchanged transcript.
                    final TwoTuple<Boolean, Integer> r = waitForEvents(request, buckets, transcriptCount);
                    result = r.getA();
                    transcriptCount = r.getB();
                } else if ( ! request.getWaitForRequest().isObjectEmpty() ) {
                    result = waitForRequest(request);
                } else {
                    result = false;
                    errorf(new UberLocationException(), "How did we get into this section of code?");
                }
                // Tells the engine listener at most once that the DUT is complete, because
                // waitForSomething is cleared straight after.
                if ( result && waitForSomething ) {
                    infof("    Tell GUI that we found an event/request that completes the DUT.");
                    this.engineListenerApi.dutComplete(request, DutOutcome.TRUE);
                    waitForSomething = false;
                }
            }
        }
        infof("    Done with the loop.");
        // Unregisters the ticket so a late dutResponse for it is only logged.
        this.requestMap.remove(request.getTicket());
        return wrapper.getResponse();
    }

    public int getSize() {
        return this.requestMap.size();
    }

    public boolean isEmpty() {
        return this.requestMap.isEmpty();
    }

    public void setTestSessionId(final TestSessionId testSessionId) {
        this.testSessionId = testSessionId;
    }

    public void update(final UniverseEntry universeEntry) {
        this.deviceMap = universeEntry.getDeviceMap();
    }

    /**
     * Returns whether the event buckets are satisfied and the transcript size to keep for the next
     * pass. Example: with count 0, a poll of 3 records applies all 3 and returns (false, 3);
     * another poll of 3 applies nothing; a later poll of 5 applies all 5 again, the first 3
     * included.
     */
    private TwoTuple<Boolean,Integer> waitForEvents(final DutRequest request, final OneEventOfBuckets buckets, final int transcriptCount) {
        if ( buckets.isEmpty() ) {
            // We are done!
            return new TwoTuple(Boolean.TRUE, MathUtil.INTEGER_ZERO);
        } else if ( buckets.areBucketsComplete() ) {
            // Completion returns a count of 0; the caller clears waitForSomething on a true
            // result, so that count is not used to poll again.
            return new TwoTuple(Boolean.TRUE, MathUtil.INTEGER_ZERO);
        }

        // Records are read from the request's start message id onward, for all EGMs, so each poll
        // returns the whole transcript since the test case began.
        Collection<TranscriptableMessageImpl> transcript = this.t2Api.getTranscriptRecords(this.testSessionId.toDatabaseName(), EgmId.ALL, request.getStartTestCaseMessageId(), 5000, true);
        if ( transcript.size() != transcriptCount ) {
            infof("    Transcript");
            for ( final TranscriptableMessageImpl message: transcript ) {
                infof("        #%-8.8s %s", message.getMessageId(), message.getSummary());
                // Only eventHandler.eventReport messages are offered to the buckets; other records
                // are logged and nothing more.
                if ( ! message.isCommand("eventHandler.eventReport") ) {
                    continue;
                }
                debugf("            Apply to buckets.");
                buckets.apply(message);
            }
        }
        return new TwoTuple(Boolean.FALSE, transcript.size());
    }

    /**
     * Reports whether the transcript already holds the awaited command sent from the far side, and
     * from the target device when one is given.
     */
    private boolean waitForRequest(final DutRequest request) {
        final Endpoint cvtEndpoint = (Endpoint) this.binding.getVariable(Endpoint.class.getCanonicalName(), Endpoint.EGM );
        // The far side is the opposite end from the bound endpoint: with the default or an EGM
        // endpoint it is HOST, otherwise CLIENT.
        final TranscriptableMessage.Transcript2MessageEnd farSide = cvtEndpoint == Endpoint.EGM
                ? TranscriptableMessage.Transcript2MessageEnd.HOST : TranscriptableMessage.Transcript2MessageEnd.CLIENT;

        if ( request.getWaitForRequest().isObjectEmpty() ) {
            return false;
        }

        String targetDeviceId = null;
        if ( ! request.getWaitForRequest().getTargetDevice().isEmpty() ) {
            // A numeric target such as "12" is used as the device id directly; any other text is
            // looked up as the name of a binding variable.
            if ( MathUtil.isValidLong(request.getWaitForRequest().getTargetDevice()) ) {
                targetDeviceId = request.getWaitForRequest().getTargetDevice();
            } else {
                // A name with no variable bound leaves targetDeviceId null, so a matching command
                // from any device counts.
                final Object obj = this.binding.getVariable(request.getWaitForRequest().getTargetDevice(), null);
                if ( obj != null ) {
                    if (obj instanceof DeviceMap.DeviceMapEntry) {
                        final DeviceMap.DeviceMapEntry dme = (DeviceMap.DeviceMapEntry) obj;
                        targetDeviceId = dme.getDeviceId().toDisplayable();
                    } else if (obj instanceof Displayable) {
                        final Displayable oj = (Displayable) obj;
                        targetDeviceId = oj.toDisplayable();
                    } else if (obj instanceof UberObject) {
                        final UberObject oj = (UberObject) obj;
                        targetDeviceId = oj.toNaturalString();
                    } else {
                        targetDeviceId = obj.toString();
                    }
                }
            }
        }

        if ( targetDeviceId == null ) {
            debugf("    Wait for %s from %s", request.getWaitForRequest().getCommand(), farSide );
        } else {
            debugf("    Wait for %s[%s] from %s", request.getWaitForRequest().getCommand(), targetDeviceId, farSide );
        }

        final Collection<TranscriptableMessageImpl> transcript = this.t2Api.getTranscriptRecords(
                                                                                    this.testSessionId.toDatabaseName(),
                                                                                    EgmId.ALL,
                                                                                    request.getStartTestCaseMessageId(),
                                                                                    5000,
                                                                                    true);
        for ( final TranscriptableMessageImpl message: transcript ) {
            // Messages are checked in transcript order, and the first one that passes every filter
            // ends the search with true.
            if ( message.getEnd() != farSide ) {
                continue;
            }
            debugf("        #%-8.8s %s[%s]", message.getMessageId(),
                    message.getSummary(),
                    message.getDeviceId().isEmpty() ? "N/A" : message.getDeviceId() );

            if ( ! message.getQualifiedCommandName().equals(request.getWaitForRequest().getCommand()) ) {
                continue;
            }
            if ( targetDeviceId != null && ! message.getDeviceId().equals(targetDeviceId) ) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Carries one request, its eventual response and a semaphore that starts with zero permits, so
     * the waiting thread blocks until update or markStoppedEarly releases one.
     */
    class DutRequestWrapper {
        private final DutRequest request;

        private volatile DutResponse response;
        private final Semaphore semaphore;

        DutRequestWrapper(final DutRequest request) {
            this.request = request;

            this.semaphore = new Semaphore(0);
        }

        @Override
        public String toString() {
            return "DutRequestWrapper( " +
                    "request=" +  request +
                    ", response=" + response +
                    " )";
        }

        DutRequest getRequest() {
            return this.request;
        }

        DutResponse getResponse() {
            return this.response;
        }

        void markStoppedEarly() {
            this.response = new DutResponse(this.request.getTicket(), this.request.getName(), DutOutcome.INTERRUPTED);
            this.semaphore.release();
        }

        void update(final DutResponse newResponse) {
            this.response = newResponse;
            this.semaphore.release();
        }

        /**
         * Returns true when a permit arrived within the timeout or the wait was interrupted, and
         * false on timeout, which tells the caller to poll again.
         */
        boolean waitForResponse(final UberDuration timeout) {
            try {
                return this.semaphore.tryAcquire(1, timeout.asMilliseconds(), TimeUnit.MILLISECONDS);
            } catch ( InterruptedException e ) {
                DutManager.this.warnf("Request %s was interrupted.", request);
                // An interrupted wait is treated like an early stop: the response becomes
                // INTERRUPTED and true is returned, so the loop ends.
                this.response = new DutResponse(this.request.getTicket(), this.request.getName(), DutOutcome.INTERRUPTED);
                return true;
            }
        }
    }

}
