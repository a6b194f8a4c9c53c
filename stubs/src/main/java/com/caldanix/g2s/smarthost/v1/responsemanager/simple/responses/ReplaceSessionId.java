// Plain stand-in for the maker's SmartHost G2S host engine: the rule that answers a command under another session ID.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public class ReplaceSessionId extends ResponseSkeleton {
    private final long replacementSessionId;

    public ReplaceSessionId(final DeviceClass deviceClass, final String command, final String eventCode,
            final long replacementSessionId, final boolean forwardToSessionManager) {
        super(deviceClass, command, eventCode, forwardToSessionManager);
        this.replacementSessionId = replacementSessionId;
    }

    public long getReplacementSessionId() {
        return replacementSessionId;
    }
}
