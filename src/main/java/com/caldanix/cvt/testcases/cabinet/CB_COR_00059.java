/*
 * Declares a cabinet test case that inherits all behavior from its skeleton superclass and
 * publishes seven fixed step GUIDs plus its test case identifier. The constants hold no instance
 * state, so every instance sees the same values.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_COR_00059  extends CabinetGroovyEgmTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_COR_00059(
            final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Each step GUID is a public constant that other code can refer to by field name. Each one is
     * built once, during class initialization.
     */
    public static final GUID STEP_01 = new GUID("{010dbf7e-64a1-4cad-9773-c87698063bcc}");

    public static final GUID STEP_02 = new GUID("{02848330-b936-49fe-b04f-37498a90af74}");

    public static final GUID STEP_03 = new GUID("{0344f768-11dd-4adb-9f4c-088dd8f9ab8a}");

    public static final GUID STEP_04 = new GUID("{040e8815-0cc0-4514-b390-b757812f7b50}");

    public static final GUID STEP_05 = new GUID("{056955ae-8a34-4033-8079-35fff2e2cb51}");

    public static final GUID STEP_06 = new GUID("{06307d4b-8212-47b5-bc66-24455ee1b4bc}");

    public static final GUID STEP_07 = new GUID("{07f1e6ec-4c88-4dd3-8511-312bf3613593}");

    /**
     * Java initializes static fields in the order they appear, so this runs after the seven step
     * constants.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00059");
}
