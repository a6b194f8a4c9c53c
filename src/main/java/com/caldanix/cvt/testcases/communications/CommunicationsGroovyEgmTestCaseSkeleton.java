/*
 * Supplies the base class for communications test cases run through the Groovy EGM skeleton, such
 * as CM_COR_00103 and CM_COR_00104, which add only their identifiers. It holds the E-CM identifier
 * strings for these cases, a set disjoint from those in the other communications skeletons, and
 * its constructor forwards the definition to the parent unchanged.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

public abstract class CommunicationsGroovyEgmTestCaseSkeleton
    extends GroovyEgmTestCaseSkeleton
{
    public static final String E_CM_00047 = "E-CM-00047";
    public static final String E_CM_00048 = "E-CM-00048";
    public static final String E_CM_00049 = "E-CM-00049";
    public static final String E_CM_00050 = "E-CM-00050";
    public static final String E_CM_00057 = "E-CM-00057";
    public static final String E_CM_00061 = "E-CM-00061";
    public static final String E_CM_00062 = "E-CM-00062";
    public static final String E_CM_00063 = "E-CM-00063";
    public static final String E_CM_00064 = "E-CM-00064";
    public static final String E_CM_00067 = "E-CM-00067";
    public static final String E_CM_00070 = "E-CM-00070";
    public static final String E_CM_00071 = "E-CM-00071";

    /**
     * Subclass Implementation
     *
     * @param tcd
     *               the object containing the data required to activate a test
     */
    protected CommunicationsGroovyEgmTestCaseSkeleton(
        final TestCaseDefinition tcd )
    {
        super(
            tcd );
    }
}
