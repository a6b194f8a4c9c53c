/*
 * Gives a base for TestCaseUniverseRunnerServiceListener in which each callback throws
 * UberRuntimeException unless a subclass overrides it. The one exception is shouldWeStop, which
 * returns false, so listeners that do not override it never ask the runner to stop. The class also
 * extends LoggerProvider, so subclasses get logging through the class and alias passed to the
 * constructor.
 */
package com.caldanix.cvt.engine.services.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerProvider;

public abstract class TestCaseUniverseRunnerServiceListenerSkeleton extends LoggerProvider implements TestCaseUniverseRunnerServiceListener {
    /**
     * The class and alias are passed straight to LoggerProvider to identify this listener's log
     * output.
     */
    protected TestCaseUniverseRunnerServiceListenerSkeleton(final Class<?> clazz, final String logAlias) {
        super(clazz, logAlias);
    }

    @Override
    public void reportStepResult(final CvtResult result) {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void stateChanged(final TestCaseRunnerState newState) {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void reportTestSessionStart(final TestSessionId testSessionId) {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void reportTestSessionStop(final CvtEngineResults testSessionResult, final CvtExceptions testSessionExceptions) {
        throw new UberRuntimeException("This method should never be called");
    }

    @Override
    public void showModalDialogBox(final String title, final String body) {
        throw new UberRuntimeException("This method should never be called");
    }

    /**
     * This default never requests a stop. Override it to let the listener stop test case
     * execution.
     */
    @Override
    public boolean shouldWeStop() {
        return false;
    }
}
