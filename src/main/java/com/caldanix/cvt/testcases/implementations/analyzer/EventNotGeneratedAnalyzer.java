/*
 * Passes when T3 holds no event report for the configured event code. Otherwise it records a
 * failure under the configured error code and a comment on the message that carried the event. The
 * event code starts as EventCode.EMPTY and is validated when analyze runs, so eventCode() must be
 * called before that. The error code defaults to an empty string until errorCode() sets it.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.util.Map;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The EventNotGeneratedAnalyzer checks T3 for the given event.  It should never show up.
 */
public class EventNotGeneratedAnalyzer extends AnalyzerSkeleton {

    //--- Fields ---
    private String errorCode = "";
    /**
     * Starts EMPTY so that an analyzer left unconfigured is caught by the check in analyze.
     */
    private EventCode eventCode = EventCode.EMPTY;
    private final Map<String, String>
            tokens;


    //--- Constructors ---
    public EventNotGeneratedAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3) {
        super(parent, context, t3);

        this.tokens = CollectionUtil.newMap("tokens", String.class);
    }


    //--- Public Methods ---
    @Override
    public boolean analyze() {
        this.infof( "    EventNotGeneratedAnalyzer#analyze" );
        this.infof( "        eventCode: %s", this.eventCode );

        // The event code must be set before it is used for the lookup.
        ValidateUtils.notEmpty( this.eventCode);

        // A single lookup by code; any non-null result counts as the event having been generated.
        TranscriptableMessage transcriptableMessage = this.getT3().getEventReport(this.eventCode);

        // Finding no report is the passing case, and it returns before any failure or comment is
        // recorded.
        if (transcriptableMessage == null) {
            this.infof( "        As expected, the event was not found." );
            return true;
        }

        this.errorf( "       Event %s should not have been generated.", this.eventCode );

        // The failure is keyed to the offending message's id, with the event code passed as the
        // "eventCode" argument.
        this.addFailure( this.errorCode, transcriptableMessage.getMessageId(), "eventCode", this.eventCode );
        this.setComment( transcriptableMessage.getMessageId(), "We received the unexpected event %s", this.eventCode );

        this.debugf( "        stepFailed: %s", this.isStepFailed() );

        // After the failure is added, the result comes from the base class's step-failed state.
        return !this.isStepFailed();
    }


    /**
     * Sets the error code recorded when the event does show up; it is an empty string until this
     * is called.
     */
    public EventNotGeneratedAnalyzer errorCode(final String newErrorCode) {
        this.errorCode = newErrorCode;
        return this;
    }


    public EventNotGeneratedAnalyzer eventCode(final EventCode newEventCode) {
        this.eventCode = newEventCode;
        return this;
    }


    public EventNotGeneratedAnalyzer token(final String name, final String value) {
        this.tokens.put(name, value);
        return this;
    }


    @Override
    public String toString() {
        return "EventNotGeneratedAnalyzer( eventCode=" + this.eventCode + ", errorCode=" + this.errorCode + ", tokens=" + this.tokens.size() + " )";
    }

}
