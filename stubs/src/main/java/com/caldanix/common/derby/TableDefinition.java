// Stand-in for the maker's common library (com.caldanix.common.derby): one table of an embedded Derby database.
package com.caldanix.common.derby;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * A table that knows its DDL. create() makes it when the database lacks it. A definition that
 * stands for a whole database (JdbcServiceApi#registerDatabase) names it in getDatabaseName().
 */
public abstract class TableDefinition {
    private final String tableName;

    protected TableDefinition(final String tableName) {
        this.tableName = tableName.toUpperCase(Locale.ROOT);
    }

    public String getTableName() {
        return tableName;
    }

    /** CREATE TABLE statement (and any further DDL, one statement per entry). */
    protected abstract String[] getCreateStatements();

    /** Database this definition lives in when registered on its own; null for the default one. */
    public String getDatabaseName() {
        return null;
    }

    public boolean exists(final Connection connection) throws SQLException {
        try (ResultSet rs = connection.getMetaData().getTables(null, null, tableName, new String[] {"TABLE"})) {
            return rs.next();
        }
    }

    /** Creates the table unless it exists; true when it was created. */
    public boolean create(final Connection connection) throws SQLException {
        if (exists(connection)) {
            return false;
        }
        try (Statement st = connection.createStatement()) {
            for (final String ddl : getCreateStatements()) {
                st.executeUpdate(ddl);
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( " + tableName + " )";
    }
}
