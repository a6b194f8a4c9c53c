// Stand-in for the maker's G2S library: a G2S message that does not follow its schema version, with the list of faults.
package com.caldanix.gsa.g2s.core.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class G2SMessageValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<ErrorRecord> errors;

    public G2SMessageValidationException(final String message, final Collection<ErrorRecord> errors) {
        super(message);
        this.errors = Collections.unmodifiableList(new ArrayList<>(errors));
    }

    public G2SMessageValidationException(final String message, final Throwable cause) {
        super(message, cause);
        this.errors = Collections.singletonList(new ErrorRecord(null, String.valueOf(cause.getMessage())));
    }

    /** @return each fault found in the message. */
    public Collection<ErrorRecord> explain() {
        return this.errors;
    }

    /**
     * One fault: where (an element path, may be null) and what.
     */
    public static final class ErrorRecord {

        private final String location;
        private final String message;

        public ErrorRecord(final String location, final String message) {
            this.location = location;
            this.message = message;
        }

        public String getLocation() {
            return this.location;
        }

        public String getMessage() {
            return this.message;
        }

        @Override
        public String toString() {
            return this.location == null ? this.message : this.location + ": " + this.message;
        }
    }
}
