/*
 * Declares the callbacks a test case runner makes to its observer: state changes, step results,
 * session start and stop, dialog display, and a poll that asks whether execution should stop.
 */
package com.caldanix.cvt.engine.services.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;

public interface TestCaseRunnerListener {

    void stateChanged(TestCaseRunnerState newState);

    void reportStepResult(CvtResult result);

    void reportTestSessionStart(TestSessionId testSessionId);

    void reportTestSessionStop(CvtEngineResults testSessionResult, CvtExceptions testSessionExceptions);

    void showDialog(String title, String body);

    /**
     * The runner polls this method. Returning true asks it to stop.
     */
    boolean shouldWeStop();
}
