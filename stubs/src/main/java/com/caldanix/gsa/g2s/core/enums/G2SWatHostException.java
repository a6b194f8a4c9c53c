// Stand-in for the maker's G2S library: hostException of a wagering account transfer (integer code with its text).
package com.caldanix.gsa.g2s.core.enums;

public enum G2SWatHostException implements G2sExceptionCode {
    TRANSFER_AUTHORIZED(0, "Transfer authorized"),
    TRANSFER_DENIED(1, "Transfer denied");

    private final int code;
    private final String text;

    G2SWatHostException(final int code, final String text) {
        this.code = code;
        this.text = text;
    }

    /** @return the value with the given code, or null when none has it. */
    public static G2SWatHostException getInstance(final int code) {
        return G2sExceptionCode.fromCode(G2SWatHostException.class, code);
    }

    public int getCode() {
        return this.code;
    }

    public String getText() {
        return this.text;
    }
}
