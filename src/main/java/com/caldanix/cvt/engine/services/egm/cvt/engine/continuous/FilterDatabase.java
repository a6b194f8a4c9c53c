/*
 * Decides whether each continuous-test-engine request falls inside a skipped stretch of the
 * transcript stream. Each entry names a test case and optional start and end step ids, where
 * GUID.ZERO means unset. filterOut passes every request to every entry in insertion order. Entries
 * read the test case and step ids from the message XML with the regex constants and set one shared
 * skipStream flag. The flag is kept between calls, so requests must arrive in stream order: a
 * matching start turns skipping on, and it stays on until an entry with a non-zero end step sees
 * that step's endStep.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.continuous;

import com.caldanix.cvt.core.types.TestCaseId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;

public final class FilterDatabase extends LoggerProvider implements UberCollection
{
    /**
     * Each pattern captures the quoted value of one XML attribute; for text containing
     * test-case-id-x="A1", group 1 is A1, and find() gives only the first occurrence.
     */
    public static final Pattern STEP_ID_PATTERN = Pattern.compile( "step-id-x=\"([^\"]+)\"" );
    public static final Pattern TEST_CASE_ID_PATTERN = Pattern.compile( "test-case-id-x=\"([^\"]+)\"" );
    public static final Pattern TEST_SESSION_ID_PATTERN = Pattern.compile( "test-session-id-x=\"([^\"]+)\"" );

    /**
     * Kept in insertion order with no duplicate check, so the same test case can be added more
     * than once.
     */
    private final List<FilterEntry> entries = new ArrayList<>();
    /**
     * Shared by all entries and kept as set between filterOut calls; only the entries or
     * setSkipStream change it.
     */
    private boolean skipStream;

    public FilterDatabase()
    {
        super( FilterDatabase.class, "filter-database" );
    }

    /**
     * With both step ids zero, skipping starts at the case's startTestCase or startStep message,
     * and no entry ever turns it off again.
     */
    public void add( final TestCaseId testCaseId )
    {
        add( testCaseId, GUID.ZERO );
    }

    public void add( final TestCaseId testCaseId, final GUID startStepId )
    {
        add( testCaseId, startStepId, GUID.ZERO );
    }

    /**
     * A zero start id means start at the test case itself; a zero end id means the entry never
     * clears the flag.
     */
    public void add( final TestCaseId testCaseId, final GUID startStepId, final GUID endStepId )
    {
        this.entries.add( new FilterEntry( testCaseId, startStepId, endStepId ) );
    }

    /**
     * Later entries see the flag as earlier ones left it, so for one request a later entry
     * clearing it overrides an earlier one setting it. When no entry matches, or the list is
     * empty, the previous value is returned.
     */
    public boolean filterOut( final ContinuousTestEngineRequest request )
    {
        for ( final FilterEntry entry : this.entries )
        {
            entry.filterOut( request );
        }
        return this.skipStream;
    }

    public int getSize()
    {
        return this.entries.size();
    }

    public boolean isEmpty()
    {
        return this.entries.isEmpty();
    }

    public boolean isSkipStream()
    {
        return this.skipStream;
    }

    public void setSkipStream( final boolean skipStream )
    {
        this.skipStream = skipStream;
    }

    /**
     * True when any entry names this test case, whatever its step range.
     */
    boolean isTestCaseFiltered( final TestCaseId testCaseId )
    {
        for ( final FilterEntry entry : this.entries )
        {
            if ( entry.getTestCaseId().equals( testCaseId ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-static, so it logs through the enclosing database and sets the database's shared flag.
     */
    public class FilterEntry
    {
        private final GUID endStepId;
        private final GUID startStepId;
        private final TestCaseId testCaseId;

        FilterEntry( final TestCaseId testCaseId, final GUID startStepId, final GUID endStepId )
        {
            this.testCaseId = testCaseId;
            this.startStepId = startStepId;
            this.endStepId = endStepId;
        }

        /**
         * Commands other than the three handled leave the flag untouched, as does a message that
         * lacks the searched attribute or names another test case.
         */
        void filterOut( final ContinuousTestEngineRequest request )
        {
            debugf( "Filter Out:" );
            debugf( "    request.command: %s", request.getCommand().getQualifiedCommandName() );


            switch ( request.getCommand().getQualifiedCommandName() )
            {
                case "communications.startTestCase":
                    debugf( "    stepId: %s", this.startStepId );

                    // An entry with a start step ignores the test case start and waits for that
                    // step's startStep.
                    if ( !this.startStepId.isZero() )
                    {
                        return;
                    }

                {
                    final XmlContent content = request.getTranscriptableMessage().getContent();
                    Matcher matcher = TEST_CASE_ID_PATTERN.matcher( content.getContent() );
                    if ( !matcher.find() ) return;

                    debugf( "    matcher: %s", matcher );
                    final TestCaseId testCaseId = TestCaseId.newInstance( matcher.group( 1 ) );
                    if ( !this.testCaseId.equals( testCaseId ) )
                    {
                        return;
                    }

                    debugf( "    Found a Test Case Start for %s", this.testCaseId );
                    setSkipStream( true );
                }
                break;

                case "communications.startStep":
                {
                    final XmlContent content = request.getTranscriptableMessage().getContent();
                    Matcher matcher = TEST_CASE_ID_PATTERN.matcher( content.getContent() );
                    if ( !matcher.find() ) return;

                    final TestCaseId testCaseId = TestCaseId.newInstance( matcher.group( 1 ) );
                    if ( !this.testCaseId.equals( testCaseId ) )
                    {
                        return;
                    }
                    // No start step: every startStep seen for this test case turns skipping on.
                    if ( this.startStepId.isZero() )
                    {
                        setSkipStream( true );
                        return;
                    }

                    // Matches the same content again for the step id; a step other than the start
                    // step leaves the flag unchanged.
                    matcher = STEP_ID_PATTERN.matcher( content.getContent() );
                    if ( !matcher.find() ) return;

                    final GUID stepId = new GUID( matcher.group( 1 ) );
                    if ( this.startStepId.equals( stepId ) )
                    {
                        setSkipStream( true );
                        return;
                    }
                }
                break;

                case "communications.endStep":
                {
                    debugf( "    endStepId: %s", this.endStepId );

                    // Entries without an end step never turn skipping off.
                    if ( this.endStepId.isZero() ) return;
                    final XmlContent content = request.getTranscriptableMessage().getContent();
                    Matcher matcher = TEST_CASE_ID_PATTERN.matcher( content.getContent() );
                    if ( !matcher.find() ) return;

                    final TestCaseId testCaseId = TestCaseId.newInstance( matcher.group( 1 ) );
                    if ( !this.testCaseId.equals( testCaseId ) )
                    {
                        return;
                    }
                    matcher = STEP_ID_PATTERN.matcher( content.getContent() );
                    if ( !matcher.find() ) return;

                    final GUID newStepId = new GUID( matcher.group( 1 ) );
                    debugf( "    newStepId: %s", newStepId );
                    // Only the end step's own endStep message clears the flag, so that step's
                    // start and body are still skipped, and filterOut returns false for the
                    // endStep request itself.
                    if ( this.endStepId.equals( newStepId ) )
                    {
                        setSkipStream( false );
                        return;
                    }
                }
                break;
            }
        }

        TestCaseId getTestCaseId()
        {
            return this.testCaseId;
        }
    }
}
