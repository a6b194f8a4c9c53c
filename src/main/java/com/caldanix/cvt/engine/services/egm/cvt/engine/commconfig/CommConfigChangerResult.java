/*
 * Outcome of a comm config calculation. It holds either an error flag with a message, or a built
 * set-comm-change command. The constructors are package-private, so only code in this package
 * creates results.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.gsa.g2s.commands.commconfig.CommConfigSetCommChange;

import uber.prime.utils.ValidateUtils;

public class CommConfigChangerResult {

    private final boolean error;
    private String errorMsg;
    private final CommConfigSetCommChange setCommChange;


    CommConfigChangerResult() {
        this(false, "");
    }


    CommConfigChangerResult(final boolean state, final String errorMsg) {
        this.error = state;
        this.errorMsg = errorMsg;

        this.setCommChange = null;
    }


    /**
     * Success result carrying a command; errorMsg is left unset, so getErrorMessage returns null
     * here.
     */
    CommConfigChangerResult(final CommConfigSetCommChange setCommChange) {
        ValidateUtils.notNull(setCommChange);

        this.setCommChange = setCommChange;

        this.error = false;
    }


    public String getErrorMessage() {
        return this.errorMsg;
    }


    public CommConfigSetCommChange getSetCommChange() {
        return this.setCommChange;
    }


    public boolean isError() {
        return this.error;
    }


    @Override
    public String toString() {
        // The message is shown only for errors.
        if (this.error) {
            return "Error: " + this.errorMsg;
        }
        return "Success";
    }
}
