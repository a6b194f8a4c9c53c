package com.caldanix.cvt.engine.services.egm.commconfigtemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CommConfigTemplate.CommConfigTemplateDevice;
import com.caldanix.cvt.engine.types.CommConfigTemplate.CommConfigTemplateException;
import com.caldanix.cvt.engine.types.CommConfigTemplate.CommConfigTemplateHost;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog.CommConfigTemplateCatalogException;

import java.io.File;
import java.util.Collection;

import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Platform service that owns the Comm Config Template catalog and exposes it through its API
 * object. Every operation that changes templates on disk reloads the catalog afterwards, so later
 * lookups see the change.
 */
public final class CommConfigTemplateService extends
        CvtEgmPlatformService<CommConfigTemplateServiceConfig, CommConfigTemplateServiceApi> {

    /**
     * Instantiates a new instance of this class.
     */
    @ClassUtil.NewInstanceConstructor
    public CommConfigTemplateService( final CommConfigTemplateServiceConfig config ) {
        super( config );
    }

    /**
     * Field initializers run only after super(config) returns, so this field is null while the
     * superclass constructor runs. The service itself is passed as the logger for the API object.
     */
    private final CommConfigTemplateServiceApiImpl api = new CommConfigTemplateServiceApiImpl( this );

    @Override
    public CommConfigTemplateServiceApi getApi() {
        return this.api;
    }

    /** Our catalog. */
    private volatile CommConfigTemplateCatalog catalog;

    /**
     * The catalog is loaded before the platform init runs. If loading fails, the field keeps its
     * earlier value, which is null on the first load.
     */
    @Override
    public void init() {

        reloadCatalog();

        super.init();
    }

    @Override
    public String toString() {
        return "CommConfigTemplateService()";
    }

    /**
     * Reload the Comm Config Template catalog.
     */
    protected void reloadCatalog() {

        infof( "Loading the Comm Config Template catalog" );
        try {
            // The whole catalog reference is replaced. Because the field is volatile, other
            // threads see the new instance. On failure the previous catalog stays in place.
            this.catalog = CommConfigTemplateCatalog.getInstance();
        }
        catch ( final CommConfigTemplateCatalogException e ) {
            errorf( e, "Unable to load Comm Config Template catalog" );
        }

        // After a failed load, this logs whichever catalog is still held.
        infof( "* Comm Config Template Catalog: %s", this.catalog );
    }

    /**
     * Delete a Comm Config Template.
     *
     * @param entry the entry
     * @return true if deleted, false otherwise
     */
    boolean delete( final CommConfigTemplateCatalogEntry entry ) {

        infof( "Delete entry %s", entry );
        // The delete result is returned as is. The reload that follows logs its own failures and
        // never throws.
        final boolean result = this.catalog.delete( entry );
        reloadCatalog();

        return result;
    }

    /**
     * Does the Comm Config Template exist.
     *
     * @param commConfigTemplate
     * @return true if yes, false otherwise
     */
    boolean exists( final CommConfigTemplate commConfigTemplate ) {
        try {
            // This is a static check, so it does not depend on the cached catalog being loaded.
            return CommConfigTemplateCatalog.exists( commConfigTemplate );
        }
        catch ( final CommConfigTemplateCatalogException e ) {
            errorf( e, "Unable to determine if Comm Config Template exists: %s", commConfigTemplate );
        }
        // False means either "does not exist" or "could not be determined"; callers cannot tell
        // the two apart.
        return false;
    }

    /**
     * Get our Comm Config Template catalog entries.
     *
     * @return collection
     */
    Collection<CommConfigTemplateCatalogEntry> getEntries() {

        infof( "CommConfigTemplateService#getEntries" );
        // This loop only logs. The entries are fetched again for the return value.
        for ( final CommConfigTemplateCatalogEntry entry : this.catalog.getEntries() ) {
            infof( "* %s", entry );
        }
        return this.catalog.getEntries();
    }

    /**
     * Get our Comm Config Template catalog entries.
     *
     * @param includeTemporary
     * @return a list of catalog entries
     */
    Collection<CommConfigTemplateCatalogEntry> getEntries( final boolean includeTemporary ) {
        return this.catalog.getEntries( includeTemporary );
    }

    /**
     * Get an entry by GUID.
     *
     * @param id the ID of an entry
     * @return the entry
     */
    CommConfigTemplateCatalogEntry getEntry( final GUID id ) {
        return this.catalog.getEntry( id );
    }

    /**
     * Get an entry with the given id.
     *
     * @param id our ID.
     * @return the entry with the given ID if present, null otherwise
     */
    CommConfigTemplateCatalogEntry getEntry( final String id ) {
        return this.catalog.getEntry( id );
    }

    /**
     * Is our Comm Config Template considered read only?
     *
     * @param commConfigTemplate
     * @return true if yes, false otherwise
     */
    boolean isReadOnly( final CommConfigTemplate commConfigTemplate ) {
        try {
            return CommConfigTemplateCatalog.isReadOnly( commConfigTemplate );
        }
        catch ( final CommConfigTemplateCatalogException e ) {
            errorf( e,
                    "Unable to determine if Comm Config Template is read only: %s",
                    commConfigTemplate );
        }
        // A lookup failure is reported as writable.
        return false;
    }

    /**
     * Load the given Comm Config Template ID from the catalog.
     *
     * @param id the ID of the Comm Config Template
     * @return the Comm Config Template
     */
    CommConfigTemplate loadTemplate( final String id ) {

        // Locate the indicated entry in the catalog

        infof( "Load Comm Config Template with ID %s", id );

        // Lookup goes through the cached catalog, so a template saved outside this service is
        // found only after a reload.
        final CommConfigTemplateCatalogEntry catalogEntry = this.catalog.getEntry( id );

        infof( "* Comm Config Template Catalog entry: %s", catalogEntry );

        // We must have a valid catalog entry to proceed

        if ( catalogEntry == null ) {
            errorf( "We were unable to locate Comm Config Template catalog entry with ID %s", id );
            // An unknown ID yields null and no fallback template is created.
            return null;
        }

        infof( "Catalog Entry: %s", catalogEntry );

        // Attempt the load from the catalog

        infof( "Load from catalog" );

        // An entry can exist in the catalog while its profile fails to load. That case takes the
        // fallback below.
        CommConfigTemplate result = this.catalog.loadProfile( id );

        if ( result == null ) {
            warnf( "Unable to load Comm Config Template.  Sending back the default one." );
            // Fallback: copy the template named "Template - New", clone it against this catalog
            // entry, and save it so the next load finds it on disk. The save result is ignored.
            result = getNewTemplate();
            if ( result == null ) {
                errorf( "Unable to load the default Comm Config Template for ID %s", id );
                return null;
            }
            result = result.clone( catalogEntry );
            save( result );
        }

        infof( "Return template %s", result );
        dumpTemplate( result );

        return result;
    }

    /**
     * Create a new Comm Config Template file.
     *
     * @return a new Comm Config Template file
     */
    File newCommConfigTemplate() {
        // This only produces a File for a new template. Nothing is written here.
        return CommConfigTemplateCatalog.newFileName();
    }

    /**
     * Create a new instance of a {@link CommConfigTemplate}.
     *
     * @param name the name of an instance
     * @return a new Comm Config Template
     */
    CommConfigTemplate newInstance( final String name ) {
        return CommConfigTemplate.newInstance( name );
    }

    /**
     * Remove any temporary comm config templates.
     */
    void removeTemporaryTemplates() {

        infof( "Remove Temporary Templates" );

        try {
            CommConfigTemplateCatalog.removeTemporaryCommConfigTemplates();
            // The reload happens only when removal succeeded. On failure the cached catalog may
            // still list removed templates.
            reloadCatalog();
        }
        catch ( final CommConfigTemplateCatalogException e ) {
            errorf( e, "Unable to remove temporary Comm Config Templates." );
        }
    }

    /**
     * Save the provided Comm Config Template.
     *
     * @param commConfigTemplate
     * @return true if save successful, false otherwise
     */
    boolean save( final CommConfigTemplate commConfigTemplate ) {

        dumpTemplate( commConfigTemplate );

        try {
            // The catalog is reloaded after the write so the saved template is listed. True is
            // returned even if that reload failed, since reloadCatalog does not throw.
            commConfigTemplate.save();
            reloadCatalog();
            return true;
        }
        catch ( final CommConfigTemplateException e ) {
            errorf( e, "Unable to save Comm Config Template: %s", commConfigTemplate );
            return false;
        }
    }

    /**
     * Save the provide Comm Config Template to the new file.
     *
     * @param commConfigTemplate
     * @param file the file to save to
     * @return true if successful, false otherwise
     */
    boolean saveAs( final CommConfigTemplate commConfigTemplate, final File file ) {

        dumpTemplate( commConfigTemplate );

        try {
            // Same as save: the catalog is reloaded after writing to the given file, and reload
            // failures do not change the result.
            commConfigTemplate.saveAs( file );
            reloadCatalog();
            return true;
        }
        catch ( final CommConfigTemplateException e ) {
            errorf( e, "Unable to save Comm Config Template: %s", commConfigTemplate );
            return false;
        }
    }

    /**
     * Logs hosts and devices one per line. It accepts null, and skips the iteration entirely when
     * info logging is off.
     */
    private void dumpTemplate( final CommConfigTemplate commConfigTemplate ) {

        if ( commConfigTemplate == null ) {
            return;
        }

        if ( !isInfoEnabled() ) {
            return;
        }

        infof( "Comm Config Template" );
        infof( "    Hosts" );
        for ( final CommConfigTemplateHost host : commConfigTemplate.getHosts() ) {
            infof( "        %s", host );
        }
        infof( "    Devices" );
        for ( final CommConfigTemplateDevice device : commConfigTemplate.getDevices() ) {
            infof( "        %s", device );
        }
    }

    /*
     * Inner Classes
     */

    private class CommConfigTemplateServiceApiImpl extends
            CommConfigTemplateServiceApiSkeleton {

        CommConfigTemplateServiceApiImpl( final ModernLogger logger ) {
            super( logger );
        }

        @Override
        public boolean delete( final CommConfigTemplateCatalogEntry entry ) {
            return CommConfigTemplateService.this.delete( entry );
        }

        @Override
        public boolean exists( final CommConfigTemplate commConfigTemplate ) {
            return CommConfigTemplateService.this.exists( commConfigTemplate );
        }

        @Override
        public CommConfigTemplateCatalogEntry getCatalogEntry( final GUID id ) {
            return CommConfigTemplateService.this.getEntry( id );
        }

        @Override
        public Collection<CommConfigTemplateCatalogEntry> getEntries() {
            return CommConfigTemplateService.this.getEntries();
        }

        @Override
        public CommConfigTemplateCatalogEntry getEntry( final String id ) {
            return CommConfigTemplateService.this.getEntry( id );
        }

        @Override
        public boolean isReadOnly( final CommConfigTemplate commConfigTemplate ) {
            return CommConfigTemplateService.this.isReadOnly( commConfigTemplate );
        }

        @Override
        public CommConfigTemplate loadTemplate( final String id ) {
            return CommConfigTemplateService.this.loadTemplate( id );
        }

        @Override
        public File newCommConfigTemplate() {
            return CommConfigTemplateService.this.newCommConfigTemplate();
        }

        @Override
        public CommConfigTemplate newInstance( final String name ) {
            return CommConfigTemplateService.this.newInstance( name );
        }

        @Override
        public boolean save( final CommConfigTemplate commConfigTemplate ) {
            return CommConfigTemplateService.this.save( commConfigTemplate );
        }

        @Override
        public boolean saveAs( final CommConfigTemplate commConfigTemplate, final File file ) {
            return CommConfigTemplateService.this.saveAs( commConfigTemplate, file );
        }

    }

    /**
     * Retrieve the default Comm Config Template
     *
     * @return a new comm config template
     */
    private CommConfigTemplate getNewTemplate() {
    	// This is a linear scan. The first entry whose name matches exactly wins, and the result
    	// is loaded by that entry's ID. It returns null when no entry has that name or when the
    	// profile fails to load.
    	for ( final CommConfigTemplateCatalogEntry entry :this.catalog.getEntries()) {
	    	if ( entry.getName().equals( "Template - New" ) ) {
	    		return this.catalog.loadProfile(entry.getId());
	    	}
    	}
    	return null;
    }
}
