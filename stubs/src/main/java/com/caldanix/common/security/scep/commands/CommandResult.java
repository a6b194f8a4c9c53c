// Stand-in for the maker's common library (com.caldanix.common.security.scep.commands): outcome of a SCEP command.
package com.caldanix.common.security.scep.commands;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public final class CommandResult {
    private final boolean success;
    private final String message;
    private final List<X509Certificate> certificates;

    public CommandResult(final boolean success, final String message, final List<X509Certificate> certificates) {
        this.success = success;
        this.message = message;
        this.certificates = certificates == null ? new ArrayList<>() : new ArrayList<>(certificates);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }

    @Override
    public String toString() {
        return "CommandResult( " + (success ? "SUCCESS" : "FAILURE") + ": " + message + " )";
    }
}
