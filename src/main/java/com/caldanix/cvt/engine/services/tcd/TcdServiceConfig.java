/*
 * Carries the TCD service's mode and test case root directory. Every constructor that takes either
 * value, and the default one, funnels into the two-argument constructor, which registers
 * TcdService under "TCD" and "tcd".
 */
package com.caldanix.cvt.engine.services.tcd;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class TcdServiceConfig extends CvtEgmPlatformServiceConfig
{
    public enum TcdServiceMode {
        DEMO,
        PRODUCTION
    }

    private TcdServiceMode mode;
    private String testCaseRootDir;

    /**
     * Default constructor
     */
    @SuppressWarnings("unused")
    public TcdServiceConfig() {
        // The cast picks the String constructor, since a bare null would also fit the two object
        // constructors; the result is DEMO mode and a null root directory.
        this((String) null);
    }

    /**
     * This and the next constructor never set mode or testCaseRootDir, so both stay null.
     */
    public TcdServiceConfig( final CvtEgmPlatformServiceConfig config ) {
        super( config );
    }

    public TcdServiceConfig( final PlatformServiceDefinition platformServiceDefinition ) {
        super( platformServiceDefinition );
    }

    public TcdServiceConfig( final String testCaseRootDir  ) {
        this( testCaseRootDir, TcdServiceMode.DEMO );
    }

    public TcdServiceConfig( final String testCaseRootDir, final TcdServiceMode mode  ) {
        super(TcdService.class, "TCD", "tcd");

        this.testCaseRootDir = testCaseRootDir;
        this.mode = mode;
    }

    public TcdServiceConfig( final TcdServiceMode mode  ) {
        this( (String) null, mode );
    }

    @SuppressWarnings("unused")
    public TcdServiceMode getMode() {
        return mode;
    }

    public String getTestCaseRootDir() {
        return testCaseRootDir;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TcdServiceConfig()");

        return sb.toString();
    }
}
