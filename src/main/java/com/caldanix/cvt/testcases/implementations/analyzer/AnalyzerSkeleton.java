package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.CvtResultsException;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.AssertEventResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import uber.prime.logger.Log4jHostLogger;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.utils.CollectionUtil;

/**
 * Base for analyzers that check the messages of one EGM step. Context may be null; then Groovy,
 * variables and comments are skipped, while failures still go to the parent step.
 */
public abstract class AnalyzerSkeleton extends LoggerProvider
{

    /**
     * Pairs a transcript message with its parsed command. This pair is bound into the Groovy
     * script under the analyzer's binding name.
     */
    public static class CommandWrapper
    {

        /**
         * Creates a wrapper for the given message and its command.
         *
         * @param t2
         * @param command
         * @return
         */
        public static CommandWrapper newInstance( final TranscriptableMessage t2, final AbstractG2SCommand command )
        {
            return new CommandWrapper( t2, command );
        }

        CommandWrapper( final TranscriptableMessage t2, final AbstractG2SCommand command )
        {
            this.t2 = t2;
            this.command = command;
            this.cmd = command.getQualifiedCommandName();
        }

        /**
         * Used when the message could not be parsed into a command. Command then holds a
         * FakeCommandWrapper or a plain Object, and toString shows "parse-error".
         */
        CommandWrapper( final TranscriptableMessage t2, final Object command )
        {
            this.t2 = t2;
            this.command = command;
            this.cmd = "parse-error";
        }

        public Object getCommand()
        {
            return command;
        }

        public TranscriptableMessage getT2()
        {
            return t2;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "CommandWrapper( t2=" + t2 + ", command=" + this.cmd + " )";
        }

        private final String cmd;

        private final Object command;

        private final TranscriptableMessage t2;

    }


    /**
     * Outcome of one script run. Error is true when the script returned a value of a type that is
     * not handled; returnValue holds that value.
     */
    public class ExecuteGroovyResult
    {

        ExecuteGroovyResult()
        {
            // No error, no termination and no value. This is returned for an empty script, no
            // context, a null result, or a CvtResultsException that does not ask to terminate.
            this( false, false, null );
        }

        ExecuteGroovyResult( final boolean error, final boolean terminateTestCase, final Object returnValue )
        {
            this.error = error;
            this.terminateTestCase = terminateTestCase;
            this.returnValue = returnValue;
        }

        ExecuteGroovyResult( final boolean error, final Object returnValue )
        {
            this( error, false, returnValue );
        }

        public boolean isError()
        {
            return this.error;
        }

        public boolean isTerminateTestCase()
        {
            return this.terminateTestCase;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "ExecuteGroovyResult( error=" + this.error + ", returnValue=" + this.returnValue + " )";
        }

        Object getReturnValue()
        {
            return this.returnValue;
        }


        private final boolean error;

        private final Object returnValue;

        private final boolean terminateTestCase;

    }

    protected AnalyzerSkeleton( final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3 )
    {
        super( parent );
        this.parent = parent;
        this.t3 = t3;
        this.context = context; // allow to be null.  In that case we will 'go through the motions' but not execute anything
        this.stepFailed = false;
        this.cancelHit = false;
    }

    /**
     * Perform some kind of analysis.
     *
     * @return true, if successful
     */
    public abstract boolean analyze();

    public TranscriptableMessage.Transcript2MessageEnd farEnd()
    {
        return this.parent.farEnd();
    }

    public boolean isCancelHit()
    {
        return this.cancelHit;
    }

    public boolean isEgmEndPoint()
    {
        return this.parent.isEgmEndPoint();
    }

    public boolean isTerminateTestCase()
    {
        return this.terminateTestCase;
    }

    public void setCancelHit( final boolean cancelHit )
    {
        this.cancelHit = cancelHit;
    }

    public void setTerminateTestCase( final boolean terminateTestCase )
    {
        this.terminateTestCase = terminateTestCase;
    }

    public TranscriptableMessage.Transcript2MessageEnd thisEnd()
    {
        return this.parent.thisEnd();
    }

    /**
     * Convenience method.
     *
     * @param errorCode
     * @param messageId
     * @param args
     */
    protected final CvtResult addFailure( final String errorCode, final MessageIdType messageId, final Map<String, Object> args )
    {
        return addResult( true, errorCode, messageId, args );
    }

    /**
     * Convenience method.
     *
     * @param errorCode
     * @param messageId
     * @param args
     */
    protected CvtResult addFailure( final String errorCode, final MessageIdType messageId, final Object... args )
    {
        return addResult( true, errorCode, messageId, args );
    }

    /**
     * Convenience method.
     *
     * @param errorCode
     * @param message
     * @param args
     */
    protected final CvtResult addFailure( final String errorCode, final TranscriptableMessage message, final Map<String, Object> args )
    {
        return addFailure( errorCode, message.getMessageId(), args );
    }

    /**
     * Convenience method.
     *
     * @param errorCode
     * @param message
     * @param args
     */
    protected final CvtResult addFailure( final String errorCode, final TranscriptableMessage message, final Object... args )
    {
        return addFailure( errorCode, message.getMessageId(), args );
    }

    protected ExecuteGroovyResult executeGroovy( final GroovyScript groovy )
    {
        // Runs with an empty argument map, so only the arguments the script puts on its exception
        // are reported.
        return executeGroovy( groovy, CollectionUtil.<String, Object> newMap( "things", String.class ) );
    }

    /**
     * Execute groovy.
     *
     * @param groovy
     * @param args
     * @return true, if successful
     */
    protected ExecuteGroovyResult executeGroovy( final GroovyScript groovy, final Map<String, Object> args )
    {
        // Nothing is bound or run in these cases, and no failure is recorded.
        if ( groovy.isEmpty() || context == null )
        {
            return new ExecuteGroovyResult();
        }

        // Pre-bound as "errorException", carrying the script's error code. The script can add
        // arguments to it and return it to report a failure.
        CvtResultsException exception = new CvtResultsException( groovy.getErrorCode() );
        this.setVariable( new GroovyVariableName( "errorException" ), exception ); // NON-NLS
        this.setVariable( new GroovyVariableName( "t3" ), t3 ); // NON-NLS
        this.setVariable( new GroovyVariableName( "eventChecker" ), this.parent.getParent().getEventChecker() ); // NON-NLS

        // Result mapping: null gives no error; CvtResultsException records a failure; Boolean,
        // Long and Integer are passed back. Anything else, including an Exception or a String, is
        // marked as an error.
        Object result = context.executeRaw( groovy );
        if ( result == null )
        {
            return new ExecuteGroovyResult();
        }
        else if ( result instanceof CvtResultsException )
        {
            // The Groovy has returned a CvtResultsException.
            MessageIdType messageId = (MessageIdType) this.context.getBinding().getVariable( "messageId" ); // NON-NLS

            // Scripts run outside MessageAnalyzer may find no "messageId" in the binding.
            // Then the failure and comment attach to MessageIdType.ZERO.
            messageId = messageId == null ? MessageIdType.ZERO : messageId;
            exception = (CvtResultsException) result;
            // in order to make this stand out in the test case description, we will add it as a failure.
            CvtResult cvtResult = addFailure( exception.getArguments().get( "errorCode" ).toString(), messageId, combine( args, // NON-NLS
                    ( (CvtResultsException) result ).getArguments() ) ); // NON-NLS

            // Repeats the failure text as a comment on the same message, so it shows in the test
            // case details.
            setComment( messageId, cvtResult.getErrorText() );

            if ( exception.isTerminateTestCase() )
            {
                // Not flagged as an error, because the failure was already recorded above. Only
                // termination is signalled.
                return new ExecuteGroovyResult( false, true, exception );
            }
            return new ExecuteGroovyResult();
        }
        else if ( result instanceof Boolean )
        {
            return new ExecuteGroovyResult( false, result );
        }
        else if ( ( result instanceof Long ) || ( result instanceof Integer ) )
        {
            return new ExecuteGroovyResult( false, result );
        }
        else if ( result instanceof Exception )
        {
            // Only logged here. The caller receives it as an error result and records E-XX-00011
            // for it.
            infof( "executeGroovy is returning an exception" );
        }

        return new ExecuteGroovyResult( true, result );
    }

    /**
     * This treats the template as one String that is then executed.
     *
     * @param template
     * @return
     */
    protected String executeGroovy( final GroovyTemplate template )
    {
        // Returns "" when there is nothing to run or no context, never null from this method.
        if ( template.isEmpty() || context == null )
        {
            return "";
        }
        return this.context.execute( template );
    }

    /**
     * @return the context
     */
    protected TcdImplementationContext getContext()
    {
        return this.context;
    }

    /**
     * Convenience method that looks up the device through the parent's context.
     *
     * @param id
     * @return
     */
    protected G2sDeviceIdentifier getDevice( final DeviceIdReference id )
    {
        // Uses the parent's context rather than this one, so device lookup works even when this
        // analyzer has no context.
        return this.parent.getContext().getDevice( id );
    }

    /**
     * @return the parent
     */
    protected EgmStepSkeleton getParent()
    {
        return this.parent;
    }

    /**
     * Convenience method.
     *
     * @return
     */
    protected G2SSchemaVersion getSchemaVersion()
    {
        // Without a context, parsing in executeGroovy falls back to the default schema version.
        if ( context == null )
        {
            return G2SSchemaVersion.getDefault();
        }
        return this.context.getSchemaVersion();
    }

    /**
     * Convenience method.
     *
     * @return
     */
    protected MessageIdType getStartStepMessageId()
    {
        return this.parent.getStartStepMessageId();
    }

    /**
     * Convenience method.
     *
     * @return
     */
    protected GUID getStepId()
    {
        return this.parent.getStepId();
    }

    /**
     * @return the t3
     */
    protected T3 getT3()
    {
        return this.t3;
    }

    /**
     * Convenience method.
     *
     * @param t2
     * @param errorCodes
     * @return
     */
    protected boolean isErrorCode( final TranscriptableMessage t2, final Collection<String> errorCodes )
    {
        return this.parent.isErrorCode( t2, errorCodes );
    }

    /**
     * Convenience method.
     *
     * @param t2
     * @param errorCodes
     * @return
     */
    protected boolean isErrorCode( final TranscriptableMessage t2, final String... errorCodes )
    {
        return this.parent.isErrorCode( t2, errorCodes );
    }

    /**
     * @return the stepFailed
     */
    protected boolean isStepFailed()
    {
        return this.stepFailed;
    }

    /**
     * Convenience method that delegates to the Parent EgmStepSkeleton in order to scrape the current event report and execute
     * some kind of event checking.
     *
     * @param t2
     * @param request
     * @return
     */
    protected AssertEventResults sendEventReportToEventChecker( final TranscriptableMessage t2, final EventAnalyzer.EventAnalyzerRequest request )
    {
        return this.parent.sendEventReportToEventChecker( t2, request );
    }

    /**
     * @param messageId
     * @param msg
     * @param args
     */
    protected void setComment( final MessageIdType messageId, final String msg, final Object... args )
    {
        // Silently drops the comment when there is no context.
        if ( this.context != null )
        {
            this.context.setComment( messageId, msg, args );
        }
    }

    /**
     * @param message
     * @param msg
     * @param args
     */
    protected void setComment( final TranscriptableMessage message, final String msg, final Object... args )
    {
        setComment( message.getMessageId(), msg, args );
    }

    /**
     * @param stepFailed
     *            the stepFailed to set
     */
    protected void setStepFailed( final boolean stepFailed )
    {
        // stepFailed is meant only to go from false to true. Clearing it is logged as an error but
        // still applied.
        if ( this.stepFailed && !stepFailed )
        {
            errorf( "There is some funny business in AnalyzerSkeleton#setStepFailed.  Please tell Robin." );
        }
        this.stepFailed = stepFailed;
    }

    /**
     * @param name
     * @param value
     *            Convenience method.
     */
    protected void setVariable( final GroovyVariableName name, final Object value )
    {
        if ( this.context == null )
        {
            return;
        }
        this.context.setVariable( name, value );
    }

    protected void updateStepFailed( final boolean failed )
    {
        // Sticky OR: once a failure is seen, later calls with false leave it set.
        this.stepFailed |= failed;
    }

    // ////////////////////////////////////////////////////////////////
    // // PRIVATE METHODS ///
    // //////////////////////////////////////////////////////////////


    private final CvtResult addResult( final boolean failed, final String errorCode, final MessageIdType messageId, final Map<String, Object> args )
    {
        // Marks this analyzer failed before forwarding to the parent, so isStepFailed reflects
        // every failure added through addFailure.
        updateStepFailed( failed );
        return this.parent.addResult( failed, errorCode, messageId, args );
    }

    private final CvtResult addResult( final boolean failed, final String errorCode, final MessageIdType messageId, final Object... args )
    {
        updateStepFailed( failed );
        return this.parent.addResult( failed, errorCode, messageId, args );
    }

    /**
     * Convenience method that combines two maps together.
     *
     * @param first
     * @param second
     * @return
     */
    private Map<String, Object> combine( final Map<String, Object> first, final Map<String, Object> second )
    {
        // Later maps win on equal keys. For example, first {a=1, b=2} and second {b=3} give {a=1,
        // b=3}.
        Map<String, Object> result = CollectionUtil.<String, Object> newMap( "result", String.class );
        result.putAll( first );
        result.putAll( second );
        return result;
    }

    // ///////////////////////////
    // // PRIVATE VARIABLES ///
    // /////////////////////////

    private boolean cancelHit;

    private final TcdImplementationContext context;

    private final EgmStepSkeleton parent;

    private boolean stepFailed;


    private final T3 t3;

    private boolean terminateTestCase;


    /**
     * Inner class used internally to analyzers.
     */
    protected class MessageAnalyzer extends LoggerProvider
    {

        /**
         * Helper that runs the registered scripts against one request message. It publishes the
         * parsed command under the binding name before the scripts run.
         */
        protected MessageAnalyzer( final EgmStepSkeleton parent, final GroovyVariableName binding )
        {
            super( parent );
            this.parent = parent;
            this.binding = binding;
            this.assumeValid = false;
            this.groovyScripts = new ArrayList<>();
            this.globalTokens = CollectionUtil.<String, String> newMap( "globalTokens", String.class );
        }

        /**
         * @return the globalTokens
         */
        public final Map<String, String> getGlobalTokens()
        {
            return this.globalTokens;
        }

        /**
         * @return the assumeValid
         */
        public boolean isAssumeValid()
        {
            return this.assumeValid;
        }

        /**
         * Convenience method that adds a groovy script to be executed on the message passed into the 'analyze' method.
         */
        protected final void addGroovyScript( final GroovyScript groovy )
        {
            this.groovyScripts.add( groovy );
        }

        /**
         * Convenience method that adds multiple groovy scripts to be executed on the message passed into the 'analyze' method.
         */
        protected final void addGroovyScripts( final Collection<GroovyScript> groovies )
        {
            for ( GroovyScript groovy : groovies )
            {
                addGroovyScript( groovy );
            }
        }

        /**
         * Convenience method that will be used to add a token when it is encountered in the message being analyzed. This is
         * needed when the groovy used to modify the message-to-be-verified cannot be hard coded.
         */
        protected final void addToken( final String name, final String value )
        {
            this.globalTokens.put( name, value );
        }

        /**
         * Convenience method that will be used to add multiple tokens at one time when those tokens are encountered in the
         * message being analyzed. This is needed when the groovy used to modify the message-to-be-verified cannot be hard
         * coded.
         */
        protected final void addTokens( final Map<String, String> newGlobalTokens )
        {
            this.globalTokens.putAll( newGlobalTokens );
        }

        protected final void executeGroovy( final TranscriptableMessage requestMessage )
        {
            if ( requestMessage == null )
            {
                return;
            }
            // If every script is empty, the method returns before binding variables or parsing the
            // message.
            boolean needToExecute = false;
            for ( GroovyScript script : this.groovyScripts )
            {
                if ( !script.isEmpty() )
                {
                    needToExecute = true;
                }
            }
            if ( !needToExecute )
            {
                return;
            }

            // This is needed when we inject additional message assertions in and we want to
            // provide feedback into the Test Case Details view.
            AnalyzerSkeleton.this.setVariable( new GroovyVariableName( "messageId" ), // NON-NLS
                    requestMessage.getMessageId() );
            // The "messageId" bound just above is what executeGroovy reads back when a script
            // returns a CvtResultsException.
            AnalyzerSkeleton.this.setVariable( new GroovyVariableName( "tcd" ), // NON-NLS
                    this.parent.getParent() );

            // Push the AbstractG2SCommand for this message into the binding.
            try
            {
                // Both the message and the command are built with the same schema version, which
                // is the default when there is no context.
                G2sCommandFactory factory = new CvtG2sCommandFactory( getSchemaVersion() );
                G2sMessage message = G2SMessageFactory.getInstance( requestMessage, getSchemaVersion() );
                AbstractG2SCommand command = factory.newInstance( message );
                CommandWrapper wrapper = new CommandWrapper( requestMessage, command );

                AnalyzerSkeleton.this.setVariable( this.binding, wrapper );
            }
            catch ( G2SMessageValidationException e )
            {
                // A wrapper is bound in every branch, so scripts can rely on the binding existing.
                // It is logged as an error only when the request was neither an intentional error
                // nor a transport error.
                if ( requestMessage.isErrorIntentional() )
                {
                    debugf( "        Unable to validate Transcriptable Message before converting to an AbstractG2SCommand but that is expected since the request is an intentional error." );
                }
                else if ( !requestMessage.isErrorIntentional() && !requestMessage.isTransportError() )
                {
                    errorf( "       Unable to validate Transcriptable Message before converting to an AbstractG2SCommand instance in order to put it into the Groovy binding." );
                    Collection<G2SMessageValidationException.ErrorRecord> errors = e.explain();
                    for ( G2SMessageValidationException.ErrorRecord error : errors )
                    {
                        errorf( "           * %s", error );
                    }
                }
                // FakeCommandWrapper gives scripts a getCommandName() that returns "" in place of
                // a real command.
                CommandWrapper wrapper = new CommandWrapper( requestMessage, new FakeCommandWrapper() );
                AnalyzerSkeleton.this.setVariable( this.binding, wrapper );
            }
            catch ( G2sCommandFactory.G2sCommandFactoryException e )
            {
                if ( !requestMessage.isErrorIntentional() && !requestMessage.isTransportError() )
                {

                    errorf( "       Unable to convert Transcriptable Message to an AbstractG2SCommand instance in order to put it into the Groovy binding." );
                    errorf( "           requestMessage.errorIntentional: %s", requestMessage.isErrorIntentional() );
                }
                // A factory failure binds a plain Object, which has no getCommandName().
                CommandWrapper wrapper = new CommandWrapper( requestMessage, new Object() );
                AnalyzerSkeleton.this.setVariable( this.binding, wrapper );
            }

            // Scripts run in the order they were added. A termination request from one script does
            // not stop the scripts after it.
            for ( GroovyScript groovy : this.groovyScripts )
            {
                if ( groovy.isEmpty() )
                {
                    continue;
                }
                ExecuteGroovyResult result = AnalyzerSkeleton.this.executeGroovy( groovy );
                infof( "Groovy Result: %s", result );
                if ( result.isError() )
                {
                    // Only an Exception return value is recorded as a failure, together with the
                    // serial number of the last log message. Other error values appear only in the
                    // log line above.
                    if ( result.getReturnValue() instanceof Exception )
                    {
                        Exception e = (Exception) result.getReturnValue();
                        addFailure( "E-XX-00011", requestMessage.getMessageId(), "exceptionMessage", e.getMessage(), // NON-NLS
                                "exceptionId", Long.toString( Log4jHostLogger.getLastMessageSerialNumber() ) ); // NON-NLS
                    }
                }
                if ( result.isTerminateTestCase() )
                {
                    // Only ever set to true here. It is never cleared by this loop.
                    AnalyzerSkeleton.this.setTerminateTestCase( true );
                }
            }
        }

        /**
         * @return the binding
         */
        protected final GroovyVariableName getBinding()
        {
            return this.binding;
        }

        /**
         * @return the parent
         */
        protected final EgmStepSkeleton getParent()
        {
            return this.parent;
        }

        /**
         * @return true, if is groovy empty
         */
        protected boolean isGroovyEmpty()
        {
            // Also true when no scripts were added.
            for ( GroovyScript groovyScript : this.groovyScripts )
            {
                if ( !groovyScript.isEmpty() )
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * @param assumeValid
         *            the assumeValid to set
         */
        protected final void setAssumeValid( final boolean assumeValid )
        {
            this.assumeValid = assumeValid;
        }

        /**
         * @param binding
         *            the binding to set
         */
        protected final void setBinding( final GroovyVariableName binding )
        {
            this.binding = binding;
        }

        /**
         * This is a convenience method that allows the Global Map of tokens to be sent into a Groovy script.
         */
        protected final Object[] tokensToArray()
        {
            return tokensToArray( new ArrayList<String>() );
        }

        /**
         * This is a convenience method that allows the Global Map of tokens to be sent into a Groovy script.
         */
        protected final Object[] tokensToArray( final Collection<String> newTokens )
        {
            // Flattens tokens as key, value pairs, then appends newTokens. For example, {a=1} with
            // [b, 2] gives [a, 1, b, 2].
            List<String> result = new ArrayList<>();
            for ( Map.Entry<String, String> entry : this.globalTokens.entrySet() )
            {
                result.add( entry.getKey() );
                result.add( entry.getValue() );
            }
            result.addAll( newTokens );
            return result.toArray( new Object[0] );
        }

        /**
         * This is a convenience method that allows the Global Map of tokens to be sent into a Groovy script.
         */
        protected final Object[] tokensToArray( final String... tokens )
        {
            List<String> result = new ArrayList<>();
            for ( Map.Entry<String, String> entry : this.globalTokens.entrySet() )
            {
                result.add( entry.getKey() );
                result.add( entry.getValue() );
            }
            Collections.addAll( result, tokens );
            return result.toArray( new Object[0] );
        }

        private GroovyVariableName binding;

        private boolean assumeValid;

        private final List<GroovyScript> groovyScripts;

        private final Map<String, String> globalTokens;

        private final EgmStepSkeleton parent;

        public class FakeCommandWrapper
        {

            FakeCommandWrapper()
            {}

            public String getCommandName()
            {
                return "";
            }
        }
    }
}
