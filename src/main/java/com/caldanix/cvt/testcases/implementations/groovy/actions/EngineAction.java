package com.caldanix.cvt.testcases.implementations.groovy.actions;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.action.Action;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.utils.ValidateUtils;

/**
 * Base action class.
 * Custom actions should derive from this class.
 *
 * @param <T>
 * 	This is the specific TCD action derived from {@link Action} which this engine action is concerned with.
 */
@SuppressWarnings("MarkerInterface")
@Deprecated
public abstract class EngineAction<T extends Action> extends LoggerProvider
	{
	/**
	 * The action instance being operated on
	 */
	private final T action;

	/**
	 * Our parent step
	 */
	private final StepActivity activity;

	/**
	 * Our parent TCD
	 */
	private final TcdImplementation tcd;


	/**
	 * Main constructor.
	 *
	 * @param logger
	 * 	  The logger used by the engine action
	 * @param testCaseDefinition
	 *    The parent test case definition
	 * @param activity
	 *    The current step activity
	 * @param action
	 *    The action being operated on
	 */
	protected EngineAction(final ModernLogger logger,
						   final TcdImplementation testCaseDefinition,
						   final StepActivity activity,
						   final T action)
		{
		// The logger is handed to LoggerProvider, which supplies the errorf, warnf and infof calls
		// that subclasses use.
		super(logger);
		// Each argument passes through ValidateUtils.notNull before it is stored. The fields are
		// final, so they stay fixed for the life of the action.
		this.tcd = ValidateUtils.notNull(testCaseDefinition);
		this.activity = ValidateUtils.notNull(activity);
		this.action = ValidateUtils.notNull(action);
		}


	/**
	 * Adds a result to the TCD.
	 */
	public final void addResult(final boolean failed,
								final String errorCode,
								final MessageIdType messageId,
								final Object... args)
		{
		// Results are filed under the parent step's id, the same id getStepId returns, and not
		// under the action.
		tcd.addResult(activity.getId(), failed, errorCode, messageId, args);
		}

	/**
	 * Execute the action.
	 *
	 * @param context
	 *     The test case context for the action
	 * @return
	 *     true if the action executed fully, false if not
	 */
	public abstract boolean execute(final TcdImplementationContext context);


	/**
	 * Returns the action to be operated on.
	 */
	protected T getAction()
		{
		return action;
		}

	/**
	 * Returns the GUID of the step.
	 */
	protected GUID getStepId()
		{
		return activity.getId();
		}

	/**
	 * Returns the TCD
	 */
	protected TcdImplementation getTcd()
		{
		return tcd;
		}

	/**
	 * Returns the Test Case Id
	 */
	protected TestCaseId getTestCaseId()
		{
		// Read from the TCD on every call rather than kept in a field.
		return tcd.getTestCaseId();
		}
	}
