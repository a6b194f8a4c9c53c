/*
 * Abstract base for Groovy host test cases in the event-handler group; its single constructor
 * forwards the TestCaseDefinition to GroovyHostTestCaseSkeleton unchanged.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyHostTestCaseSkeleton;

public abstract class EventHandlerGroovyHostTestCaseSkeleton extends GroovyHostTestCaseSkeleton {

    protected EventHandlerGroovyHostTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
