/*
 * Indexes the test case definition files under a folder by test case id. The whole tree is walked
 * once, when the instance is built, and never rescanned. Lookups then go through a map sorted by
 * id, and `getSupportedDeviceClasses` parses each indexed file on demand to collect the device
 * classes under test.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.RequiredDevice;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionException;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import uber.prime.utils.UberEnvironment;

/**
 * The *.tcd files of one folder (and its sub-folders), each known by the test case id its file
 * is named after (e.g. EH-COR-00004.tcd).
 */
public final class TcdEncyclopedia {

	private static final String EXTENSION = ".tcd";

	private final File folder;

	/**
	 * Sorted in TestCaseId order, so getEntries and getSupportedDeviceClasses visit ids in that
	 * order.
	 */
	private final Map<TestCaseId, Entry> entries = new TreeMap<>();

	private TcdEncyclopedia( final File folder ) {
		this.folder = folder;
		// The scan runs in the constructor, so files added later are seen only by a new instance.
		scan( folder );
	}

	/**
	 * The folder "test-cases" under the working root.
	 */
	public static TcdEncyclopedia getInstance() {
		return getInstance( new File( UberEnvironment.getRootDirectory(), "test-cases" ) );
	}

	public static TcdEncyclopedia getInstance( final File folder ) {
		return new TcdEncyclopedia( folder );
	}

	public Collection<Entry> getEntries() {
		return Collections.unmodifiableCollection( entries.values() );
	}

	/**
	 * The entry of that id, or null.
	 */
	public Entry getEntry( final TestCaseId testCaseId ) {
		return entries.get( testCaseId );
	}

	/**
	 * The device classes that the TCDs test (their devices under test). Files that do not parse
	 * are left out.
	 */
	public Set<DeviceClass> getSupportedDeviceClasses() {
		// Each call parses every indexed file afresh; the LinkedHashSet keeps each class once, in
		// the order first met.
		final Set<DeviceClass> result = new LinkedHashSet<>();
		for( final Entry entry : entries.values() ) {
			try {
				final TestCaseDefinition tcd = TestCaseDefinition.getInstance( entry.getTcdFile() );
				for( final RequiredDevice device : tcd.getRequirements().getRequiredDeviceMapping().getRequiredDevices() ) {
					if( device.isDeviceUnderTest() ) {
						result.add( device.getDeviceClass() );
					}
				}
			} catch( final TestCaseDefinitionException e ) {
				// an unreadable file supports nothing
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "TcdEncyclopedia( folder=" + folder + ", entries=" + entries.size() + " )";
	}

	private void scan( final File dir ) {
		final File[] files = dir.listFiles();
		// listFiles gives null for a missing folder, a plain file or a read error, which leaves
		// that branch unindexed rather than failing.
		if( files == null ) {
			return;
		}
		final java.util.List<File> sorted = new ArrayList<>( java.util.Arrays.asList( files ) );
		// Sorting by path makes the walk, and so which duplicate wins, the same on every run.
		Collections.sort( sorted );
		for( final File file : sorted ) {
			// Directories are entered where they fall in the sorted order, even one whose name
			// ends in .tcd.
			if( file.isDirectory() ) {
				scan( file );
			} else if( file.getName().endsWith( EXTENSION ) ) {
				final String name = file.getName();
				// The id is the file name minus the extension, e.g. EH-COR-00004.tcd gives
				// EH-COR-00004, and a name in braces becomes a version 2 id.
				final TestCaseId id = TestCaseId.newInstance( name.substring( 0, name.length() - EXTENSION.length() ) );
				// When two files in different folders give the same id, the first in walk order is
				// kept and later ones are ignored.
				entries.putIfAbsent( id, new Entry( id, file ) );
			}
		}
	}

	/**
	 * One TCD file and its test case id.
	 */
	public static final class Entry {

		private final File tcdFile;

		private final TestCaseId testCaseId;

		Entry( final TestCaseId testCaseId, final File tcdFile ) {
			this.testCaseId = testCaseId;
			this.tcdFile = tcdFile;
		}

		public File getTcdFile() {
			return tcdFile;
		}

		public TestCaseId getTestCaseId() {
			return testCaseId;
		}

		@Override
		public String toString() {
			return testCaseId + " (" + tcdFile + ")";
		}
	}
}
