/*
 * Gathers everything the results screen needs for one test session into a CvtScreenInfo28. load
 * creates a fresh object and runs four loaders in turn, each reading one record for the stored
 * session id through the state machine and storing it on that object.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo28;

import uber.prime.logger.LoggerProvider;

/**
 * Holds the state machine and session id for its lifetime, so one instance always loads the same
 * session.
 */
public class TestSessionResultsLoader extends LoggerProvider {
    private final CvtStateMachine stateMachine;
    private final TestSessionId testSessionId;

    public TestSessionResultsLoader(final CvtStateMachine stateMachine, final TestSessionId testSessionId) {
        super(TestSessionResultsLoader.class);
        this.stateMachine = stateMachine;
        this.testSessionId = testSessionId;
    }

    /**
     * Each call builds a new screen-info object, so repeated calls reload all four records rather
     * than reusing earlier ones.
     */
    public CvtScreenInfo28 load() {

        CvtScreenInfo28 screenInfo = new CvtScreenInfo28();
        loadCvtEngineResults(screenInfo);
        loadCertificationRecord(screenInfo);
        loadCvtExceptions(screenInfo);
        loadEgmSurvey(screenInfo);

        return screenInfo;
    }

    /**
     * Whatever the state machine returns is handed to the setter unchanged.
     */
    private void loadCertificationRecord(final CvtScreenInfo28 screenInfo) {
        CertificationRecord certificationRecord = stateMachine.loadCertificationRecord(testSessionId);
        screenInfo.setCertificationRecord(certificationRecord);
    }

    private void loadCvtEngineResults(final CvtScreenInfo28 screenInfo) {
        CvtEngineResults results = stateMachine.loadCvtEngineResults(testSessionId);
        screenInfo.setResults(results);
    }

    private void loadCvtExceptions(final CvtScreenInfo28 screenInfo) {
        CvtExceptions cvtExceptions = stateMachine.loadCvtExceptions(testSessionId);
        screenInfo.setCvtExceptions(cvtExceptions);
    }

    private void loadEgmSurvey(final CvtScreenInfo28 screenInfo) {
        EgmSurvey egmSurvey = stateMachine.loadEgmSurvey(testSessionId);
        screenInfo.setEgmSurvey(egmSurvey);
    }
}
