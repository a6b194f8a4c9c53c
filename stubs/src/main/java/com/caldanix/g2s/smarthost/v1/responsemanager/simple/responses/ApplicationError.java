// Plain stand-in for the maker's SmartHost G2S host engine: the rule that answers a command with an application error.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public class ApplicationError extends ResponseSkeleton {
    private final String errorCode;
    private final String errorText;

    public ApplicationError(final DeviceClass deviceClass, final String command, final String eventCode, final String errorCode,
            final String errorText, final boolean forwardToSessionManager) {
        super(deviceClass, command, eventCode, forwardToSessionManager);
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
