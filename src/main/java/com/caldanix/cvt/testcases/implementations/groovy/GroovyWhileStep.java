/*
 * Runs a WHILE activity by evaluating a Groovy expression through the step context and, while it
 * is truthy, executing the nested steps in order. A Boolean true or a non-zero Integer or Long
 * counts as truthy, and false or zero ends the loop with success. A null, an Exception result or
 * any other type ends it with failure, and an Exception result also records a failure against a
 * transcript marker. The nested steps are built once in the constructor and run again on every
 * pass. After each one, its cancel and terminate flags are copied onto this step and can end the
 * loop. The doActions, doAssertions, doEvents and doPreamble hooks are not part of this flow.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.WhileActivity;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTranscriptMarker;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.ArrayList;
import java.util.List;

import uber.prime.exceptions.UberRuntimeException;

public class GroovyWhileStep extends GroovyEgmStepSkeleton {
  /**
   * Built once from the activity and reused on every iteration, so nested steps keep any state
   * they hold between passes.
   */
  private final List<GroovyStep> steps;

  private final WhileActivity whileActivity;

  public GroovyWhileStep(final TcdImplementation parent, final WhileActivity whileActivity) {
    super(parent, whileActivity);

    this.whileActivity = whileActivity;

    this.steps = new ArrayList<GroovyStep>();
    // createStep is called from the constructor, so a subclass override runs before that
    // subclass's own field initialisers.
    for (StepActivity step : whileActivity.getSteps()) {
      steps.add(createStep(parent, step));
    }
  }

  @Override
  public boolean execute() {
    // ANDed across every nested step of every pass, so one false stays false. It is returned only
    // by the cancel, terminate or stop exit; the other exits return fixed values.
    boolean result = true;
    while (true) {
      // Checked before each evaluation; a stop request leaves the loop with true rather than a
      // failure.
      if (shouldWeStop()) {
        errorf(" The test session is stopping.  The WHILE loop will exit.");
        return true;
      }

      // Evaluate the while condition
      infof("    WHILE Expression: %s", whileActivity.getExpression());
      // The raw value is classified by type below, including the case where an Exception object
      // comes back as the value.
      Object groovyResult = getContext().executeRaw(whileActivity.getExpression());
      if (groovyResult == null) {
        errorf("    The WHILE expression returned a null value.  This is not good.");
        return false;
      }

      // Deal with the result
      infof("    WHILE result    : %s [%s]", groovyResult, groovyResult.getClass());
      // Example: Boolean.TRUE or Integer 3 runs the body, while Integer 0 or Long 0 returns true
      // without running it.
      if (groovyResult instanceof Boolean) {
        boolean passOrFail = ((Boolean) groovyResult);
        if (!passOrFail) {
          infof("    WHILE expression returned false, nothing to do here.");
          return true;
        }
      } else if (groovyResult instanceof Integer) {
        int passOrFail = ((Integer) groovyResult);
        if (passOrFail == 0) {
          infof("    WHILE expression returned 0, nothing to do here.");
          return true;
        }
      } else if (groovyResult instanceof Long) {
        long passOrFail = ((Long) groovyResult);
        if (passOrFail == 0) {
          infof("    WHILE expression returned 0, nothing to do here.");
          return true;
        }
      } else if (groovyResult instanceof Exception) {
        errorf("    The WHILE expression threw an Exception.");

        // A marker is sent to the owner host's communications transcript so the failure below has
        // a message id to attach to.
        CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
        CommunicationsTranscriptMarker command = new CommunicationsTranscriptMarker(commsDevice, "Fake CVT Transcript Record");
        MessageIdType messageId = sendToTranscript(command);
        addFailure("E-XX-00011", messageId, "exceptionMessage", ((Exception) groovyResult).getMessage());
        return false;
      } else {
        errorf("    The WHILE expression returned a non-Boolean value.  This is not good.");
        return false;
      }

      // Execute each Step in turn
      int subStep = 1;
      for (GroovyStep step : steps) {
        logStepNumber(step, subStep++);
        result &= step.execute();
  
        // The child's flags overwrite this step's flags, so callers see whatever the most recent
        // child reported.
        setCancelHit(step.isCancelHit());
        setTerminateTestCase(step.isTerminateTestCase());
        // Checked after every child, so the remaining children of the pass are skipped once any
        // flag is set.
        if (isCancelHit() || isTerminateTestCase() || shouldWeStop()) {
          return result;
        }
      }
    }
  }

  // Overridable so subclasses can supply their own kind of step.
  protected GroovyStep createStep(final TcdImplementation parent, final StepActivity s) {
    return new GroovyStep(parent, s);
  }

  /**
   * execute is overridden without calling this hook, so reaching it raises UberRuntimeException.
   */
  @Override
  protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
    throw new UberRuntimeException("This method should never be called");
  }

  @Override
  protected boolean doAssertions(final T3 t3) {
    throw new UberRuntimeException("This method should never be called");
  }

  @Override
  protected void doEvents() {
    throw new UberRuntimeException("This method should never be called");
  }

  @Override
  protected boolean doPreamble() {
    throw new UberRuntimeException("This method should never be called");
  }
}
