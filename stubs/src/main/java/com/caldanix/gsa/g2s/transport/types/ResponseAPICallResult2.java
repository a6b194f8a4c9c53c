// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.types): a transport result carrying a typed response.
package com.caldanix.gsa.g2s.transport.types;

public class ResponseAPICallResult2<R> extends TransportAPICallResult {
    private final R response;

    public ResponseAPICallResult2(final R response) {
        super();
        this.response = response;
    }

    public ResponseAPICallResult2(final String errorCode, final String errorText, final Throwable exception) {
        super(errorCode, errorText, exception);
        this.response = null;
    }

    public ResponseAPICallResult2(final TransportAPICallResult failed) {
        this(failed.getErrorCode(), failed.getErrorText(), failed.getException());
    }

    /** Null when the call failed. */
    public R getResponse() {
        return response;
    }

    public R getResult() {
        return response;
    }
}
