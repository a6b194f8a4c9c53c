/*
 * Keeps the session's transcript map as the single XML document of its table.
 */
package com.caldanix.cvt.core.derby.definitions;

import com.caldanix.cvt.core.types.engineresults.TranscriptMap;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The test session's transcript map (TEST_SESSION_TRANSCRIPT_MAP table).
 */
public final class TestSessionTranscriptMapTableDefinition extends XmlDocumentTableDefinition {

	public static final String TABLE = "TEST_SESSION_TRANSCRIPT_MAP";

	public TestSessionTranscriptMapTableDefinition() {
		super( TABLE );
	}

	public void save( final Connection connection, final TranscriptMap map ) throws SQLException {
		// A null map is stored as an empty one, so a later getTranscriptMap returns an empty map.
		saveDocument( connection, map == null ? new TranscriptMap() : map );
	}

	/** @return the stored map; an empty one when none is stored. */
	public TranscriptMap getTranscriptMap( final Connection connection ) throws SQLException {
		final Element root = loadDocument( connection );
		return root == null ? new TranscriptMap() : new TranscriptMap( root );
	}
}
