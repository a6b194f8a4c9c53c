// Plain stand-in for the maker's SmartHost G2S host engine: a response rule of the simple response manager.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

/**
 * Fires for the command of its name (and event code, if any) on the configured instances: from
 * the start-on-X-th one, Y times, and again every pattern when repeating.
 */
public abstract class ResponseSkeleton {
    private final DeviceClass deviceClass;
    private final String command;
    private final String eventCode;
    private final boolean forwardToSessionManager;
    private int startOnXInstance = 1;
    private int repeatYTimes = 1;
    private boolean repeatPattern;
    private int seen;

    protected ResponseSkeleton(final DeviceClass deviceClass, final String command, final String eventCode,
            final boolean forwardToSessionManager) {
        this.deviceClass = deviceClass;
        this.command = command;
        this.eventCode = eventCode == null ? "" : eventCode;
        this.forwardToSessionManager = forwardToSessionManager;
    }

    public synchronized boolean fires(final AbstractG2SCommand incoming) {
        if (!command.equals(incoming.getQualifiedCommandName())) {
            return false;
        }
        if (!eventCode.isEmpty() && !incoming.toString().contains(eventCode)) {
            return false;
        }
        seen++;
        final int offset = seen - startOnXInstance;
        if (offset < 0) {
            return false;
        }
        if (!repeatPattern) {
            return offset < repeatYTimes;
        }
        return offset % Math.max(repeatYTimes, 1) < repeatYTimes;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public String getCommand() {
        return command;
    }

    public String getEventCode() {
        return eventCode;
    }

    public boolean isForwardToSessionManager() {
        return forwardToSessionManager;
    }

    public void setStartOnXInstance(final int startOnXInstance) {
        this.startOnXInstance = startOnXInstance;
    }

    public void setRepeatYTimes(final int repeatYTimes) {
        this.repeatYTimes = repeatYTimes;
    }

    public void setRepeatPattern(final boolean repeatPattern) {
        this.repeatPattern = repeatPattern;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( command=" + command + ", eventCode=" + eventCode + ", forward="
                + forwardToSessionManager + " )";
    }
}
