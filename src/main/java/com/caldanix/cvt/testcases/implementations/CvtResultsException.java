/*
 * Carries a CVT error code and string-valued context arguments out of a Groovy script, plus a flag
 * that asks for the test case to stop. Callers build it from an ErrorCode, add arguments, and may
 * set the flag before reading it back.
 */
package com.caldanix.cvt.testcases.implementations;

import com.caldanix.cvt.core.types.tcd.ErrorCode;

import java.util.Map;

import uber.prime.exceptions.UberException;
import uber.prime.utils.CollectionUtil;

/**
 * Internal Exception that can be used when executing Groovy scripts.  It encapsulates both a Cvt Error Code as well as context
 * related arguments.
 */
public final class CvtResultsException extends UberException
{

    private static final long serialVersionUID = 1L;
    private final Map<String, Object> arguments = CollectionUtil.newMap( "arguments", String.class );

    public CvtResultsException()
    {
        super();
    }

    public CvtResultsException( final ErrorCode errorCode )
    {
        // The code's value is stored under "errorCode"; the no-argument constructor leaves that
        // key absent.
        addArgument( "errorCode", errorCode.getValue() );
    }

    public void addArgument( final String key, final Object value )
    {
        // Values are stored as their toString(), so a null value throws NullPointerException.
        arguments.put( key, value.toString() );
    }

    public void addArguments( final Map<String, String> args )
    {
        // Keys already present, including "errorCode", are overwritten.
        arguments.putAll( args );
    }

    public Map<String, Object> getArguments()
    {
        return arguments;
    }

    public boolean isTerminateTestCase()
    {
        return this.terminateTestCase;
    }

    public void setTerminateTestCase( final boolean terminateTestCase )
    {
        this.terminateTestCase = terminateTestCase;
    }

    @Override
    public String toString()
    {
        // Only the argument count is shown, not the keys or values.
        return "CvtResultsException( message=" + getMessage() + ", arguments=" + arguments.size() + " )";
    }

    private boolean terminateTestCase;
}
