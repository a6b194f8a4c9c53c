// Stand-in for the maker's G2S library: default timing of a message send (milliseconds).
package com.caldanix.gsa.core.transport;

public final class GsaSendParameters {

    public static final long DEFAULT_RESEND_INTERVAL = 30_000L;
    public static final long DEFAULT_TIMEOUT = 30_000L;
    public static final long DEFAULT_TIME_TO_LIVE = 30_000L;
    /** Extra time allowed beyond a send's timeout before a caller gives up waiting. */
    public static final long FUDGE_FACTOR = 5_000L;

    public GsaSendParameters() {
    }
}
