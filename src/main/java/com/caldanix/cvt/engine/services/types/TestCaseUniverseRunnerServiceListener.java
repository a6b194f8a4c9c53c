package com.caldanix.cvt.engine.services.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;

/**
 * Same callbacks as TestCaseRunnerListener, except that showModalDialogBox takes the place of
 * showDialog.
 */
public interface TestCaseUniverseRunnerServiceListener {

    void stateChanged(TestCaseRunnerState newState);

    void reportStepResult(CvtResult result);

    void reportTestSessionStart(TestSessionId testSessionId);

    /**
     * Receives both the session results and any exceptions collected during the session.
     */
    void reportTestSessionStop(CvtEngineResults testSessionResult, CvtExceptions testSessionExceptions);

    /**
     * Shows a modal dialog box with the given title and body.
     */
    void showModalDialogBox(String title, String body);

    /**
     * @return true if the listener wants to stop the test case execution.
     */
    boolean shouldWeStop();

}
