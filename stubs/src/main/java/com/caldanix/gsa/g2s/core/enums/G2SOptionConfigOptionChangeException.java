// Stand-in for the maker's G2S library: changeException of an optionConfig change (integer code with its text).
package com.caldanix.gsa.g2s.core.enums;

public enum G2SOptionConfigOptionChangeException implements G2sExceptionCode {
    SUCCESSFUL(0, "Successful"),
    ERROR_OPTION_CONFIG(1, "Error in option configuration");

    private final int code;
    private final String text;

    G2SOptionConfigOptionChangeException(final int code, final String text) {
        this.code = code;
        this.text = text;
    }

    /** @return the value with the given code, or null when none has it. */
    public static G2SOptionConfigOptionChangeException getInstance(final int code) {
        return G2sExceptionCode.fromCode(G2SOptionConfigOptionChangeException.class, code);
    }

    public int getCode() {
        return this.code;
    }

    public String getText() {
        return this.text;
    }
}
