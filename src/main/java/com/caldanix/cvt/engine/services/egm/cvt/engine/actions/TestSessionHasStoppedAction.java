/*
 * An action with the title "test-session-has-stopped" whose execute method takes no steps.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;

public
class TestSessionHasStoppedAction
	extends StateMachineAction {

	public TestSessionHasStoppedAction(final CvtStateMachine parent) {
		super(TestSessionHasStoppedAction.class, "test-session-has-stopped", parent);
	}

	public
	void execute() {

	}
}
