/*
 * Catalogs the test session templates stored in a directory, building on CvtProfileCatalog with a
 * template parser (loadEntry) and an entry factory (createCatalogEntry). The static helpers
 * exists, isReadOnly and removeTemporaryTestSessionTemplates each create a new catalog for the
 * directory named by CvtEnvironment on every call, then scan its entries by GUID or by the
 * temporary flag. newFileName picks the first unused numbered file name in that same directory.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.util.CvtEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.jaxb.JaxbElement;

public final class TestSessionTemplateCatalog extends
        CvtProfileCatalog<TestSessionTemplate, TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry> {

    /**
     * Digit width passed to TextUtil.zeroPad for the number in new file names.
     */
    private static final int FIELD_SIZE = 4;

    /**
     * Compares the template's GUID with each entry id; a new catalog is created on every call and
     * nothing is cached here.
     */
    public final static boolean exists(
            final TestSessionTemplate testSessionTemplate)
            throws TestSessionTemplateCatalogException {
        final TestSessionTemplateCatalog assetExportCatalog = TestSessionTemplateCatalog
                .getInstance();

        for (final TestSessionTemplateCatalogEntry entry : assetExportCatalog
                .getEntries()) {
            if (testSessionTemplate.getId().getGuid().equals(entry.getId())) {
                return true;
            }
        }

        return false;
    }

    public final static TestSessionTemplateCatalog getInstance()
            throws TestSessionTemplateCatalogException {
        return TestSessionTemplateCatalog.getInstance(new File(CvtEnvironment
                .getTestSessionTemplatesDirectory()));
    }

    /**
     * Wraps the base constructor's CvtProfileCatalogException so callers see one exception type.
     */
    public final static TestSessionTemplateCatalog getInstance(
            final File directory) throws TestSessionTemplateCatalogException {
        try {
            return new TestSessionTemplateCatalog(directory);
        } catch (final CvtProfileCatalogException e) {
            throw new TestSessionTemplateCatalogException(e);
        }
    }

    /**
     * Returns the read-only flag of the first entry whose id equals the template's GUID, and false
     * when no entry matches.
     */
    public final static boolean isReadOnly(
            final TestSessionTemplate testSessionTemplate)
            throws TestSessionTemplateCatalogException {
        final TestSessionTemplateCatalog assetExportCatalog = TestSessionTemplateCatalog
                .getInstance();

        for (final TestSessionTemplateCatalogEntry entry : assetExportCatalog
                .getEntries()) {
            if (testSessionTemplate.getId().getGuid().equals(entry.getId())) {
                return entry.isReadOnly();
            }
        }

        return false;
    }

    /**
     * Tries numbered names in turn and returns the first file that does not exist yet. The loop
     * test reads count before incrementing, so it ends and returns null only after the counter
     * wraps past Integer.MAX_VALUE.
     */
    public final static File newFileName() {
        int count = 0;
        // file numbering starts at 1
        while (count++ >= 0) {
            final File newFile = new File(CvtEnvironment
                    .getTestSessionTemplatesDirectory()
                    + "/test-session-template-" //$NON-NLS-1$
                    + TextUtil.zeroPad(count, FIELD_SIZE)
                    + ".xml"); //$NON-NLS-1$

            if (!newFile.exists()) {
                return newFile;
            }
        }

        return null;
    }

    /**
     * Temporary entries are gathered first and deleted in a separate loop, which keeps deletion
     * out of the iteration over getEntries(). A failed delete is logged and does not stop the
     * remaining deletions.
     */
    public final static void removeTemporaryTestSessionTemplates()
            throws TestSessionTemplateCatalogException {
        final TestSessionTemplateCatalog assetExportCatalog = TestSessionTemplateCatalog
                .getInstance();
        final List<TestSessionTemplateCatalogEntry> entriesToDelete = new ArrayList<TestSessionTemplateCatalogEntry>();

        for (final TestSessionTemplateCatalogEntry entry : assetExportCatalog
                .getEntries()) {
            if (entry.isTemporary()) {
                entriesToDelete.add(entry);
            }
        }

        for (final TestSessionTemplateCatalogEntry entryToDelete : entriesToDelete) {
            if (!assetExportCatalog.delete(entryToDelete)) {
                LoggerFacade.errorf(
                        "Failed to delete temporary catalog entry: %s", //$NON-NLS
                        entryToDelete);
            }
        }
    }

    private TestSessionTemplateCatalog(final File directory)
            throws CvtProfileCatalogException {
        super(directory);
    }

    @Override
    public boolean add(final TestSessionTemplateCatalogEntry entry) {
        return super.add(entry);
    }

    @Override
    protected TestSessionTemplateCatalogEntry createCatalogEntry(
            final TestSessionTemplate profile, final File fileName) {
        return new TestSessionTemplateCatalogEntry(profile, fileName);
    }

    /**
     * Parses one template file for the catalog base; parse errors come back as
     * TestSessionTemplateException, which the throws Exception clause lets through.
     */
    @Override
    protected TestSessionTemplate loadEntry(final File fileEntry)
            throws Exception {
        return TestSessionTemplate.getInstance(fileEntry);
    }

    @JaxbElement(name = TestSessionTemplateCatalogEntry.ELEMENT_NAME)
    public static class TestSessionTemplateCatalogEntry
            extends
            CvtProfileCatalog.CvtProfileCatalogEntry<TestSessionTemplate>
            implements Comparable<TestSessionTemplateCatalogEntry> {

        public final static String ELEMENT_NAME = "test-session-template-catalog-entry"; //$NON-NLS-1$

        @ClassUtil.NewInstanceConstructor
        public TestSessionTemplateCatalogEntry(final Element root) {
            super(root);
        }

        public TestSessionTemplateCatalogEntry(final GUID id,
                final String name, final boolean virtual) {
            // Passes the GUID's getGuid() value to the base constructor together with the name and
            // virtual flag.
            super(id.getGuid(), name, virtual);
        }

        public TestSessionTemplateCatalogEntry(
                final TestSessionTemplate testSessionTemplate,
                final File fileName) {
            super(
                    testSessionTemplate,
                    fileName);
        }

        /**
         * Orders entries by name.
         */
        @Override
        public int compareTo(final TestSessionTemplateCatalogEntry obj) {
            return getName().compareTo(obj.getName());
        }

        /**
         * Requires a TestSessionTemplateCatalogEntry and then leaves the field comparison to the
         * base class.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (!(obj instanceof TestSessionTemplateCatalogEntry)) {
                return false;
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Gives 17 * 37 = 629 plus the base class hash, so equal entries hash alike whenever
            // the base class keeps its own equals and hashCode consistent.
            int retval = 17;
            retval = (retval * 37) + super.hashCode();
            return retval;
        }

        @Override
        public String toString() {
            return "TestSessionTemplateCatalogEntry( id=" + getId() + ", name=" + getName() + ", temporary="
                    + isTemporary() + ", virtual=" + isVirtual() + " )";
        }
    }

    public final static class TestSessionTemplateCatalogException extends UberException {

        private static final long serialVersionUID = 1L;

        TestSessionTemplateCatalogException(final Exception e) {
            super(e);
        }
    }
}
