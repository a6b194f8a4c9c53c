// Plain stand-in for the maker's SmartHost G2S host engine: the simple response manager that can take over inbound commands.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;

public interface ResponseManager {
    ResponseManagerCallResult execute(QueueEntry queueEntry);

    ResponseManagerConfig getConfig();

    void setResponseManagerConfig(ResponseManagerConfig config);

    void clear();

    /** error: a configured response took the command over; forward: pass it on anyway. */
    final class ResponseManagerCallResult {
        private final boolean error;
        private final boolean forward;
        private final String message;

        public ResponseManagerCallResult() {
            this(false, false, "");
        }

        public ResponseManagerCallResult(final boolean error, final boolean forward, final String message) {
            this.error = error;
            this.forward = forward;
            this.message = message;
        }

        public boolean isError() {
            return error;
        }

        public boolean isForward() {
            return forward;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "ResponseManagerCallResult( error=" + error + ", forward=" + forward + ", message=" + message + " )";
        }
    }
}
