/*
 * When a test session starts, writes three XML snapshots to log files with fixed names: the
 * current test session template, the reconciled universe and the EGM survey. Each save converts
 * its object with toXml and writes it through FileUtil, then logs the file name on success or the
 * exception on a FileUtilException. Because each save catches its own write failure, one
 * unwritable file does not stop the later ones.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.types.TestSessionTemplate;

import uber.prime.types.XmlContent;
import uber.prime.utils.FileUtil;
import uber.prime.utils.UberEnvironment;

public
class TestSessionHasStartedAction
	extends StateMachineAction {

	public TestSessionHasStartedAction(final CvtStateMachine parent) {
		super(TestSessionHasStartedAction.class, "test-session-has-started", parent);
	}

	/**
	 * Saves run in the order template, universe, survey. Only FileUtilException is caught, so any
	 * other exception, such as a null result from a getter, leaves the later snapshots unwritten.
	 */
	public
	void execute() {
		notifyTestSessionService();
		saveLastTestSessionTemplate();
		saveUniverse();
		saveEgmSurvey();
	}

	private void notifyTestSessionService() {
	}

	private void saveEgmSurvey() {
		// The fixed base name is resolved through UberEnvironment.getLogFile, so every session
		// start writes to the same path.
		final String fileName = UberEnvironment.getLogFile("last-egm-survey.xml");
		final XmlContent content = getEgmSurvey().toXml();
		try {
			FileUtil.writeToDisk(fileName, content);
			infof("Wrote out EGM Survey file %s", fileName);
		} catch (FileUtil.FileUtilException e) {
			errorf(e, "Unable to write out EGM Survey file %s", fileName);
		}
	}

	private void saveLastTestSessionTemplate() {
		final String fileName = UberEnvironment.getLogFile("last-test-session-template.xml");
		try {
			// Here the template lookup and toXml sit inside the try, unlike the other two saves.
			// The catch still handles only FileUtilException, though, so a null template escapes
			// it all the same.
			final TestSessionTemplate template = getCurrentTestSessionTemplate();
			final XmlContent content = template.toXml();
			FileUtil.writeToDisk(fileName, content);
			infof("Wrote out Current Test Session Template file %s", fileName);
		} catch (FileUtil.FileUtilException e) {
			errorf(e, "Unable to write out Current Test Session Template file %s", fileName);
		}
	}

	private void saveUniverse() {
		final String fileName = UberEnvironment.getLogFile("last-universe-reconciled.xml");
		final XmlContent content = getReconciledUniverse().toXml();
		try {
			FileUtil.writeToDisk(fileName, content);
			infof("Wrote out Universe file %s", fileName);
		} catch (FileUtil.FileUtilException e) {
			errorf(e, "Unable to write out Universe file %s", fileName);
		}
	}
}
