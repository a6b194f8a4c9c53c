/*
 * Records, for one test session, which span of transcript message ids belongs to each test case
 * run, plus the session's overall start and end ids. A run is opened with add, which assigns the
 * next sequential id and makes the entry current. It is closed with update(id, endMessageId). The
 * other update overloads link a continuous test's entry to its host test case entry and tag a
 * CvtResult with the matching entry id. Lookups scan the list in insertion order, and most methods
 * synchronize on this object.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Maps each test case run of a session to its range of transcript message ids.
 */
@JaxbElement( name = "transcript-map" )
public class TranscriptMap {

	/**
	 * Session-wide bounds, separate from the per-entry ranges; 0 when never set.
	 */
	@JaxbElementAttributeAnnotation( name = "start-message-id", required = false, defaultValue = "0" )
	private long testSessionStartMessageId;

	@JaxbElementAttributeAnnotation( name = "end-message-id", required = false, defaultValue = "0" )
	private long testSessionEndMessageId;

	/**
	 * Ordered by id because add appends ids 1, 2, 3 and so on; the previous-range lookups rely on
	 * this order to keep the nearest match.
	 */
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "entry", type = TranscriptMapEntry.class ) )
	private final List<TranscriptMapEntry> entries = new ArrayList<>();

	/**
	 * The entry opened by the latest add, until update closes it or clearEntries drops it; it has
	 * no XML annotation.
	 */
	private transient TranscriptMapEntry currentMapEntry;

	public TranscriptMap() {
	}

	@ClassUtil.NewInstanceConstructor
	public TranscriptMap( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/**
	 * Opens a new entry, which becomes the current one.
	 */
	public synchronized TranscriptMapEntry add( final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceId,
			final FunctionalGroupCode functionalGroupCode, final MessageIdType startMessageId ) {
		// The id is size + 1, so ids run 1..n in list order and restart at 1 after clearEntries.
		// With two entries present, the new one gets id 3.
		final TranscriptMapEntry entry = new TranscriptMapEntry( new TranscriptMapEntryId( entries.size() + 1 ), testCaseId, deviceClass,
				deviceId, functionalGroupCode, startMessageId );
		entries.add( entry );
		// Replaces any current entry even if it was never closed; the older entry stays in the
		// list with an end of 0.
		currentMapEntry = entry;
		return entry;
	}

	public synchronized void clearEntries() {
		// The session start and end ids are left unchanged.
		entries.clear();
		currentMapEntry = null;
	}

	public TranscriptMapEntry getCurrentMapEntry() {
		return currentMapEntry;
	}

	public synchronized Collection<TranscriptMapEntry> getEntries() {
		// A snapshot copy, so callers can iterate while other threads add entries.
		return new ArrayList<>( entries );
	}

	public synchronized TranscriptMapEntry getMapEntry( final TranscriptMapEntryId id ) {
		// Linear scan comparing ids by value; returns null when no entry has that id.
		for( final TranscriptMapEntry entry : entries ) {
			if( entry.getId().equals( id ) ) {
				return entry;
			}
		}
		return null;
	}

	public synchronized int getSize() {
		return entries.size();
	}

	public TestCaseRange getTestCaseRange( final TranscriptMapEntryId id ) {
		// Null for an unknown id.
		return getMapEntry( id );
	}

	/**
	 * @throws IndexOutOfBoundsException for an index outside the map.
	 */
	public synchronized TestCaseRange getTestCaseRange( final int index ) {
		// The index is zero-based, so index 0 is the entry with id 1.
		return entries.get( index );
	}

	/**
	 * @return the latest entry before the given one for the same device, or null.
	 */
	public synchronized TestCaseRange getPreviousTestCaseRangeByDevice( final TranscriptMapEntryId id ) {
		// An unknown id gives null without scanning.
		final TranscriptMapEntry current = getMapEntry( id );
		TranscriptMapEntry result = null;
		if( current != null ) {
			for( final TranscriptMapEntry entry : entries ) {
				// Device class and id are compared as stored strings, and later matches overwrite
				// result, so the nearest earlier one wins. With entries 1 (A/1), 2 (B/1), 3 (A/1),
				// 4 (A/1), id 4 gives 3, id 3 gives 1 and id 1 gives null.
				if( entry.getId().compareTo( id ) < 0 && entry.deviceClass.equals( current.deviceClass ) && entry.deviceId.equals( current.deviceId ) ) {
					result = entry;
				}
			}
		}
		return result;
	}

	/**
	 * @return the entry just before the given one, whatever its device, or null.
	 */
	public synchronized TestCaseRange getPreviousTestCaseRangeByTime( final TranscriptMapEntryId id ) {
		TranscriptMapEntry result = null;
		for( final TranscriptMapEntry entry : entries ) {
			// Unlike the device variant, the given id need not exist: with entries 1..4, id 10
			// yields entry 4 and id 1 yields null.
			if( entry.getId().compareTo( id ) < 0 ) {
				result = entry;
			}
		}
		return result;
	}

	public MessageIdType getTestSessionEndMessageId() {
		return new MessageIdType( testSessionEndMessageId );
	}

	public MessageIdType getTestSessionStartMessageId() {
		return new MessageIdType( testSessionStartMessageId );
	}

	public void setTestSessionEndMessageId( final MessageIdType messageId ) {
		testSessionEndMessageId = messageId.getValue();
	}

	public void setTestSessionStartMessageId( final MessageIdType messageId ) {
		testSessionStartMessageId = messageId.getValue();
	}

	/**
	 * Closes the entry with the given id at the given message id; the current entry is then none.
	 */
	public synchronized void update( final TranscriptMapEntryId id, final MessageIdType endMessageId ) {
		final TranscriptMapEntry entry = getMapEntry( id );
		if( entry != null ) {
			// Writes the package-private field directly; closing an entry twice keeps the later
			// end id.
			entry.endMessageId = endMessageId.getValue();
		}
		// Closing an entry other than the current one leaves the current entry in place.
		if( currentMapEntry != null && currentMapEntry.getId().equals( id ) ) {
			currentMapEntry = null;
		}
	}

	/**
	 * Points a continuous test's entry at the entry of the test case that it ran within.
	 */
	public synchronized void update( final TranscriptMapEntry entry, final TranscriptMapEntry startTestCase ) {
		// If either argument is null, nothing changes.
		if( entry != null && startTestCase != null ) {
			// Stores only the start test case entry's id, not the object itself.
			entry.reference = new TranscriptMapEntry.Reference( startTestCase.getId().getValue() );
		}
	}

	/**
	 * Refers the result to the latest entry of the test case run that the start-test-case command
	 * opened (same test case and device); the result is left as it is when there is none.
	 */
	public synchronized void update( final CvtResult result, final CommunicationsStartTestCase startTestCase ) {
		if( result == null || startTestCase == null ) {
			return;
		}
		TranscriptMapEntry match = null;
		// Keeps the last match, which is the most recent run of that test case on that device.
		// Test case id, device class and device id are compared with equals on the typed values.
		for( final TranscriptMapEntry entry : entries ) {
			if( entry.getTestCaseId().equals( startTestCase.getTestCaseId() )
					&& entry.getDeviceClass().equals( startTestCase.getTestCaseDeviceClass() )
					&& entry.getDeviceId().equals( startTestCase.getTestCaseDeviceId() ) ) {
				match = entry;
			}
		}
		if( match != null ) {
			// Overwrites any idRef the result already had.
			result.setIdRef( match.getId() );
		}
	}

	@Override
	public String toString() {
		return "TranscriptMap( entries=" + entries.size() + ", start=" + testSessionStartMessageId + ", end=" + testSessionEndMessageId + " )";
	}

	/**
	 * A range of message ids, from start to end inclusive; an end of zero means still open.
	 */
	public static class TestCaseRange {

		/**
		 * Package-private so TranscriptMap can set the end id in place when closing an entry.
		 */
		@JaxbElementAttributeAnnotation( name = "start-message-id", required = false, defaultValue = "0" )
		long startMessageId;

		@JaxbElementAttributeAnnotation( name = "end-message-id", required = false, defaultValue = "0" )
		long endMessageId;

		/**
		 * Package-private, so only code in this package constructs ranges.
		 */
		TestCaseRange() {
		}

		public MessageIdType getEndMessageId() {
			return new MessageIdType( endMessageId );
		}

		public MessageIdType getStartMessageId() {
			return new MessageIdType( startMessageId );
		}

		@Override
		public String toString() {
			return "[" + startMessageId + ", " + endMessageId + "]";
		}
	}

	@JaxbElement( name = "entry" )
	public static class TranscriptMapEntry extends TestCaseRange implements Comparable<TranscriptMapEntry> {

		/**
		 * Equality, hash and ordering use this id alone, so two entries with the same id are equal
		 * even if their test case or range differ.
		 */
		@JaxbElementAttributeAnnotation( name = "id", required = true )
		private long id;

		@JaxbElementAttributeAnnotation( name = "test-case-id", required = true )
		private String testCaseId;

		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private String deviceClass;

		@JaxbElementAttributeAnnotation( name = "device-id", required = true )
		private String deviceId;

		@JaxbElementAttributeAnnotation( name = "functional-group-code", required = false, defaultValue = "" )
		private String functionalGroupCode;

		/**
		 * Null unless update(entry, startTestCase) linked this entry to another; optional in XML.
		 */
		@JaxbElementObjectAnnotation( name = "reference", required = false )
		Reference reference;

		@ClassUtil.NewInstanceConstructor
		TranscriptMapEntry( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		TranscriptMapEntry( final TranscriptMapEntryId id, final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceId,
				final FunctionalGroupCode functionalGroupCode, final MessageIdType startMessageId ) {
			// testCaseId, deviceClass, deviceId and startMessageId must not be null; only the
			// functional group code may be absent, and it then becomes empty.
			this.id = id.getValue();
			this.testCaseId = testCaseId.getValue();
			this.deviceClass = deviceClass.getFacet();
			// Stored as text, which is what getPreviousTestCaseRangeByDevice compares.
			this.deviceId = String.valueOf( deviceId.getValue() );
			this.functionalGroupCode = functionalGroupCode == null ? "" : functionalGroupCode.getValue();
			this.startMessageId = startMessageId.getValue();
		}

		public DeviceClass getDeviceClass() {
			return DeviceClass.getInstance( deviceClass );
		}

		public DeviceId getDeviceId() {
			return DeviceId.getInstance( deviceId );
		}

		public FunctionalGroupCode getFunctionalGroupCode() {
			return new FunctionalGroupCode( functionalGroupCode );
		}

		public TranscriptMapEntryId getId() {
			return new TranscriptMapEntryId( id );
		}

		public Reference getReference() {
			return reference;
		}

		public TestCaseId getTestCaseId() {
			return TestCaseId.newInstance( testCaseId );
		}

		@Override
		public int compareTo( final TranscriptMapEntry other ) {
			return Long.compare( id, other.id );
		}

		@Override
		public boolean equals( final Object obj ) {
			return obj instanceof TranscriptMapEntry && ( (TranscriptMapEntry)obj ).id == id;
		}

		@Override
		public int hashCode() {
			return Long.hashCode( id );
		}

		@Override
		public String toString() {
			return "TranscriptMapEntry( id=" + id + ", testCaseId=" + testCaseId + ", device=" + deviceClass + "/" + deviceId + ", range="
					+ super.toString() + " )";
		}

		/**
		 * Names the entry of the test case that a continuous test's result belongs to.
		 */
		@JaxbElement( name = "reference" )
		public static class Reference {

			@JaxbElementAttributeAnnotation( name = "id-ref", required = true )
			private long idRef;

			@ClassUtil.NewInstanceConstructor
			Reference( final Element root ) {
				new XmlUnmarshaller().unmarshall( this, root );
			}

			/**
			 * Holds just the target entry's id; getMapEntry on the owning map turns it back into
			 * the entry.
			 */
			Reference( final long idRef ) {
				this.idRef = idRef;
			}

			public TranscriptMapEntryId getIdRef() {
				return new TranscriptMapEntryId( idRef );
			}

			@Override
			public String toString() {
				return "Reference( idRef=" + idRef + " )";
			}
		}
	}

	/**
	 * Id of a transcript map entry, unique within one test session.
	 */
	public static final class TranscriptMapEntryId implements Comparable<TranscriptMapEntryId> {

		/**
		 * add never hands out 0, since its ids start at 1, so this value can stand for no entry,
		 * as CvtResult's default id-ref does.
		 */
		public static final TranscriptMapEntryId ZERO = new TranscriptMapEntryId( 0 );

		private final long value;

		public TranscriptMapEntryId( final long value ) {
			this.value = value;
		}

		public TranscriptMapEntryId( final String value ) {
			// Null or empty text gives 0. Other text is trimmed and parsed, so " 12 " gives 12,
			// and non-numeric text throws NumberFormatException.
			this( value == null || value.isEmpty() ? 0 : Long.parseLong( value.trim() ) );
		}

		public long getValue() {
			return value;
		}

		public boolean isZero() {
			return value == 0;
		}

		@Override
		public int compareTo( final TranscriptMapEntryId other ) {
			return Long.compare( value, other.value );
		}

		@Override
		public boolean equals( final Object obj ) {
			return obj instanceof TranscriptMapEntryId && ( (TranscriptMapEntryId)obj ).value == value;
		}

		@Override
		public int hashCode() {
			return Long.hashCode( value );
		}

		@Override
		public String toString() {
			return Long.toString( value );
		}
	}
}
