// Stand-in for the maker's common library (com.caldanix.common.derby): a Derby database, its tables and optional network port.
package com.caldanix.common.derby;

import java.util.ArrayList;
import java.util.List;

public final class DerbyNetworkServerConfig {
    private final String databaseName;
    private final int port;
    private final boolean startNetworkServer;
    private final List<TableDefinition> tables = new ArrayList<>();

    /** port -1 with startNetworkServer false: embedded use only. */
    public DerbyNetworkServerConfig(final String databaseName, final int port, final boolean startNetworkServer) {
        this.databaseName = databaseName;
        this.port = port;
        this.startNetworkServer = startNetworkServer;
    }

    public DerbyNetworkServerConfig add(final TableDefinition table) {
        tables.add(table);
        return this;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getPort() {
        return port;
    }

    public boolean isStartNetworkServer() {
        return startNetworkServer && port > 0;
    }

    public List<TableDefinition> getTables() {
        return new ArrayList<>(tables);
    }

    @Override
    public String toString() {
        return "DerbyNetworkServerConfig( " + databaseName + ", port=" + port + ", tables=" + tables + " )";
    }
}
