/*
 * Keeps a catalog of the comm config template files in a directory, by default the
 * comm-config-templates folder under the environment root. It builds on the generic
 * CvtProfileCatalog, overriding its hooks so that loadEntry parses a file into a
 * CommConfigTemplate and createCatalogEntry wraps the template with its file. The static helpers
 * each construct a new catalog through getInstance and then scan its entries, matching by GUID.
 * newFileName picks the next unused numbered file name, and removeTemporaryCommConfigTemplates
 * deletes every entry flagged temporary.
 */
package com.caldanix.cvt.engine.types;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.jaxb.JaxbElement;

/**
 * The Comm Config Template Catalog object allows the storage and access to all of the Comm Config
 * Templates found on the system.
 */
public final class CommConfigTemplateCatalog
        extends CvtProfileCatalog<CommConfigTemplate, CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry> {

    /**
     * Static fields
     */
    private static final int FIELD_SIZE = 4;

    /**
     * Static methods
     */

    public static boolean exists(final CommConfigTemplate template)
            throws CommConfigTemplateCatalogException {

        // A new catalog is constructed on every call, and the template's GUID value is compared
        // with each entry id; entries built from a GUID store id.getGuid(), so both sides have the
        // same form.
        final CommConfigTemplateCatalog catalog = CommConfigTemplateCatalog.getInstance();
        for (final CommConfigTemplateCatalogEntry entry : catalog.getEntries()) {
            if (template.getId().getGuid().equals(entry.getId())) {
                return true;
            }
        }

        return false;
    }

    public static CommConfigTemplateCatalog getInstance() throws CommConfigTemplateCatalogException {
        // The no-argument form always uses the fixed comm-config-templates folder under
        // UberEnvironment's root directory.
        return getInstance(
                new File(UberEnvironment.getRootDirectory() + "/comm-config-templates"));
    }

    public static CommConfigTemplateCatalog getInstance(final File directory)
            throws CommConfigTemplateCatalogException {
        try {
            // The base catalog's exception is wrapped, so callers only need to handle
            // CommConfigTemplateCatalogException.
            return new CommConfigTemplateCatalog(directory);
        } catch (CvtProfileCatalogException e) {
            throw new CommConfigTemplateCatalogException(e);
        }
    }

    public static boolean isReadOnly(final CommConfigTemplate template)
            throws CommConfigTemplateCatalogException {

        final CommConfigTemplateCatalog catalog = CommConfigTemplateCatalog.getInstance();
        for (final CommConfigTemplateCatalogEntry entry : catalog.getEntries()) {
            if (template.getId().getGuid().equals(entry.getId())) {
                // The read-only flag comes from the first entry whose id matches the template's
                // GUID.
                return entry.isReadOnly();
            }
        }

        // A template that has no entry in the catalog is reported as not read-only rather than as
        // an error.
        return false;
    }

    public static File newFileName() {
        // The count starts at 0, but the post-increment in the loop test raises it to 1 before the
        // first name is built, so the first candidate is comm-config-template-0001.xml; if 0001
        // and 0002 already exist, 0003 is returned.
        int count = 0;
        // The test only fails once count has wrapped past Integer.MAX_VALUE to a negative value,
        // so the loop keeps probing until a free name is found.
        while (count++ >= 0) {

            File newFile = new File(UberEnvironment.getRootDirectory()
                    + "/comm-config-templates/comm-config-template-"
                    + TextUtil.zeroPad(count, FIELD_SIZE) + ".xml");

            // Only the existence of the file is checked; no file is created here, and the
            // catalog's own directory argument is not consulted.
            if (!newFile.exists()) {
                return newFile;
            }
        }

        // Reached only after every positive count has been tried without finding a free name.
        return null;
    }

    public static void removeTemporaryCommConfigTemplates()
            throws CommConfigTemplateCatalogException {

        final CommConfigTemplateCatalog catalog = CommConfigTemplateCatalog.getInstance();

        // Matching entries are collected first and deleted in a second pass, so catalog.delete
        // never runs while getEntries is being iterated.
        List<CommConfigTemplateCatalogEntry> entriesToDelete = new ArrayList<>();
        for (CommConfigTemplateCatalogEntry entry : catalog.getEntries()) {
            if (entry.isTemporary()) {
                entriesToDelete.add(entry);
            }
        }

        for (CommConfigTemplateCatalogEntry entryToDelete : entriesToDelete) {
            // A failed delete is logged with the entry's name (via toString) and the loop carries
            // on with the remaining entries instead of throwing.
            if (!catalog.delete(entryToDelete)) {
                LoggerFacade.errorf("Failed to delete temporary catalog entry: %s", entryToDelete);
            }
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a catalog.
     */
    private CommConfigTemplateCatalog(final File directory) throws CvtProfileCatalogException {

        super(directory);
    }

    @Override
    public boolean add(final CommConfigTemplateCatalogEntry entry) {

        return super.add(entry);
    }

    @Override
    public String toString() {
        return "CommConfigTemplateCatalog( entries=" + this.getSize() + " )";
    }

    @Override
    protected CommConfigTemplateCatalogEntry createCatalogEntry(
            final CommConfigTemplate template, final File fileName) {

        // Override of the base catalog's hook that pairs a loaded template with the file it came
        // from.
        return new CommConfigTemplateCatalogEntry(template, fileName);
    }

    @Override
    protected CommConfigTemplate loadEntry(final File fileName) throws Exception {

        // Override of the base catalog's hook that parses one template file; any exception is
        // passed up to the base class.
        return CommConfigTemplate.getInstance(fileName);
    }

    /**
     * The CommConfigTemplateCatalog contains a list of these entries.
     */

    @JaxbElement(name = CommConfigTemplateCatalogEntry.ELEMENT_NAME)
    public static class CommConfigTemplateCatalogEntry
            extends
            CvtProfileCatalog.CvtProfileCatalogEntry<CommConfigTemplate>
            implements Comparable<CommConfigTemplateCatalogEntry> {

        /**
         * Static fields
         */
        public static final String ELEMENT_NAME = "comm-config-template-catalog-entry";

        /**
         * Constructors
         */

        public CommConfigTemplateCatalogEntry(final CommConfigTemplate commConfigTemplate,
                final File fileName) {

            super(commConfigTemplate, fileName);
        }

        /**
         * This constructor builds the entry from an XML element, and the ClassUtil annotation
         * marks it for reflective creation.
         */
        @ClassUtil.NewInstanceConstructor
        public CommConfigTemplateCatalogEntry(final Element root) {

            super(root);
        }

        public CommConfigTemplateCatalogEntry(final GUID id, final String name,
                final boolean virtual) {

            super(id.getGuid(), name, virtual);
        }

        /**
         * Methods
         */
        @Override
        public int compareTo(final CommConfigTemplateCatalogEntry obj) {

            // Names are lower-cased before comparing, so "Alpha" and "alpha" compare as 0 and
            // entries sort case-insensitively.
            return this.getName().toLowerCase().compareTo(obj.getName().toLowerCase());
        }

        @Override
        public boolean equals(final Object obj) {

            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            // Only another CommConfigTemplateCatalogEntry can be equal; the actual field
            // comparison is left to the base entry.
            if (!(obj instanceof CommConfigTemplateCatalogEntry)) {
                return false;
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {

            // The hash is derived only from the base hash (17 * 37 + super.hashCode()), so entries
            // that the base equals treats as equal also hash alike.
            int retval = 17;
            retval = retval * 37 + super.hashCode();
            return retval;
        }

        @Override
        public String toString() {

            return getName();
        }
    }

    public static final class CommConfigTemplateCatalogException extends UberException {

        private static final long serialVersionUID = 1L;

        CommConfigTemplateCatalogException(final Exception e) {

            super(e);
        }
    }
}
