// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.jdbc): JDBC service config.
package com.caldanix.gsa.common.services.jdbc;

import com.caldanix.gsa.common.services.PlatformServiceConfig;

public final class JdbcServiceConfig extends PlatformServiceConfig {
    public JdbcServiceConfig() {
        super(JdbcService.class, "JDBC", "jdbc");
    }
}
