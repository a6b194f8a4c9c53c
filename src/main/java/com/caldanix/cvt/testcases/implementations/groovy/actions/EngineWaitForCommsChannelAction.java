/*
 * Polls the owner host's communications device until its comms state is ONLINE, sleeping one
 * second between checks for at most 300 passes. A stop request from the context ends the wait with
 * false. Reaching ONLINE and running out of passes both return true.
 */
package com.caldanix.cvt.testcases.implementations.groovy.actions;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.action.WaitForCommsChannelAction;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.logger.ModernLogger;
import uber.prime.types.UberDuration;

/**
 * The "wait for comms channel" action.
 */
@SuppressWarnings("MarkerInterface")
@Deprecated
public final class EngineWaitForCommsChannelAction
	extends EngineAction<WaitForCommsChannelAction>
	{
	/**
	 * Main constructor.
	 */
	public EngineWaitForCommsChannelAction(final ModernLogger logger,
										   final TcdImplementation testCaseDefinition,
										   final StepActivity activity,
										   final WaitForCommsChannelAction action)
		{
		// The base constructor passes each argument through ValidateUtils.notNull before storing
		// it.
		super(logger, testCaseDefinition, activity, action);
		}


	@Override
	public boolean execute(final TcdImplementationContext context)
		{
		// Always waits on the OWNER host; the host is not taken from the wrapped action.
		final HostId host = context.getHostId(HostType.OWNER);

		// Wait for up to 5 minutes
		for (int i = 0; i < 300; i++)
			{
			// Should we exit?
			if (context.shouldWeStop())
				return false;

			// Re-fetched on every pass instead of once before the loop, so each check uses
			// whatever device the context returns at that moment.
			final CommunicationsDevice commsDevice = context.getDevice(CommunicationsDevice.class, host);
			infof("* commsDevice: %s", commsDevice);
			// Breaking here skips the sleep, so a device that is already online returns at once.
			// Otherwise the worst case is 300 one-second sleeps, about five minutes plus lookup
			// time.
			if (commsDevice.getCommsState() == CommunicationsState.ONLINE)
				break;

			// Sleep for a little while
			UberDuration.C_1_SECOND.sleep();
			}

		// After 300 offline checks the result is the same true as on success.
		return true;
		}


	@Override
	public String toString()
		{
		return "EngineWaitForCommsChannelAction()";
		}
	}
