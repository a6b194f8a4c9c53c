/*
 * Holds the outcome of sending one request: error state and message, an optional exception or
 * outbound response, G2S error details, and the ids involved. Every constructor sets every field.
 * Where its source has no value it uses "G2S_none", empty strings, 0 and MessageIdType.ZERO.
 * isSuccess is true only for a result that is not an error and carries a response that is itself
 * not an error and whose qualified command name does not end in .error.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

public final class SendRequestResult {

    private final boolean error;
    private final String message;
    private final Throwable exception;
    private final TransportMessageOutbound response;
    private final String errorCode;
    private final String errorText;
    private final int hostId;
    private final String egmId;
    private final MessageIdType requestMessageId;

    /**
     * Stores no response, so isSuccess is false even when error is false. For example, new
     * SendRequestResult(false, "ok") still reports no success.
     */
    public SendRequestResult(final boolean error, final String message) {
        this.error = error;
        this.message = message;

        this.exception = null;

        this.errorCode = "G2S_none";
        this.errorText = "";
        this.hostId = 0;
        this.egmId = "";
        this.requestMessageId = MessageIdType.ZERO;

        this.response = null;
    }

    /**
     * Always an error. A null exception message shows as "Exception: null" through string
     * concatenation.
     */
    public SendRequestResult(final Exception exception) {
        this.exception = exception;

        this.response = null;
        this.message = "Exception: " + exception.getMessage();
        this.error = true;

        this.errorCode = "G2S_none";
        this.errorText = "";
        this.hostId = 0;
        this.egmId = "";
        this.requestMessageId = MessageIdType.ZERO;
    }

    /**
     * Always an error; fmt is formatted with args by TextUtil, and the given request message id is
     * kept.
     */
    public SendRequestResult(final MessageIdType requestMessageId, final String fmt, final Object ... args) {
        this.error = true;
        this.message = TextUtil.format(fmt, args);

        this.exception = null;
        this.response = null;

        this.errorCode = "G2S_none";
        this.errorText = "";
        this.hostId = 0;
        this.egmId = "";
        this.requestMessageId = requestMessageId;
    }

    /**
     * Same as the constructor above, with MessageIdType.ZERO as the request message id.
     */
    public SendRequestResult(final String fmt, final Object ... args) {
        this(MessageIdType.ZERO, fmt, args);
    }

    /**
     * Copies error state, error code and text, ids and exception from a transport call result, but
     * stores no response. isSuccess is therefore false whatever the call reported.
     */
    public SendRequestResult(final TransportAPICallResult result) {
        this.error = result.isError();
        this.message = result.getMessage();
        this.exception = result.getException();
        this.response = null;

        this.errorCode = result.getErrorCode();
        this.errorText = result.getErrorText();
        this.egmId = result.getEgmId();
        this.hostId = result.getHostId();
        this.requestMessageId = result.getRequestMessageId();
    }

    public SendRequestResult(final TransportMessageOutbound response) {
        this(response, MessageIdType.ZERO);
    }
    /**
     * Only these two constructors keep a response, and a null response fails validation. These
     * results are never errors themselves, so success then depends on the response alone.
     */
    public SendRequestResult(final TransportMessageOutbound response, final MessageIdType requestMessageIdType) {
        this.response = ValidateUtils.notNull(response);

        this.error = false;
        this.message = "All is well";
        this.exception = null;

        this.errorCode = "G2S_none";
        this.errorText = "";
        this.hostId = 0;
        this.egmId = "";
        this.requestMessageId = requestMessageIdType;
    }

    public String getEgmId() {
        return this.egmId;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorText() {
        return this.errorText;
    }

    public Throwable getException() {
        return this.exception;
    }

    public int getHostId() {
        return this.hostId;
    }

    public String getMessage() {
        return this.message;
    }

    public MessageIdType getRequestMessageId() {
        return this.requestMessageId;
    }

    public TransportMessageOutbound getResponse() {
        return this.response;
    }

    public boolean isError() {
        return this.error;
    }

    /**
     * The checks run in order: own error flag, missing response, the response's error flag, then
     * the command name. A response whose qualified name ends in .error counts as failure even when
     * nothing flagged an error.
     */
    public boolean isSuccess() {
        if (isError()) {
            return false;
        }
        if (this.response == null) {
            return false;
        }
        if (this.response.isError()) {
            return false;
        }
        if (this.response.getQualifiedCommandName().endsWith(".error")) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Error results show the message, and add the EGM ID only when it is non-empty. Other
        // results show the response's qualified command name, or <unknown> when there is no
        // response.
        if (this.error) {
            if (this.egmId.isEmpty()) {
                return "SendRequestResult( ERROR: " + this.message + " )";
            } else {
                return "SendRequestResult( ERROR: " + this.message + ", EGM ID: " + this.egmId + " )";
            }
        } else {
            if (this.response == null) {
                return "SendRequestResult( response=<unknown> )";
            } else {
                return "SendRequestResult( response=" + this.response.getQualifiedCommandName() + " )";
            }
        }
    }
}
