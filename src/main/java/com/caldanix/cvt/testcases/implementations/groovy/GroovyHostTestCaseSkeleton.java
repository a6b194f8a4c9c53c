/*
 * Host-endpoint counterpart of the Groovy test case skeleton. It rejects any TCD whose endpoint is
 * not HOST. Its pre-condition check always passes and only logs at debug level. Prolog and epilog
 * each run a host executor and then fold that executor's outcome into this test case with update.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.HostTestCaseEpilogExecutor;
import com.caldanix.cvt.testcases.HostTestCasePrologExecutor;
import com.caldanix.cvt.testcases.TcdImplementationContext;

import uber.prime.utils.ValidateUtils;

public abstract class GroovyHostTestCaseSkeleton
        extends GroovyTestCaseSkeleton
{
    protected GroovyHostTestCaseSkeleton(final TestCaseDefinition tcd)
    {
        super(tcd);

        ValidateUtils.isTrue(tcd.getEndPoint() == Endpoint.HOST,
                "This is an EGM TCD and should not be implemented via GroovyHostTestCaseSkeleton.");
    }

    @Override
    public void execute(final TcdImplementationContext ctx)
    {
        super.execute(ctx);
    }

    @Override
    protected boolean checkPreConditions()
    {
        debugf("We are not doing the CVT Host Test Case Check Pre-Conditions");
        return true;
    }

    @Override
    protected void doEpilog()
    {
        // update runs after execute, so the epilog executor's results are merged only once it has
        // finished; the prolog does the same.
        final HostTestCaseEpilogExecutor testCaseExecutor = new HostTestCaseEpilogExecutor(this);
        testCaseExecutor.execute();
        update(testCaseExecutor);
    }

    @Override
    protected void doProlog()
    {
        final HostTestCasePrologExecutor testCaseExecutor = new HostTestCasePrologExecutor(this);
        testCaseExecutor.execute();
        update(testCaseExecutor);
    }
}
