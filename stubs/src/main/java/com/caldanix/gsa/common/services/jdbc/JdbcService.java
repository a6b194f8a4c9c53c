// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.jdbc): embedded Apache Derby, started in-process.
package com.caldanix.gsa.common.services.jdbc;

import com.caldanix.common.derby.DerbyNetworkServer;
import com.caldanix.common.derby.DerbyNetworkServerConfig;
import com.caldanix.common.derby.TableDefinition;
import com.caldanix.gsa.common.services.PlatformService;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uber.prime.utils.ClassUtil;

/**
 * One open connection per database, kept until shutdown. Databases live under
 * DerbyNetworkServer#getHome().
 */
public final class JdbcService extends PlatformService<JdbcServiceConfig, JdbcServiceApi> implements JdbcServiceApi {
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    @ClassUtil.NewInstanceConstructor
    public JdbcService(final JdbcServiceConfig config) {
        super(config);
    }

    @Override
    public JdbcServiceApi getApi() {
        return this;
    }

    @Override
    public void init() {
        // The home is settled before the driver boots Derby.
        infof("Derby home: %s", DerbyNetworkServer.getHome());
        try {
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException("Apache Derby is not on the class path", e);
        }
        super.init();
    }

    @Override
    public synchronized Connection getConnection(final String databaseName) {
        final Connection open = connections.get(databaseName);
        try {
            if (open != null && !open.isClosed()) {
                return open;
            }
        } catch (final SQLException e) {
            connections.remove(databaseName);
        }
        if (!new File(DerbyNetworkServer.getHome(), databaseName).isDirectory()) {
            return null;
        }
        try {
            final Connection c = DriverManager.getConnection(DerbyNetworkServer.embeddedUrl(databaseName, false));
            connections.put(databaseName, c);
            return c;
        } catch (final SQLException e) {
            errorf(e, "Cannot open database %s", databaseName);
            return null;
        }
    }

    @Override
    public synchronized void registerDatabase(final TableDefinition definition) {
        final String name = definition.getDatabaseName() != null ? definition.getDatabaseName() : DEFAULT_DATABASE;
        try {
            DerbyNetworkServer.createDatabase(new DerbyNetworkServerConfig(name, -1, false).add(definition));
        } catch (final DerbyNetworkServer.DerbyNetworkServerException e) {
            errorf(e, "Cannot register %s", definition);
        }
    }

    @Override
    public synchronized boolean createNewDatabase(final DerbyNetworkServerConfig config)
            throws DerbyNetworkServer.DerbyNetworkServerException {
        DerbyNetworkServer.createDatabase(config);
        return true;
    }

    @Override
    public synchronized void shutdown() {
        for (final Connection c : connections.values()) {
            try {
                c.close();
            } catch (final SQLException e) {
                // Closing anyway.
            }
        }
        connections.clear();
        super.shutdown();
    }
}
