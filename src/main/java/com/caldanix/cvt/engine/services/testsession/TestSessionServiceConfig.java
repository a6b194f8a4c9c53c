/*
 * Carries the test session service's settings: a cvtId and the last TestSessionId. The
 * two-argument constructor registers them under TestSessionService with the names "Test Session"
 * and "test-session".
 */
package com.caldanix.cvt.engine.services.testsession;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.types.GUID;

public final class TestSessionServiceConfig extends CvtEgmPlatformServiceConfig
{
    private GUID cvtId;
    private TestSessionId lastTestSessionId;

    /**
     * This constructor and the definition constructor never set cvtId or lastTestSessionId, so
     * their getters return null.
     */
    public TestSessionServiceConfig( final CvtEgmPlatformServiceConfig config ) {
        super( config );
    }

    public TestSessionServiceConfig( final GUID cvtId, final TestSessionId lastTestSessionId ) {

        super( TestSessionService.class, "Test Session", "test-session" );

        this.cvtId = cvtId;

        this.lastTestSessionId = lastTestSessionId;
    }

    public TestSessionServiceConfig( final PlatformServiceDefinition platformServiceDefinition ) {
        super(platformServiceDefinition);
    }

    public GUID getCvtId() {
        return cvtId;
    }

    public TestSessionId getLastTestSessionId() {
        return lastTestSessionId;
    }

    @Override
    public String toString() {
        // Prints both fields, showing "null" for either one that the other constructors leave
        // unset.
        final StringBuilder sb = new StringBuilder("TestSessionServiceConfig(");
        sb.append( " cvtId=" ).append( cvtId );
        sb.append( ", lastTestSessionId=" ).append(lastTestSessionId);
        sb.append( " )" );

        return sb.toString();
    }
}
