/*
 * Serves as the base for communications test cases built on the custom standard EGM skeleton,
 * holding shared E-CM identifier strings and a step base class. Both constructors only forward to
 * the parent, one also passing the implementing class. Steps derived from the nested skeleton send
 * every request through a final override that logs the qualified command name and then delegates
 * to GroovyStep, so the log line always comes before the send.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyStep;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

public abstract class CommunicationsCustomEgmTestCaseSkeleton
    extends CustomStandardEgmTestCaseSkeleton
{
    /**
     * Each constant's value is its own name with underscores turned into hyphens. The numbering
     * has gaps, and E-CM-00020, 00041 and 00060 are also declared with the same values in the
     * continuous skeleton.
     */
    public static final String E_CM_00001 = "E-CM-00001";
    public static final String E_CM_00002 = "E-CM-00002";
    public static final String E_CM_00003 = "E-CM-00003";
    public static final String E_CM_00004 = "E-CM-00004";
    public static final String E_CM_00005 = "E-CM-00005";
    public static final String E_CM_00006 = "E-CM-00006";
    public static final String E_CM_00007 = "E-CM-00007";
    public static final String E_CM_00008 = "E-CM-00008";
    public static final String E_CM_00009 = "E-CM-00009";
    public static final String E_CM_00010 = "E-CM-00010";
    public static final String E_CM_00011 = "E-CM-00011";
    public static final String E_CM_00012 = "E-CM-00012";
    public static final String E_CM_00013 = "E-CM-00013";
    public static final String E_CM_00014 = "E-CM-00014";
    public static final String E_CM_00015 = "E-CM-00015";
    public static final String E_CM_00016 = "E-CM-00016";
    public static final String E_CM_00017 = "E-CM-00017";
    public static final String E_CM_00018 = "E-CM-00018";
    public static final String E_CM_00019 = "E-CM-00019";
    public static final String E_CM_00020 = "E-CM-00020";
    public static final String E_CM_00021 = "E-CM-00021";
    public static final String E_CM_00022 = "E-CM-00022";
    public static final String E_CM_00025 = "E-CM-00025";
    public static final String E_CM_00026 = "E-CM-00026";
    public static final String E_CM_00027 = "E-CM-00027";
    public static final String E_CM_00029 = "E-CM-00029";
    public static final String E_CM_00031 = "E-CM-00031";
    public static final String E_CM_00034 = "E-CM-00034";
    public static final String E_CM_00035 = "E-CM-00035";
    public static final String E_CM_00036 = "E-CM-00036";
    public static final String E_CM_00037 = "E-CM-00037";
    public static final String E_CM_00038 = "E-CM-00038";
    public static final String E_CM_00039 = "E-CM-00039";
    public static final String E_CM_00041 = "E-CM-00041";
    public static final String E_CM_00042 = "E-CM-00042";
    public static final String E_CM_00043 = "E-CM-00043";
    public static final String E_CM_00044 = "E-CM-00044";
    public static final String E_CM_00045 = "E-CM-00045";
    public static final String E_CM_00046 = "E-CM-00046";
    public static final String E_CM_00051 = "E-CM-00051";
    public static final String E_CM_00052 = "E-CM-00052";
    public static final String E_CM_00059 = "E-CM-00059";
    public static final String E_CM_00060 = "E-CM-00060";
    public static final String E_CM_00068 = "E-CM-00068";
    public static final String E_CM_00069 = "E-CM-00069";
    public static final String E_CM_00073 = "E-CM-00073";

    /**
     * Subclass implementation
     *
     * @param clazz
     *               the implementing class
     * @param tcd
     *               the test case data
     */
    protected CommunicationsCustomEgmTestCaseSkeleton(
        final Class<? extends CustomStandardEgmTestCaseSkeleton> clazz,
        final TestCaseDefinition tcd )
    {
        // Passes the implementing class as well as the definition, whereas the other constructor
        // passes only the definition and leaves any class handling to the parent.
        super(
            clazz,
            tcd );
    }

    /**
     * Create the Test Case
     * <p>
     *
     * @param tcd
     *               the test case data
     */
    protected CommunicationsCustomEgmTestCaseSkeleton(
        final TestCaseDefinition tcd )
    {
        super(
            tcd );
    }

    /**
     * Base for the steps of these test cases. Its constructor has no access modifier, so only
     * classes in this package can extend it.
     */
    protected abstract static class CommunicationsCustomEgmTestCaseStepSkeleton
        extends GroovyStep
    {
        /**
         * Forwards the parent implementation and the step activity to GroovyStep without any
         * checks.
         */
        CommunicationsCustomEgmTestCaseStepSkeleton(
            final TcdImplementation parent,
            final StepActivity activity )
        {
            super(
                parent,
                activity );
        }

        /**
         * Declared final so that no step can skip the log line. The command must not be null,
         * because its name is read before delegation, and GroovyStep's result is returned as is.
         */
        @Override
        public final SendRequestResult sendRequest(
            final HostId targetHostId,
            final TransportMessageOutbound command,
            final UnitTestData unitTestData )
        {
            infof(
                "    Send request %s",
                command.getQualifiedCommandName() );

            return super.sendRequest(
                targetHostId,
                command,
                unitTestData );
        }
    }
}
