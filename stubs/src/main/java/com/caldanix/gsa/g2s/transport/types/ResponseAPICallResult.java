// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.types): a transport result that carries the response.
package com.caldanix.gsa.g2s.transport.types;

public class ResponseAPICallResult extends TransportAPICallResult {
    private final Object response;

    /** response: the received message, usually the parsed G2S command. */
    public ResponseAPICallResult(final Object response) {
        super();
        this.response = response;
    }

    public ResponseAPICallResult(final String errorCode, final String errorText, final Throwable exception) {
        super(errorCode, errorText, exception);
        this.response = null;
    }

    /** The received message as the type the caller expects (e.g. TransportMessageInbound); null when the call failed. */
    @SuppressWarnings("unchecked")
    public <T> T getResponse() {
        return (T) response;
    }
}
