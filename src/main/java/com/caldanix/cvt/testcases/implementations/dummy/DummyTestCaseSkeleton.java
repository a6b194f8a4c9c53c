/*
 * Walks the procedure of a test case definition and, for each step, reports the start, stores one
 * fixed passing CvtResult and reports the stop. doExecute returns early when checkPreConditions
 * fails, then dispatches each top-level activity by type. IF and WHILE blocks run only their
 * direct steps, once each and in order, and log an error for nested IF or WHILE blocks or for
 * unknown kinds. Every loop checks shouldWeStop before each activity, so a stop request ends the
 * walk between steps but never in the middle of one.
 */
package com.caldanix.cvt.testcases.implementations.dummy;

import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.IfActivity;
import com.caldanix.cvt.core.types.tcd.ProcedureActivity;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.WhileActivity;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

/**
 * Base test case skeleton that can be used as a starting point when writing a test case.
 */
public abstract class DummyTestCaseSkeleton extends TcdImplementation {

	protected DummyTestCaseSkeleton(final TestCaseDefinition tcd) {
		super(tcd);
	}

	@Override
	protected void doExecute() {
		if (!checkPreConditions()) {
			return;
		}

		for (ProcedureActivity activity : getTcd().getProcedure().getActivities()) {
			if (shouldWeStop()) {
				break;
			}
			if (activity instanceof IfActivity) {
				execute((IfActivity) activity);

			} else if (activity instanceof WhileActivity) {
				execute((WhileActivity) activity);

			} else if (activity instanceof StepActivity) {
				execute((StepActivity) activity);

			} else {
				errorf("We got an activity we don't know about: %s", activity);
			}
		}
	}

	/**
	 * Runs every step in the block without evaluating any condition. The combined result is the
	 * AND of the step results, so with execute(StepActivity) always returning true it stays true,
	 * and doExecute discards it.
	 */
	private boolean execute(final IfActivity ifActivity) {
		boolean result = true;

		for (ProcedureActivity procedureActivity : ifActivity.getSteps()) {
			if (shouldWeStop()) {
				break;
			}

			if (procedureActivity instanceof IfActivity) {
				errorf("We do not support IFs inside of IFs.");

			} else if (procedureActivity instanceof WhileActivity) {
				errorf("We do not support WHILEs inside of IFs.");

			} else if (procedureActivity instanceof StepActivity) {
				// The &= keeps a false from any earlier step even when later steps succeed.
				result &= execute((StepActivity) procedureActivity);
			} else {
				errorf("We got an IF activity we don't know about: %s", ifActivity);
			}
		}

		return result;
	}

	private boolean execute(final StepActivity activity) {		
		reportStepStarted(activity);

		// -------------------------------------------------------------------------------------
		// Replace this with code to perform the test case :)
		// -------------------------------------------------------------------------------------
		final CvtResult result = new CvtResult(getTcd().getFunctionalGroupCode(), "N/A", getTcd().getGsaClass(), getTestCaseId(), getDeviceUnderTest().getDeviceId(),
				MessageIdType.ZERO.getValue(), true, activity.getId(), new ErrorCode("AA-XXX"), "This is made up.", false, false);
		insertResult(result);

		reportStepStopped(activity);

		return true;
	}

	private boolean execute(final WhileActivity whileActivity) {
		boolean result = true;

		// As with the IF block, the steps run in a single pass with no loop condition, and a stop
		// request breaks out before the next step.
		for (ProcedureActivity procedureActivity : whileActivity.getSteps()) {
			if (shouldWeStop()) {
				break;
			}

			if (procedureActivity instanceof IfActivity) {
				errorf("We do not support IFs inside of WHILEs.");

			} else if (procedureActivity instanceof WhileActivity) {
				errorf("We do not support WHILEs inside of WHILEs.");

			} else if (procedureActivity instanceof StepActivity) {
				result &= execute((StepActivity) procedureActivity);
			} else {
				errorf("We got an WHILE activity we don't know about: %s", whileActivity);
			}
		}

		return result;
	}
}
