/*
 * Mutable result of a network check: a CvtItemState plus the messages explaining it. reportFailure
 * and reportUnknown set their state and append a message. reportSuccess sets OK and replaces the
 * messages, but is ignored once the state is ERROR. reset returns to UNKNOWN with no messages. For
 * example, reportFailure("a") followed by reportSuccess("b") leaves ERROR with only "a".
 */
package com.caldanix.cvt.engine.services.network;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.types.UberCollection;

public abstract class NetworkServiceStatus implements UberCollection 
{

	protected NetworkServiceStatus()
	{
		// New statuses start UNKNOWN with no messages.
		this(CvtItemState.UNKNOWN);
	}
	
	
	
	protected NetworkServiceStatus(CvtItemState state)
	{
		this.state = state;
		this.messages = new ArrayList<String>();
	}
	
	
	
	protected NetworkServiceStatus(NetworkServiceStatus status)
	{
		this.state = status.state;
		// The message list is copied, so the new status can change without touching the original.
		this.messages = new ArrayList<String> (status.messages);
	}
	
	
	
	public Collection<String> getMessages()
	{
		// Returns the live list, so callers see later updates.
		return messages;
	}

	
	
	public final int getSize()
	{
		return messages.size();
	}
	
	
	
	public CvtItemState getState()
	{
		return state;
	}
	

	
	public boolean isEmpty()
	{
		return messages.isEmpty();
	}

	

	public final void reportFailure(String message)
	{
		this.state = CvtItemState.ERROR;
		messages.add(message);
	}
	

	
	// An error already reported is not overwritten by a success.
	public final void reportSuccess()
	{
		if (this.state != CvtItemState.ERROR)
		{
			this.state = CvtItemState.OK;
			messages.clear();
		}
	}
	
	
	
	public final void reportSuccess(String message)
	{
		if (this.state != CvtItemState.ERROR)
		{
			this.state = CvtItemState.OK;
			messages.clear();
			messages.add(message);
		}
	}
	
	
	
	public final void reportUnknown(String message)
	{
		// Unlike success, this overrides an ERROR state and keeps earlier messages alongside the
		// new one.
		this.state = CvtItemState.UNKNOWN;
		messages.add(message);
	}
	
	
	
	public void reset()
	{
		this.state = CvtItemState.UNKNOWN;
		messages.clear();
	}
	
	
	
	private final List<String> messages;
	private CvtItemState state;
}
