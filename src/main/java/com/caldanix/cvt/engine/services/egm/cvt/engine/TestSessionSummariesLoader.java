/*
 * Runs as a short-running thread that fetches every test session summary from the test session
 * service and pushes each one to the listener stub as an ADDED update for "Screen23". The work
 * happens in execute, which the thread base class invokes.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.util.Collection;

import uber.prime.threads.ShortRunningThread;

public final class TestSessionSummariesLoader
        extends ShortRunningThread {

    /**
     * the cvt engine listener api.
     */
    private final CvtEngineListenerStubServiceApi api;

    /**
     * Constructor
     *
     * @param papi the cvt engine listener api.
     */
    public TestSessionSummariesLoader(final CvtEngineListenerStubServiceApi papi) {
        // The second argument is the thread's name.
        super(TestSessionSummariesLoader.class,
                "test-session-summaries-loader");

        api = papi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void execute()
            throws Exception {
        // The service is looked up on each run through a new platform services manager factory,
        // not cached in a field.
        final TestSessionServiceApi testSessionApi =
                PlatformServicesManagerFactoryImpl
                        .newInstance()
                        .getInstance()
                        .getServiceApi(TestSessionServiceApi.class)
                        .get();

        final Collection<TestSessionSummary> summaries = testSessionApi.getTestSessionSummaries();
        for (TestSessionSummary summary : summaries) {
            // One update is sent per summary; an empty collection sends nothing.
            api.updateObject("Screen23", CvtEgmEngineListenerServiceApi.Operation.ADDED, summary);
        }
    }

}
