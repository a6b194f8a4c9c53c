/*
 * Bundles several class elements from one step into a single command object. Only the first
 * element forms the message itself; the rest, the commands parsed from them, and the ids of the
 * test case and step travel with it for later use.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Several class elements sent from one step: the first is this message's command, to the device
 * its class element names; the commands parsed from all of them, and the test case and step that
 * send them, ride along.
 */
public class TcdMultiClassG2sCommand extends TcdG2sCommand {

	private final List<Element> classElements;

	private final List<AbstractG2SCommand> commands;

	private final String stepId;

	private final String testCaseId;

	public TcdMultiClassG2sCommand( final Collection<Element> classElements, final Collection<AbstractG2SCommand> commands, final String comment, final String testCaseId, final String stepId ) {
		// Passing null makes the first class element pick the device. An empty collection throws
		// NoSuchElementException from next().
		super( null, classElements.iterator().next() );
		// Copies both collections, so later changes to the caller's collections do not reach this
		// command. The getters, however, return these copies themselves.
		this.classElements = new ArrayList<>( classElements );
		this.commands = new ArrayList<>( commands );
		this.testCaseId = testCaseId;
		this.stepId = stepId;
		setComment( comment );
	}

	public List<Element> getClassElements() {
		return classElements;
	}

	public List<AbstractG2SCommand> getCommands() {
		return commands;
	}

	public String getStepId() {
		return stepId;
	}

	public String getTestCaseId() {
		return testCaseId;
	}
}
