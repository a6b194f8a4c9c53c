// Plain stand-in for the maker's SmartHost G2S host engine: the rule that answers a command with a given document.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import uber.prime.types.XmlContent;

public class SendCommand extends ResponseSkeleton {
    private final XmlContent content;
    private final boolean response;

    public SendCommand(final DeviceClass deviceClass, final String command, final String eventCode,
            final XmlContent content, final boolean response, final boolean forwardToSessionManager) {
        super(deviceClass, command, eventCode, forwardToSessionManager);
        this.content = content;
        this.response = response;
    }

    public XmlContent getContent() {
        return content;
    }

    public boolean isResponse() {
        return response;
    }
}
