/*
 * Holds a test session template: a profile whose body is a list of functional groups, each group
 * holding entries keyed by a code string, and each entry holding test cases identified by
 * TestCaseId with an enabled flag, plus optional test selection criteria. Templates are parsed
 * from a file, stream or XmlContent through W3CUtils and the annotated Element constructors, or
 * created empty through newInstance. apply rebuilds the whole tree from the enabled entries of a
 * Universe, and replaceWith deep-copies another template's tree into this one. The public add
 * methods look up an existing child by its key first, so repeating an add does not create a
 * duplicate.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.Displayable;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(
        name = TestSessionTemplate.ELEMENT_NAME,
        namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0", 
        schema = "tcd.xsd")
public final class TestSessionTemplate extends CvtProfile implements
        UberCollection, CvtObject, Displayable {

    public static final GUID DEFAULT_TEST_SESSION_TEMPLATE = new GUID(
            "{29237f44-6010-4232-80c2-d0076c74e157}");

    public static final String ELEMENT_NAME = "test-session-template";

    public static final String TEST_SESSION_TEMPLATE_NEW = "Template - New";

    /**
     * Parses the file into a DOM and builds the template from its root element; unlike the other
     * two overloads it also records the file on the template through setFileName. Parse failures
     * from W3CUtils are rethrown wrapped in TestSessionTemplateException.
     */
    public static TestSessionTemplate getInstance(final File fileName)
            throws TestSessionTemplateException {
        try {
            final Document document = W3CUtils.parse(fileName);

            final TestSessionTemplate template = new TestSessionTemplate(
                    document.getDocumentElement());
            template.setFileName(fileName);

            return template;
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new TestSessionTemplateException(e);
        }
    }

    /**
     * A null stream is rejected before parsing, and the finally block closes the stream whether
     * parsing succeeds or fails, so the caller must not read from it afterwards; no file name is
     * recorded on the result.
     */
    public static TestSessionTemplate getInstance(final InputStream is)
            throws TestSessionTemplateException {
        ValidateUtils.notNull(is, "The input stream cannot be null");

        try {
            final Document document = W3CUtils.parse(is);

            return new TestSessionTemplate(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new TestSessionTemplateException(e);
        } finally {
            StreamUtil.close(is);
        }
    }

    /**
     * Same as the stream overload, but there is no stream to close and no file name is recorded.
     */
    public static TestSessionTemplate getInstance(final XmlContent content)
            throws TestSessionTemplateException {
        try {
            final Document document = W3CUtils.parse(content);

            return new TestSessionTemplate(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new TestSessionTemplateException(e);
        }
    }

    /**
     * Each factory builds an empty template with a new group list and default selection criteria;
     * this GUID form passes the GUID's string value on to the String id constructor.
     */
    public final static TestSessionTemplate newInstance(final GUID id,
            final String name) {
        return new TestSessionTemplate(id, name);
    }

    public final static TestSessionTemplate newInstance(final String name) {
        return new TestSessionTemplate(name);
    }

    public final static TestSessionTemplate newInstance(final String id,
            final String name) {
        return new TestSessionTemplate(id, name);
    }

    /**
     * Top-level groups, written as functional-group children after the selection criteria (ordinal
     * 2 against ordinal 1). getFunctionalGroups hands out this list itself, so callers share it.
     */
    @JaxbListAnnotation(
			compositeTypes = { @JaxbElementObjectAnnotation(name = TestSessionTemplate.TestSessionTemplateFunctionalGroup.ELEMENT_NAME2, type = TestSessionTemplate.TestSessionTemplateFunctionalGroup.class) },
			ordinal = 2)
    private List<TestSessionTemplateFunctionalGroup> functionalGroups;

    /**
     * Optional in the XML; every constructor replaces a missing value with
     * CvtTestSelectionCriteria.newInstance(), so the field is non-null after construction.
     */
    @JaxbElementObjectAnnotation(
			name = "cvt-test-selection-criteria",
			required = false,
			ordinal = 1)
    private CvtTestSelectionCriteria testSelectionCriteria;

    /**
     * Builds a template with an empty name through the name constructor.
     */
    private TestSessionTemplate() {
        this("");

    }

    /**
     * The optional cvt-test-selection-criteria element may be absent from the XML, so if the field
     * is still null once the superclass constructor returns, default criteria are put in its
     * place.
     */
    @ClassUtil.NewInstanceConstructor
    private TestSessionTemplate(final Element root) {
        super(root);

        if (testSelectionCriteria == null) {
            testSelectionCriteria = CvtTestSelectionCriteria.newInstance();
        }
    }

    private TestSessionTemplate(final GUID id, final String name) {
        this(id.getValue(), name);

    }

    private TestSessionTemplate(final String name) {
        super(name);

        this.functionalGroups = new ArrayList<TestSessionTemplateFunctionalGroup>();
        this.testSelectionCriteria = CvtTestSelectionCriteria.newInstance();
    }

    private TestSessionTemplate(final String id, final String name) {
        super(id, name);

        this.functionalGroups = new ArrayList<TestSessionTemplateFunctionalGroup>();
        this.testSelectionCriteria = CvtTestSelectionCriteria.newInstance();
    }

    /**
     * Returns the group whose code equals the given code, creating and appending a new one with
     * this gsaClass only when none exists; an existing group keeps its original gsaClass even when
     * a different one is passed.
     */
    public TestSessionTemplateFunctionalGroup add(
            final FunctionalGroupClassCode code, final String gsaClass) {
        TestSessionTemplateFunctionalGroup functionalGroup = getFunctionalGroup(code);

        if (functionalGroup == null) {
            functionalGroup = new TestSessionTemplateFunctionalGroup(code,
                    gsaClass);
            add(functionalGroup);
        }
        return functionalGroup;
    }

    /**
     * Discards every current group and rebuilds the tree from the universe, reusing a group or
     * entry when its key repeats. For example, two enabled universe entries with the same class
     * code and functional group code but different test case ids give one group, one entry and two
     * enabled test cases.
     */
    public void apply(final Universe universe) {
        this.functionalGroups.clear();

        for (final UniverseEntry entry : universe.getEnabledEntries()) {
            // getEnabledEntries() is filtered again here, so an entry whose isEnabled() is false
            // is skipped.
            if (entry.isEnabled()) {
                final TestSessionTemplateFunctionalGroup functionalGroup = add(
                        entry.getFunctionalGroupClassCode(), entry
                                .getTestCaseId().getClassName());

                final TestSessionTemplateFunctionalGroupEntry functionalGroupEntry = functionalGroup
                        .add(entry.getFunctionalGroupCode().getValue());

				// Every test case added here is marked enabled; if the entry already holds this
				// TestCaseId the add is ignored and the existing flag stays.
				functionalGroupEntry.add(entry.getTestCaseId(), true);
            }
        }
    }

    /**
     * Linear search by FunctionalGroupClassCode equality; returns null when no group matches,
     * which add relies on to decide whether to create one.
     */
    public TestSessionTemplateFunctionalGroup getFunctionalGroup(
            final FunctionalGroupClassCode code) {
        for (final TestSessionTemplateFunctionalGroup functionalGroup : this.functionalGroups) {
            if (functionalGroup.getCode().equals(code)) {
                return functionalGroup;
            }
        }
        return null;
    }

    /**
     * Returns the internal list, not a copy, so changes made through it change this template.
     */
    public Collection<TestSessionTemplateFunctionalGroup> getFunctionalGroups() {
        return this.functionalGroups;
    }

    public int getSize() {
        return this.functionalGroups.size();
    }

    public CvtTestSelectionCriteria getTestSelectionCriteria() {
        return testSelectionCriteria;
    }

    public boolean isEmpty() {
        return this.functionalGroups.isEmpty();
    }

    /**
     * Copies the other template's selection criteria through the CvtTestSelectionCriteria copy
     * constructor and rebuilds the group tree through the copy constructors of groups, entries and
     * test cases; the id and name of this template are not touched.
     */
    public void replaceWith(final TestSessionTemplate testSessionTemplate) {
        this.testSelectionCriteria = new CvtTestSelectionCriteria(
                testSessionTemplate.getTestSelectionCriteria());

        this.functionalGroups = new ArrayList<TestSessionTemplateFunctionalGroup>();
        for (final TestSessionTemplateFunctionalGroup functionalGroup : testSessionTemplate.functionalGroups) {
            add(new TestSessionTemplateFunctionalGroup(functionalGroup));
        }
    }

    /**
     * Delegates to CvtProfile.doSave and rewraps its CvtProfileException; saveAs does the same for
     * doSaveAs with an explicit file.
     */
    public void save() throws TestSessionTemplateException {
        try {
            super.doSave();
        } catch (final CvtProfileException e) {
            throw new TestSessionTemplateException(e);
        }
    }

    public void saveAs(final File file) throws TestSessionTemplateException {
        try {
            super.doSaveAs(file);
        } catch (final CvtProfileException e) {
            throw new TestSessionTemplateException(e);
        }
    }

    @Override
    public void setName(final String text) {
        super.setName(text);
    }

    @Override
    public String toDisplayable() {
        // Formats as the name followed by the id value in square brackets.
        return getName() + " [" + getId().getValue() + "]"; //$NON-NLS-2$
    }

    @Override
    public String toString() {
        return "TestSessionTemplate( id=" + getId().getValue() + ", name=" + getName() + ", functionalGroups="
                + this.functionalGroups.size() + " )";
    }

    /**
     * Runs the superclass step, then replaces the group list with a new empty one.
     */
    @Override
    protected void hack() {
        super.hack();

        this.functionalGroups = new ArrayList<TestSessionTemplateFunctionalGroup>();
    }

    /**
     * Appends without a duplicate check; the public add looks the code up before calling it.
     */
    private void add(
            final TestSessionTemplateFunctionalGroup functionalGroup) {
        this.functionalGroups.add(functionalGroup);
    }

    /**
     * One functional group: a class code and gsaClass, both required attributes, with a list of
     * entries keyed by code string.
     */
    @JaxbElement(
            name = TestSessionTemplateFunctionalGroup.ELEMENT_NAME2,
            namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
    public static class TestSessionTemplateFunctionalGroup implements
            Comparable<TestSessionTemplateFunctionalGroup> {

        static final String ELEMENT_NAME2 = "functional-group";

        @JaxbElementAttributeAnnotation(
                name = "functional-group-code",
                required = true,
                namespaceURI = "##unqualfied")
        private final FunctionalGroupClassCode code;
        @JaxbListAnnotation(
				compositeTypes = { @JaxbElementObjectAnnotation(type = TestSessionTemplateFunctionalGroupEntry.class) })
        private final List<TestSessionTemplateFunctionalGroupEntry> entries;

        @JaxbElementAttributeAnnotation(
                name = "gsa-class",
                required = true,
                namespaceURI = "##unqualfied")
        private final String gsaClass;

        /**
         * Java requires the final fields to be assigned, so code and gsaClass start null and the
         * entry list empty; the unmarshall call then reads the element into this object as
         * directed by the field annotations.
         */
        @ClassUtil.NewInstanceConstructor
        TestSessionTemplateFunctionalGroup(final Element root) {
            this.code = null;
            this.gsaClass = null;
            this.entries = new ArrayList<TestSessionTemplateFunctionalGroupEntry>();

            new XmlUnmarshaller().unmarshall(this, root);
        }

        TestSessionTemplateFunctionalGroup(
                final FunctionalGroupClassCode code, final String gsaClass) {
            this.code = code;
            this.gsaClass = gsaClass;
            this.entries = new ArrayList<TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry>();
        }

        /**
         * Deep copy: code and gsaClass are shared with the source, while the entries are rebuilt
         * one by one through their copy constructor.
         */
        TestSessionTemplateFunctionalGroup(
                final TestSessionTemplateFunctionalGroup functionalGroup) {

            this.code = functionalGroup.code;
            this.gsaClass = functionalGroup.gsaClass;
            this.entries = new ArrayList<TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry>();

            for (final TestSessionTemplateFunctionalGroupEntry entry : functionalGroup.entries) {
                add(new TestSessionTemplateFunctionalGroupEntry(entry));
            }
        }

        /**
         * Get-or-create by entry code: returns the existing entry with an equal code, otherwise
         * appends a new empty one and returns it.
         */
        public TestSessionTemplateFunctionalGroupEntry add(final String code) {
            TestSessionTemplateFunctionalGroupEntry entry = getEntry(code);

            if (entry == null) {
                entry = new TestSessionTemplateFunctionalGroupEntry(code);

                add(entry);
            }

            return entry;
        }

        /**
         * Orders by gsaClass first and by code only on a tie; for example, a group with gsaClass A
         * sorts before one with gsaClass B whatever their codes.
         */
        @Override
        public int compareTo(final TestSessionTemplateFunctionalGroup o) {
            int rc = this.gsaClass.compareTo(o.gsaClass);

            if (rc != 0) {
                return rc;
            }

            return this.code.compareTo(o.code);
        }

        /**
         * Two groups are equal when both code and gsaClass are equal; the entries play no part,
         * and hashCode uses the same two fields so the two stay consistent.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            final TestSessionTemplateFunctionalGroup other = (TestSessionTemplateFunctionalGroup) obj;

            if (!this.code.equals(other.code)) {
                return false;
            }

            if (!this.gsaClass.equals(other.gsaClass)) {
                return false;
            }

            return true;
        }

        public FunctionalGroupClassCode getCode() {
            return this.code;
        }

        public Collection<TestSessionTemplateFunctionalGroupEntry> getEntries() {
            return this.entries;
        }

        /**
         * Linear search by code string; returns null when no entry matches.
         */
        public TestSessionTemplateFunctionalGroupEntry getEntry(
                final String code) {
            for (final TestSessionTemplateFunctionalGroupEntry entry : this.entries) {
                if (entry.getCode().equals(code)) {
                    return entry;
                }
            }
            return null;
        }

        public String getGsaClass() {
            return this.gsaClass;
        }

        @Override
        public int hashCode() {
            // Combines the two hashes as 37 * (37 * 17 + hash of code) + hash of gsaClass.
            final int prime = 37;
            int result = 17;
            result = prime * result + HashUtil.calculate(this.code);
            return prime * result + HashUtil.calculate(this.gsaClass);
        }

        @Override
        public String toString() {
            return "TestSessionTemplateFunctionalGroup( code=" + this.code + ", gsaClass=" + this.gsaClass
                    + ", entries=" + this.entries.size() + " )";
        }

        /**
         * Appends without a duplicate check; used by the public add after its lookup and by the
         * copy constructor.
         */
        private boolean add(
                final TestSessionTemplateFunctionalGroupEntry entry) {
            return this.entries.add(entry);
        }
    }

    /**
     * One entry within a group, keyed by a required code attribute and holding the test cases it
     * selects.
     */
    @JaxbElement(
            name = TestSessionTemplateFunctionalGroupEntry.ELEMENT_NAME2,
            namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
    public static class TestSessionTemplateFunctionalGroupEntry implements
            Comparable<TestSessionTemplateFunctionalGroupEntry> {

        static final String ELEMENT_NAME2 = "entry";

        @JaxbElementAttributeAnnotation(
                name = "code",
                required = true,
                namespaceURI = "##unqualfied")
        private final String code;

        @JaxbListAnnotation(
				compositeTypes = { @JaxbElementObjectAnnotation(type = TestSessionTemplateTestCase.class) })
        private final List<TestSessionTemplateTestCase> entries;

        /**
         * The final code starts null and is then filled by the unmarshaller from the element, as
         * in the group class.
         */
        @ClassUtil.NewInstanceConstructor
        TestSessionTemplateFunctionalGroupEntry(final Element root) {
            this.code = null;
            this.entries = new ArrayList<TestSessionTemplateTestCase>();

            new XmlUnmarshaller().unmarshall(this, root);
        }

        TestSessionTemplateFunctionalGroupEntry(final String code) {
            this.code = code;
            this.entries = new ArrayList<TestSessionTemplateTestCase>();
        }

        /**
         * Deep copy: the code is shared, and each test case is rebuilt through its copy
         * constructor.
         */
        TestSessionTemplateFunctionalGroupEntry(
                final TestSessionTemplateFunctionalGroupEntry functionalGroupEntry) {
            this.code = functionalGroupEntry.code;
            this.entries = new ArrayList<TestSessionTemplateTestCase>();

            for (final TestSessionTemplateTestCase entry : functionalGroupEntry.entries) {
                add(new TestSessionTemplateTestCase(entry));
            }
        }

        /**
         * Adds a test case unless one with the same TestCaseId is already present; for example,
         * adding id X as disabled after X was added as enabled leaves X enabled, because equality
         * ignores the flag.
         */
        public void add(final TestCaseId testCaseId, final boolean enabled) {
            add(new TestSessionTemplateTestCase(testCaseId, enabled));
        }

        /**
         * Orders entries by code string only.
         */
        @Override
        public int compareTo(final TestSessionTemplateFunctionalGroupEntry o) {
            return this.code.compareTo(o.code);
        }

        /**
         * Equality rests on the code alone, ignoring the test cases; hashCode uses the code's hash
         * to match.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            final TestSessionTemplateFunctionalGroupEntry other = (TestSessionTemplateFunctionalGroupEntry) obj;

            return this.code.equals(other.code);
        }

        public String getCode() {
            return this.code;
        }

        public List<TestSessionTemplateTestCase> getEntries() {
            return this.entries;
        }

        /**
         * Linear search by TestCaseId equality; returns null when no test case matches.
         */
        public TestSessionTemplateTestCase getEntry(final TestCaseId tcd) {
            for (final TestSessionTemplateTestCase entry : getEntries()) {
                if (entry.getTestCaseId().equals(tcd)) {
                    return entry;
                }
            }

            return null;
        }

        @Override
        public int hashCode() {
            return this.code.hashCode();
        }

        @Override
        public String toString() {
            return "TestSessionTemplateFunctionalGroupEntry( code=" + this.code + ", entries="
                    + this.entries.size() + " )";
        }

        /**
         * contains compares with TestSessionTemplateTestCase.equals, so only the TestCaseId
         * decides whether a case is a duplicate; the check scans the whole list.
         */
        private void add(final TestSessionTemplateTestCase entry) {
            if (!this.entries.contains(entry)) {
                this.entries.add(entry);
            }
        }
    }

    /**
     * One test case reference: a required TestCaseId and an enabled flag, which is the only
     * mutable field in the tree below the template.
     */
    @JaxbElement(
            name = TestSessionTemplateTestCase.ELEMENT_NAME2,
            namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
    public static class TestSessionTemplateTestCase implements
            Comparable<TestSessionTemplateTestCase> {

        static final String ELEMENT_NAME2 = "test-case";

        /**
         * The annotation declares true as the value to use when the enabled attribute is missing.
         */
        @JaxbElementAttributeAnnotation(
                name = "enabled",
                required = false,
				defaultValue = "true",
                namespaceURI = "##unqualfied")
        private boolean enabled;

        @JaxbElementAttributeAnnotation(
                name = "id",
                required = true,
                namespaceURI = "##unqualfied")
        private final TestCaseId testCaseId;

        /**
         * Both fields start at placeholders (null id, false flag) before the unmarshaller reads
         * the id and enabled attributes from the element.
         */
        @ClassUtil.NewInstanceConstructor
        TestSessionTemplateTestCase(final Element root) {
            this.testCaseId = null;
            this.enabled = false;

            new XmlUnmarshaller().unmarshall(this, root);
        }

        TestSessionTemplateTestCase(final TestCaseId testCaseId,
                final boolean enabled) {
            this.testCaseId = testCaseId;
            this.enabled = enabled;
        }

        TestSessionTemplateTestCase(
                final TestSessionTemplateTestCase entry) {
            this.testCaseId = entry.testCaseId;
            this.enabled = entry.enabled;
        }

        @Override
        public int compareTo(final TestSessionTemplateTestCase o) {
            return this.testCaseId.compareTo(o.testCaseId);
        }

        /**
         * Equal to any TestSessionTemplateTestCase with an equal TestCaseId; the enabled flag is
         * ignored, which the entry's duplicate check depends on.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (obj instanceof TestSessionTemplateTestCase) {
                final TestSessionTemplateTestCase entry = (TestSessionTemplateTestCase) obj;
                return this.testCaseId.equals(entry.testCaseId);
            }

            return false;
        }

        public TestCaseId getTestCaseId() {
            return this.testCaseId;
        }

        @Override
        public int hashCode() {
            // Gives 17 * 37 = 629 plus the TestCaseId hash, using the same field as equals.
            int retval = 17;
            retval = (retval * 37) + this.testCaseId.hashCode();
            return retval;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "TestSessionTempleTestCase( id=" + this.testCaseId.toDisplayable() + ", enabled="
                    + this.enabled + " )";
        }
    }

    /**
     * Wraps parse and save failures so callers handle a single exception type.
     */
    public static final class TestSessionTemplateException extends
            UberException {
        private static final long serialVersionUID = 1L;

        TestSessionTemplateException(final Exception e) {
            super(e);
        }
    }
}
