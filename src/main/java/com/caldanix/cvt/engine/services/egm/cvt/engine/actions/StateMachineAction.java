/*
 * Base class for actions that a CvtStateMachine runs, giving each subclass protected helpers that
 * read or change the machine's state. It holds a single reference to the parent machine, and
 * nearly every helper forwards straight to it. A few helpers go one step further: certification
 * record, exceptions, engine results and session id come from the parent's test case runner, the
 * device manager comes from the parent's EGM, and the service survey is built from the parent's
 * config. Subclasses do their work in their own execute method using these helpers, so all of them
 * share one machine's state.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DeviceSelectionMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.RequiredHostsType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo23;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.ServiceSurvey;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.io.File;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;

public abstract class StateMachineAction
	extends LoggerProvider {

	/**
	 * Every helper reads its state through this reference, directly or by way of getTestCaseRunner
	 * or getEgm, so a null parent makes any helper call throw NullPointerException.
	 */
	private final CvtStateMachine parent;

	/**
	 * clazz and title go to LoggerProvider; subclasses pass their own class and a hyphenated title
	 * such as "test-session-update".
	 */
	protected StateMachineAction(final Class<?> clazz,
								 final String title,
								 final CvtStateMachine parent) {
		super(clazz, title);
		this.parent = parent;
	}

	protected CvtScreenInfo23 applyTestSessionTemplateToUniverse(final GUID id) {
		return parent.applyTestSessionTemplateToUniverse(id);
	}

	protected TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry getCatalogEntry(final GUID id) {
		return parent.getCatalogEntry(id);
	}

	/**
	 * Unlike most helpers, this one asks the parent's test case runner rather than the parent.
	 * getCvtExceptions, getEngineResults and getTestSessionId do the same, so if the parent has no
	 * runner they throw NullPointerException; TestSessionUpdateAction checks for that case first.
	 */
	protected CertificationRecord getCertificationRecord() {
		return getTestCaseRunner().getCertificationRecord();
	}

	protected CvtTestSelectionCriteria getCurrentCvtTestSelectionCriteria() {
		return parent.getCurrentCvtTestSelectionCriteria();
	}

	protected TestSessionTemplate getCurrentTestSessionTemplate() {
		return parent.getCurrentTestSessionTemplate();
	}

	protected GUID getCurrentTestSessionTemplateId() {
		return parent.getCurrentTestSessionTemplateId();
	}

	protected CvtConfig getCvtConfig() {
		return parent.getCvtConfig();
	}

	protected CvtExceptions getCvtExceptions() {
		return getTestCaseRunner().getCvtExceptions();
	}

	protected CvtTestMode getCvtTestMode() {
		return parent.getCvtTestMode();
	}

	/**
	 * Goes through the EGM that the parent returns, so it depends on getEgm returning a non-null
	 * value.
	 */
	protected DeviceManager getDeviceManager() {
		return getEgm().getDeviceManager();
	}

	protected DeviceSelectionMode getDeviceSelectionMode() {
		return parent.getDeviceSelectionMode();
	}

	protected CvtEgm getEgm() {
		return parent.getEgm();
	}

	protected EgmId getEgmId() {
		return parent.getEgmId();
	}

	protected EgmSurvey getEgmSurvey() {
		return parent.getEgmSurvey();
	}

	protected Endpoint getEndpoint() {
		return parent.getEndpoint();
	}

	protected CvtEngineListenerStubServiceApi getEngineListenerApi() {
		return parent.getEngineListenerApi();
	}

	protected CvtEngineResults getEngineResults() {
		return getTestCaseRunner().getEngineResults();
	}

	protected CvtHostMap getHostMap() {
		return parent.getHostMap();
	}

	protected Universe getReconciledUniverse() {
		return parent.getReconciledUniverse();
	}

	protected RequiredHostsType getRequiredHosts() {
		return parent.getRequiredHosts();
	}

	protected G2SSchemaVersion getSchemaVersion() {
		return parent.getSchemaVersion();
	}

	/**
	 * Does not ask the parent for a survey. It walks the chain config, then getScreenInfo00, then
	 * getScreenInfo4, and converts the last one with toServiceSurvey, so a null link anywhere in
	 * that chain throws NullPointerException.
	 */
	protected ServiceSurvey getServiceSurvey() {
		return parent.getCvtConfig()
					 .getScreenInfo00()
					 .getScreenInfo4()
					 .toServiceSurvey();
	}

	protected TcdServiceApi getTcdApi() {
		return parent.getTcdApi();
	}

	protected EgmTestCaseUniverseRunnerServiceApi getTestCaseRunner() {
		return parent.getTestCaseRunner();
	}

	protected TestSessionId getTestSessionId() {
		return getTestCaseRunner().getTestSessionId();
	}

	/**
	 * The GUID and String overloads both forward to the matching parent overload unchanged.
	 */
	protected TestSessionTemplate getTestSessionTemplate(final GUID testSessionTemplateId) {
		return parent.getTestSessionTemplate(testSessionTemplateId);
	}

	protected TestSessionTemplate getTestSessionTemplate(final String testSessionTemplateId) {
		return parent.getTestSessionTemplate(testSessionTemplateId);
	}

	protected Universe getUniverse() {
		return parent.getUniverse();
	}

	protected void hourGlassHide() {
		parent.hourGlassHide();
	}

	protected void hourGlassShow(final String title,
								 final String content) {
		parent.hourGlassShow(title, content);
	}

	protected CvtScreenInfo23 makeCvtScreenInfo23() {
		return parent.makeCvtScreenInfo23();
	}

	/**
	 * The no-argument overload returns a File, while the overload taking a name returns a
	 * TestSessionTemplate.
	 */
	protected File newTestSessionTemplate() {
		return parent.newTestSessionTemplate();
	}

	protected TestSessionTemplate newTestSessionTemplate(final String name) {
		return parent.newTestSessionTemplate(name);
	}

	protected void removeTemporaryTestSessionTemplates() {
		parent.removeTemporaryTestSessionTemplates();
	}

	protected void saveAs(final TestSessionTemplate template,
						  final File file) {
		parent.saveAs(template, file);
	}

	protected void saveCvtConfig() {
		parent.saveCvtConfig();
	}

	/**
	 * Despite its name, this takes a template id and forwards it to the parent's
	 * setCurrentTestSessionTemplateId.
	 */
	protected void setCurrentTestSessionTemplate(final GUID currentTestSessionTemplateId) {
		parent.setCurrentTestSessionTemplateId(currentTestSessionTemplateId);
	}

	/**
	 * The reconciled universe and the plain universe have separate setters, matching
	 * getReconciledUniverse and getUniverse.
	 */
	protected void setReconciledUniverse(final Universe universe) {
		parent.setReconciledUniverse(universe);
	}

	protected void setUniverse(final Universe universe) {
		parent.setUniverse(universe);
	}

	/**
	 * Unlike the other helpers, this calls the parent's test session service API rather than the
	 * parent itself; TestSessionUpdateAction uses it to push the request's fields.
	 */
	protected void update(final TestSessionId testSessionId,
					   final String sessionTag,
					   final String softwareVersion,
					   final String comment) {
		parent.getTestSessionServiceApi().update(testSessionId, sessionTag, softwareVersion, comment);
	}
}
