/*
 * Declares a cabinet test case on the skeleton superclass with three fixed step GUIDs and an
 * identifier. It overrides the schema version it reports, which sets it apart from the other cases
 * here, which all inherit theirs.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_OCC_00001 extends CabinetGroovyEgmTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_OCC_00001(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Public step constants, each built once during class initialization.
     */
    public static final GUID STEP_01 = new GUID("{01a9bad1-f97e-44e4-0030-4ddb4883cb89}");

    public static final GUID STEP_02 = new GUID("{02dbc253-de34-4045-0042-a7e680f9a248}");

    public static final GUID STEP_03 = new GUID("{038d7bf0-10e2-4477-0080-9ea4e29de358}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-OCC-00001");

    /**
     * Replaces the inherited schema version with the one G2SSchemaVersion.getInstance returns for
     * this literal label. The lookup is repeated on every call rather than kept in a field.
     */
    @Override
    public G2SSchemaVersion getSchemaVersion() {
        return G2SSchemaVersion.getInstance("2.1.0-cvt");
    }
}
