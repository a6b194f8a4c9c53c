/*
 * Public contract of the EGM test case universe runner service, built on the platform service API.
 * Its methods cover listener registration, delivery of DUT responses, Groovy script execution with
 * the current binding or a given one, and session setup through initialize. They also start,
 * pause, resume and stop the engine, each returning an UpdateResult, and query session state,
 * results, exceptions, the certification record, the survey and the universe.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListener;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;

import java.util.Calendar;

public interface EgmTestCaseUniverseRunnerServiceApi extends CvtEgmPlatformServiceApi {

    void addListener(TestCaseUniverseRunnerServiceListener listener);

    /**
     * The response is matched to a pending DUT request; this is how answers reach a request that
     * is blocked.
     */
    void dutResponse(final DutResponse response);

    Object executeScript(GroovyScript script4Import);

    /**
     * Same as the one-argument overload but runs the script against the caller's binding.
     */
    Object executeScript(CaldaNixBinding binding, GroovyScript script4Import);

    CaldaNixBinding getBinding();

    CertificationRecord getCertificationRecord();

    CvtExceptions getCvtExceptions();

    EgmSurvey getEgmSurvey();

    CvtEngineResults getEngineResults();

    Calendar getTestSessionDate();

    TestSessionId getTestSessionId();

    CvtEngineServiceApi.TestSessionType getTestSessionType();

    Universe getUniverse();

    /**
     * Takes everything one session needs at once: the EGM, its summary, the template, the survey
     * and the configurable values.
     */
    void initialize(final CvtEgm egm,
                    final TestSessionSummary tss,
                    final TestSessionTemplate tst,
                    final EgmSurvey egmSurvey,
                    final CvtConfigurableValues configurableValues);

    boolean isCrashed();

    boolean isIdleState();

    boolean isPaused();

    boolean isTestSessionInProgress();

    void pause();

    CvtEngineServiceApi.UpdateResult pauseEngine();

    void removeListener(TestCaseUniverseRunnerServiceListener listener);

    /**
     * Resuming takes a session type just as starting does, while pausing and stopping take none.
     */
    CvtEngineServiceApi.UpdateResult resumeEngine(CvtEngineServiceApi.TestSessionType testSessionType);

    void setUniverse(final Universe universe);

    boolean shouldWeStop();

    CvtEngineServiceApi.UpdateResult startEngine(CvtEngineServiceApi.TestSessionType testSessionType);

    CvtEngineServiceApi.UpdateResult stopEngine();

}
