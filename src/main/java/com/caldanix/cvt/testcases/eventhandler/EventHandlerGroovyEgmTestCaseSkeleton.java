/*
 * Provides the abstract base for Groovy EGM test cases in the event-handler group. It holds a
 * table of public string codes that subclasses and other code can read, plus two constructors that
 * forward a TestCaseDefinition to GroovyEgmTestCaseSkeleton. The class keeps no instance state and
 * overrides nothing, so all run-time behaviour comes from the superclass chain. The only choice
 * made here is which Class object travels up with the definition.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

public abstract class EventHandlerGroovyEgmTestCaseSkeleton extends GroovyEgmTestCaseSkeleton {

    /**
     * Each code below is a compile-time constant whose text is its field name with underscores
     * turned into hyphens, so E_EH_00012 holds "E-EH-00012". javac copies such values into the
     * classes that read them, so changing one text means recompiling those readers.
     */
    public static final String E_EH_00001 = "E-EH-00001";
    public static final String E_EH_00002 = "E-EH-00002";
    public static final String E_EH_00003 = "E-EH-00003";
    public static final String E_EH_00004 = "E-EH-00004";
    public static final String E_EH_00005 = "E-EH-00005";
    public static final String E_EH_00006 = "E-EH-00006";
    public static final String E_EH_00011 = "E-EH-00011";
    public static final String E_EH_00012 = "E-EH-00012";
    public static final String E_EH_00013 = "E-EH-00013";
    public static final String E_EH_00014 = "E-EH-00014";
    public static final String E_EH_00015 = "E-EH-00015";
    public static final String E_EH_00016 = "E-EH-00016";
    public static final String E_EH_00017 = "E-EH-00017";
    public static final String E_EH_00018 = "E-EH-00018";
    public static final String E_EH_00019 = "E-EH-00019";
    public static final String E_EH_00020 = "E-EH-00020";
    public static final String E_EH_00021 = "E-EH-00021";
    public static final String E_EH_00022 = "E-EH-00022";
    public static final String E_EH_00023 = "E-EH-00023";
    public static final String E_EH_00024 = "E-EH-00024";
    public static final String E_EH_00025 = "E-EH-00025";
    public static final String E_EH_00026 = "E-EH-00026";
    public static final String E_EH_00027 = "E-EH-00027";
    public static final String E_EH_00028 = "E-EH-00028";
    public static final String E_EH_00030 = "E-EH-00030";
    public static final String E_EH_00032 = "E-EH-00032";
    public static final String E_EH_00033 = "E-EH-00033";
    public static final String E_EH_00034 = "E-EH-00034";
    public static final String E_EH_00035 = "E-EH-00035";
    public static final String E_EH_00036 = "E-EH-00036";
    public static final String E_EH_00037 = "E-EH-00037";
    public static final String E_EH_00038 = "E-EH-00038";
    public static final String E_EH_00039 = "E-EH-00039";
    public static final String E_EH_00040 = "E-EH-00040";
    public static final String E_EH_00041 = "E-EH-00041";
    public static final String E_EH_00042 = "E-EH-00042";
    public static final String E_EH_00051 = "E-EH-00051";
    public static final String E_EH_00052 = "E-EH-00052";
    public static final String E_EH_00054 = "E-EH-00054";
    public static final String E_EH_00056 = "E-EH-00056";
    public static final String E_EH_00058 = "E-EH-00058";
    public static final String E_EH_00059 = "E-EH-00059";
    public static final String E_EH_00060 = "E-EH-00060";
    public static final String E_EH_00061 = "E-EH-00061";
    public static final String E_EH_00073 = "E-EH-00073";
    public static final String E_EH_00074 = "E-EH-00074";

    /**
     * The Class bound admits only this type or its subclasses, so a concrete test case can pass
     * its own class upward together with the definition.
     */
    protected EventHandlerGroovyEgmTestCaseSkeleton(final Class<? extends EventHandlerGroovyEgmTestCaseSkeleton> clazz, final TestCaseDefinition tcd) {
        super(clazz, tcd);
    }

    /**
     * Passes this abstract class itself, not the caller's runtime class. A subclass that uses this
     * form is therefore identified upward as EventHandlerGroovyEgmTestCaseSkeleton, and it needs
     * the two-argument form to hand up its own class.
     */
    protected EventHandlerGroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd) {
        this(EventHandlerGroovyEgmTestCaseSkeleton.class, tcd);
    }
}
