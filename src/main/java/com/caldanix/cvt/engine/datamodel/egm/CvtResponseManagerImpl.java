package com.caldanix.cvt.engine.datamodel.egm;

import com.caldanix.cvt.engine.types.CvtEgmSkeleton;
import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ApplyResult;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerImpl;

/**
 * The Class CvtResponseManagerImpl extends the response manager so that each
 * apply result is tagged with the current test session, test case and step.
 */
public final class CvtResponseManagerImpl extends ResponseManagerImpl
{
	/** The test case id that is currently running. */
	private String testCaseId;

	/** The test session id that the test case is running under. */
	private String testSessionId;

	/** The currently executing step in the test case. */
	private String stepId;



	/**
	 * Both constructors register under this class with the same name, so every instance of this
	 * manager is named alike.
	 */
	public CvtResponseManagerImpl(CvtEgmSkeleton egm)
	{
		super(CvtResponseManagerImpl.class, "cvt-response-manager");
	}



	CvtResponseManagerImpl(EgmDataModelThread source)
	{
		super(CvtResponseManagerImpl.class, "cvt-response-manager");
	}



	protected boolean loadConfiguration(String fileName)
	{
		return true;
	}



	@Override
	protected void processResult(ApplyResult applyResult)
	{
		// Each result takes whatever ids the last update call set; before the first update all
		// three are null.
		applyResult.setTestSessionId(testSessionId);
		applyResult.setTestCaseId(testCaseId);
		applyResult.setStepId(stepId);
		// The ids are set before handing off, so the base processing already sees a tagged result.
		super.processResult(applyResult);
	}



	/**
	 * Updates the test case id, session id, and step id to be applied to the
	 * apply results.
	 * 
	 * @param newTestSessionId
	 * @param newTestCaseId
	 * @param newStepId
	 */
	public void update(String newTestSessionId, String newTestCaseId, String newStepId)
	{
		// The ids are stored as given, nulls included, and apply to every result processed
		// afterwards until the next update.
		this.testSessionId = newTestSessionId;
		this.testCaseId = newTestCaseId;
		this.stepId = newStepId;
	}



	@Override
	public ResponseManager.ResponseManagerCallResult execute(QueueEntry queueEntry)
	{
		return super.execute(queueEntry);
	}



	@Override
	public String toString()
	{
		// Shows the serial number so that several managers with the same name can be told apart in
		// logs.
		return "CvtResponseManagerImpl( #" + getSerialNumber() + ", config=" + getConfig() + " )";
	}
}
