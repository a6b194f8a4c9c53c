// Stand-in for the maker's G2S library: egmException of a wagering account transfer (integer code with its text).
package com.caldanix.gsa.g2s.core.enums;

public enum G2SWatEgmException implements G2sExceptionCode {
    TRANSFER_SUCCESSFUL(0, "Transfer successful"),
    TRANSFER_FAILED(1, "Transfer failed");

    private final int code;
    private final String text;

    G2SWatEgmException(final int code, final String text) {
        this.code = code;
        this.text = text;
    }

    /** @return the value with the given code, or null when none has it. */
    public static G2SWatEgmException getInstance(final int code) {
        return G2sExceptionCode.fromCode(G2SWatEgmException.class, code);
    }

    public int getCode() {
        return this.code;
    }

    public String getText() {
        return this.text;
    }
}
