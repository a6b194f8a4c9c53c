// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.filingcabinet): the cabinet's file.
package com.caldanix.gsa.common.services.filingcabinet;

import com.caldanix.gsa.common.services.PlatformServiceConfig;

import java.io.File;

public final class FilingCabinetServiceConfig extends PlatformServiceConfig {
    private final File file;

    public FilingCabinetServiceConfig(final String fileName) {
        super(FilingCabinetService.class, "Filing Cabinet", "filing-cabinet");
        this.file = fileName == null ? null : new File(fileName);
    }

    public File getFile() {
        return file;
    }
}
