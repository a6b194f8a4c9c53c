/*
 * Declares test case CB-TZO-00003 in the same way as CB-TZO-00002, differing only in the step GUID
 * and the id string. It has no steps or overrides of its own, so it relies on
 * CabinetGroovyHostTestCaseSkeleton for everything.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_TZO_00003 extends CabinetGroovyHostTestCaseSkeleton {

    // ------------------------------------------------------------------------
    // Constant(s)
    // ------------------------------------------------------------------------

	public static final GUID STEP_01 = new GUID("{013183eb-2917-45e4-967b-628038c92456}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-TZO-00003");

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

	@ClassUtil.NewInstanceConstructor
    public CB_TZO_00003(final TestCaseDefinition tcd) {
		// Only passes the definition up, and the class keeps no instance state.
		super(tcd);
	}
}
