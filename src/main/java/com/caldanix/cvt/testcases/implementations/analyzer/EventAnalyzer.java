/*
 * Collects one request per event code and, on analyze, runs the requests in the order they were
 * added. Each request fetches its event reports from T3 by code and index, once for each of its
 * count, and sends each report to the standard event checker through the outer analyzer. Every
 * result the checker returns becomes a failure and a comment on that message, and then the
 * request's Groovy scripts run on the report. All requests record into the outer analyzer's
 * failure state, so analyze returns false once any of them has recorded a failure. Requests are
 * created through request(), which ties each one to this outer instance.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.devices.AssertEventResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import uber.core.utils.GroovyUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Runs each requested event report through the standard event checker and records the failures it finds.
 */
public class EventAnalyzer extends AnalyzerSkeleton
{

    //--- Fields ---
    private final List<EventAnalyzerRequest>
            requests = new ArrayList<>();


    //--- Constructors ---
    public EventAnalyzer(final EgmStepSkeleton parent, final T3 t3) {
        // Creates the analyzer with no TcdImplementationContext, passing null to the base
        // constructor.
        this(parent, null, t3);
    }


    public EventAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3) {
        super(parent, context, t3);
    }


    //--- Public Methods ---
    @Override
    public boolean analyze() {
        this.infof( "        EventAnalyzer#analyze" );

        // An empty request list only logs a warning; the result still comes from the step-failed
        // state, which this analyzer leaves untouched in that case.
        if (this.requests.isEmpty()) {
            this.warnf( "            The Event Analyzer has no content.  The TCD is missing an appropriate <%s /> element and that is probably not what you want.", "assert-one-event-of" );
        }

        // Requests run in the order request() was called, and each one adds its failures to this
        // analyzer.
        for (EventAnalyzerRequest request : this.requests) {
            request.analyze();
        }

        this.debugf( "            stepFailed: %s", this.isStepFailed() );
        return !this.isStepFailed();
    }


    /**
     * The request is stored before it is returned, so settings the caller chains on it afterwards
     * are in place when analyze runs.
     */
    public EventAnalyzerRequest request(final EventCode eventCode) {
        EventAnalyzerRequest request = new EventAnalyzerRequest(this.getParent(), eventCode);
        this.requests.add(request);

        return request;
    }


    @Override
    public String toString() {
        return "EventAnalyzer( requests=" + this.requests.size() + " )";
    }


    /**
     * Resolves the message text for an error code, with args filling its placeholders; used to
     * build the comment for each checker result.
     */
    String getErrorText(final ErrorCode errorCode, final Map<String, Object> args) {
        return TcdImplementationContext.getErrorText(errorCode, args);
    }


    //--- Inner Classes ---
    public class EventAnalyzerRequest extends AnalyzerSkeleton.MessageAnalyzer
    {
        //--- Fields ---
        private int count;
        /**
         * The event code whose reports this request fetches from T3.
         */
        private final EventCode eventCode;

        /**
         * Parameter values already resolved when eventParams() runs; analyze only logs them.
         */
        private final Map<String, String>
                eventParams;

        /**
         * The status, meters and transaction error codes all start EMPTY and are exposed only
         * through their getters.
         */
        private ErrorCode metersErrorCode;
        private boolean retry;
        private ErrorCode statusErrorCode;
        private ErrorCode transactionErrorCode;


        //--- Constructors ---
        EventAnalyzerRequest(final EgmStepSkeleton parent, final EventCode eventCode) {
            // The Groovy variable name defaults to "event"; binding() replaces it.
            super(parent, new GroovyVariableName("event"));

            this.eventCode = eventCode;
            this.eventParams     = CollectionUtil.newMap("eventParams", String.class);

            this.statusErrorCode = ErrorCode.EMPTY;
            this.transactionErrorCode = ErrorCode.EMPTY;
            this.metersErrorCode = ErrorCode.EMPTY;
            // With the default count of 1, only the report at index 0 is checked.
            this.count = 1;
        }


        //--- Public Methods ---
        public EventAnalyzerRequest binding(final GroovyVariableName newBinding) {
            this.setBinding( newBinding );
            return this;
        }


        public EventAnalyzerRequest count(final int newCount) {
            // Zero and negative counts are rejected, so analyze always checks at least one report.
            ValidateUtils.isTrue(newCount > 0, "For now count cannot be zero.");
            this.count = newCount;
            return this;
        }


        // Values containing "$" are evaluated as Groovy templates; the rest are copied as is.
        public EventAnalyzerRequest eventParams(final Map<String, String> newEventParams, final CaldaNixBinding binding) {
            // Entries are merged into the existing map, and a repeated key overwrites the earlier
            // value.
            for(Map.Entry<String, String> entry : newEventParams.entrySet()) {
                if (entry.getValue().contains("$")) {

                    binding.toBinding();
                    try {
                        // The template is evaluated against the variables from the given binding,
                        // and its output is stored under the same key.
                        String value = GroovyUtil.executeTemplate(binding.toBinding(), entry.getValue());
                        this.eventParams.put(entry.getKey(), value);
                    } catch (GroovyUtil.GroovyUtilException e) {
                        // When the template fails, the error is logged and the key is not written,
                        // so any earlier value for that key stays.
                        this.errorf( e, "Unable to execute Groovy template '%s'", entry.getValue() );
                    }
                }
                else {
                    this.eventParams.put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }


        public int getCount() {
            return this.count;
        }


        public EventCode getEventCode() {
            return this.eventCode;
        }


        public Map<String, String> getEventParams() {
            return this.eventParams;
        }


        public ErrorCode getMetersErrorCode() {
            return this.metersErrorCode;
        }


        public ErrorCode getStatusErrorCode() {
            return this.statusErrorCode;
        }


        public ErrorCode getTransactionErrorCode() {
            return this.transactionErrorCode;
        }


        /**
         * Adds the given tokens through the base class and returns this request for chaining.
         */
        public EventAnalyzerRequest globalTokens(final Map<String, String> globalTokens) {
            this.addTokens( globalTokens );
            return this;
        }


        public EventAnalyzerRequest globalTokens(final String name, final String value) {
            this.addToken( name, value );
            return this;
        }


        public EventAnalyzerRequest groovyScript(final GroovyScript groovy) {
            this.addGroovyScript( groovy );
            return this;
        }


        public EventAnalyzerRequest groovyScripts(final Collection<GroovyScript> groovies) {
            this.addGroovyScripts( groovies );
            return this;
        }


        public boolean isRetry() {
            return this.retry;
        }


        public EventAnalyzerRequest metersErrorCode(final ErrorCode newMetersErrorCode) {
            this.metersErrorCode = newMetersErrorCode;
            return this;
        }


        public EventAnalyzerRequest optional(final boolean newOptional) {
            // Currently ignored.
            return this;
        }


        public EventAnalyzerRequest retry(final boolean newRetry) {
            this.retry = newRetry;
            return this;
        }


        public EventAnalyzerRequest statusErrorCode(final ErrorCode newStatusErrorCode) {
            this.statusErrorCode = newStatusErrorCode;
            return this;
        }


        @Override
        public String toString() {
            return "EventAnalyzer$EventAnalyzerRequest( eventCode=" + this.eventCode + ", count=" + this.count + ", errorCodes=" + this.statusErrorCode + "/" + this.metersErrorCode + "/" + this.transactionErrorCode + " )";
        }


        public EventAnalyzerRequest transactionErrorCode(final ErrorCode newTransactionErrorCode) {
            this.transactionErrorCode = newTransactionErrorCode;
            return this;
        }


        /**
         * Checks report indexes 0 to count-1; for example, a count of 3 checks reports 0, 1 and 2.
         * A missing report skips the Groovy step only for that index, and the loop carries on.
         */
        void analyze() {
            for (int i = 0; i < count; i++) {
                this.infof( "            eventCode     : #%d %s", i, eventCode );
                TranscriptableMessage requestMessage = this.sendToStandardEventChecker(i);
                if (requestMessage != null) {
                    this.executeGroovy( requestMessage );
                }
            }
        }


        /**
         * The count parameter holds the zero-based report index passed to T3, not the request's
         * count.
         */
        private TranscriptableMessage sendToStandardEventChecker(final int count) {
            TranscriptableMessage requestMessage = EventAnalyzer.this.getT3().getEventReport(this.eventCode, count);
            if (requestMessage == null) {
                return null;
            }

            // The checks are chained, so the first missing field and every field after it print as
            // "null". The format truncates the message id to 6 characters and the command name to
            // 35.
            if (requestMessage.getMessageId() == null) {
                this.infof("        Request       : %6.6s %-35.35s %s", "null", "null", "null");
            }
            else if (requestMessage.getQualifiedCommandName() == null) {
                this.infof("        Request       : %6.6s %-35.35s %s", requestMessage.getMessageId(), "null", "null");
            }
            else if (requestMessage.getSummary() == null) {
                this.infof("        Request       : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), "null");
            }
            else {
                this.infof("        Request       : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), requestMessage.getSummary());
            }

            // The request itself is passed along with the report.
            AssertEventResults results = EventAnalyzer.this.sendEventReportToEventChecker(requestMessage, this);
            if (results.isEmpty()) {
                this.infof( "        Event is OK." );
            }
            else {
                this.infof( "        Standard Event Checker found a problem." );
                this.infof( "            Event Params: %s", eventParams);

                // Each checker result adds a failure and calls setComment with the same message
                // id, so a report with several problems sets several comments on that id.
                for (AssertEventResults.AssertEventResult result : results.getResults()) {
                    this.infof( "            * %s", result );
                    for (Map.Entry<String, Object> entry : result.getArguments().entrySet()) {
                        this.infof( "                %-16.16s = %s", entry.getKey(), entry.getValue() );
                    }

                    EventAnalyzer.this.addFailure( result.getErrorCode(), requestMessage, result.getArguments() );

                    // The raw error code is wrapped in an ErrorCode to look up its text, and the
                    // result's arguments supply the substitution values.
                    String errorText = EventAnalyzer.this.getErrorText( new ErrorCode(result.getErrorCode()), result.getArguments() );
                    EventAnalyzer.this.setComment( requestMessage.getMessageId(), errorText );
                }
            }
            // The report is returned even when the checker found problems, so the Groovy scripts
            // still run on it.
            return requestMessage;
        }

    }


}
