// Stand-in for the maker's G2S library: egmException of a direct funds transfer (integer code with its text).
package com.caldanix.gsa.g2s.core.enums;

public enum DftEgmException implements G2sExceptionCode {
    TRANSFER_SUCCESSFUL(0, "Transfer successful"),
    TRANSFER_FAILED(1, "Transfer failed"),
    TRANSFER_ABORTED(2, "Transfer aborted");

    private final int code;
    private final String text;

    DftEgmException(final int code, final String text) {
        this.code = code;
        this.text = text;
    }

    /** @return the value with the given code, or null when none has it. */
    public static DftEgmException getInstance(final int code) {
        return G2sExceptionCode.fromCode(DftEgmException.class, code);
    }

    public int getCode() {
        return this.code;
    }

    public String getText() {
        return this.text;
    }
}
