// Plain stand-in for the maker's SmartHost G2S host engine: the rule that leaves a command unanswered.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public class NoResponse extends ResponseSkeleton {
    public NoResponse(final DeviceClass deviceClass, final String command, final String eventCode,
            final boolean forwardToSessionManager) {
        super(deviceClass, command, eventCode, forwardToSessionManager);
    }
}
