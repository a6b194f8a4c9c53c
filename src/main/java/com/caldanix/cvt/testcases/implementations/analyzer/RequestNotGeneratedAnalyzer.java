/*
 * Asserts that a given request command was not sent during the step, optionally skipping the check
 * when an earlier named activity succeeded. analyze() requires a non-empty command and consults a
 * Groovy parent step about the ifNotRequest activity. It then searches the transcript for the
 * first message of that command from this end. Finding none passes; finding one adds a failure
 * with the configured error code and comments on that message.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmStepSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.util.Map;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public class RequestNotGeneratedAnalyzer extends AnalyzerSkeleton {
    private String command = "";
    private String errorCode = "";
    private String ifNotRequest = "";
    private final Map<String, String> tokens = CollectionUtil.newMap( "tokens", String.class );

    public RequestNotGeneratedAnalyzer ( final EgmStepSkeleton parent, final TcdImplementationContext context,
                                         final T3 t3 ) {
        super( parent, context, t3 );
    }

    @Override
    public boolean analyze() {
        infof( "    RequestNotGeneratedAnalyzer#analyze" );
        infof( "        command: %s", this.command );

        // The default empty command is rejected here, so command() has to be called before
        // analyze().
        ValidateUtils.notEmpty( this.command );

        // The skip applies only when ifNotRequest is set and the parent is a
        // GroovyEgmStepSkeleton; for any other parent the assertion always runs.
        if ( !this.ifNotRequest.isEmpty() && this.getParent() instanceof GroovyEgmStepSkeleton ) {
            infof( "        ifNotRequest: %s", this.ifNotRequest );
            if ( ( (GroovyEgmStepSkeleton) this.getParent() ).isActivitySuccessful( this.ifNotRequest ) ) {
                infof(
                    "        Previous request was successful. So we will not continue with this assertion." );
                return true;
            }
            infof(
                "        Previous request was not successful. So we will continue with this assertion." );
        }

        TranscriptableMessage transcriptableMessage = this.getT3().getFirstMessage( command, thisEnd() );
        if ( transcriptableMessage == null ) {
            infof( "        As expected, the request was not found." );
            return true;
        } else {
            errorf( "       Request %s should not have been generated.", this.command );
            // The failure uses whatever error code was configured, including the empty default,
            // and points at the message that was found.
            this.addFailure( this.errorCode, transcriptableMessage.getMessageId(), "command", this.command );
            setComment( transcriptableMessage.getMessageId(), "We received the unexpected request %s",
                this.command );
            debugf( "        stepFailed: %s", this.isStepFailed() );
            // The result follows whether the failure marked the step failed, rather than being a
            // fixed false.
            return !this.isStepFailed();
        }

    }

    public RequestNotGeneratedAnalyzer command ( final String newCommand ) {
        this.command = newCommand;
        return this;
    }

    public RequestNotGeneratedAnalyzer errorCode ( final String newErrorCode ) {
        this.errorCode = newErrorCode;
        return this;
    }

    public RequestNotGeneratedAnalyzer ifNotRequest ( final String newIfNotRequest ) {
        this.ifNotRequest = newIfNotRequest;
        return this;
    }

    public RequestNotGeneratedAnalyzer token ( final String name, final String value ) {
        this.tokens.put( name, value );
        return this;
    }

    @Override
    public String toString() {
        return "RequestNotGeneratedAnalyzer( request=" + this.command + ", errorCode=" + this.errorCode
            + ", tokens=" + this.tokens.size() + " )";
    }
}
