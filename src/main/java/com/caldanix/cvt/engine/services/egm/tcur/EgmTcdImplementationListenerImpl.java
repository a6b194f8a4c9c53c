/*
 * Adapter that a test case implementation calls back into while it runs. Each step, test-case,
 * progress, dialog, stop and DUT callback is passed on unchanged to the
 * EgmTestCaseUniverseRunnerSkeleton, so the DUT request path ends in that runner. It also holds
 * the universe entry, the test case's position and the total count, and adds them to the test-case
 * start and stop reports, which carry only the implementation and a message id. One instance
 * belongs to one test case, since those values are fixed when it is built.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;

public final class EgmTcdImplementationListenerImpl extends TcdImplementation.TcdImplementationListenerSkeleton {
    /**
     * One-based or zero-based numbering is decided by whoever builds this listener; the value is
     * passed to reportTestCaseStart unchanged.
     */
    private final int currentTestCase;
    private final EgmTestCaseUniverseRunnerSkeleton tcur;
    private final UniverseEntry entry;
    private final int totalTestCases;

    public EgmTcdImplementationListenerImpl(final EgmTestCaseUniverseRunnerSkeleton tcur, final UniverseEntry entry, final int currentTestCase, final int totalTestCases) {
        super();
        this.tcur = tcur;
        this.entry = entry;
        this.currentTestCase = currentTestCase;
        this.totalTestCases = totalTestCases;
    }

    @Override
    public DutResponse executeDutRequest(final DutRequest request) {
        // The DUT request goes to the runner, which blocks until the request is answered or
        // stopped.
        return this.tcur.executeDutRequest(request);
    }

    @Override
    public long getNextCommandId()     { return this.tcur.getNextCommandId();             }

    @Override
    public void reportStepResult(final ModernLogger logger, final CvtResult result) {
        this.tcur.reportStepResult(logger, result);
    }

    @Override
    public void reportStepStarted(final GUID id, final String description) {
        this.tcur.reportStepStarted(id, description);
    }

    @Override
    public void reportStepStarted(final StepActivity step, final MessageIdType startMessageId) {
        this.tcur.reportStepStarted(step, startMessageId);
    }

    @Override
    public void reportStepStarted(final String id, final String description) {
        this.tcur.reportStepStarted(id, description);
    }

    @Override
    public void reportStepStopped(final GUID id) {
        this.tcur.reportStepStopped(id);
    }

    @Override
    public void reportStepStopped(final StepActivity step, final MessageIdType endMessageId) {
        this.tcur.reportStepStopped(step, endMessageId);
    }

    @Override
    public void reportStepStopped(final String id) {
        this.tcur.reportStepStopped(id);
    }

    @Override
    public void reportTestCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String device) {
        this.tcur.reportTestCaseStart(testCaseId, description, functionalGroupName, device);
    }

    @Override
    public void reportTestCaseStart(final TcdImplementation tcdImplementation, final MessageIdType startMessageId) {
        // The implementation's own start report gets the fixed universe entry, the total count and
        // this test case's position added, in that order.
        this.tcur.reportTestCaseStart(tcdImplementation, this.entry, this.totalTestCases, this.currentTestCase, startMessageId);
    }

    @Override
    public void reportTestCaseStop(final TcdImplementation tcdImplementation,
                                   final TestOutcome testOutcome,
                                   final MessageIdType endMessageId) {
        // The stop report gets the same universe entry added, so start and stop are tied to one
        // entry.
        this.tcur.reportTestCaseStop(tcdImplementation, this.entry, testOutcome, endMessageId);
    }

    @Override
    public void reportTestOutcome(final boolean error) { this.tcur.reportTestCaseOutcome(error); }

    @Override
    public boolean shouldWeStop()      { return this.tcur.shouldWeStop();                 }

    @Override
    public void showModalDialogBox(final String title, final String content) { this.tcur.showModalDialogBox(title, content); }

    @Override
    public void stepUpdate(final String message, final Object... args) { this.tcur.stepUpdate(message, args); }

    @Override
    public String toString()                { return "EgmTcdImplementationListenerImpl()"; }

    @Override   // TcdImplementationListenerSkeleton
    public void updateProgressBar(final int current, final int max, final String message) {
        this.tcur.updateProgressBar( current, max, message );
    }
}
