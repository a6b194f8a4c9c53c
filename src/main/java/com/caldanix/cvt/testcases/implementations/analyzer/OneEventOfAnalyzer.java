/*
 * Checks that at least one of a group of expected events arrived during a step, reports a failure
 * code when none did, and then runs a separate event analysis on every event in the group. The
 * builder-style setters configure the analyzer before analyze() is called. analyze() first
 * evaluates an optional Groovy ignore condition, then reads each event's wait-for-event result
 * from the transcript, and picks a failure code from the group's single and retry flags. Finally
 * it hands each event to its own EventAnalyzer, which shares this analyzer's scripts, tokens,
 * binding and error codes, and any sub-analysis failure marks this step failed.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.Event;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForEvent;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public class OneEventOfAnalyzer extends AnalyzerSkeleton {
    private String ref; // used only for debugging. could be null.
    /**
     * Filled by token(); passed to every EventAnalyzer both as global tokens and, together with
     * the binding, as event parameters.
     */
    private final Map<String,String> globalTokens = CollectionUtil.newMap( "globalTokens", String.class );
    private final List<GroovyScript> groovyScripts = new ArrayList<>();
    /**
     * Groovy condition that makes analyze() pass without checking any event when it evaluates to
     * "true" or "1".
     */
    private GroovyTemplate ignore;
    private OneEventOf associatedEvent;
    private CaldaNixBinding binding;
    /**
     * These three error codes are forwarded unchanged to each EventAnalyzer; the matching setters
     * replace these defaults.
     */
    private ErrorCode statusErrorCode = new ErrorCode( "E-EH-00013" );
    private ErrorCode transactionErrorCode = new ErrorCode( "E-EH-00030" ); // for expected event missed.
    private ErrorCode metersErrorCode = new ErrorCode( "E-EH-00015" );

    public OneEventOfAnalyzer ( final EgmStepSkeleton parent, final TcdImplementationContext context,
                                 final T3 t3 ) {
        super( parent, context, t3 );
        ignore = GroovyTemplate.EMPTY; // avoid null checks
    }

    @Override
    public boolean analyze() {
        infof( "    OneEventOfAnalyzer#analyze" );
        infof( "        Ref             : %s", this.ref );
        infof( "        Associated Event: %s", this.associatedEvent.toString() );

        // An empty template skips evaluation. Any result other than exactly "true" or "1" (for
        // example "false", "TRUE" or "0") lets the analysis continue.
        if ( !this.ignore.isEmpty() ) {
            infof( "        Ignore          : %s", ignore );
            String result = this.executeGroovy( ignore );
            if ( result.equals( "true" ) || result.equals( "1" ) ) {
                infof( "        This <one-event-of /> has been ignored due to %s", ignore );
                return true;
            }
        }
        // Create our list of missed event codes
        final Set<EventCode> missedEventCodes = CollectionUtil.newSet( "missedEventCodes", EventCode.class );
        // Duplicate codes in the group collapse into one entry. Codes are removed below as their
        // events are received, leaving only the codes never received.
        for ( Event event : this.associatedEvent.getEvents() ) {
            missedEventCodes.add( event.getEventCode() );
        }
        boolean found = false;
        // Every event is checked even after a match, so the missed set ends up holding every code
        // for which no received wait-for-event was seen.
        for ( final Event event : this.associatedEvent.getEvents() ) {
            infof( "            Event: %s", event );
            if ( this.processWaitForEvent( event ) ) {
                found = true;
                infof( "        We found event %s.", event.getEventCode() );
                missedEventCodes.remove( event.getEventCode() );
            }
        }
        // Failures are raised only when no event at all arrived; once any event is found, the
        // remaining missed codes are not reported. A single-event group reports the first event's
        // code, while a multi-event group lists every missed code, and the retry flag selects a
        // different error code in each case.
        if ( !found ) {
            if ( this.associatedEvent.isSingle() ) {
                // With an empty event group the set is empty, so no failure is added even though
                // nothing was found.
                if ( !missedEventCodes.isEmpty() ) {
                    if ( this.associatedEvent.isRetry() ) {
                        this.addFailure( "E-EH-00038", this.getStartStepMessageId(),
                            "eventCode", this.associatedEvent.getFirstEvent().getEventCode().getValue() );
                    } else {
                        this.addFailure( "E-EH-00030", this.getStartStepMessageId(),
                            "eventCode", this.associatedEvent.getFirstEvent().getEventCode().getValue() );
                    }
                }
            } else {
                if ( !missedEventCodes.isEmpty() ) {
                    if ( this.associatedEvent.isRetry() ) {
                        this.addFailure( "E-EH-00056", this.getStartStepMessageId(),
                            "eventList", toEventList( missedEventCodes ) );
                    } else {
                        this.addFailure( "E-EH-00032", this.getStartStepMessageId(),
                            "eventList", toEventList( missedEventCodes ) );
                    }
                }
            }
        }
        // This second pass runs whatever the outcome above. Each event is reset and given a fresh
        // EventAnalyzer marked optional, carrying the group's retry flag and the event's own
        // count.
        for ( final Event event : this.associatedEvent.getEvents() ) {
            event.reset();
            final EventAnalyzer eventAnalyzer = new EventAnalyzer( this.getParent(), this.getContext(),
                this.getT3() );
            final EventAnalyzer.EventAnalyzerRequest request = eventAnalyzer.request( event.getEventCode() );
            request.binding( new GroovyVariableName( "event" ) );
            request.groovyScripts( this.groovyScripts );
            request.globalTokens( this.globalTokens );
            request.statusErrorCode( this.statusErrorCode );
            request.transactionErrorCode( this.transactionErrorCode );
            request.metersErrorCode( this.metersErrorCode );
            request.eventParams( this.globalTokens, this.binding );
            request.optional( true );
            request.retry( this.associatedEvent.isRetry() );
            request.count( event.getCount() );
            eventAnalyzer.analyze();
            if ( eventAnalyzer.isStepFailed() ) {
                this.setStepFailed( true );
            }
        }
        // Success means the step has not been marked failed by the time all sub-analyses are done.
        return !this.isStepFailed();
    }

    public OneEventOfAnalyzer associatedEvent ( final OneEventOf newAssociatedEvent ) {
        this.associatedEvent = newAssociatedEvent;
        return this;
    }

    public OneEventOfAnalyzer binding ( final CaldaNixBinding newBinding ) {
        this.binding = newBinding;
        return this;
    }

    /**
     * Adds to the existing scripts instead of replacing them, so repeated calls accumulate.
     */
    public OneEventOfAnalyzer groovyScripts ( final Collection<GroovyScript> newGroovyScripts ) {
        this.groovyScripts.addAll( newGroovyScripts );
        return this;
    }

    public OneEventOfAnalyzer metersErrorCode ( final ErrorCode newMetersErrorCode ) {
        this.metersErrorCode = newMetersErrorCode;
        return this;
    }

    public OneEventOfAnalyzer ref ( final String newRef ) {
        this.ref = newRef;
        return this;
    }

    public OneEventOfAnalyzer setIgnore ( final GroovyTemplate newIgnore ) {
        this.ignore = newIgnore;
        return this;
    }

    public OneEventOfAnalyzer statusErrorCode ( final ErrorCode newStatusErorrCode ) {
        this.statusErrorCode = newStatusErorrCode;
        return this;
    }

    /**
     * Setting a name that is already present overwrites its earlier value.
     */
    public OneEventOfAnalyzer token ( final String name, final String value ) {
        this.globalTokens.put( name, value );
        return this;
    }

    @Override
    public String toString() {
        return "OneEventOfAnalyzer( ref=" + this.ref + ", associatedEvent=" + this.associatedEvent
            + ", groovyScripts=" + this.groovyScripts.size() + " )";
    }

    public OneEventOfAnalyzer transactionErrorCode ( final ErrorCode newTransactionErrorCode ) {
        this.transactionErrorCode = newTransactionErrorCode;
        return this;
    }

    /**
     * Also attaches the failure's error text as a comment on the same message id, so the
     * missed-event failures in analyze() annotate the step's start message.
     */
    @Override
    protected CvtResult addFailure ( final String errorCode, final MessageIdType messageId,
                                     final Object... args ) {
        final CvtResult result = super.addFailure( errorCode, messageId, args );
        this.setComment( messageId, result.getErrorText() );
        return result;
    }

    /**
     * Returns true only when the transcript's wait-for-event record for the event's target device
     * and code converts to a command whose outcome is RECEIVED. A missing record, a conversion
     * error or any other outcome gives false. The target id is first resolved to a device and
     * checked with ValidateUtils.notNull.
     */
    private boolean processWaitForEvent ( final Event event ) {
        G2sDeviceIdentifier targetDevice = this.getDevice( event.getTargetId() );
        ValidateUtils.notNull( targetDevice, "Unable to find real target device %s", event.getTargetId() );
        TranscriptableMessage waitForEvent;
        CommunicationsWaitForEvent communicationsWaitForEvent;
        waitForEvent = this.getT3().getWaitForEvent( targetDevice, event.getEventCode() );
        if ( waitForEvent == null ) {
            errorf( "We did not get the %s we expected.  This is not good.  Please tell Robin.",
                "communications.waitForEvent" );
            return false;
        }
        try {
            G2sCommandFactory commandFactory = new CvtG2sCommandFactory( this.getSchemaVersion() );
            // The raw transcript message is parsed against the step's schema version and wrapped
            // as a typed command so its outcome can be read.
            G2sMessage message = G2SMessageFactory.getInstance( waitForEvent, this.getSchemaVersion() );
            communicationsWaitForEvent = commandFactory.newInstance(
                CommunicationsWaitForEvent.class, message );
            infof( "            waitForEvent  : %s", waitForEvent.getSummary() );
            if ( communicationsWaitForEvent.getOutcome() == CommunicationsWaitForEvent.Outcome.RECEIVED ) {
                return true;
            } else {
                // Optional and required misses both return false; the flag changes only the log
                // text, and the failure decision is left to analyze().
                if ( event.isOptional() ) {
                    infof( "            The optional event %s did not arrive.  That is fine.",
                        event.getEventCode() );
                    return false;
                }
                infof( "        The event %s did not arrive but was expected.", event.getEventCode() );
                return false;
            }

        } catch ( G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e ) {
            this.errorf( e, "       Unable to convert the Wait For Event" );
            return false;
        }
    }

    /**
     * Joins codes into readable text. A single code gives just its value; several codes are
     * separated by commas with " or " before the last, so A, B, C gives "A, B or C" and two codes
     * give "A or B". The order follows the set's iteration order.
     */
    private String toEventList ( final Set<EventCode> eventCodes ) {
        final UberStringBuilder builder = new UberStringBuilder();
        if ( eventCodes.size() == 1 ) {
            builder.append( CollectionUtil.getFirst( eventCodes ).getValue() );
        } else {
            int count = 0;

            for ( final EventCode eventCode : eventCodes ) {
                if ( count != 0 ) {
                    // count + 1 equals the size only for the last element, which is the one that
                    // gets the " or " separator.
                    if ( ( count + 1 ) == eventCodes.size() ) {
                        builder.append( " or " );
                    } else {
                        builder.append( ", " );
                    }
                }
                builder.append( eventCode.getValue() );

                count++;
            }
        }
        return builder.toString();
    }

}
