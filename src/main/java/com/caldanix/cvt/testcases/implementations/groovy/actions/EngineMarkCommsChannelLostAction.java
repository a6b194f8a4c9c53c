/*
 * Resolves the host named by the wrapped action to a HostId, fetches that host's communications
 * device from the test case context, and asks the context to mark that device's comms channel
 * lost. The context makes the state change; this class keeps no state beyond what EngineAction
 * stores.
 */
package com.caldanix.cvt.testcases.implementations.groovy.actions;

import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.action.MarkCommsChannelLostAction;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.logger.ModernLogger;

/**
 * The "mark comms channel lost" action. This simulates an EGM going offline.
 */
@SuppressWarnings("MarkerInterface")
@Deprecated
public final class EngineMarkCommsChannelLostAction extends EngineAction<MarkCommsChannelLostAction>
	{
	/**
	 * Main constructor
	 */
	public EngineMarkCommsChannelLostAction(final ModernLogger logger,
											final TcdImplementation testCaseDefinition,
											final StepActivity activity,
											final MarkCommsChannelLostAction action)
		{
		// The base constructor passes the definition, activity and action through
		// ValidateUtils.notNull before storing them.
		super(logger, testCaseDefinition, activity, action);
		}


	@Override
	public boolean execute(final TcdImplementationContext context)
		{
		final String actionName = "mark-comms-channel-lost";
		errorf("We have not yet implemented %s", actionName);

		// The action's host reference is mapped by the context to a concrete HostId, used both for
		// logging and for the device lookup.
		final HostId host = context.getHostId(getAction().getHost());
		warnf("Set comms channel for Host %s to LOST", host);

		// Mark the comms channel of the host's communications device as LOST
		final CommunicationsDevice commsDevice = context.getDevice(CommunicationsDevice.class, host);
		warnf("Comms Device: %s", commsDevice);

		context.markCommsChannelLost(commsDevice);

		// Returns true unconditionally once markCommsChannelLost returns without throwing.
		return true;
		}


	@Override
	public String toString()
		{
		// Fixed text with no per-instance detail, so two instances print the same.
		return "EngineMarkCommsChannelLostAction()";
		}
	}
