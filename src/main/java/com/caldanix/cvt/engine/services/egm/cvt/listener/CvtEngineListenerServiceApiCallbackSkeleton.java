/*
 * Supplies a platform service API skeleton that also meets the engine listener callback interface
 * by having every callback method throw CvtEngineRuntimeException. A concrete subclass inherits
 * the platform service plumbing from CvtEgmPlatformServiceApiSkeleton and overrides only the
 * callbacks it is meant to handle. Any callback it does not override fails at once with the same
 * fixed message instead of being ignored. No state is kept here, so the methods need no call order
 * among themselves, and both constructors only forward to the superclass.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.pusher.TranscriptMessageRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.core.types.TextBlock;
import uber.prime.types.GUID;

/**
 * Abstract, so it can only be used through a subclass, which inherits the throwing bodies below as
 * its defaults.
 */
public abstract class CvtEngineListenerServiceApiCallbackSkeleton extends CvtEgmPlatformServiceApiSkeleton implements CvtEngineListenerServiceApiCallback
{
	protected CvtEngineListenerServiceApiCallbackSkeleton()
	{
		super();
	}
	
	/**
	 * Forwards the concrete subclass type and a display title to the superclass; the bounded Class
	 * parameter accepts only subclasses of this skeleton.
	 */
	protected CvtEngineListenerServiceApiCallbackSkeleton( Class<? extends CvtEngineListenerServiceApiCallbackSkeleton> clazz, String title )
	{
		super( clazz, title );
	}

	/**
	 * Every callback from here to the end has the same body: it throws CvtEngineRuntimeException
	 * without reading its arguments, so null or invalid arguments make no difference and the
	 * exception always reaches the caller.
	 */
	@Override
	public void changeToScreen( String screenName, CvtScreenInfo screenInfo )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * Pairs with updateLongOperationStatus below; a subclass that overrides only one of the two
	 * still throws when the other arrives.
	 */
	@Override
	public void clearLongOperationStatus( )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void dutComplete( DutRequest request, DutOutcome outcome )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	@Override
	public void dutRequest( DutRequest dutRequest )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	@Override
	public void gatVerificationUpdate( CvtEgmEngineListenerServiceApi.GatVerificationUpdate info )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	/**
	 * The three hour glass callbacks throw independently, so overriding hourGlassShow alone leaves
	 * hourGlassUpdate and hourGlassHide failing when they are called.
	 */
	@Override
	public void hourGlassHide( )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	@Override
	public void hourGlassShow( String title, String content, int currentStep )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	@Override
	public void hourGlassUpdate( String content, int currentStep, int totalSteps )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	/**
	 * Throws before touching messageRequest, so even a null request produces
	 * CvtEngineRuntimeException rather than NullPointerException.
	 */
	@Override
	public void post( TranscriptMessageRequest messageRequest )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );		
	}
	
	
	@Override
	public void reportHostConnectionProblem( String targetUrl, EgmId egmId, HostId expectedTargetHostId, HostId actualTargetHostId )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void reportTestSessionFailure( TestCaseId testCaseId, GUID nextStepId )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void securityOperationUpdate( String currentStep, int percentDone, String message )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void setCommConfigUpdate( CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * The callbacks that return a result also throw, before any UpdateResult is built, so a caller
	 * waiting for a dialog answer gets the exception instead.
	 */
	@Override
	public CvtEngineServiceApi.UpdateResult showModalDialogBox( String title, String content )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * Overload that adds a button label; overriding the two-argument form does not cover this one.
	 */
	@Override
	public CvtEngineServiceApi.UpdateResult showModalDialogBox( String title, String content, String okButtonText )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * stepEnd and stepStart each come in GUID and String forms, and each form is a separate
	 * override; a subclass that handles only GUID ids still throws for String ids.
	 */
	@Override
	public void stepEnd( GUID id )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}

	
	@Override
	public void stepEnd( String id )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}

	
	@Override
	public void stepResult( CvtResult result )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	

	@Override
	public void stepStart( GUID id, String displayName )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}


	@Override
	public void stepStart( String id, String displayName )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void stepUpdate( String message )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void testCaseEnd( TestCaseId testCaseId, TestOutcome testOutcome )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}

	
	/**
	 * The four-string testCaseStart and the eight-parameter form with TestCaseId, group code,
	 * device id and counters are distinct overloads with the same throwing body.
	 */
	@Override
	public void testCaseStart( String testCaseId, String displayName, String parentName, String productName )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}


	@Override
	public void testCaseStart( TestCaseId testCaseId, String displayName, String parentName, FunctionalGroupCode parentGroupCode,
		String parentId, DeviceId deviceId, int parentNum, int totalParents )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * Session start and stop both throw, so a subclass that tracks sessions has to override both,
	 * or the one it leaves out will throw.
	 */
	@Override
	public void testSessionStart( TestSessionId testSessionId )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void testSessionStop( TestSessionId testSessionId )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}


	@Override
	public void updateButtons( String screenName, boolean forwardButtonEnabled, boolean backButtonEnabled )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}


	@Override
	public void updateItem( String screenName, GUID id, CvtItemState state, TextBlock message )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	@Override
	public void updateLongOperationStatus( String message )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * Uses the Operation type nested in CvtEgmEngineListenerServiceApi, the same interface that
	 * supplies GatVerificationUpdate and SetCommConfigUpdate above.
	 */
	@Override
	public void updateObject( String screenName, CvtEgmEngineListenerServiceApi.Operation operation, CvtObject object )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
	
	
	/**
	 * Throws whatever currentStep and totalSteps are, including zero or negative values.
	 */
	@Override
	public void updateProgressBar( int currentStep, int totalSteps, String displayMessage )
	{
		throw new CvtEngineRuntimeException( "This method should never be called" );
	}
}
