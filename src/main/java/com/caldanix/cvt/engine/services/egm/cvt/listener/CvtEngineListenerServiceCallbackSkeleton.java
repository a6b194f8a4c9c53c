/*
 * Gives every listener callback a default that writes a debug log line and returns, so a subclass
 * overrides only what it needs. changeToScreen is the only callback that routes its input. It
 * hands the screen name and info to a Dispatcher built over the private DispatchLogic instance,
 * which has one @DispatcherMethod overload per screen info type and logs that type's contents.
 * Host status screens go back through the protected logIt method. The two modal dialog callbacks
 * return a fixed UpdateResult instead of throwing.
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
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.pusher.TranscriptMessageRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtNetworkServicesConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo1;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo2;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo3;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo4;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo6;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo7;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo8;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo9;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtServiceStatus;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.HostStatus;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.IpAddress;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.core.dispatcher.Dispatcher;
import uber.core.dispatcher.DispatcherMethod;
import uber.core.dispatcher.DispatcherSource;
import uber.core.types.TextBlock;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;

/**
 * Convenience base class with default implementations of
 * CvtEngineListenerServiceApiCallback that log each callback.  Subclass it to
 * add the functionality you need.  Screen changes are dispatched by the type
 * of the screen info.
 */
public abstract class CvtEngineListenerServiceCallbackSkeleton extends LoggerProvider implements CvtEngineListenerServiceApiCallback
{
	/**
	 * Created in each constructor from dispatchLogic; it is final and never replaced, so all
	 * screen changes for this instance go through the same DispatchLogic.
	 */
	private final Dispatcher dispatcher;
	/**
	 * Field initializers run after the superclass constructor and before the constructor bodies
	 * below, so this is already set when the Dispatcher is created from it. The enclosing instance
	 * is passed as the ModernLogger argument of DispatchLogic's constructor.
	 */
	private final DispatchLogic dispatchLogic = new DispatchLogic( this );
	
	/**
	 * Names the logger after this base class, with the namespace cvt-engine-listener, whichever
	 * subclass is being built.
	 */
	protected CvtEngineListenerServiceCallbackSkeleton( )
	{
		super( CvtEngineListenerServiceCallbackSkeleton.class, "cvt-engine-listener" );
		
		this.dispatcher = new Dispatcher( dispatchLogic );
	}

	
	/**
	 * Uses the supplied logger instead; the dispatcher setup is the same as in the default
	 * constructor.
	 */
	protected CvtEngineListenerServiceCallbackSkeleton( ModernLogger modernLogger )
	{
		super( modernLogger );
		
		this.dispatcher = new Dispatcher( dispatchLogic );
	}


	/**
	 * Logs the raw screen info, then lets the dispatcher pick the DispatchLogic overload that
	 * matches the runtime type of screenObject.
	 */
	@Override
	public void changeToScreen( String screenName, CvtScreenInfo screenObject )
	{
		debugf( "Change Screen: %s with data %s", screenName, screenObject );
		
		// Only DispatcherException is caught; it is logged at error level and not rethrown, so the
		// caller of changeToScreen never sees a dispatch failure of that kind.
		try
		{
			dispatcher.dispatch( screenName, screenObject );
		}
		catch ( Dispatcher.DispatcherException e )
		{
			errorf( e, "Unable to invoke changeToScreen" );
		}
	}
	
	
	@Override
	public void clearLongOperationStatus( )
	{
		debugf( "Clear Long Operation Status" );
	}
	
	
	@Override
	public void dutComplete( DutRequest request, DutOutcome outcome )
	{
		debugf( "DUT Complete: %s / %s", request, outcome );
	}
	
	
	@Override
	public void dutRequest( DutRequest dutRequest )
	{
		debugf( "DUT Request: %s", dutRequest );
	}
	
	
	/**
	 * gatVerificationUpdate, securityOperationUpdate and setCommConfigUpdate log a fixed text only
	 * and ignore their arguments.
	 */
	@Override
	public void gatVerificationUpdate( CvtEgmEngineListenerServiceApi.GatVerificationUpdate info )
	{
		debugf( "GAT Verification Update" );
	}
	
	
	@Override
	public void hourGlassHide( )
	{
		debugf( "Hour Glass Hide" );
	}
	
	
	@Override
	public void hourGlassShow( String title, String content, int maxSteps )
	{
		debugf( "Hour Glass Show: %s [%d]", content, maxSteps );
	}
	
	
	@Override
	public void hourGlassUpdate( String content, int currentStep, int maxSteps )
	{
		debugf( "Hour Glass Update: %s [%d of %d]", content, currentStep, maxSteps );
	}
	
	
	/**
	 * Dereferences messageRequest and its message to log the qualified command name, so a null
	 * request, or a request whose message is null, throws NullPointerException instead of logging.
	 */
	@Override
	public void post( TranscriptMessageRequest messageRequest )
	{
		debugf( "Post Transcript Record: %s", messageRequest.getMessage().getQualifiedCommandName() );
	}
	
	
	@Override
	public void reportHostConnectionProblem( String url, EgmId egmId, HostId expectedLocalHostId, HostId actualLocalHostId )
	{
		debugf( "reportHostConnectionProblem( url=%s, egmId=%s, expectedHostId=%s, reportedHostId=%s )", url, egmId, expectedLocalHostId, actualLocalHostId );
	}
	
	
	@Override
	public void reportTestSessionFailure( TestCaseId testCaseId, GUID stepId )
	{
		debugf( "Report Test Session Failure: %s, %s", testCaseId, stepId );
	}
	
	
	@Override
	public void securityOperationUpdate( String ticket, int currentStep, String message )
	{
		debugf( "Security Operation Update" );
	}
	
	
	@Override
	public void setCommConfigUpdate( CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info )
	{
		debugf( "Set Comm Config Update" );
	}
	
	
	/**
	 * Returns an UpdateResult built from a fixed message instead of throwing, so a caller
	 * expecting a dialog answer receives that result; the three-argument overload below does the
	 * same.
	 */
	@Override
	public CvtEngineServiceApi.UpdateResult showModalDialogBox( String message, String title )
	{
		debugf( "Show Modal Dialog Box" );
		return new CvtEngineServiceApi.UpdateResult( "This method should not be called" );
	}
	
	
	@Override
	public CvtEngineServiceApi.UpdateResult showModalDialogBox( String message, String title, String buttonText )
	{
		debugf( "Show Modal Dialog Box" );
		return new CvtEngineServiceApi.UpdateResult( "This method should not be called" );
	}
	
	
	/**
	 * The GUID and String overloads of stepEnd, and likewise those of stepStart, write identical
	 * log lines, so the log does not show which form was called.
	 */
	@Override
	public void stepEnd( GUID id )
	{
		debugf( "Step End   : %s", id );
	}


	@Override
	public void stepEnd( String stepId )
	{
		debugf( "Step End   : %s", stepId );
	}
	
	
	@Override
	public void stepResult( CvtResult stepResult )
	{
		debugf( "Step Result: %s", stepResult );
	}
	
	
	@Override
	public void stepStart( GUID id, String displayName )
	{
		debugf( "Step Start : %s [%s]", id, displayName );
	}


	@Override
	public void stepStart( String id, String displayName )
	{
		debugf( "Step Start : %s [%s]", id, displayName );
	}
	
	
	@Override
	public void stepUpdate( String message )
	{
		debugf( "Step Update: %s", message );
	}
	
	
	@Override
	public void testCaseEnd( TestCaseId testCaseId, TestOutcome testOutcome )
	{
		debugf( "Test Case End: %s [%s]", testCaseId, testOutcome );
	}
	
	
	/**
	 * Both testCaseStart overloads log only the test case id and ignore every other argument.
	 */
	@Override
	public void testCaseStart( String testCaseId, String displayName, String parentName, String productName )
	{
		debugf( "Test Case Start: %s", testCaseId );		
	}


	@Override
	public void testCaseStart( TestCaseId testCaseId, String displayName, String parentName,
		FunctionalGroupCode parentGroupCode, String parentId, DeviceId deviceId, int parentNum, int totalParents )
	{
		debugf( "Test Case Start: %s", testCaseId );		
	}
	
	
	@Override
	public void testSessionStart( TestSessionId testSessionId )
	{
		debugf( "Test Session Start - %s", testSessionId );		
	}
	
	
	@Override
	public void testSessionStop( TestSessionId testSessionId )
	{
		debugf( "Test Session Stop - %s", testSessionId );		
	}
	
	
	/**
	 * updateButtons and updateItem log only the screen name; button states and the item id, state
	 * and text are not logged.
	 */
	@Override
	public void updateButtons( String screenName, boolean nextEnabled, boolean prevEnabled )
	{
		debugf( "Update Buttons on Screen: %s", screenName );
	}


	@Override
	public void updateItem( String screenName, GUID id, CvtItemState itemState, TextBlock itemText )
	{
		debugf( "Update Data on Screen: %s", screenName );
	}


	@Override
	public void updateLongOperationStatus( String message )
	{
		debugf( "Update Long Operation Status : %s", message );
	}
	
	
	@Override
	public void updateObject( String screenName, CvtEgmEngineListenerServiceApi.Operation operation, CvtObject cvtObject )
	{
		debugf( "Update Object on Screen: %s - %s %s", screenName, operation, cvtObject );	
	}
	
	
	@Override
	public void updateProgressBar( int currentStep, int maxSteps, String message )
	{
		debugf( "Update Progress Bar: %d, %d, %s", currentStep, maxSteps, message );
	}
	
	
	/**
	 * Invoked by DispatchLogic on the enclosing instance, so overriding it in a subclass changes
	 * how host status screens are handled.
	 */
	protected void logIt( HostStatus hostStatus )
	{
		debugf( "* %s", hostStatus );
	}
	
	
	private class DispatchLogic extends LoggerProvider implements DispatcherSource
	{
		DispatchLogic( ModernLogger modernLogger )
		{
			super( modernLogger );
		}


		@DispatcherMethod
		public void changeToScreen( String screenName, CvtNetworkServicesConfig screenObject )
		{
			debugf( "* NTP Server Config : %s", screenObject.getNtpServerConfig() );
			debugf( "* OCSP Server Config: %s", screenObject.getOcspServerConfig() );
			debugf( "* SCEP Server Config: %s", screenObject.getScepServerConfig() );
		}
		
		
		/**
		 * Logs one line per IP address; an empty list logs nothing, and a null list throws
		 * NullPointerException from the for-each loop.
		 */
		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo1 screenObject )
		{
			for ( IpAddress ipAddress : screenObject.getIpAddresses() )
			{
				debugf( "* IP Address: %s", ipAddress );
			}
		}


		/**
		 * Accepts CvtScreenInfo2 and does nothing, so a screen of that type produces no output
		 * beyond the debug line in changeToScreen.
		 */
		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo2 screenObject )
		{
		}


		/**
		 * Screen info types 3 and 4 log their service statuses the same way, one line each.
		 */
		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo3 screenObject )
		{
			for ( CvtServiceStatus serviceStatus : screenObject.getServiceStatuses() )
			{
				debugf( "* Service Status: %s", serviceStatus );
			}
		}


		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo4 screenObject )
		{
			for ( CvtServiceStatus serviceStatus : screenObject.getServiceStatuses() )
			{
				debugf( "* Service Status: %s", serviceStatus );
			}
		}


		/**
		 * Host status screens 6 to 9 share one loop that calls logIt for each entry, so an
		 * override of logIt applies to all four.
		 */
		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo6 screenObject )
		{
			for ( HostStatus hostStatus : screenObject.getHostStatuses() )
			{
				logIt( hostStatus );
			}
		}


		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo7 screenObject )
		{
			for ( HostStatus hostStatus : screenObject.getHostStatuses() )
			{
				logIt( hostStatus );
			}
		}


		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo8 screenObject )
		{
			for ( HostStatus hostStatus : screenObject.getHostStatuses() )
			{
				logIt( hostStatus );
			}
		}


		@DispatcherMethod
		public void changeToScreen( String screenName, CvtScreenInfo9 screenObject )
		{
			for ( HostStatus hostStatus : screenObject.getHostStatuses() )
			{
				logIt( hostStatus );
			}
		}
	}
}
