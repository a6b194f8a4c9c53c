// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.jdbc): connections to embedded Derby databases.
package com.caldanix.gsa.common.services.jdbc;

import com.caldanix.common.derby.DerbyNetworkServer;
import com.caldanix.common.derby.DerbyNetworkServerConfig;
import com.caldanix.common.derby.TableDefinition;
import com.caldanix.gsa.common.services.PlatformServiceApi;

import java.sql.Connection;

public interface JdbcServiceApi extends PlatformServiceApi {
    String DEFAULT_DATABASE = "cvt";

    /** The open connection to the database, or null when it does not exist. */
    Connection getConnection(String databaseName);

    /** Creates the definition's table (in its database, else the default one) when missing. */
    void registerDatabase(TableDefinition definition);

    boolean createNewDatabase(DerbyNetworkServerConfig config) throws DerbyNetworkServer.DerbyNetworkServerException;
}
