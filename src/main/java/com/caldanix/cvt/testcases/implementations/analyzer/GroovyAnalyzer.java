package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;

import java.util.Map;

import uber.prime.logger.Log4jHostLogger;
import uber.prime.utils.CollectionUtil;

/**
 * The Class GroovyAnalyzer.
 */
public class GroovyAnalyzer extends AnalyzerSkeleton
{

    private GroovyScript groovyScript;
    private final Map<String, String> tokens;

    /**
     * Instantiates a new groovy analyzer.
     *
     * @param parent
     *            the parent
     * @param context
     *            the context
     * @param t3
     *            the t 3
     */
    public GroovyAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3)
    {
	super(parent, context, t3);

	// Starts from the empty script, so analyze can run before groovyScript() is called.
	groovyScript = GroovyScript.EMPTY;
	tokens = CollectionUtil.newMap("tokens", String.class);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.caldanix.cvt.testcases.implementations.analyzer.AnalyzerSkeleton#analyze()
     */
    @Override
    public boolean analyze()
    {
	infof("GroovyAnalyzer#analyze");

	// The tokens go in as the failure's arguments.
	final Map<String, Object> args = CollectionUtil.newMap("args", String.class);
	args.putAll(tokens);
	final ExecuteGroovyResult result = executeGroovy(groovyScript, args);

	// Only an error whose return value is an Exception records a failure. The failure is anchored
	// on the first transcript message. The exceptionId carries the serial number of the last log
	// message, so the failure can be matched to the logged exception.
	if (result.isError() && (result.getReturnValue() instanceof Exception))
	{
	    final Exception e = (Exception) result.getReturnValue();
	    addFailure("E-XX-00011", getT3().getFirstMessage().getMessageId(), "exceptionMessage", e.getMessage(), "exceptionId",
		    Long.toString(Log4jHostLogger.getLastMessageSerialNumber()));
	}

	// The terminate flag is only ever set here, never cleared.
	if (result.isTerminateTestCase())
	{
	    setTerminateTestCase(true);
	}

	debugf("    stepFailed: %s", isStepFailed());
	return !isStepFailed();
    }

    /**
     * Groovy script.
     *
     * @param newGroovyScript
     *            the new groovy script
     * @return the groovy analyzer
     */
    public GroovyAnalyzer groovyScript(final GroovyScript newGroovyScript)
    {
	groovyScript = newGroovyScript;
	return this;
    }

    /**
     * Token.
     *
     * @param name
     *            the name
     * @param value
     *            the value
     * @return the groovy analyzer
     */
    public GroovyAnalyzer token(final String name, final String value)
    {
	// A repeated name overwrites the earlier value.
	tokens.put(name, value);
	return this;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString()
    {
	return "GroovyAnalyzer( tokens=" + tokens.size() + " )";
    }

}
