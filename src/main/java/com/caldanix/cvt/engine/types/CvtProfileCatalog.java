/*
 * Abstract catalog of profiles loaded from a directory of .xml files, keeping one lightweight
 * entry per profile in a sorted set. At construction, each file goes through the subclass's
 * loadEntry and then add, which rejects any profile whose id or name is already present. Callers
 * look entries up by id, ask for a sorted copy of them, or reload a full profile from an entry's
 * file through loadProfile. delete removes an entry and also deletes its file. Entries compare
 * equal by id alone, and the set orders them by K's natural ordering.
 */
package com.caldanix.cvt.engine.types;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.utils.FileUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

public abstract class CvtProfileCatalog<T extends CvtProfile, K extends CvtProfileCatalog.CvtProfileCatalogEntry<T>> implements
		UberCollection {

	/**
	 * The directory must be non-null and an existing directory. Any exception thrown while loading
	 * a file stops the scan and is rethrown wrapped in CvtProfileCatalogException, whereas a
	 * duplicate is only logged.
	 */
	protected CvtProfileCatalog( final File directory ) throws CvtProfileCatalogException {
		ValidateUtils.notNull( directory, "The directory argument cannot be null" );
		ValidateUtils.isTrue(	directory.exists() && directory.isDirectory(), "Directory %s must exist and be a directory", new Object[] { directory } );
		try {
			FileUtil.traverse( directory, fileName -> {
				final T profile = loadEntry( fileName );
				if( !add( profile, fileName ) ) {
					LoggerFacade.warnf( "Failed to add catalog entry %s.  It is a duplicate of an existing entry.", new Object[] { profile } );
				}
			}, ".xml" );
		}
		catch( final Exception e ) {
			throw new CvtProfileCatalogException( e );
		}
	}

	public final boolean delete( final K entry ) {
		return delete( entry.getId() );
	}

	public final Collection<K> getEntries() {
		return getEntries( true );
	}

	/**
	 * Builds a new TreeSet, so callers get a sorted snapshot and changing it does not touch the
	 * catalog. With includeTemporary false, entries flagged temporary are skipped.
	 */
	public Collection<K> getEntries( final boolean includeTemporary ) {
		final Set<K> result = new TreeSet<>();
		for( final K entry : entries ) {
			if( !includeTemporary && entry.isTemporary() ) {
				continue;
			}
			result.add( entry );
		}
		return result;
	}

	public final K getEntry( final GUID id ) {
		return getEntry( id.getGuid() );
	}

	/**
	 * Linear scan comparing the entry's string id; the result is null when nothing matches. The
	 * GUID overload delegates here through getGuid().
	 */
	public final K getEntry( final String id ) {
		for( final K entry : entries ) {
			if( entry.getId().equals( id ) ) {
				return entry;
			}
		}
		return null;
	}

	public final int getSize() {
		return entries.size();
	}

	public final boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Reads the profile again from disk on every call, rather than caching it. The result is null,
	 * with an error logged, when the id is unknown, the file has disappeared or loadEntry throws.
	 */
	public final T loadProfile( final String id ) {
		for( final K entry : entries ) {
			if( entry.getId().equals( id ) ) {
				try {
					if( !FileUtil.exists( entry.getFileName() ) ) {
						LoggerFacade.errorf( "The file %s associated with entry %s no longer exists.", new Object[] { entry.getFileName(), entry } );
						return null;
					}
					return loadEntry( entry.getFileName() );
				}
				catch( final Exception e ) {
					LoggerFacade.errorf( e, "Unable to load CVT Profile Catalog entry %s", new Object[] { entry } );
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * The return value comes from TreeSet.add, so it is false when an entry that K's ordering
	 * ranks equal is already present.
	 */
	protected boolean add( final K entry ) {
		return entries.add( entry );
	}

	/**
	 * Rejects a profile when it matches any existing entry by id or by name. For example, a new
	 * GUID that reuses the name of a loaded profile is refused and false is returned.
	 */
	protected final boolean add( final T profile, final File fileName ) {
		for( final K entry : entries ) {
			if( profile.getId().getGuid().equals( entry.getId() ) || profile.getName().equals( entry.getName() ) ) {
				LoggerFacade.warnf( "CVT Profile %s [%s] is a duplicate.", new Object[] { profile.getId(), profile.getName() } );
				return false;
			}
		}
		final K entry = createCatalogEntry( profile, fileName );
		return add( entry );
	}

	protected abstract K createCatalogEntry( T profile, File fileName );

	protected abstract T loadEntry( File fileName ) throws Exception;

	/**
	 * The result reports only whether the set removal succeeded; the file deletion is attempted
	 * whatever that result is.
	 */
	private boolean delete( final String id ) {
		for( final K entry : entries ) {
			if( entry.getId().equals( id ) ) {
				final boolean result = entries.remove( entry );
				FileUtil.delete( entry.getFileName() );
				return result;
			}
		}
		return false;
	}

	private final Set<K> entries = new TreeSet<>();

	/**
	 * Catalog-side summary of a profile: its id as a string, name, file and flags. It is built
	 * from XML, from a profile, or directly from an id and name.
	 */
	public static abstract class CvtProfileCatalogEntry<T extends CvtProfile> {

		protected CvtProfileCatalogEntry( final Element root ) {
			fileName = null;
			id = null;
			name = null;
			readOnly = false;
			temporary = false;
			virtual = false;
			new XmlUnmarshaller().unmarshall( this, root );
		}

		/**
		 * Copies the id, name and flags from the profile at creation time, so later changes to the
		 * profile are not reflected.
		 */
		protected CvtProfileCatalogEntry( final T profile, final File fileName ) {
			ValidateUtils.notNull( profile );
			ValidateUtils.notNull( fileName );
			this.fileName = fileName;
			id = profile.getId().getValue();
			name = profile.getName();
			readOnly = profile.isReadOnly();
			temporary = profile.isTemporary();
			virtual = false;
		}

		CvtProfileCatalogEntry( final String id, final String name ) {
			this( id, name, false );
		}

		/**
		 * Synthesized entries get an empty file path, and a virtual entry is also marked
		 * read-only.
		 */
		CvtProfileCatalogEntry( final String id, final String name, final boolean virtual ) {
			this.id = id;
			this.name = name;
			this.fileName = new File( "" );	
			this.readOnly = virtual;
			this.temporary = false;
			this.virtual = virtual;
		}

		/**
		 * Equality uses the id alone, so two entries with the same id but different names or files
		 * are equal.
		 */
		@Override
		public boolean equals( final Object obj ) {
			if( obj == null ) {
				return false;
			}
			if( obj == this ) {
				return true;
			}
			if( !( obj instanceof CvtProfileCatalogEntry<?> ) ) {
				return false;
			}
			final CvtProfileCatalogEntry<?> entry = (CvtProfileCatalogEntry<?>) obj;
			return id.equals( entry.getId() );
		}

		public final File getFileName() {
			return fileName;
		}

		public final String getId() {
			return id;
		}

		public final String getName() {
			return name;
		}

		@Override
		public int hashCode() {
			// Hashes only the id, which keeps hashCode consistent with equals.
			int retval = 17;
			retval = 37 * retval + id.hashCode();
			return retval;
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public boolean isTemporary() {
			return temporary;
		}

		public boolean isVirtual() {
			return virtual;
		}

		public void setTemporary( final boolean temporary ) {
			this.temporary = temporary;
		}

		public void setVirtual( final boolean virtual ) {
			this.virtual = virtual;
		}

		@JaxbTransient
		private final File fileName;

		@JaxbElementAttributeAnnotation( name = "id", required = true )
		private final String id;

		@JaxbElementAttributeAnnotation( name = "name", required = true )
		private final String name;

		@JaxbElementAttributeAnnotation( name = "read-only", required = false, defaultValue = "false" )
		private final boolean readOnly;

		@JaxbElementAttributeAnnotation( name = "temporary", required = false, defaultValue = "false" )
		private boolean temporary;

		// indicates that this is a synthesized catalog entry that is created on the fly during a runtime
		// session only.  It represents a file that need not have a backing store.
		@JaxbTransient
		private boolean virtual;

	} // CvtProfileCatalogEntry

	/**
	 * Wraps any failure raised while the catalog constructor scans the directory.
	 */
	public static final class CvtProfileCatalogException extends UberException {
		private static final long serialVersionUID = 1L;

		CvtProfileCatalogException( final Exception e ) {
			super( e );
		}
	} // CvtProfileCatalogException

} // CvtProfileCatalog
