// Stand-in for the maker's common library (com.caldanix.common.derby): creates Derby databases and, when asked, serves them on loopback.
package com.caldanix.common.derby;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;

import uber.prime.utils.UberEnvironment;

/**
 * Databases live under the Derby home directory (system property cvt.derby.home, else
 * "derby" under the working root). The network server, when configured, listens on the loopback address only.
 */
public final class DerbyNetworkServer {
    private final DerbyNetworkServerConfig config;
    private NetworkServerControl control;

    public DerbyNetworkServer(final DerbyNetworkServerConfig config) {
        this.config = config;
    }

    public static File getHome() {
        final String home = System.getProperty("cvt.derby.home");
        final File dir = home != null ? new File(home) : new File(UberEnvironment.getRootDirectory(), "derby");
        dir.mkdirs();
        // Derby boots once per process and writes derby.log to its system home, else the working folder.
        if (System.getProperty("derby.system.home") == null) {
            System.setProperty("derby.system.home", dir.getAbsolutePath());
        }
        return dir;
    }

    public static String embeddedUrl(final String databaseName, final boolean create) {
        return "jdbc:derby:" + new File(getHome(), databaseName).getAbsolutePath() + (create ? ";create=true" : "");
    }

    /** Opens (creating when needed) the database and creates the configured tables it lacks. */
    public static void createDatabase(final DerbyNetworkServerConfig config) throws DerbyNetworkServerException {
        try (Connection c = DriverManager.getConnection(embeddedUrl(config.getDatabaseName(), true))) {
            for (final TableDefinition table : config.getTables()) {
                table.create(c);
            }
        } catch (final SQLException e) {
            throw new DerbyNetworkServerException("Cannot create database " + config.getDatabaseName() + ": "
                    + e.getMessage(), e);
        }
    }

    public void start() throws DerbyNetworkServerException {
        createDatabase(config);
        if (!config.isStartNetworkServer()) {
            return;
        }
        try {
            System.setProperty("derby.system.home", getHome().getAbsolutePath());
            control = new NetworkServerControl(InetAddress.getLoopbackAddress(), config.getPort());
            control.start(new PrintWriter(System.out, true));
        } catch (final Exception e) {
            throw new DerbyNetworkServerException("Cannot start the Derby network server on port "
                    + config.getPort() + ": " + e.getMessage(), e);
        }
    }

    public void shutdown() {
        if (control != null) {
            try {
                control.shutdown();
            } catch (final Exception e) {
                // Already stopped.
            }
            control = null;
        }
    }

    public static class DerbyNetworkServerException extends Exception {
        private static final long serialVersionUID = 1L;

        public DerbyNetworkServerException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
