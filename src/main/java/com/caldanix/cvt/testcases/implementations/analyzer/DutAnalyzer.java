/*
 * Looks up a DUT result by name in T3, parses it as a communications DUT result, and turns its
 * outcome into at most one failure using the error code configured for that outcome. The fluent
 * setters configure the analyzer before analyze runs, and the name must be set by then. Each
 * outcome's error code starts as ErrorCode.EMPTY, which makes that outcome pass without recording
 * anything. The cancel flag is cleared on every run and set only when a CANCEL outcome has a
 * configured code. The tokens are copied into a fresh map and handed over with the failure.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsDutResult;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;

import java.util.Map;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The DutAnalyzer maps the outcome of a named DUT result to the error code configured for that outcome.
 */
public class DutAnalyzer extends AnalyzerSkeleton {

    /**
     * The code recorded when the outcome is CANCEL; EMPTY means a cancel counts as a pass.
     */
    private ErrorCode       cancelSelected;
    private ErrorCode       falseSelected;
    private String          name;
    /**
     * Name/value pairs filled by token() and sent along with the failure; a repeated name replaces
     * the earlier value.
     */
    private final Map<String, String>
                            tokens      = CollectionUtil.newMap( "tokens", String.class );
    private ErrorCode       trueSelected;


    /**
     * All three outcome codes start EMPTY, so any outcome not configured passes; name stays null
     * until name() is called.
     */
    public DutAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3 ) {
        super( parent, context, t3 );
        this.trueSelected  = ErrorCode.EMPTY;
        this.falseSelected = ErrorCode.EMPTY;
        this.cancelSelected = ErrorCode.EMPTY;
    }

    @Override
    public boolean analyze() {
        // The name is the lookup key into T3, so it is checked before anything else runs.
        ValidateUtils.notEmpty( this.name, "This analyzer is not properly initialized." );

        // Start over.  We don't know what the prior analyzer did.
        this.setCancelHit( false );

        this.infof( "    DutAnalyzer#analyze" );

        // A null here means T3 holds no DUT result under this name, which ends the run as a fail
        // with no failure entry.
        TranscriptableMessage result = this.getT3().getDutResult(this.name);

        if (result == null) {
            this.errorf( "    There was no DUT result with name '%s'.  DUT Analyzer cannot proceed.", this.name );
            return false;
        }

        try {
            // Parsing uses the current schema version; a validation error jumps to the catch,
            // which returns false without adding a failure.
            G2sMessage resultMessage = G2SMessageFactory.getInstance( result, this.getSchemaVersion() );
            CommunicationsDutResult dutResult = new CommunicationsDutResult( resultMessage );

            this.infof( "        dutResult.name   : %s", dutResult.getName() );
            this.infof( "        dutResult.type   : %s", dutResult.getType() );
            this.infof( "        dutResult.outcome: %s", dutResult.getOutcome() );

            // Discover what error code if any we should add
            ErrorCode errorCode = ErrorCode.EMPTY;

            // Each configured outcome with an EMPTY code returns true at once, skipping addFailure
            // and the step-failed check. For example, FALSE with falseSelected EMPTY returns true,
            // while FALSE with falseSelected set records that code and falls through.
            switch( dutResult.getOutcome() ) {
            case TRUE:
                if (this.trueSelected.isEmpty()) {
                    return true;
                }
                errorCode = this.trueSelected;
                break;
            case FALSE:
                if (this.falseSelected.isEmpty()) {
                    return true;
                }
                errorCode = this.falseSelected;
                break;
            case CANCEL:
                if (this.cancelSelected.isEmpty()) {
                    return true;
                }
                errorCode = this.cancelSelected;
                // The cancel flag is raised only here, after a code for CANCEL is known to exist.
                this.setCancelHit( true );
                break;
            // These two outcomes are logged as errors but return true with no failure recorded.
            case INTERRUPTED:
            case TIMEOUT:
                this.errorf( "        We got a DUT outcome %s which we do not supported.", dutResult.getOutcome() );
                return true;
            }

            this.infof( "        errorCode        : %s", errorCode );

            // The unparsed TranscriptableMessage is attached, not the parsed G2sMessage, together
            // with a fresh copy of the tokens.
            this.addFailure( errorCode.getValue(), result, this.tokensAsMap() );

        } catch (G2SMessageValidationException e) {
            this.errorf( e, "        Unable to parse the DUT result." );
            return false;
        }

        this.debugf( "        stepFailed: %s", this.isStepFailed() );
        // Pass or fail is read back from the base class's step-failed state after addFailure.
        return !this.isStepFailed();
    }


    public DutAnalyzer cancelSelected(final ErrorCode newCancelSelected) {
        this.cancelSelected = newCancelSelected;
        return this;
    }


    public DutAnalyzer falseSelected(final ErrorCode newFalseSelected) {
        this.falseSelected = newFalseSelected;
        return this;
    }


    /**
     * Sets the DUT result name that analyze requires.
     */
    public DutAnalyzer name(final String newName) {
        this.name = newName;
        return this;
    }


    public DutAnalyzer token(final String newName, final String newValue) {
        this.tokens.put(newName, newValue);
        return this;
    }


    @Override
    public String toString() {
        return "DutAnalyzer( name=" + this.name + ", trueSelected=" + this.trueSelected + ", falseSelected=" + this.falseSelected + ", cancelSelected=" + this.cancelSelected + ", tokens=" + this.tokens.size() + " )";
    }


    public DutAnalyzer trueSelected(final ErrorCode newTrueSelected) {
        this.trueSelected = newTrueSelected;
        return this;
    }


    /**
     * Widens the String tokens into the Map<String, Object> that addFailure takes, building a new
     * map on each call.
     */
    private Map<String, Object> tokensAsMap() {
        Map<String, Object> result = CollectionUtil.newMap( "result", String.class );
        result.putAll( this.tokens );
        return result;
    }

}
