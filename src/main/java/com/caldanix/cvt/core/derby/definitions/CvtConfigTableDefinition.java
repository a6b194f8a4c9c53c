/*
 * Keeps CVT's own settings as key/value text rows in one table: the CVT ID and the last test
 * session sequence number. Every public method takes the class-wide LOCK, gets a fresh connection
 * from the JDBC platform service through connection(), and then reads or writes one row with
 * read(), readLong() and write(). Since values are stored as text, the sequence is parsed back
 * into a long on each read.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.common.derby.TableDefinition;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceApi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import uber.prime.types.GUID;

/**
 * CVT's own settings (CVT_CONFIG table of the CVT_CONFIG database): the CVT ID and the test session id sequence.
 * The database is reached through the JDBC platform service, where TestSessionService registers it.
 */
public final class CvtConfigTableDefinition extends TableDefinition {

	public static final String DATABASE = "CVT_CONFIG";
	public static final String TABLE = "CVT_CONFIG";
	/**
	 * These are the row keys in CONFIG_KEY. Each key has at most one row, because write() tries an
	 * update before it inserts.
	 */
	static final String KEY_CVT_ID = "CVT_ID";
	static final String KEY_SEQUENCE = "TEST_SESSION_ID_SEQUENCE";

	/**
	 * The lock is static, so all instances share it. The read, increment and write of the sequence
	 * therefore cannot interleave between threads of this JVM.
	 */
	private static final Object LOCK = new Object();

	public CvtConfigTableDefinition() {
		super( TABLE );
	}

	@Override
	protected String[] getCreateStatements() {
		return new String[] { "CREATE TABLE " + TABLE
				+ " (CONFIG_KEY VARCHAR(64) NOT NULL PRIMARY KEY, CONFIG_VALUE VARCHAR(256))" };
	}

	@Override
	public String getDatabaseName() {
		return DATABASE;
	}

	public void updateCvtId( final GUID cvtId ) throws SQLException {
		synchronized ( LOCK ) {
			// A null ID is stored as the value of GUID.ZERO, so the row holds a value after every
			// call.
			write( connection(), KEY_CVT_ID, cvtId == null ? GUID.ZERO.getValue() : cvtId.getValue() );
		}
	}

	/** @return the last test session sequence number handed out (0 when none). */
	public long getTestSessionIdSequence() throws SQLException {
		synchronized ( LOCK ) {
			return readLong( connection(), KEY_SEQUENCE );
		}
	}

	/** Advances the sequence and returns the new value. */
	public long getNextTestSessionIdSequence() throws SQLException {
		synchronized ( LOCK ) {
			final Connection connection = connection();
			// A missing or blank row reads as 0, so the first call returns 1. A stored "41" gives
			// 42, which is written back before it is returned.
			final long next = readLong( connection, KEY_SEQUENCE ) + 1;
			write( connection, KEY_SEQUENCE, Long.toString( next ) );
			return next;
		}
	}

	/**
	 * lastTestSessionId must not be null. Its value replaces the stored sequence, so the next
	 * getNextTestSessionIdSequence() returns that value plus one.
	 */
	public void setTestSessionIdSequence( final TestSessionId lastTestSessionId ) throws SQLException {
		synchronized ( LOCK ) {
			write( connection(), KEY_SEQUENCE, Long.toString( lastTestSessionId.getValue() ) );
		}
	}

	private Connection connection() throws SQLException {
		// A missing JDBC service and a missing database both surface as SQLException, so callers
		// handle one exception type.
		final JdbcServiceApi api = PlatformServicesManagerFactoryImpl.getServiceApi( JdbcServiceApi.class, true ).orElse( null );
		if ( api == null ) {
			throw new SQLException( "The JDBC service is not available." );
		}
		final Connection connection = api.getConnection( DATABASE );
		if ( connection == null ) {
			throw new SQLException( "The database " + DATABASE + " is not available." );
		}
		// create() runs on every connection before any query is made on it.
		create( connection );
		return connection;
	}

	private static long readLong( final Connection connection, final String key ) throws SQLException {
		final String value = read( connection, key );
		// Surrounding spaces are ignored, so " 7 " reads as 7, while "abc" throws an SQLException
		// naming the key.
		if ( value == null || value.trim().isEmpty() ) {
			return 0L;
		}
		try {
			return Long.parseLong( value.trim() );
		} catch ( final NumberFormatException e ) {
			throw new SQLException( "Bad value for " + key + ": " + value, e );
		}
	}

	private static String read( final Connection connection, final String key ) throws SQLException {
		try ( PreparedStatement ps = connection.prepareStatement( "SELECT CONFIG_VALUE FROM " + TABLE + " WHERE CONFIG_KEY = ?" ) ) {
			ps.setString( 1, key );
			try ( ResultSet rs = ps.executeQuery() ) {
				return rs.next() ? rs.getString( 1 ) : null;
			}
		}
	}

	private static void write( final Connection connection, final String key, final String value ) throws SQLException {
		try ( PreparedStatement ps = connection.prepareStatement( "UPDATE " + TABLE + " SET CONFIG_VALUE = ? WHERE CONFIG_KEY = ?" ) ) {
			ps.setString( 1, value );
			ps.setString( 2, key );
			// A changed row means the key already existed. Zero rows means it does not, and only
			// then is the row inserted.
			if ( ps.executeUpdate() > 0 ) {
				return;
			}
		}
		try ( PreparedStatement ps = connection.prepareStatement( "INSERT INTO " + TABLE + " (CONFIG_KEY, CONFIG_VALUE) VALUES (?, ?)" ) ) {
			ps.setString( 1, key );
			ps.setString( 2, value );
			ps.executeUpdate();
		}
	}
}
