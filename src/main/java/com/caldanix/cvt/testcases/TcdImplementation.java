package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.Assertion;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TcdG2sCommandAsWritten;
import com.caldanix.cvt.core.types.tcd.TcdG2sCommandWithIdOverrides;
import com.caldanix.cvt.core.types.tcd.TcdMultiClassG2sCommand;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.g2s.commands.CvtSendMyCommand;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsAddCvtResult;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndStep;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartStep;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.analyzer.EventAnalyzer;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.AssertEventResults;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import uber.prime.concurrent.ExecutorUtil;
import uber.prime.exceptions.UberLocationException;
import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Base class for test case implementations, one instance per TestCaseDefinition. The expected
 * order is construction, then init(), then execute(ctx). execute sets the context, binds devices,
 * reports the start, runs prolog, body and epilog, and always reports the stop and tears down in
 * finally. Each instance owns a single-thread executor that tearDown shuts down.
 */
public abstract class TcdImplementation extends LoggerProvider
{
   /**
    * The string used to indicate a placeholder for information relating to reported arguments. 
    */
   public static final String ERROR_MESSAGE_START = "<<arg is ";

   /**
    * The string used to indicate usage of a procedural step. 
    */
   public static final String STEP = "STEP_";

   /**
    * Shared by all instances. Each constructor takes the next value, starting at 1, and
    * getAndIncrement keeps numbers distinct when instances are built on several threads. The
    * number appears only in toString.
    */
   private static final AtomicLong                     NEXT_ATOMIC_LONG               = new AtomicLong( 1 );

   /**
    * The reserved static field used to identify a Test Case and must be distinct for
    * every Test Case.
    */
   private static final String                         TEST_CASE_ID_STR               = "TEST_CASE_ID";

   /**
    * Volatile because these fields are read from the executor thread in CallableImpl and from
    * listener callbacks, as well as from the thread running execute.
    */
   private volatile boolean                            cancelHit;

   /**
    * Null until setContext. getEgm, getDevice(Class, HostId), getMode, setMessageState and
    * sendToTranscript check for null. Most other context accessors dereference it directly and
    * need it set.
    */
   private volatile TcdImplementationContext           context;

   private boolean                                     executeTestCaseEpilog;

   private boolean                                     executeTestCaseProlog;

   /**
    * The ExecutorService maintained by this test case.
    */
   private final ExecutorUtil.UberExecutorService      executor;

   private volatile TcdImplementationListener          listener;

   /**
    * Set by init. Until then getTestSessionId returns TestSessionId.ZERO.
    */
   private CvtEngineResults                            results;

   /**
    * Null only before init. getSchemaVersion falls back to the universe's version while it is
    * null.
    */
   private volatile G2SSchemaVersion                   schemaVersion;

   private final long serialNumber;

   /**
    * Once set there is no way to clear it. checkPreConditions then always returns true.
    */
   private boolean                                     skipPreConditions;

   /**
    * Set from the prolog or epilog executor through update().
    */
   private boolean                                     skipRequested;

   /**
    * Created by init with the schema version passed there.
    */
   private StandardEventChecker standardEventChecker;

   /**
    * The Message ID of the Start Test Case (x2s) command.
    */
   private volatile MessageIdType                      startTestCaseMessageId;

   /**
    * A private copy of the list given to init, so later changes by the caller are not seen.
    */
   private Collection<GUID>                            stepIdsToExecute;

   private boolean                                     stopRequested;

   /** The TestCaseDefinition associated with this instance. */
   private final TestCaseDefinition                    tcd;

   private volatile boolean                            terminateTestCase;

   /**
    * Starts at SUCCESS. It becomes FAILURE only in insertResult or when the prolog requests stop
    * or skip.
    */
   private TestOutcome                                 testCaseOutcome;

   private Universe universe;

   /**
    * Get the Test Case ID of a Test Case class.
    * 
    * @param   clazz Test Case class subclass to use.
    * 
    * @return  The Test Case ID associated with the test case.
    */
   public static TestCaseId fetchTestCaseId(
      final Class<? extends TcdImplementation> clazz )
   {
      // Reads the static field by reflection, hence getValue(null). A field that is not a
      // TestCaseId fails the cast with ClassCastException.
      final ClassUtil.UberField field = ClassUtil.getField( clazz, TEST_CASE_ID_STR );
      ValidateUtils.notNull( field, "Class %s is missing required TEST_CASE_ID static field", clazz );

      try
      {
         return (TestCaseId) field.getValue( null );
      }
      catch (final ClassUtil.ClassUtilException exception)
      {
         throw new UberRuntimeException( exception, "Class %s does not have a public %s field.", clazz, TEST_CASE_ID_STR );
      }
   }

   /**
    * Initializes the TestCase based on the given TestCaseDefinition.
    * 
    * @exception IllegalArgumentException
    *     If the given TestCaseDefinition is <code>null</code>.
    */
   protected TcdImplementation( final Class<? extends TcdImplementation> clazz, final TestCaseDefinition tcd )
   {
      // super must come first in a Java constructor. The logger is named after the given class and
      // the test case ID.
      super( LoggerFacade.getInstanceByClassName( clazz, tcd.getMetadata().getId().getValue() ) );

      this.tcd = ValidateUtils.notNull( tcd );
      
      this.testCaseOutcome = TestOutcome.SUCCESS;
      this.startTestCaseMessageId = MessageIdType.ZERO;
      // One thread named after the test case ID, used only by sendRequest.
      this.executor = ExecutorUtil.newSingleThreadExecutor( tcd.getMetadata().getId().getValue() );
      this.cancelHit = false;
      this.terminateTestCase = false;
      this.executeTestCaseProlog = true;
      this.executeTestCaseEpilog = true;
      this.serialNumber = NEXT_ATOMIC_LONG.getAndIncrement();
   }

   protected TcdImplementation( final TestCaseDefinition tcd )
   {
      // Passes the base class, so the logger is keyed on TcdImplementation rather than the
      // subclass.
      this( TcdImplementation.class, tcd );
   }

   /**
    * Adds a failure to the failure manager and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult método insertResult
    * @see       CvtResult CvtResult class
    */
   public final CvtResult addFailure( final G2SSchemaVersion aSchemaVersion, final GUID stepId, final boolean continuousTest, final String errorCode,
         final MessageIdType messageId, final Object... args )
   {
      return addFailure( aSchemaVersion, stepId, continuousTest, new ErrorCode( errorCode ), messageId, args );
   }

   public CvtResult addFailure( final GUID stepId, final boolean continuousTest, final String errorCode,
      final TranscriptableMessage transcriptableMessage, final Object... args )
   {
      ValidateUtils.notEmpty( errorCode );
      // The string code is wrapped in an ErrorCode. Note that the protected overload takes
      // continuousTest after the error code, not before.
      return addFailure( stepId, new ErrorCode( errorCode ), continuousTest, transcriptableMessage, args );
   }

   /**
    * Adds a failure to the failure manager and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult método insertResult
    * @see       CvtResult CvtResult class
    */
   public CvtResult addFailure( final GUID stepId, final String errorCode, final MessageIdType messageId, final String... args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( messageId );

      // Always records a failure with the continuous flag false. The (Object[]) cast makes the
      // String array the varargs array itself rather than a single element.
      final CvtResult result = new CvtResult( getFunctionalGroupCode(),
                                              getMinorFunctionalGroupCode(),
                                              getFunctionalGroupName(),
                                              getTestCaseId(),
                                              getDeviceUnderTest().getDeviceId(),
                                              messageId.getValue(),
                                              true,
                                              stepId,
                                              new ErrorCode( errorCode ),
                                              getErrorText( new ErrorCode( errorCode ), (Object[]) args ),
                                              false,
                                              false,
                                              false );
      return insertResult( result );
   }

   /**
    * Adds a failure to the failure manager and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given message is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     transcriptableMessage
    *     The transcript message that caused the failure.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult método insertResult
    * @see       CvtResult CvtResult class
    */
   public CvtResult addFailure( final GUID stepId, final String errorCode, final TranscriptableMessage transcriptableMessage, final Object... args )
   {
      return addFailure( stepId, false, errorCode, transcriptableMessage, args );
   }

   /**
    * Adds a failure to the failure manager and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult método insertResult
    * @see       CvtResult CvtResult class
    */
   public CvtResult addFailure2( final G2SSchemaVersion aSchemaVersion, final GUID stepId, final boolean continuousTest, final String errorCode,
      final MessageIdType messageId, final Map<String, Object> args )
   {
      return addFailure2( aSchemaVersion, stepId, continuousTest, new ErrorCode( errorCode ), messageId, args );
   }

   /**
    * Adds a result to the results summary and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     failed
    *     The error status.  True = there were failures.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult(CvtResult) método insertResult
    * @see       CvtResult CvtResult class
    */
   public final CvtResult addResult( final GUID stepId, final boolean failed, final String errorCode,
      final MessageIdType messageId, final Map<String, Object> args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( messageId );

      final String errorText = getErrorText( new ErrorCode( errorCode ), args );
      final FunctionalGroupCode functionalGroupCode = getFunctionalGroupCode();
      final String functionalGroupName = getFunctionalGroupName();
      final CvtResult cvtResult = new CvtResult( functionalGroupCode,
                                                 getMinorFunctionalGroupCode(),
                                                 functionalGroupName,
                                                 getTestCaseId(),
                                                 getDeviceUnderTest().getDeviceId(),
                                                 messageId.getValue(),
                                                 failed,
                                                 stepId,
                                                 new ErrorCode( errorCode ),
                                                 errorText,
                                                 false, 
                                                 false);

      return insertResult( cvtResult );
   }

   /**
    * Adds a result to the results summary and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     failed
    *     The error status.  True = there were failures.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult(CvtResult) método insertResult
    * @see       CvtResult CvtResult class
    */
   public final CvtResult addResult( final GUID stepId, final boolean failed, final String errorCode,
      final MessageIdType messageId, final Object... args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( messageId );

      final String errorText;
      // Failures format the error code's template with the arguments. Non-failures use the first
      // argument's text as is, or empty text when there are none. Further arguments are then
      // ignored, and a null first argument throws NullPointerException.
      if ( failed )
      {
         errorText = getErrorText( new ErrorCode( errorCode ), args );
      }
      else
      {
         if ( args.length == 0 )
         {
            errorText = "";
         }
         else
         {
            errorText = args[0].toString();
         }
      }

      final FunctionalGroupCode functionalGroupCode = getFunctionalGroupCode();
      final String functionalGroupName = getFunctionalGroupName();
      final CvtResult cvtResult = new CvtResult( functionalGroupCode,
                                                 getMinorFunctionalGroupCode(),
                                                 functionalGroupName,
                                                 getTestCaseId(),
                                                 getDeviceUnderTest().getDeviceId(),
                                                 messageId.getValue(),
                                                 failed,
                                                 stepId,
                                                 new ErrorCode( errorCode ),
                                                 errorText,
                                                 false, 
                                                 false);

      insertResult( cvtResult );

      // This is the same object that insertResult returns.
      return cvtResult;
   }

   /**
    * Adds a Success to the failure manager and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult(CvtResult) método insertResult
    */
   public final CvtResult addSuccess( final GUID stepId, final MessageIdType messageId )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( messageId );

      final String errorText = "";
      final FunctionalGroupCode functionalGroupCode = getFunctionalGroupCode();
      final String functionalGroupName = getFunctionalGroupName();
      // A success has an empty error code and text and is never marked failed, so it cannot change
      // the outcome.
      final CvtResult result = new CvtResult( functionalGroupCode,
                                              getMinorFunctionalGroupCode(),
                                              functionalGroupName,
                                              getTestCaseId(),
                                              getDeviceUnderTest().getDeviceId(),
                                              messageId.getValue(),
                                              false,
                                              stepId,
                                              ErrorCode.EMPTY,
                                              errorText,
                                              false, 
                                              false);
      return insertResult( result );
   }

   /**
    * Configure the G2S ACK Response Manager
    */
   public void configG2sAckResponseManager( final G2sAckResponseManagerConfig config, final UnitTestData unitTestData )
   {
      getEgm().setG2sAckResponseManagerConfig( config );
   }

   /**
    * Configure the Response Manager
    */
   public void configResponseManager( final ResponseManagerConfig config, final UnitTestData unitTestData )
   {
      getEgm().setResponseManagerConfig( config );
   }

   /**
    * @return    boolean
    */
   public boolean drainTranscript()
   {
      return this.context.drainTranscript();
   }

   /**
    * @return    boolean
    */
   public boolean drainTranscript( final UberDuration timeout )
   {
      return this.context.drainTranscript( timeout );
   }

   /**
    * Enters or exits the option configuration mode of the given option configuration device.
    *
    * @param optionConfigDevice option configuration device
    * @param enable <code>true</code> to enter option configuration mode and <code>false</code> to leave it
    * @param disableText the disable text
    * @param comment the comment
    *
    * @return the result of entering or leaving the mode
    */
   public CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode( final OptionConfigDevice optionConfigDevice, final boolean enable,
         final String disableText, final String comment )
   {
      // stepUpdate is passed as the progress callback, so mode changes show in the step text.
      return context.enterOptionConfigMode( optionConfigDevice, enable, disableText, comment, this::stepUpdate );
   }

   /**
    * Execute this Test Case.  This starts the new Test Case transaction and sets up the context for the
    * Test Case.  The two most important parts of this method is the setting of the context and the execution
    * of the doProlog and doEpilog methods.
    */
   public void execute( TcdImplementationContext ctx )
   {
      // The outcome is reset on every run. Results inserted before this point do not carry into
      // the outcome reported at the stop.
      this.testCaseOutcome = TestOutcome.SUCCESS;

      try
      {
         // Set the context for this Test Case.
         setContext( ctx );

         setUp();

         // The start is reported before the prolog so that startTestCaseMessageId is available
         // while the prolog and body run.
         reportTestCaseStart();

         // Execute the prolog for the test case.
         if ( executeTestCaseProlog )
         {
            doProlog();

            // Stop and skip are checked only after the prolog. Returning here skips the body and
            // the epilog, but the finally block still reports the stop and tears down. Both cases
            // count as FAILURE.
            if ( isStopRequested() )
            {
               infof( "The user hit the FALSE button in the Prolog.");
               this.testCaseOutcome = TestOutcome.FAILURE;
               return;
            }

            if ( isSkipRequested() )
            {
               infof( "The user hit the SKIP button in the Prolog." );
               this.testCaseOutcome = TestOutcome.FAILURE;
               return;
            }
         }

         // Execute the Test Case.
         doExecute();

         // Execute the epilog.
         if ( executeTestCaseEpilog )
         {
            // The epilog runs only if doExecute returns normally. An exception skips it but still
            // reaches the finally block.
            doEpilog();
         }
      }

      finally
      {
         // The stop is reported before tearDown, while the executor and the EGM response manager
         // settings are still in place.
         reportTestCaseStop();
         tearDown();
      }
   }

   /**
    * @return    DutResponse
    */
   public DutResponse executeDutRequest( DutRequest _request )
   {
      // The step text is cleared after the request whatever the outcome. Without a listener the
      // request is answered CANCEL with its own ticket and name.
      stepUpdate( "DUT Operation." );

      DutResponse response;
      if ( this.listener != null )
      {
         response = this.listener.executeDutRequest( _request );
      }
      else
      {
         response = new DutResponse( _request.getTicket(), _request.getName(), DutOutcome.CANCEL );
      }

      stepUpdate( "" );
      return response;
   }

   public void expectRequest( final String command, final CaldaNixBinding binding, final UnitTestData unitTestData )
   {
      ValidateUtils.notNull( this.context, "the context has not been set yet" );

      getContext().expectRequest( command, binding, unitTestData );
   }

   /**
    * @return method farEnd
    */
   public TranscriptableMessage.Transcript2MessageEnd farEnd()
   {
      // This is the opposite of thisEnd. For a HOST endpoint the far end is the client. Any other
      // endpoint makes this side the client, so the far end is the host.
      if ( getEndPoint() == Endpoint.HOST )
      {
         return TranscriptableMessage.Transcript2MessageEnd.CLIENT;
      }

      return TranscriptableMessage.Transcript2MessageEnd.HOST;
   }

   /**
    * @return    boolean
    */
   public boolean flushTranscript()
   {
      return this.context.flushTranscript();
   }

   /**
    * @return    Collection<G2SDeviceIdentifier>; all Enabled Universe Devices of given DeviceClass
    */
   public Collection<G2sDeviceIdentifier> getAllEnabledlUniverseDevices( DeviceClass deviceClass )
   {
      return universe.getAllEnabledDevices( deviceClass );
   }

   /**
    * @return    CaldaNixBinding
    */
   public CaldaNixBinding getBinding()
   {
      return getContext().getBinding();
   }

   /**
    * @return    TcdImplementation context.
    */
   public TcdImplementationContext getContext()
   {
      return this.context;
   }

   /**
    * getDevice
    *
    */
   public <T extends AbstractDevice> T getDevice( Class<T> _clazz, DeviceId _deviceId )
   {
      return getEgm().getDevice( _clazz, _deviceId );
   }

   /**
    * @return T extends AbstractDevice
    */
   public <T extends AbstractDevice> T getDevice( final Class<T> clazz, final HostId hostId )
   {
      if ( this.context == null )
      {
         return null;
      }

      return getEgm().getDevice( clazz, hostId );
   }

   /**
    * @return AbstractDevice
    */
   public AbstractDevice getDevice( DeviceClass deviceClass, DeviceId deviceId )
   {
      return this.getEgm().getDevice( new DeviceIdentifierImpl( deviceClass, deviceId ) );
   }

   /**
    * @return    DeviceIdentifier
    */
   public G2sDeviceIdentifier getDeviceUnderTest()
   {
      return this.context.getDeviceUnderTest();
   }

   /**
    * @return    CvtEgm
    */
   public CvtEgm getEgm()
   {
      if ( this.context == null )
      {
         return null;
      }

      return this.context.getEgm();
   }

   /**
    * @return    EgmId
    */
   public EgmId getEgmId()
   {
      return universe.getEgmId();
   }

   public Endpoint getEndPoint()
   {
      return tcd.getEndPoint();
   }

   /**
    * @return    StandardEventChecker
    */
   public StandardEventChecker getEventChecker()
   {
      return this.standardEventChecker;
   }

   /**
    * Returns first Step ID
    */
   public GUID getFirstStepId()
   {
      return this.tcd.getFirstStepId();
   }

   public FunctionalGroupCode getFunctionalGroupCode()
   {
      return this.tcd.getFunctionalGroupCode();
   }

   public String getFunctionalGroupName()
   {
      return getFunctionalGroupName( getSchemaVersion() );
   }

   public HostId getHostId( final HostType hostType )
   {
      return this.universe.getHostMap().getHostId( hostType );
   }

   public TcdImplementationMode getMode()
   {
      if ( context == null )
      {
         return TcdImplementationMode.STANDARD;
      }
      else
      {
         return context.getMode();
      }
   }

   /**
    * @return    G2SSchemaVersion
    */
   public G2SSchemaVersion getSchemaVersion()
   {
      if ( this.schemaVersion == null )
      {
         return this.universe.getSchemaVersion();
      }

      return this.schemaVersion;
   }

   /**
    * get StartTestCaseMessageId
    */
   public MessageIdType getStartTestCaseMessageId()
   {
      return this.startTestCaseMessageId;
   }

   /**
    * getTestCaseDefinition
    */
   public TestCaseDefinition getTcd()
   {
      return this.tcd;
   }

   /**
    * @return    TestCaseId
    */
   public TestCaseId getTestCaseId()
   {
      return this.tcd.getMetadata().getId();
   }

   /**
    * @return    the test session ID of the results, or ZERO when there are no results
    */
   public TestSessionId getTestSessionId()
   {
      if (this.results == null)
      {
         return TestSessionId.ZERO;
      }
      
      return this.results.getSummary().getTestSessionId();
   }

   /**
    * Return the transcript starting at the given message ID.
    */
   public Collection<? extends TranscriptableMessage> getTranscript( final MessageIdType startMessageId )
   {
      return this.context.getTranscript( startMessageId );
   }

   /**
    * Standard tail of init.
    */
   public void init( final CvtEngineResults newResults, final Universe newUniverse, final Collection<GUID> newStepIdsToExecute,
      final G2SSchemaVersion newSchemaVersion )
   {
      // results, universe and schema version must be non-null. A null step-ID collection fails in
      // the ArrayList copy. The start message ID is reset, so a re-run does not report the
      // previous run's ID.
      this.results = ValidateUtils.notNull( newResults, "The results argument cannot be null" );
      this.universe = ValidateUtils.notNull( newUniverse, "The newUniverse argument cannot be null" );

      this.stepIdsToExecute = new ArrayList<>( newStepIdsToExecute );
      this.schemaVersion = ValidateUtils.notNull( newSchemaVersion, "The schemaVersion argument cannot be null" );
      this.startTestCaseMessageId = MessageIdType.ZERO;
      this.standardEventChecker = new StandardEventChecker( getSchemaVersion() );
   }

   /**
    * Standard tail of init.
    */
   public void init( final CvtEngineResults newResults, final Universe newUniverse,
                     final G2SSchemaVersion newSchemaVersion )
   {
      init( newResults, newUniverse, new ArrayList<GUID>(), newSchemaVersion );
   }

   public boolean isCancelHit()
   {
      return cancelHit;
   }

   /**
    * @return    true if the End Point is the EGM.
    */
   public boolean isEgmEndPoint()
   {
      return getEndPoint() == Endpoint.EGM;
   }

   /**
    * Returns status for SKIP button.
    */
   public boolean isSkipRequested()
   {
      return skipRequested;
   }

   public boolean isStopRequested()
   {
      // Stop is requested either by the local flag or by the listener.
      return stopRequested || shouldWeStop();
   }

   public boolean isTerminateTestCase()
   {
      return terminateTestCase;
   }

   public void logStepNumber( EgmStepSkeleton theStep, int stepNumber )
   {
      UberStringBuilder bigMsg = new UberStringBuilder();

      // Writes the step number 100 times as a log banner. Step 7 gives a line of one hundred 7s,
      // and step 12 gives 200 characters.
      for ( int i = 0; i < 100; i++ )
      {
         bigMsg.append( stepNumber );
      }

      infof( "%s", bigMsg );
      infof( "    %s %s", theStep.getStepId(), theStep.getDescriptionAsText() );
   }

   /**
    * Returns ZERO when the step ID is not in the procedure, and sends nothing.
    */
   public final MessageIdType reportStepStarted( final GUID stepId )
   {
      final StepActivity step = getStep( stepId );
      if ( step != null )
      {
         return reportStepStarted( step );
      }
      else
      {
         return MessageIdType.ZERO;
      }
   }

   /**
    * Does nothing when the step ID is not in the procedure.
    */
   public final void reportStepStopped( final GUID stepId )
   {
      final StepActivity step = getStep( stepId );
      if ( step != null )
      {
         reportStepStopped( step );
      }
   }

   /**
    * reportTestOutcome
    */
   public void reportTestOutcome( boolean error )
   {
      if ( listener != null )
      {
         listener.reportTestOutcome( error );
      }
   }

   public AssertEventResults sendEventReportToEventChecker( TranscriptableMessage msg, EventAnalyzer.EventAnalyzerRequest request )
   {
      return this.standardEventChecker.sendEventReportToEventChecker( msg, request );
   }

   /**
    * Send an arbitrary request out the SmartHost to a remote host and return the response if
    * one is returned.  Generates an error if there is a failure or cancellation of the response. This command
    * has a timeToLive that was specified by the caller.
    *
    * @param     targetHostId The Host ID.
    * @param     command The request (command) to send out.
    * @param     unitTestData Mocks for the Transport service; no used for real world.
    * @param     timeout time to wait for a response before a timeout error is generated.
    * @param     timeToLive Period of time to continue sending Event Reports until we get a response
    * @param     maxDeliveryAttempts maximum number of delivery attempts
    * @param     stepId for logging
    *
    * @return    Result representing the the response to the request.
    */
   public SendRequestResult sendRequest( final HostId targetHostId, final TransportMessageOutbound command, 
            final UnitTestData unitTestData, final UberDuration timeout,
            final UberDuration timeToLive, final int maxDeliveryAttempts, final boolean forceThroughChannel, 
            final boolean directSend, final GUID stepId )
   {
      ValidateUtils.notNull( this.context, "the context has not been set yet" );

      // Once tearDown has shut the executor down, sendRequest returns an error result without
      // sending anything. A finished test case instance cannot send again.
      if (executor.isShutdown())
      {
         return new SendRequestResult( true, "Executor has been shutdown." );
      }

      stepUpdate( "Send " + command.getQualifiedCommandName() );

      // This only warns. The request is still sent with the comment unchanged.
      if (command.getComment().contains("TCD"))
      {
         warnf( "The send request comment '%s' contains the phrase 'TCD'.  That is verbotten (FB 9096).  Please tell Dana.", command.getComment() );
      }
      
      // The EGM is updated with the session, test case and step IDs before the request is queued.
      getEgm().update( getTestSessionId().toNaturalString(), this.getTestCaseId().toNaturalString(), stepId.getGuid() );

      final CallableImpl callable = new CallableImpl( targetHostId, command, unitTestData, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, directSend, stepId );
      // The executor has a single thread, so concurrent sendRequest calls from one test case run
      // one at a time. The calling thread only polls the future.
      final Future<SendRequestResult> future = this.executor.submit( callable );

      // This countdown only drives the progress text and never ends the wait. The loop exits only
      // when the callable finishes or a stop is requested. It starts at the timeout plus
      // GsaSendParameters.FUDGE_FACTOR and drops by 100 ms per poll, so it can go negative if the
      // send runs long. For a 5 s timeout, after 20 polls the display shows 2 s less than where it
      // started.
      long delta = timeout.asMilliseconds() + GsaSendParameters.FUDGE_FACTOR;

      // Calendar.SECOND is never -1, so the first poll always posts a progress update.
      int lastSecond = -1;

      // Collect the response from the above thread.
      for ( ; ; )
      {
         if ( isStopRequested() )
         {
            stepUpdate( "Interrupting test case to stop test session." );
            // cancel(true) interrupts the executor thread. The later future.get() then throws
            // CancellationException, which the catch below turns into an error result.
            future.cancel( true );
            break;
         }

         // Have we finished processing the request?
         if ( future.isDone() )
         {
            // Exit the loop if we finish the request.
            stepUpdate( "" );
            break;
         }

         UberDuration.C_100_MILLISECONDS.sleep();
         delta -= UberDuration.C_100_MILLISECONDS.asMilliseconds();

         final Calendar now = DateUtil.newInstance();
         final int second = now.get( Calendar.SECOND );
         // The progress text changes at most once per wall-clock second, not on every 100 ms poll,
         // which would be ten updates per second.
         if ( second != lastSecond )
         {
            stepUpdate( TextUtil.format( "Send %s ... %s", command.getQualifiedCommandName(), DateUtil.deltaInMMSS( delta ) ) );
            lastSecond = second;
         }
      }
   
      try
      {
         // An exception thrown inside CallableImpl.call arrives here wrapped in ExecutionException
         // and is turned into an error result rather than rethrown.
         return future.get();
      }
      catch ( final InterruptedException | ExecutionException | CancellationException ex )
      {
         errorf( ex, "We got an error in the future.get call.  Please tell Dana. %s", ex.getMessage() );
         return new SendRequestResult( "We got an exception while waiting for the sendRequest to complete." );
      }
   }

   /**
    * Send an arbitrary request out the SmartHost to a remote host and return the response if
    * one is returned.  Generates an error if there is a failure or cancellation of the response. This command
    * has a timeToLive that was specified by the caller.
    * 
    * @param     targetHostId The Host ID.
    * @param     command The request (command) to send out.
    * @param     unitTestData Mocks for the Transport service; no used for real world.
    * @param     timeout time to wait for a response before a timeout error is generated.
    * @param     timeToLive Period of time to continue sending Event Reports until we get a response
    * @param     maxDeliveryAttempts maximum number of delivery attempts
    * @param     stepId for logging
    * 
    * @return    Result representing the the response to the request.
    */
   public SendRequestResult sendRequest( final HostId targetHostId, final TransportMessageOutbound command, 
            final UnitTestData unitTestData, final UberDuration timeout,
            final UberDuration timeToLive, final int maxDeliveryAttempts, final boolean forceThroughChannel, final GUID stepId )
   {
      // Same as the full overload, with directSend false.
      return sendRequest( targetHostId, command, unitTestData, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, false, stepId );
   }

   /**
    * Wrapper for sendToEventChecker.
    */
   public void sendToEventChecker( final AbstractG2SCommand command )
   {
      this.standardEventChecker.processMessage( command );
   }

   /**
    * Sends the command and, when there was no error, its response to the event checker.
    */
   public void sendToEventChecker( final AbstractG2SCommand command, final SendRequestResult result )
   {
      sendToEventChecker( command );
      if ( !result.isError() )
      {
         sendToEventChecker( result.getResponse() );
      }
   }

   /**
    * sendToEventChecker
    *
    */
   public void sendToEventChecker( final TransportMessageOutbound command )
   {
      // Null is ignored. Commands are forwarded, and the send-my-command types are dropped without
      // a log. Anything else is logged as an error and dropped.
      if ( command == null )
      {
         return;
      }

      // Class AbstractG2SCommand
      if ( command instanceof AbstractG2SCommand )
      {
         sendToEventChecker( (AbstractG2SCommand) command );
         return;
      }

      // Known send-my-command types are silently ignored
      if ( ( command instanceof CvtSendMyCommand ) ||
           ( command instanceof TcdG2sCommandWithIdOverrides ) ||
           ( command instanceof TcdG2sCommandAsWritten ) ||
           ( command instanceof TcdMultiClassG2sCommand ) )
      {
         return;
      }

      errorf( "TcdImplementation#sendToEventChecker got an unknown argument: %s", command.getClass() );
   }

   /**
    * Sends a command to the transcript and returns its message ID.
    */
   public MessageIdType sendToTranscript( final AbstractG2SCommand command )
   {
      // Without a context nothing is sent and ZERO is returned.
      if ( this.context == null )
      {
         return MessageIdType.ZERO;
      }

      final TransportAPICallResult result = this.getEgm().sendRequest( 30000L, 30000L, command );
      debugf( "Send To Transcript result: %s", result );

      // When the test case did not set a message ID, the ID assigned by the EGM send is copied
      // into the command. This changes the caller's command object. If both are zero, ZERO is
      // returned.
      if ( command.getMessageId().isZero() )
      {
         if ( result.getRequestMessageId().isZero() )
         {
            warnf( "TcdImplementation#sendToTranscript detected that the CT did not set the Message ID of the request %s " +
               "and the result is zero.", command.getQualifiedCommandName() );
         }
         else
         {
            warnf( "TcdImplementation#sendToTranscript detected that the CT did not set the Message ID of the request %s. " +
               "Will use result instead.", command.getQualifiedCommandName() );
         }
         warnf( "    context    : %s", context );
         warnf( "    context.egm: %s [%s]", this.getEgm(), this.getEgm().getClass().getName() );
         warnf( "    command    : #%s %s [%s]", command.getMessageId(), command.getQualifiedCommandName(),
            command.getClass().getName() );
         warnf( "    result     : %s", result );

         if ( !result.getRequestMessageId().isZero() )
         {
            command.setMessageId( result.getRequestMessageId() );
         }

         warnf( "    command    : #%s %s [%s]", command.getMessageId(), command.getQualifiedCommandName(),
            command.getClass().getName() );
      }

      return command.getMessageId();
   }

   /**
    * Sets the comment of the given transcript message.
    */
   public void setComment( final MessageIdType messageId, final String msg, final Object... args )
   {
      this.context.setComment( messageId, msg, args );
   }

   /**
    * Sets the context; init() must have been called first.
    */
   public void setContext( final TcdImplementationContext ctx )
   {
      // init() must run before setContext. The event checker it creates is used as proof of that,
      // and is then given the EGM's device manager. The EGM and its device manager must both be
      // non-null.
      ValidateUtils.notNull( this.standardEventChecker, "The init() method was not called." );
      this.context = ValidateUtils.notNull( ctx, "The ctx argument cannot be null" );
      ValidateUtils.notNull( this.context.getEgm(), "The EGM from the context cannot be null" );
      ValidateUtils.notNull( this.context.getEgm().getDeviceManager(), "The Device Manager from the EGM cannot be null" );
      this.standardEventChecker.setDeviceManager( context.getEgm().getDeviceManager() );
   }

   /**
    * Enable (default) or disable executing the test case epilog.
    *
    * @param aFlag execute the epilog or not
    */
   public void setExecuteTestCaseEpilog( final boolean aFlag )
   {
      this.executeTestCaseEpilog = aFlag;
   }

   /**
    * Enable (default) or disable executing the test case prolog.
    *
    * @param aFlag execute the prolog or not
    */
   public void setExecuteTestCaseProlog( final boolean aFlag )
   {
      this.executeTestCaseProlog = aFlag;
   }

   /**
    * setListener
    *
    */
   public void setListener( final TcdImplementationListener aListener )
   {
      this.listener = aListener;
   }

   /**
    * setMessageState
    */
   public boolean setMessageState( final MessageIdType messageId, final TranscriptManager.MessageState messageState )
   {
      if ( context != null )
      {
         return context.setMessageState( messageId, messageState );
      }
      return false;
   }

   /**
    * setOptionChange
    *
    */
   public final CvtEgm.SetOptionChangeResult setOptionChange( final OptionConfigDevice optionDevice, final CvtEgm.SetOptionChangeParams params,
         final CaldaNixBinding binding, final UnitTestData unitTestData )
   {
      return context.setOptionChange( optionDevice, params, binding, unitTestData );
   }

   /**
    * setSkipPreConditions
    */
   public void setSkipPreConditions()
   {
      this.skipPreConditions = true;
   }

   public void setTerminateTestCase( final boolean terminateTestCase )
   {
      this.terminateTestCase = terminateTestCase;
   }

   /**
    * With no listener the message is not even formatted. Formatted text that begins with
    * "TextUtil" is treated as a formatting problem and logged with a location trace. It is still
    * forwarded after trimming.
    */
   public void stepUpdate( final String msg, final Object... args )
   {
      if ( listener != null )
      {
         final String tmp = TextUtil.format( msg, args );
         if ( tmp.startsWith( "TextUtil" ) )
         {
            warnf( "Ooops, we have a stepUpdate problem.");
            warnf( "    msg : %s", msg );
            warnf( "    args: %s", args );
            warnf( new UberLocationException(), "Here we are." );
         }
         listener.stepUpdate( TextUtil.trim( tmp ) );
      }
   }

   /**
    * Start a new Prolog; only used when creating standard transcript entries and works
    * in conjunction with TcdImplementationContext#setMessageState method.
    */
   public void testCasePrologStart()
   {
      context.testCasePrologStart();
   }

   /**
    * Stop a new Prolog; only used when creating standard transcript entries and works
    * in conjunction with TcdImplementationContext#setMessageState method.
    */
   public void testCasePrologStop()
   {
      context.testCasePrologStop();
   }

   /**
    * @return method thisEnd
    */
   public TranscriptableMessage.Transcript2MessageEnd thisEnd()
   {
      // A HOST endpoint means this side writes as host. Every other endpoint writes as client.
      if ( getEndPoint() == Endpoint.HOST )
      {
         return TranscriptableMessage.Transcript2MessageEnd.HOST;
      }

      return TranscriptableMessage.Transcript2MessageEnd.CLIENT;
   }

   @Override
   public String toString()
   {
      // For example "MyCase( #3, testCaseId=... )", where the number is the per-instance serial.
      return this.getClass().getSimpleName() + "( #" + this.serialNumber + ", testCaseId=" + this.getTestCaseId().toDisplayable() + " )";
   }

   /**
    * updateStandardEventChecker
    *
    */
   public void updateStandardEventChecker( T3 t3 )
   {
      standardEventChecker.setMessageSelector( t3 );
   }

   public void waitForResponse( TransportMessageOutbound _request, String command, UnitTestData unitTestData )
   {
      getContext().waitForResponse( _request, command, getBinding(), unitTestData );
   }

   /**
    * Adds a failure to the failure manager (and thus stepsResults) .
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given request is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     request
    *     The transcript request command message that caused the failure. This
    *     should never be null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult método insertResult
    * @see       CvtResult CvtResult class
    */
   protected final CvtResult addFailure( final GUID stepId, final ErrorCode errorCode, final boolean continuousTest,
         final ContinuousTestEngineRequest contRequest, final Object... args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( contRequest );

      // The group name comes from the schema version of the continuous request's command, and the
      // message ID from its transcript message.
      final CvtResult result = new CvtResult( getFunctionalGroupCode(),
                                              getMinorFunctionalGroupCode(),
                                              getFunctionalGroupName( contRequest.getCommand() ),
                                              getTestCaseId(),
                                              getDeviceUnderTest().getDeviceId(),
                                              contRequest.getTranscriptableMessage().getMessageId().getValue(),
                                              true,
                                              stepId,
                                              errorCode,
                                              getErrorText( errorCode, args ),
                                              false,
                                              false, 
                                              continuousTest );

      return insertResult( result );
   }

   /**
    * Adds a failure to the failure manager (and thus stepsResults) .
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given message is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     errorCode
    *     The CVT error code for the failure.
    * @param     transcriptableMessage
    *     The transcript message that caused the failure. This
    *     should never be null.
    * @param     args
    *     The information passed in to the Test Case and may print some of this
    *     information out depending upon results.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult método insertResult
    * @see       CvtResult CvtResult class
    */
   protected final CvtResult addFailure( final GUID stepId, final ErrorCode errorCode, final boolean continuousTest,
      final TranscriptableMessage transcriptableMessage, final Object... args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( transcriptableMessage );

      CvtResult result = new CvtResult( getFunctionalGroupCode(),
                                        getMinorFunctionalGroupCode(),
                                        getFunctionalGroupName( getSchemaVersion() ),
                                        getTestCaseId(),
                                        getDeviceUnderTest().getDeviceId(),
                                        transcriptableMessage.getMessageId().getValue(),
                                        true,
                                        stepId,
                                        errorCode,
                                        getErrorText( errorCode, args ),
                                        false,
                                        false, 
                                        continuousTest);

      return insertResult( result );
   }

   /**
    * Adds failure for standard continuous test requests (fault queries)
    */
   protected final CvtResult addFailure( final GUID stepId, final ErrorCode errorCode, final ContinuousTestEngineRequest contRequest,
      final Object... args )
   {
      // This overload always records the result with the continuous-test flag false.
      return addFailure( stepId, errorCode, false, contRequest, args );
   }

   /**
    * Adds a Success to the failure manager and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given <code>stepId</code> or <code>errorCode</code> are
    *     invalid or if the given <code>messageId</code> is invalid.
    * 
    * @param     stepId
    *     The id of the step in the CVT test case that failed.
    * @param     deviceClass
    *     The Device Class of the device that caused the failure.
    * @param     deviceId
    *     The Device ID of the device that caused the failure.
    * @param     messageId
    *     The transcript message ID of the message that caused the failure. This
    *     should never be zero or null.
    * 
    * @return    The result that was added into the results summary.
    * 
    * @see       #insertResult(CvtResult) método insertResult
    */
   protected final CvtResult addSuccess( final GUID stepId, final boolean continuousTest, final DeviceClass deviceClass, 
                                         final DeviceId deviceId, final MessageIdType messageId )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( deviceClass );
      ValidateUtils.notNull( deviceId );
      ValidateUtils.notNull( messageId );

      final String errorText = "";
      final FunctionalGroupCode functionalGroupCode = getFunctionalGroupCode();
      final String functionalGroupName = getFunctionalGroupName();

      // Unlike the other results, this one names the given device class and ID rather than the
      // device under test.
      final CvtResult result = new CvtResult( functionalGroupCode,
                                              getMinorFunctionalGroupCode(),
                                              functionalGroupName,
                                              getTestCaseId(),
                                              deviceClass,
                                              deviceId,
                                              messageId.getValue(),
                                              false,
                                              stepId,
                                              ErrorCode.EMPTY,
                                              errorText,
                                              false, 
                                              false, 
                                              continuousTest);
      return insertResult( result );
   }

   /**
    * Checks to see if all of the preconditions for executing this Test Case are met.
    *
    * @return true if all the preconditions have been met
    */
   protected boolean checkPreConditions()
   {
      // Skipping returns true without running any precondition.
      if ( this.skipPreConditions )
      {
         return true;
      }

      final EgmPreconditionsExecutor preconditions = new EgmPreconditionsExecutor( this );
      return preconditions.execute();
   }

   protected void doEpilog()
   {
      // The epilog's stop and skip flags are copied into this instance after it runs.
      final EgmTestCaseEpilogExecutor epilog = new EgmTestCaseEpilogExecutor( this );
      epilog.execute();
      update( epilog );
   }

   /**
    * The method executed by the subclasses to implement the behavior for the test
    * case that is specified in the given TestCaseDefinition.
    */
   protected abstract void doExecute();

   protected void doProlog()
   {
      final EgmTestCasePrologExecutor prolog = new EgmTestCasePrologExecutor( this );
      prolog.execute();
      update( prolog );
   }

   protected Collection<AbstractDevice> getAllDevices()
   {
      return getEgm().getAllDevices();
   }

   protected Collection<AbstractDevice> getAllDevices( DeviceClass deviceClass )
   {
      return getEgm().getAllDevices( deviceClass );
   }

   protected CvtConfigurableValues getConfigurableValues()
   {
      return context.getConfigurableValues();
   }

   protected AbstractDevice getDevice( G2sDeviceIdentifier deviceIdentifier )
   {
      return getEgm().getDevice( deviceIdentifier );
   }

   protected DeviceMap getDeviceMap()
   {
      return context.getDeviceMap();
   }

   /**
    * @return    The an error text for the given assertion with the specified substitutions.
    */
   protected String getErrorText( final Assertion assertion, final Object... args )
   {
      return TcdImplementationContext.getErrorText( assertion, args );
   }

   /**
    * @return    The an error text for the given error code with the specified substitutions.
    */
   protected String getErrorText( final ErrorCode errorCode, final Map<String, Object> args )
   {
      return TcdImplementationContext.getErrorText( errorCode, args );
   }

   /**
    * @return    The an error text for the given error code with the specified substitutions.
    */
   protected String getErrorText( final ErrorCode errorCode, final Object... args )
   {
      return TcdImplementationContext.getErrorText( errorCode, args );
   }

   /**
    * @return    String - the functional group name
    */
   protected final String getFunctionalGroupName( AbstractG2SCommand _command )
   {
      return getFunctionalGroupName( _command.getSchemaVersion() );
   }

   /**
    * @return    String - the functional group name
    */
   protected String getFunctionalGroupName( final G2SSchemaVersion aSchemaVersion )
   {
      return getFunctionalGroupName( aSchemaVersion, getDeviceUnderTest().getDeviceClass() );
   }

   /**
    * @return    String - the functional group name
    */
   protected String getFunctionalGroupName( final G2SSchemaVersion aSchemaVersion, final DeviceClass deviceClass )
   {
      // The name is looked up first by device class and then by this test case's functional group
      // code.
      return aSchemaVersion.getFunctionalGroups().getFunctionalGroup( deviceClass ).getFunctionalGroup( this.getFunctionalGroupCode().getValue() ).getName();
   }

   protected HostId getHostId()
   {
      return getHostId( HostType.OWNER );
   }

   /**
    * getListener
    *
    */
   protected TcdImplementationListener getListener()
   {
      return this.context.getListener();
   }

   protected final CvtEngineResults getResults()
   {
      return results;
   }

   protected Collection<GUID> getStepIdsToExecute()
   {
      return stepIdsToExecute;
   }

   /**
    * Adds a result to the results summary and reports this error to the GUI.
    * 
    * @exception UberRuntimeException
    *     If the given result is <code>null</code>.
    * 
    * @param     newResult
    *     The new result of the individual test; this could a passing or failing result.
    *     
    * @return    The result that was added into the results summary.
    */
   protected final CvtResult insertResult( final CvtResult newResult )
   {
      ValidateUtils.notNull( newResult );

      // Error text containing '$' is treated as a problem worth a warning, but the result is still
      // inserted unchanged.
      if ( newResult.getErrorText().contains( "$" ) )
      {
         warnf( "There is a problem with the error text in CVT result." );
         warnf( "* CVT Result: %s", newResult );
         warnf( "* Error Text: %s", newResult.getErrorText() );
         warnf( "* Please report this issue to CaldaNix." );
      }

      // Continuous-test results may carry message ID 0 without a warning. For standard results a
      // zero ID is logged but still inserted.
      if (( !newResult.isContinuousTest() ) &&  (newResult.getMessageId() == 0L ))
      {
         warnf( "We are inserting a standard CVT Result with a Message ID of 0: [%s]", newResult );
      }

      // If this test case fails then we want to make sure it appears like the test case failed.
      if ( ( this.testCaseOutcome == TestOutcome.SUCCESS ) && newResult.isFailed() )
      {
         this.testCaseOutcome = TestOutcome.FAILURE;
      }

      // The listener is told first, then the result is written to the transcript, and only then is
      // the originating message marked. A failed result therefore marks two transcript messages
      // SPECIAL_ERROR: the AddCvtResult message, inside sendToTranscript, and the message that
      // caused the failure.
      reportStepResult( newResult );

      sendToTranscript( newResult.getStepId(), newResult );

      if ( newResult.isFailed() )
      {
         setMessageState( new MessageIdType( newResult.getMessageId()), TranscriptManager.MessageState.SPECIAL_ERROR );
      }

      return newResult;
   }

   protected MessageIdType reportStepStarted( final StepActivity step )
   {
      final CommunicationsDevice device = getDevice( CommunicationsDevice.class, getHostId() );

      final CommunicationsStartStep command = new CommunicationsStartStep(
         device,
         getTestSessionId(),
         getTestCaseId(),
         step.getId() );
      command.setComment( step.getDescriptionAsText() );

      final MessageIdType messageId = sendToTranscript( command );

      sendToEventChecker( command );

      // getListener() returns the context's listener, not the field set by setListener. Step
      // start/stop and test case start/stop go to the context's listener, while results, step
      // updates, DUT requests and stop checks use the field.
      if ( getListener() != null )
      {
         getListener().reportStepStarted( step, messageId );
      }
      return messageId;
   }

   protected void reportStepStopped( final StepActivity step )
   {
      final CommunicationsDevice device = getDevice( CommunicationsDevice.class, getHostId() );

      final CommunicationsEndStep command = new CommunicationsEndStep(
         device,
         getTestSessionId(),
         getTestCaseId(),
         step.getId() );

      final MessageIdType messageId = sendToTranscript( command );
      sendToEventChecker( command );

      if ( getListener() != null )
      {
         getListener().reportStepStopped( step, messageId );
      }
   }

   protected void reportTestCaseStart()
   {
      final CommunicationsDevice device = getDevice( CommunicationsDevice.class, getHostId() );

      final CommunicationsStartTestCase command = new CommunicationsStartTestCase(
         device,
         getTestSessionId(),
         getTestCaseId(),
         this.context.getDeviceUnderTest(),
         this.tcd.getFunctionalGroupCode().getValue(),
         this.tcd.getRequirements().isContinuous(),
         getDeviceMap() );
      command.setComment( this.tcd.getDescriptionAsText() );

      // A zero ID is logged with a location trace but is still stored and passed to the listener.
      this.startTestCaseMessageId = sendToTranscript( command );
      if ( this.startTestCaseMessageId.isZero() )
      {
         errorf( new UberLocationException(), "The Start Test Case Message ID is zero.  Please tell Dana." );
         errorf( "* EGM: %s [%s]", getContext().getEgm(), getContext().getEgm().getClass() );
      }

      if ( getListener() != null )
      {
         getListener().reportTestCaseStart( this, this.startTestCaseMessageId );
      }
   }

   protected void reportTestCaseStop()
   {
      final CommunicationsDevice device = getDevice( CommunicationsDevice.class, getHostId() );

      final CommunicationsEndTestCase command = new CommunicationsEndTestCase(
         device,
         getTestSessionId(),
         getTestCaseId(),
         this.context.getDeviceUnderTest(),
         this.tcd.getFunctionalGroupCode().getValue(),
         this.tcd.getRequirements().isContinuous() );
      command.setComment( this.tcd.getDescriptionAsText() );

      // The end-test-case message goes to the transcript and listener only, not to the event
      // checker.
      MessageIdType messageId = sendToTranscript( command );

      if ( getListener() != null )
      {
         getListener().reportTestCaseStop( this, this.testCaseOutcome, messageId );
      }
   }
   
   protected void sendToTranscript( GUID stepId, final CvtResult result )
   {
      // Uses the OWNER host, the same one getHostId() returns.
      final CommunicationsDevice device = getDevice( CommunicationsDevice.class, getHostId( HostType.OWNER ) );

      final CommunicationsAddCvtResult command = new CommunicationsAddCvtResult(
         device,
         getTestSessionId(),
         getTestCaseId(),
         stepId,
         result.getErrorCode().getValue(),
         result.getErrorText(),
         result.isFailed(),
         result.isTerminal(),
         result.getMessageId(),
         result.getSerialNumber() );

      command.setComment( result.getErrorText() );
      MessageIdType mid = sendToTranscript( command );

      if ( result.isFailed() )
      {
         setMessageState( mid, TranscriptManager.MessageState.SPECIAL_ERROR );
      }

   }

   protected void setCancelHit( boolean _cancelHit )
   {
      cancelHit = _cancelHit;
   }

   /**
    * Set the SKIP button status.
    */
   protected void setSkipRequested( final boolean skipRequested )
   {
      this.skipRequested = skipRequested;
   }

   /**
    * Set the stopRequested flag.
    */
   protected void setStopRequested( final boolean stopRequested )
   {
      this.stopRequested = stopRequested;
   }

   /**
    * Binds each device of the device map to its variable.
    */
   protected void setUp() 
   {
      // Each device-map entry binds its device to a binding variable named by the entry's ID.
      for ( final DeviceMap.DeviceMapEntry entry : this.getDeviceMap().getEntries() )
      {
         final G2sDeviceIdentifier device = getDevice( entry.getDeviceClass(), entry.getDeviceId() );
         getBinding().setVariable( entry.getId(), device );
      }
   }

   /**
    * @return true if we should stop.
    */
   protected boolean shouldWeStop()
   {
      if ( listener != null )
      {
         return listener.shouldWeStop();
      }

      return false;
   }

   /**
    * Shuts down the executor and clears the response manager configurations.
    */
   protected void tearDown()
   {
      // shutdown() lets a send already in progress finish but rejects new submissions. The
      // response manager settings made through configResponseManager and
      // configG2sAckResponseManager stay in force until this point. They are cleared here so they
      // do not carry into the next test case on the same EGM.
      executor.shutdown();
      if ( getEgm() != null )
      {
         getEgm().clearResponseManagerConfig();
         getEgm().clearG2sAckResponseManagerConfig();
      }
   }

   /**
    * update
    */
   protected void update( final TestCaseExecutorSkeleton executor )
   {
      // Both flags are overwritten from the executor, so a true set earlier can be reset to false
      // by a later prolog or epilog.
      setSkipRequested( executor.isSkipRequested() );
      setStopRequested( executor.isStopRequested() );
   }

   private final CvtResult addFailure( final G2SSchemaVersion aSchemaVersion, final GUID stepId,
                                       final boolean continuous, final ErrorCode errorCode, final MessageIdType messageId, final Object... args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( aSchemaVersion );
      ValidateUtils.notNull( messageId );

      final CvtResult result = new CvtResult( getFunctionalGroupCode(),
                                              getMinorFunctionalGroupCode(),
                                              getFunctionalGroupName( aSchemaVersion ),
                                              getTestCaseId(),
                                              getDeviceUnderTest().getDeviceId(),
                                              messageId.getValue(),
                                              true,
                                              stepId,
                                              errorCode,
                                              getErrorText( errorCode, args ),
                                              false,
                                              false, 
                                              continuous );
      return insertResult( result );
   }

   private final CvtResult addFailure2( final G2SSchemaVersion aSchemaVersion, final GUID stepId,
                                        final boolean continuous, final ErrorCode errorCode, final MessageIdType messageId, final Map<String, Object> args )
   {
      ValidateUtils.notNull( stepId );
      ValidateUtils.notNull( errorCode );
      ValidateUtils.notNull( aSchemaVersion );
      ValidateUtils.notNull( messageId );

      final CvtResult result = new CvtResult( getFunctionalGroupCode(),
                                              getMinorFunctionalGroupCode(),
                                              getFunctionalGroupName( aSchemaVersion ),
                                              getTestCaseId(),
                                              getDeviceUnderTest().getDeviceId(),
                                              messageId.getValue(),
                                              true,
                                              stepId,
                                              errorCode,
                                              getErrorText( errorCode, args ),
                                              false,
                                              false,
                                              continuous );
      return insertResult( result );
   }

   /**
    * getMinorFunctionalGroupCode
    */
   private String getMinorFunctionalGroupCode()
   {
      if ( this.tcd == null )
      {
         return "";
      }

      return this.tcd.getMinorFunctionalGroup();
   }

   /**
    * @return    StepActivity of the given step ID
    */
   private StepActivity getStep( final GUID stepId )
   {
      return this.tcd.getProcedure().getStep( stepId );
   }

   /**
    * reportStepResult
    *
    */
   private void reportStepResult( final CvtResult result )
   {
      // A missing listener only logs. The result is still counted and written to the transcript by
      // insertResult.
      if ( listener == null )
      {
         errorf( "TcdImplementation#reportStepResult: listener is null which is almost always a bad idea.");
         return;
      }
      
      listener.reportStepResult( this, result );
   }

   // =============================================================================================
   // Inner Types

   public interface TcdImplementationListener
   {
      /**
       * executeDutRequest
       *
       * @return    DutResponse
       */
      DutResponse executeDutRequest( DutRequest dutRequest );

      /**
       * getNextCommandId
       *
       * @return    long
       */
      long getNextCommandId();

      /**
       * reportStepResult
       *
       */
      public void reportStepResult( final ModernLogger requestor, final CvtResult result );

      /**
       * reportStepStarted
       */
      void reportStepStarted( GUID stepId, String stepName );

      /**
       * reportStepStarted
       */
      void reportStepStarted( StepActivity step, MessageIdType messageId );

      /**
       * reportStepStarted
       */
      void reportStepStarted( String stepId, String stepName );

      /**
       * reportStepStopped
       *
       */
      void reportStepStopped( final GUID stepId );

      /**
       * reportStepStopped
       *
       */
      void reportStepStopped( StepActivity step, MessageIdType messageId );

      /**
       * reportStepStopped
       *
       */
      void reportStepStopped( String stepId );

      /**
       * reportTestCaseStart
       *
       */
      void reportTestCaseStart( String testCaseId, String testCaseName, String testCaseGroup, String testCaseMinorGroup );

      /**
       * reportTestCaseStart
       *
       */
      public void reportTestCaseStart( final TcdImplementation testCase, final MessageIdType messageId );

      /**
       * reportTestCaseStop
       *
       */
      public void reportTestCaseStop( final TcdImplementation implementation, final TestOutcome outcome, final MessageIdType messageId );

      /**
       * reportTestOutcome
       */
      void reportTestOutcome( boolean error );

      /**
       * shouldWeStop
       *
       * @return    boolean
       */
      boolean shouldWeStop();

      /**
       * showModalDialogBox
       *
       */
      void showModalDialogBox( String title, String modalBoxContent );

      /**
       * stepUpdate
       *
       */
      void stepUpdate( String msg, Object... args );

      /**
       * updateProgressBar
       *
       */
      void updateProgressBar( int progress, int progressEnd, String message );
   }

   /**
    * A placeholder class for interface implementation.
    */
   public static abstract class TcdImplementationListenerSkeleton extends LoggerProvider implements TcdImplementationListener
   {
      protected TcdImplementationListenerSkeleton()
      {
         this( TcdImplementationListenerSkeleton.class, "tcd-impl-listener-skeleton" );
      }

      protected TcdImplementationListenerSkeleton( final Class<?> clazz, final String component )
      {
         super( clazz, component );
      }

      public DutResponse executeDutRequest( DutRequest dutRequest )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public long getNextCommandId()
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepResult( final ModernLogger requestor, final CvtResult result )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepStarted( GUID id, String description )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepStarted( StepActivity step, MessageIdType messageId )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepStarted( String id, String description )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepStopped( GUID id )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepStopped( StepActivity step, MessageIdType messageId )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportStepStopped( String id )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportTestCaseStart( String testCaseId, String description, String functionalGroupName, String deviceId )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportTestCaseStart( TcdImplementation tc, final MessageIdType messageId )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportTestCaseStop( final TcdImplementation implementation, final TestOutcome outcome, final MessageIdType messageId )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void reportTestOutcome( boolean error )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public boolean shouldWeStop()
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void showModalDialogBox( String msgTitle, String modalBoxContent )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void stepUpdate( String msg, Object... args )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }

      public void updateProgressBar( int progress, int progressEnd, String message )
      {
         throw new CvtEngineRuntimeException( "This method should never be called" );
      }
   }

   /**
    * Runs one sendRequest on the executor thread. The outgoing command goes to the event checker
    * before it is sent. The response is re-parsed from its XML with the test case's schema version
    * and fed to the event checker as well, so requests and responses get the same checks.
    */
   private class CallableImpl implements Callable<SendRequestResult>
   {
      private final TransportMessageOutbound command;
      private final boolean directSend;
      private final boolean forceThroughChannel;
      private final int maxDeliveryAttempts;
      private final GUID stepId;
      private final HostId targetHostId;
      private final UberDuration timeout;
      private final UberDuration timeToLive;
      private final UnitTestData unitTestData;

      CallableImpl( final HostId targetHostId, final TransportMessageOutbound command, final UnitTestData unitTestData, 
                    final UberDuration timeout,
                    final UberDuration timeToLive, final int maxDeliveryAttempts,
                    final boolean forceThroughChannel, final boolean directSend, GUID stepId )
      {
         this.targetHostId = targetHostId;
         this.command = command;
         this.unitTestData = unitTestData;
         this.timeout = timeout;
         this.timeToLive = timeToLive;
         this.maxDeliveryAttempts = maxDeliveryAttempts;
         this.forceThroughChannel = forceThroughChannel;
         this.directSend = directSend;
         this.stepId = stepId;
      }

      @Override
      public SendRequestResult call() throws Exception
      {
         TcdImplementation.this.sendToEventChecker( this.command );

         final SendRequestResult result = TcdImplementation.this.getContext().sendRequest( targetHostId,
                                                                                           this.command,
                                                                                           TcdImplementation.this.getBinding(),
                                                                                           this.unitTestData,
                                                                                           this.timeout,
                                                                                           this.timeToLive,
                                                                                           this.maxDeliveryAttempts,
                                                                                           this.forceThroughChannel,
                                                                                           this.directSend,
                                                                                           TcdImplementation.this.getTestCaseId(),
                                                                                           this.stepId );

         // Send the collected response over to the event checker so the request and response encounter the same scrutiny.
         try
         {
            // Any failure while re-parsing or checking the response, including an error result
            // with no response, is swallowed. The result is returned unchanged either way.
            final G2sMessage message = G2SMessageFactory.getInstance( result.getResponse().toXML(), TcdImplementation.this.getSchemaVersion() );
            final CvtG2sCommandFactory factory = new CvtG2sCommandFactory( TcdImplementation.this.getSchemaVersion() );
            final AbstractG2SCommand response = factory.newInstance( message, new MessageIdType( 1L ) );
            TcdImplementation.this.sendToEventChecker( response );
         }
         catch ( final Exception _ex )
         {
            // Ignored; checking the response is optional.
         }
         
         return result;
      }
   }
}
