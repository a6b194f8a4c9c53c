/*
 * Implements every TestCaseRunnerListener callback so that it throws CvtEngineRuntimeException. A
 * subclass overrides only the callbacks it expects to receive, and any other callback then fails
 * loudly instead of being ignored. Even shouldWeStop throws, so a subclass used where the runner
 * polls for stopping must override it.
 */
package com.caldanix.cvt.engine.services.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;

/**
 * Skeleton implementation of {@link TestCaseRunnerListener} whose methods all throw
 * unless overridden.
 */
public abstract class TestCaseRunnerListenerSkeleton implements TestCaseRunnerListener {
    /**
     * The constructor is protected because the class is abstract. It is meant only for subclasses.
     */
    protected TestCaseRunnerListenerSkeleton() {}

    @Override
    public void reportStepResult(final CvtResult result) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void stateChanged(final TestCaseRunnerState newState) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void reportTestSessionStart(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void reportTestSessionStop(final CvtEngineResults testSessionResult, final CvtExceptions testSessionExceptions) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void showDialog(final String title, final String body) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Unlike the universe listener skeleton, this version throws rather than returning false.
     */
    @Override
    public boolean shouldWeStop() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }
}
