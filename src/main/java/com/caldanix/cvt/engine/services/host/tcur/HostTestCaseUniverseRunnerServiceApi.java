/*
 * Contract of the host test case universe runner service. It covers listener registration, DUT
 * responses, running Groovy scripts, reading session data (results, exceptions, certification
 * record, survey, date, id, type), setting up a session and its universe, and controlling the
 * engine. In this document, HostCvtEngineListenerServiceApiCallbackImpl looks it up through the
 * platform services manager and calls only dutResponse, and HostTestCaseUniverseRunnerService
 * returns an implementation of it from getApi.
 */
package com.caldanix.cvt.engine.services.host.tcur;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.host.CvtHostPlatformServiceApi;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListener;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;

import java.util.Calendar;

public interface HostTestCaseUniverseRunnerServiceApi extends CvtHostPlatformServiceApi {
  void addListener(TestCaseUniverseRunnerServiceListener listener);
  /**
   * Takes the answer to a DUT request. The engine listener callback calls it both with completed
   * outcomes and with CANCEL for request types it does not support.
   */
  void dutResponse(final DutResponse dutResponse);
  Object executeScript(GroovyScript script);
  /**
   * Runs the script against the given binding. The one-argument form above takes no binding.
   */
  Object executeScript(CaldaNixBinding binding, GroovyScript script);
  CaldaNixBinding getBinding();
  CertificationRecord getCertificationRecord();
  CvtExceptions getCvtExceptions();
  EgmSurvey getEgmSurvey();
  CvtEngineResults getEngineResults();
  Calendar getTestSessionDate();
  TestSessionId getTestSessionId();
  CvtEngineServiceApi.TestSessionType getTestSessionType();
  /**
   * Supplies the EGM, session summary, template, survey and configurable values that a session
   * uses.
   */
  void initialize(final CvtEgm egm, final TestSessionSummary testSessionSummary, final TestSessionTemplate testSessionTemplate, final EgmSurvey egmSurvey, final CvtConfigurableValues configurableValues);
  boolean isCrashed();
  boolean isIdleState();
  boolean isPaused();
  boolean isTestSessionInProgress();
  void pause();
  /**
   * The engine controls return an UpdateResult to the caller, while pause above returns nothing.
   */
  CvtEngineServiceApi.UpdateResult pauseEngine();
  void removeListener(TestCaseUniverseRunnerServiceListener listener);
  CvtEngineServiceApi.UpdateResult resumeEngine(CvtEngineServiceApi.TestSessionType testSessionType);
  void setUniverse(Universe universe);
  boolean shouldWeStop();
  CvtEngineServiceApi.UpdateResult startEngine(CvtEngineServiceApi.TestSessionType testSessionType);
  CvtEngineServiceApi.UpdateResult stopEngine();
  Universe getUniverse();
}
