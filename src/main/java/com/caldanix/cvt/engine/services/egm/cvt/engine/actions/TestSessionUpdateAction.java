/*
 * Applies a save request's session tag, software version and comment to a test session. It first
 * sends them to the test session service, and then, when the in-memory engine results exist, also
 * copies them onto those results.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;

public
class TestSessionUpdateAction
	extends StateMachineAction {

	private final CvtEngineServiceApi.TestSessionResultSaveRequest request;

	public TestSessionUpdateAction(final CvtStateMachine parent,
							final CvtEngineServiceApi.TestSessionResultSaveRequest request) {
		super(TestSessionUpdateAction.class, "test-session-update", parent);
		this.request = request;
	}

	public
	void execute() {

		update(request.getTestSessionId(),
			   request.getSessionTag(),
			   request.getSoftwareVersion(),
			   request.getComment());

		// The service update above has already run by this point, so these early returns skip only
		// the in-memory copy. With no runner, for example, the service holds the new values but no
		// results object changes.
		if (getTestCaseRunner() == null) {
			return;
		}

		// getEngineResults asks the runner again, which is why the runner null check must come
		// first.
		if (getEngineResults() == null) {
			return;
		}

		getEngineResults().setSessionTag(request.getSessionTag());
		getEngineResults().setSoftwareVersion(request.getSoftwareVersion());
		getEngineResults().setComment(request.getComment());
	}
}
