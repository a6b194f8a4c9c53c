package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

/**
 * Checks one eventHandler.clearEventSub exchange in order: the request, a G2SACK with G2S_none,
 * then an eventHandler.clearEventSubAck response. It stops at the first failed check.
 */
public class ClearEventSubAnalyzer extends AnalyzerSkeleton
{

    /**
     * @param parent
     * @param t3
     */
    public ClearEventSubAnalyzer( final EgmStepSkeleton parent, final T3 t3 )
    {
        // With no context, failures are still recorded, but comments and Groovy are skipped.
        this( parent, null, t3 );
    }

    /**
     * @param parent
     * @param context
     * @param t3
     */
    public ClearEventSubAnalyzer( final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3 )
    {
        super( parent, context, t3 );
    }

    /*
     * (non-Javadoc)
     * @see com.caldanix.cvt.testcases.implementations.analyzer.AnalyzerSkeleton#analyze()
     */
    @Override
    public boolean analyze()
    {
        infof( "    ClearEventSubAnalyzer#analyze" ); // NON-NLS
        TranscriptableMessage requestMessage = getT3().getFirstMessage( "eventHandler.clearEventSub", farEnd() ); // NON-NLS
        infof( "        G2S Request : %s", requestMessage ); // NON-NLS
        if ( requestMessage == null )
        {
            errorf( "ClearEventSubAnalyzer expected to find a %s but not did not get it.", "eventHandler.clearEventSub" ); // NON-NLS
            return false;
        }
        TranscriptableMessage g2sAck = getT3().getAckMessage( requestMessage );
        infof( "        G2S ACK     : %s", g2sAck ); // NON-NLS
        if ( g2sAck == null ) // we have a problem
        {
            // No ACK exists, so the failure and comment attach to the request.
            addFailure( "E-XX-00002", requestMessage );
            setComment( requestMessage, "The EGM did not send back a G2SACK." ); // NON-NLS
            return false;
        }
        // A transport error counts as a missing ACK and is reported with the same code.
        if ( g2sAck.isCommand( "communications.transportError" ) ) // NON-NLS
        {
            addFailure( "E-XX-00002", g2sAck );
            setComment( g2sAck, "The EGM did not send back a G2SACK." ); // NON-NLS
            return false;
        }
        if ( !g2sAck.getErrorCode().equals( "G2S_none" ) ) // NON-NLS
        {
            infof( "        G2SACK has the wrong error code. Expected %s, got %s", "G2S_none", g2sAck.getErrorCode() ); // NON-NLS
            addFailure( "E-XX-00005", g2sAck, "errorCode", g2sAck.getErrorCode() ); // NON-NLS
            setComment( g2sAck, "Expected errorCode %s", "G2S_none" ); // NON-NLS
            return false;
        }
        // WE have an ACK
        // There should be a G2S Response
        TranscriptableMessage responseMessage = getT3().getApplicationResponse( requestMessage );
        infof( "        G2S Response: %s", responseMessage ); // NON-NLS
        // if we didn't receive a G2S response it means that the EGM is not going to respond.
        if ( responseMessage == null )
        {
            errorf( "ClearEventSubAnalyzer expected to find a %s but not did not get it.", "eventHandler.clearEventSubAck" ); // NON-NLS
            // Attached to the step's start message, because there is no response message to attach
            // it to.
            addFailure( "E-CM-00038", getStartStepMessageId() );
            return false;
        }
        if ( !responseMessage.isCommand( "eventHandler.clearEventSubAck" ) ) // NON-NLS
        {
            errorf( "ClearEventSubAnalyzer found the G2S response %s but expected %s.", responseMessage.getQualifiedCommandName(),
                    "eventHandler.clearEventSubAck" );
            // the failure is attached to the start step message, not to the response
            addFailure( "E-XX-00003", getStartStepMessageId(), "expected", "eventHandler.clearEventSubAck", // NON-NLS
                    "actual", responseMessage.getQualifiedCommandName() ); // NON-NLS
            return false;
        }
        // Still fails if a failure was recorded on this analyzer earlier, even though every check
        // here passed.
        return !isStepFailed();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "ClearEventSubAnalyzer()"; // NON-NLS
    }
}
