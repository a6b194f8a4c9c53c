// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine): what the transcript engine keeps and writes.
package com.caldanix.gsa.common.transcript2.engine;

import uber.prime.types.GUID;

public final class Transcript2EngineConfig {
    private final boolean enabled;
    private final boolean dbTranscriptEnabled;
    private final boolean fileTranscriptEnabled;
    private final boolean pftEnabled;
    private final boolean suppressViolationMessages;
    private final int maxRecords;
    private final Class<?> rootClass;
    private final GUID uniqueIdentifier;

    private Transcript2EngineConfig(final Builder b) {
        this.enabled = b.enabled;
        this.dbTranscriptEnabled = b.dbTranscriptEnabled;
        this.fileTranscriptEnabled = b.fileTranscriptEnabled;
        this.pftEnabled = b.pftEnabled;
        this.suppressViolationMessages = b.suppressViolationMessages;
        this.maxRecords = b.maxRecords;
        this.rootClass = b.rootClass;
        this.uniqueIdentifier = b.uniqueIdentifier;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDbTranscriptEnabled() {
        return dbTranscriptEnabled;
    }

    public boolean isFileTranscriptEnabled() {
        return fileTranscriptEnabled;
    }

    public boolean isPftEnabled() {
        return pftEnabled;
    }

    public boolean isSuppressViolationMessages() {
        return suppressViolationMessages;
    }

    /** Records kept in memory; the oldest go first. */
    public int getMaxRecords() {
        return maxRecords;
    }

    public Class<?> getRootClass() {
        return rootClass;
    }

    public GUID getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public static final class Builder {
        private boolean enabled = true;
        private boolean dbTranscriptEnabled;
        private boolean fileTranscriptEnabled;
        private boolean pftEnabled;
        private boolean suppressViolationMessages;
        private int maxRecords = 100_000;
        private Class<?> rootClass;
        private GUID uniqueIdentifier;

        public Builder enabled(final boolean value) {
            this.enabled = value;
            return this;
        }

        public Builder dbTranscriptEnabled(final boolean value) {
            this.dbTranscriptEnabled = value;
            return this;
        }

        public Builder fileTranscriptEnabled(final boolean value) {
            this.fileTranscriptEnabled = value;
            return this;
        }

        public Builder pftEnabled(final boolean value) {
            this.pftEnabled = value;
            return this;
        }

        public Builder suppressViolationMessages(final boolean value) {
            this.suppressViolationMessages = value;
            return this;
        }

        public Builder maxRecords(final int value) {
            this.maxRecords = value;
            return this;
        }

        public Builder rootClass(final Class<?> value) {
            this.rootClass = value;
            return this;
        }

        public Builder uniqueIdentifier(final GUID value) {
            this.uniqueIdentifier = value;
            return this;
        }

        public Transcript2EngineConfig build() {
            return new Transcript2EngineConfig(this);
        }
    }
}
