package com.caldanix.cvt.engine.services.egm.commconfigtemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry;

import java.io.File;
import java.util.Collection;

import uber.prime.types.GUID;

/**
 * API for the Comm Config Template catalog. No method declares a checked exception. Failures come
 * back as false or null, so callers must check return values.
 */
public interface CommConfigTemplateServiceApi extends CvtEgmPlatformServiceApi {


    /**
     * Delete the given Comm Config Template catalog entry.
     *
     * @param entry the entry
     * @return true if deleted, false otherwise
     */
    boolean delete( CommConfigTemplateCatalogEntry entry );

    /**
     * Does the Comm Config Template exist.
     *
     * @param commConfigTemplate
     * @return true if yes, false otherwise
     */
    boolean exists( CommConfigTemplate commConfigTemplate );

    /**
     * Get a Catalog Entry with a given GUID
     *
     * @param id with a given GUID
     * @return the entry
     */
    CommConfigTemplateCatalogEntry getCatalogEntry( GUID id );

    /**
     * Get our Comm Config Template catalog entries.
     *
     * @return collection
     */
    Collection<CommConfigTemplateCatalogEntry> getEntries();

    /**
     * Get an entry with the given id.
     *
     * @param id our ID.
     * @return the entry with the given ID if present, null otherwise
     */
    CommConfigTemplateCatalogEntry getEntry( String id );

    /**
     * Get the parent catalog entry for a profile with a specified name.
     *
     * @param name
     * @return the parent catalog entry from a profile with a specified name
     */
    CommConfigTemplateCatalogEntry getParentCatalogEntry( String name );

    /**
     * Is our Comm Config Template considered read only?
     *
     * @param commConfigTemplate
     * @return true if yes, false otherwise
     */
    boolean isReadOnly( CommConfigTemplate commConfigTemplate );

    /**
     * Load the given Comm Config Template ID from the catalog.
     *
     * @param id the ID of the Comm Config Template
     * @return the Comm Config Template
     */
    CommConfigTemplate loadTemplate( String id );

    /**
     * Create a new Comm Config Template file.
     *
     * @return a new Comm Config Template file
     */
    File newCommConfigTemplate();

    /**
     * Create a new instance of a {@link CommConfigTemplate}.
     *
     * @param name the name of an instance
     * @return a new Comm Config Template
     */
    CommConfigTemplate newInstance( String name );

    /**
     * Save the provided Comm Config Template.
     *
     * @param commConfigTemplate
     * @return true if save successful, false otherwise
     */
    boolean save( CommConfigTemplate commConfigTemplate );

    /**
     * Save the provide Comm Config Template to the new file.
     *
     * @param commConfigTemplate
     * @param file the file to save to
     * @return true if successful, false otherwise
     */
    boolean saveAs( CommConfigTemplate commConfigTemplate, File file );
}
