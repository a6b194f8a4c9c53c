/*
 * Adapts a test case implementation's listener calls to the host runner skeleton. Each instance is
 * made for one universe entry and holds that entry together with the test case's position and the
 * total count. Almost every method passes its arguments straight to the runner. The
 * TcdImplementation-based start and stop reports also add the stored entry, and the start report
 * adds the counts, so the test case code does not need to know where it sits in the run.
 */
package com.caldanix.cvt.engine.services.host.tcur;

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

/**
 * Holds no mutable state. Every call goes to the runner given at construction.
 */
public final class HostTcdImplementationListenerImpl extends TcdImplementation.TcdImplementationListenerSkeleton {

  /**
   * Runner that receives every forwarded call. DUT responses, command ids and stop checks all come
   * back from it.
   */
  private final HostTestCaseUniverseRunnerSkeleton   tcur;
  /**
   * Universe entry this listener was created for. It is attached to the start and stop reports.
   */
  private final UniverseEntry                        entry;
  /**
   * Position of this test case in the run. It is passed with totalTestCases only in the
   * TcdImplementation-based start report.
   */
  private final int                            currentTestCase;
  private final int                            totalTestCases;

  public HostTcdImplementationListenerImpl(
      final HostTestCaseUniverseRunnerSkeleton tcur,
      final UniverseEntry entry,
      final int currentTestCase,
      final int totalTestCases ) {

    this.tcur = tcur;
    this.entry = entry;
    this.currentTestCase = currentTestCase;
    this.totalTestCases = totalTestCases;
  }

  // ============================================================================
  // ============================ TcdImplementationListener =====================
  // ============================================================================

  @Override
  public DutResponse executeDutRequest(final DutRequest request) {
      // Returns whatever DutResponse the runner produces. The test case waits on this call for the
      // answer.
      return tcur.executeDutRequest( request );
  }

  @Override
  public long getNextCommandId() {
    // Command ids come from the runner, so every test case listener in a run takes ids from the
    // same source.
    return tcur.getNextCommandId();
  }

  @Override
  public void reportStepResult(final ModernLogger logger, final CvtResult result) {
    tcur.reportStepResult( logger, result );
  }

  @Override
  public void reportStepStarted(final GUID id, final String description) {
    tcur.reportStepStarted( id, description );
  }

  @Override
  public void reportStepStarted(final StepActivity step, final MessageIdType startMessageId) {
    tcur.reportStepStarted( step, startMessageId );
  }

  @Override
  public void reportStepStarted(final String id, final String description) {
    tcur.reportStepStarted( id, description );
  }

  @Override
  public void reportStepStopped(final GUID id) {
    tcur.reportStepStopped( id );
  }

  @Override
  public void reportStepStopped(final StepActivity step, final MessageIdType endMessageId) {
    tcur.reportStepStopped( step, endMessageId );
  }


  @Override
  public void reportStepStopped(final String id) {
    tcur.reportStepStopped( id );
  }

  @Override
  public void reportTestCaseStart(
      final String testCaseId,
      final String description,
      final String functionalGroupName,
      final String device)  {

    tcur.reportTestCaseStart( testCaseId, description, functionalGroupName, device );
  }

  @Override
  public void reportTestCaseStart(final TcdImplementation tcdImplementation, final MessageIdType startMessageId) {
    // The runner takes the total before the current index, which is the reverse of this
    // constructor's order. Keep the arguments in this order if either signature changes.
    tcur.reportTestCaseStart( tcdImplementation, this.entry, this.totalTestCases, this.currentTestCase, startMessageId );
  }

  @Override
  public void reportTestCaseStop(final TcdImplementation tcdImplementation, final TestOutcome testOutcome, final MessageIdType endMessageId) {
    tcur.reportTestCaseStop( tcdImplementation, this.entry, testOutcome, endMessageId );
  }

  @Override
  public void reportTestOutcome( final boolean error ) {
    // Forwards to the runner's reportTestCaseOutcome; only the name differs between the two sides.
    tcur.reportTestCaseOutcome( error );
  }

  @Override
  public boolean shouldWeStop() {
    return tcur.shouldWeStop();
  }

  @Override
  public void showModalDialogBox(final String title, final String content) {
    tcur.showModalDialogBox( title, content );
  }

  @Override
  public void stepUpdate(final String message, final Object... args) {
    tcur.stepUpdate( message, args );
  }

  @Override
  public String toString() {
    return "HostTcdImplementationListenerImpl()";
  }

  @Override
  public void updateProgressBar(final int current, final int max, final String message) {
    tcur.updateProgressBar( current, max, message );
  }

}
