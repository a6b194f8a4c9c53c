// Plain stand-in for the maker's SmartHost G2S host engine: an algorithm named in a configuration file.
package com.caldanix.g2s.smarthost.v1.egm;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

public final class AlgorithmDefinition {
    private final G2SSchemaVersion schemaVersion;
    private final String className;
    private final String title;
    private final String loggerTitle;

    public AlgorithmDefinition(final G2SSchemaVersion schemaVersion, final String className, final String title,
            final String loggerTitle) {
        this.schemaVersion = schemaVersion;
        this.className = className;
        this.title = title;
        this.loggerTitle = loggerTitle;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public String getClassName() {
        return className;
    }

    public String getTitle() {
        return title;
    }

    public String getLoggerTitle() {
        return loggerTitle;
    }
}
