// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine.processor.db): writes records into a database's transcript table.
package com.caldanix.gsa.common.transcript2.engine.processor.db;

import com.caldanix.gsa.common.transcript2.config.TranscriptTableDefinitionGsa2;
import com.caldanix.gsa.common.transcript2.engine.processor.MessageProcessor;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.sql.Connection;
import java.sql.SQLException;

public class DbProcessor implements MessageProcessor {
    private final Connection connection;
    private final String name;
    private final TranscriptTableDefinitionGsa2 table = new TranscriptTableDefinitionGsa2();

    public DbProcessor(final Connection connection) {
        this(connection, null);
    }

    /** name is the database name, e.g. a test session's. */
    public DbProcessor(final Connection connection, final String name) {
        this.connection = connection;
        this.name = name;
    }

    public boolean isNamed() {
        return name != null;
    }

    public String getName() {
        return name;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public void process(final TranscriptableMessage message) throws SQLException {
        if (connection != null) {
            synchronized (connection) {
                table.insert(connection, message);
            }
        }
    }

    @Override
    public String toString() {
        return "DbProcessor( " + name + " )";
    }
}
