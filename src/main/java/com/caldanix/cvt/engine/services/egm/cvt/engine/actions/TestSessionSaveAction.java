/*
 * Stores the artifacts of a test session under the session id in a save request. It uses a
 * TestSessionServiceApi that is looked up once, at construction, through the platform services
 * manager. execute saves, in fixed order, the EGM survey, current template, reconciled universe,
 * engine results, exceptions, certification record and transcript, followed by the public-facing
 * transcript when runtime options enable it. The engine results are first stamped with the
 * request's session tag, software version and comment, so the stored copy carries them.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

public
class TestSessionSaveAction
	extends StateMachineAction {

	private final TestSessionServiceApi api;

	/**
	 * Supplies the test session id for every save, plus the tag, version and comment copied onto
	 * the engine results.
	 */
	private final CvtEngineServiceApi.TestSessionResultSaveRequest request;

	public TestSessionSaveAction(final CvtStateMachine parent,
								 final CvtEngineServiceApi.TestSessionResultSaveRequest request) {

		super(TestSessionSaveAction.class, "test-session-has-stopped", parent);
		this.request = request;
		// The service lookup happens here, so each action holds one api instance for all eight
		// save calls.
		this.api = PlatformServicesManagerFactoryImpl.newInstance()
													 .getInstance()
													 .getServiceApi(TestSessionServiceApi.class)
													 .get();
	}

	public
	void execute() {
		saveEgmSurvey();
		saveTestSessionTemplate();
		saveUniverseReconciled();
		saveCvtEngineResults();
		saveCvtExceptions();
		saveCertificationRecord();
		saveTranscript();
		savePublicFacingTranscript();
	}

	private void saveCertificationRecord() {
		api.save(request.getTestSessionId(), getCertificationRecord());
	}

	private void saveCvtEngineResults() {
		// The stamping must come before api.save, or the stored results would lack the request's
		// tag, version and comment. Each getEngineResults call fetches the results anew through
		// the runner.
		getEngineResults().setSessionTag(request.getSessionTag());
		getEngineResults().setSoftwareVersion(request.getSoftwareVersion());
		getEngineResults().setComment(request.getComment());
		api.save(request.getTestSessionId(), getEngineResults());
	}

	private void saveCvtExceptions() {
		api.save(request.getTestSessionId(), getCvtExceptions());
	}

	private void saveEgmSurvey() {
		api.save(request.getTestSessionId(), getEgmSurvey());
	}

	private void savePublicFacingTranscript() {
		// Only the public-facing transcript is conditional. The ordinary transcript is always
		// saved first.
		if (getCvtConfig().getCvtRuntimeOptions().isPftEnabled()) {
			api.savePublicFacingTranscript(request.getTestSessionId(), getEgmId());
		}
	}

	private void saveTestSessionTemplate() {
		final TestSessionTemplate template = getCurrentTestSessionTemplate();
		api.save(request.getTestSessionId(), template);
	}

	private void saveTranscript() {
		api.saveTranscript(request.getTestSessionId(), getEgmId());
	}

	private void saveUniverseReconciled() {
		api.save(request.getTestSessionId(), getReconciledUniverse());
	}
}
