// Stand-in for the maker's G2S library: bonusException of a bonus award (integer code with its text).
package com.caldanix.gsa.g2s.core.enums;

public enum G2SBonusException implements G2sExceptionCode {
    COMMAND_SUCCESSFUL(0, "Command successful"),
    BONUS_FAILED(1, "Bonus award failed");

    private final int code;
    private final String text;

    G2SBonusException(final int code, final String text) {
        this.code = code;
        this.text = text;
    }

    /** @return the value with the given code, or null when none has it. */
    public static G2SBonusException getInstance(final int code) {
        return G2sExceptionCode.fromCode(G2SBonusException.class, code);
    }

    public int getCode() {
        return this.code;
    }

    public String getText() {
        return this.text;
    }
}
