/*
 * Describes one recorded test session of an EGM (its ids, date, template name, failure flag, error
 * count, tag, software version, comment and attached artifact files) and maps it to and from a
 * test-session-summary XML element through the field annotations. Static helpers build the paths
 * of a session's files under the environment root's history/test-sessions folder, so code that
 * reads, writes, checks or deletes session files shares one layout. Summaries come either from the
 * newInstance overloads, which validate arguments and assign a process-wide serial number, or from
 * the getInstance overloads, which parse XML from a file, stream or content and pass the root
 * element to the unmarshalling constructor. save() marshals the current state back to
 * test-summary.xml in the session's directory. Equality, ordering and hashing rest on the test
 * session id alone.
 */
package com.caldanix.cvt.engine.services.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.xml.JaxbEgmIdFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.radblue.common.gui.annotations.AnnotationPresentation;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Two summaries of the same session with different flags, tags or comments count as equal and
 * collapse into one entry in sets or maps, because only testSessionId is compared.
 */
@JaxbElement(name = TestSessionSummary.ELEMENT_NAME)
public class TestSessionSummary implements Comparable<TestSessionSummary>, CvtObject {

    /**
     * A file attached to a session, identified by a GUID created with it rather than by its file
     * name, so two artifacts added with the same file name are unequal.
     */
    @JaxbElement(name = Artifact.ELEMENT_NAME)
    public static class Artifact {
    
        static final String ELEMENT_NAME = "artifact";
        
        @JaxbElementAttributeAnnotation(name = "file-name", required = true)
        private final String fileName;
        
        @JaxbElementAttributeAnnotation(name = "id", required = true)
        private final GUID id;

        @JaxbElementStringAnnotation(name = "comment", ordinal = 1)
        private String comment;
        
        /**
         * The null assignments are there only because Java requires each final field to be set in
         * the constructor; the real values come from the unmarshall call on root.
         */
        @ClassUtil.NewInstanceConstructor
        Artifact(final Element root) {
            this.fileName = null;
            this.id = null;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Starts the comment as an empty string rather than null, so getComment on a new artifact
         * returns "".
         */
        Artifact(final String fileName) {
            this.fileName = ValidateUtils.notNull(fileName);
            this.id = new GUID();
            this.comment = "";
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            
            if (obj == this) {
                return true;
            }
            
            if (obj instanceof Artifact) {
                final Artifact artifact = (Artifact) obj;
                // Compares only id and ignores fileName and comment, which matches hashCode.
                return this.id.equals(artifact.id);
            }
            return false;
        }
        
        public String getComment() {
            return this.comment;
        }

        public String getFileName() {
            return this.fileName;
        }
        
        public GUID getId() {
            return this.id;
        }
        
        @Override
        public int hashCode() {
            // Hashes the id only, consistent with equals; for an id hash of 5 the result is
            // 17*17+5 = 294.
            int retval = 17;
            retval = retval * 17 + this.id.hashCode();
            return retval;
        }
        
        public void setComment(final String comment) {
            this.comment = comment;
        }
    }

    @JaxbElement(name = Artifacts.ELEMENT_NAME)
    public static class Artifacts implements UberCollection {
        
        static final String ELEMENT_NAME = "artifacts";

        /**
         * The list keeps insertion order, and equals compares it position by position.
         */
        @JaxbListAnnotation(compositeTypes = {
                @JaxbElementObjectAnnotation(name = Artifact.ELEMENT_NAME, type = Artifact.class) })
        private final List<Artifact> artifacts = CollectionUtil.newConcurrentArrayList("artifacts");
        
        Artifacts() {
            // local access
        }
        
        /**
         * Used when loading from XML; the artifact list starts empty and is then filled by
         * unmarshall from the child artifact elements.
         */
        @ClassUtil.NewInstanceConstructor
        Artifacts(final Element root) {
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            
            if (obj == this) {
                return true;
            }
            
            if (obj instanceof Artifacts) {
                final Artifacts info = (Artifacts) obj;
                // The size check comes first so the indexed loop never reads past the end of the
                // shorter list; the same artifacts in a different order still compare unequal.
                if (this.artifacts.size() != info.artifacts.size()) {
                    return false;
                }
                for (int i = 0; i < this.artifacts.size(); i++) {
                    final Artifact artifact1 = this.artifacts.get(i);
                    final Artifact artifact2 = info.artifacts.get(i);
                    if (!artifact1.equals(artifact2)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        
        /**
         * Returns the backing list itself, not a copy, so callers see later additions and any
         * change they make lands in this summary.
         */
        public Collection<Artifact> getArtifacts() {
            return this.artifacts;
        }
        
        public int getSize() {
            return this.artifacts.size();
        }
        
        @Override
        public int hashCode() {
            int retval = 17;
            // Starts from 17*37 = 629 and adds the collection hash from HashUtil.
            retval = retval * 37 + HashUtil.calculateCollection(this.artifacts);
            return retval;
        }

        public boolean isEmpty() {
            return this.artifacts.isEmpty();
        }
        
        /**
         * Package-private so that outside code adds artifacts through TestSessionSummary.add; each
         * call appends a new Artifact with its own id even if the file name repeats.
         */
        Artifact add(final String fileName) {
            final Artifact artifact = new Artifact(fileName);
            this.artifacts.add(artifact);
            return artifact;
        }

    }
    
    /**
     * Wraps the parsing, missing-file, marshalling and disk-write failures of the load and save
     * paths in one checked exception.
     */
    public static final class TestSessionSummaryException extends UberException {

        private static final long serialVersionUID = 1L;
     
        TestSessionSummaryException(final Exception e) {
            super(e);
        }
    }
    
    public static final String TEST_SUMMARY_FILE_NAME = "test-summary.xml";
    
    static final String ELEMENT_NAME = "test-session-summary";
    
    /**
     * Process-wide counter starting at 1; getAndIncrement hands out 1, 2, 3 and so on to summaries
     * built by newInstance, and the value shows up only in toString.
     */
    private static final AtomicLong NEXT_SERIAL_NUMBER = new AtomicLong(1);
    
    /**
     * Calls deleteTree and then delete on the session directory. Returns true only when that
     * directory existed; otherwise it does nothing and returns false.
     */
    public static boolean delete(final TestSessionId testSessionId) {
        final String dirName = TestSessionSummary.generateDirectoryName(testSessionId);
        if (FileUtil.exists(dirName)) {
            FileUtil.deleteTree(dirName);
            FileUtil.delete(dirName);
            return true;
        }
        return false;
    }

    /**
     * A session counts as existing when its cvt-engine-results.xml is present, not its
     * test-summary.xml, so a session with only a summary written reports false.
     */
    public static boolean exists(final TestSessionId testSessionId) {
        final File file = generateEngineResultsFileName(testSessionId);
        return file.exists();
    }
    
    public static File generateCertificationRecordFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "certification-record.xml");
    }

    public static File generateCurrentTestSessionTemplateFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "current-test-session-template.xml");
    }

    public static File generateCvtExceptionsFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "cvt-exceptions.xml");
    }
    
    /**
     * Example: with a root of /opt/cvt and toDirectoryName() returning abc, this yields
     * /opt/cvt/history/test-sessions/abc on a system using / as separator. Gives the same value as
     * getTestSessionDirAsString.
     */
    public static String generateDirectoryName(final TestSessionId testSessionId) {
        return getRootDir().getAbsolutePath() + File.separator + testSessionId.toDirectoryName();
    }
    
    public static File generateEgmSurveyFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "egm-survey.xml");
    }
    
    public static File generateEngineResultsFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "cvt-engine-results.xml");
    }

    public static File generatePublicFacingTranscriptFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "public-facing-transcript.pft");
    }
    
    public static File generateTestSummaryFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + TEST_SUMMARY_FILE_NAME);
    }

    public static File generateTranscriptFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "transcript.xml");
    }

    public static File generateUniverseFileName(final TestSessionId testSessionId) {
        final String dirName = generateDirectoryName(testSessionId);
        return new File(dirName + File.separator + "universe-reconciled.xml");
    }
    
    /**
     * The stream opened here is closed by the finally block of the InputStream overload, even when
     * parsing fails; a missing file is rethrown as TestSessionSummaryException.
     */
    public static TestSessionSummary getInstance(final File fileName) throws TestSessionSummaryException {
        try {
            final InputStream is = new FileInputStream(fileName);
            return getInstance(is);
        } catch (final FileNotFoundException e) {
            throw new TestSessionSummaryException(e);
        }
    }

    /**
     * Closes the stream in every case, so a caller cannot reuse it afterwards; the parsed
     * document's root element goes to the unmarshalling constructor.
     */
    public static TestSessionSummary getInstance(final InputStream is) throws TestSessionSummaryException {
        try {
            final Document document = W3CUtils.parse(is);
            return new TestSessionSummary(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new TestSessionSummaryException(e);
        } finally {
            StreamUtil.close(is);
        }
    }
    
    /**
     * Loads test-summary.xml from the session's directory as built by generateTestSummaryFileName.
     */
    public static TestSessionSummary getInstance(final TestSessionId testSessionId) throws TestSessionSummaryException {
        final File fileName = generateTestSummaryFileName(testSessionId);
        return getInstance(fileName);
    }

    public static TestSessionSummary getInstance(final XmlContent content) throws TestSessionSummaryException {
        return getInstance(content.getInputStream());
    }
    
    /**
     * Calls FileUtil.mkdir on every call, so each helper that derives a path through here also
     * asks for the history/test-sessions folder to be created.
     */
    public static File getRootDir() {
        final File file = 
            new File(UberEnvironment.getRootDirectory() + File.separator + "history" + File.separator + "test-sessions");
        FileUtil.mkdir(file);
        return file;
    }

    public static String getTestSessionDirAsString(final TestSessionId testSessionId) {
        return getRootDir().getAbsolutePath() + File.separator + testSessionId.toDirectoryName();
    }

    /**
     * Creates the per-session directory; save writes into that directory but never calls mkdir
     * itself.
     */
    public static void mkdir(final TestSessionId testSessionId) {
        final String dirName = getTestSessionDirAsString(testSessionId);
        FileUtil.mkdir(dirName);
    }
    
    /**
     * errorCount defaults to 0 here, so with failure set to true getErrorCountAsString shows
     * <not-set>.
     */
    public static TestSessionSummary 
    newInstance(final EgmId egmId,
                final TestSessionId testSessionId,
                final Calendar testSessionDate,
                final boolean failure,
                final String comment,
                final String testSessionTemplateName) {
        return new TestSessionSummary(egmId, testSessionId, testSessionDate, failure, comment, testSessionTemplateName, 0);
    }
    
    public static TestSessionSummary 
    newInstance(final EgmId egmId,
                final TestSessionId testSessionId,
                final Calendar testSessionDate,
                final boolean failure,
                final String comment,
                final String testSessionTemplateName,
                final int errorCount) {
        return new TestSessionSummary(egmId, testSessionId, testSessionDate, failure, comment, testSessionTemplateName, errorCount);
    }
    
    /**
     * Chains through the next overload with failure false, then to the six-argument version with
     * an empty comment and an error count of 0.
     */
    public static TestSessionSummary 
    newInstance(final EgmId egmId,
                final TestSessionId testSessionId,
                final Calendar testSessionDate,
                final String testSessionTemplateName) {
        return newInstance(egmId, testSessionId, testSessionDate, testSessionTemplateName, false);
    }
    
    public static TestSessionSummary 
    newInstance(final EgmId egmId,
                final TestSessionId testSessionId,
                final Calendar testSessionDate,
                final String testSessionTemplateName,
                final boolean failure) {
        return newInstance(egmId, testSessionId, testSessionDate, failure, "", testSessionTemplateName);
    }
    
    public static TestSessionSummary 
    newInstance(final EgmId egmId,
                final TestSessionId testSessionId,
                final Calendar testSessionDate,
                final String testSessionTemplateName,
                final boolean failure,
                final int errorCount) {
        return newInstance(egmId, testSessionId, testSessionDate, failure, "", testSessionTemplateName, errorCount);
    }
    
    @JaxbElementObjectAnnotation(name = Artifacts.ELEMENT_NAME, required = true)
    private final Artifacts artifacts;
    
    @JaxbElementAttributeAnnotation(name = "egm-id", required = true, factory = JaxbEgmIdFactory.class)
    private final EgmId egmId;

    @JaxbElementAttributeAnnotation(name = "error-count", required = false, defaultValue = "0")
    private final int errorCount;

    /**
     * volatile, so a value set through setFailure on one thread is seen by other threads that call
     * isFailure or getErrorCountAsString.
     */
    @JaxbElementAttributeAnnotation(name = "failure", required = false, defaultValue = "false")
    private volatile boolean failure;
    
    @JaxbElementAttributeAnnotation(name = "test-session-date", required = true)
    private final Calendar testSessionDate;

    @JaxbElementAttributeAnnotation(name = "test-session-id", required = true)
    private final TestSessionId testSessionId;

    @JaxbElementAttributeAnnotation(name = "test-session-template-name", required = false, defaultValue = "Undefined")
    private final String testSessionTemplateName;

    @JaxbElementAttributeAnnotation(name = "session-tag", required = false, defaultValue = "")
    private String sessionTag;
    
    @JaxbElementAttributeAnnotation(name = "software-version", required = false, defaultValue = "")
    private String softwareVersion;
    
    @JaxbElementStringAnnotation(name = "comment", trim = false, ordinal = 1)
    private String comment;
    
    /**
     * Not part of the XML and set only in the private constructor, so summaries loaded through
     * getInstance keep 0 and toString shows #0 for them.
     */
    @JaxbTransient
    private long serialNumber;
    
    /**
     * As in Artifact, the null and zero values only meet Java's rule for final fields; unmarshall
     * then fills the fields from root's attributes and its comment element.
     */
    @ClassUtil.NewInstanceConstructor
    public TestSessionSummary(final Element root) {
        this.egmId = null;
        this.testSessionId = null;
        this.testSessionDate = null;
        this.failure = false;
        this.artifacts = null;
        this.sessionTag = null;
        this.softwareVersion = null;
        this.comment = null;
        this.testSessionTemplateName = null;
        this.errorCount = 0;
        new XmlUnmarshaller().unmarshall(this, root);
    }

    /**
     * Every object argument passes through ValidateUtils.notNull; the session tag and software
     * version start as empty strings and the artifact list starts empty. Each call takes the next
     * serial number from the shared counter.
     */
    private TestSessionSummary(final EgmId egmId,
                               final TestSessionId testSessionId,
                               final Calendar testSessionDate,
                               final boolean failure,
                               final String comment,
                               final String testSessionTemplateName,
                               final int errorCount) {
        this.egmId = ValidateUtils.notNull(egmId);
        this.testSessionId = ValidateUtils.notNull(testSessionId);
        this.testSessionDate = ValidateUtils.notNull(testSessionDate);
        this.failure = failure;
        this.comment = ValidateUtils.notNull(comment);
        this.testSessionTemplateName = ValidateUtils.notNull(testSessionTemplateName);
        this.sessionTag = "";
        this.softwareVersion = "";
        this.artifacts = new Artifacts();
        this.errorCount = errorCount;
        this.serialNumber = NEXT_SERIAL_NUMBER.getAndIncrement();
    }
    
    /**
     * Appends a new artifact to this summary in memory; the file on disk changes only when save is
     * called.
     */
    public Artifact add(final String fileName) {
        return this.artifacts.add(fileName);
    }

    @Override
    public int compareTo(final TestSessionSummary obj) {
        // Orders by test session id, matching equals, so sorting a list of summaries sorts it by
        // session.
        return this.testSessionId.compareTo(obj.testSessionId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (obj == this) {
            return true;
        }
        
        if (obj instanceof TestSessionSummary) {
            final TestSessionSummary summary = (TestSessionSummary) obj;
            return this.testSessionId.equals(summary.testSessionId);
        }
        
        return false;
    }

    public Artifacts getArtifacts() {
        return this.artifacts;
    }

    public String getComment() {
        return this.comment;
    }

    public EgmId getEgmId() {
        return this.egmId;
    }
    
    /**
     * The columnIndex values on the annotated getters run from 1 to 5 with no gaps; another column
     * needs an index of its own.
     */
    @AnnotationPresentation(name = "Errors", columnIndex = 1)
    @ClassUtil.InvokedByReflection
    public String getErrorCountAsString() {
        // Separates a failure whose error count was never recorded from a real zero: failure true
        // with 0 gives <not-set>, failure false with 0 gives "0", and a count of 3 gives "3"
        // either way.
        if (this.failure && (this.errorCount == 0)) return "<not-set>";
        return Integer.toString(this.errorCount);
    }

    @AnnotationPresentation(name = "Session Tag", columnIndex = 4)
    @ClassUtil.InvokedByReflection
    public String getSessionTag() {
        return this.sessionTag;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    @AnnotationPresentation(name = "Tested On", columnIndex = 3)
    @ClassUtil.InvokedByReflection
    public Calendar getTestSessionDate() {
        return this.testSessionDate;
    }
    
    @AnnotationPresentation(name = "Test Session ID", columnIndex = 2)
    @ClassUtil.InvokedByReflection
    public TestSessionId getTestSessionId() {
        return this.testSessionId;
    }
    
    @AnnotationPresentation(name = "Test Session Template", columnIndex = 5)
    @ClassUtil.InvokedByReflection
    public String getTestSessionTemplateName() {
        return this.testSessionTemplateName;
    }
    
    @Override
    public int hashCode() {
        // 17*37 = 629 plus the session id hash, so equal summaries hash alike.
        int retval = 17;
        retval = retval * 37 + this.testSessionId.hashCode();
        return retval;
    }

    public boolean isFailure() {
        return this.failure;
    }

    /**
     * Writes the whole current state, artifacts and comment included, to the session's
     * test-summary.xml; marshalling and disk-write failures both surface as
     * TestSessionSummaryException.
     */
    public void save() throws TestSessionSummaryException {
        try {
            final File fileName = generateTestSummaryFileName(this.testSessionId);
            final XmlContent content = JAXBUtil.marshall(this);
            FileUtil.writeToDisk(fileName, content);
        } catch (final JAXBUtil.JAXBUtilsMarshallException e) {
            throw new TestSessionSummaryException(e);
        } catch (final FileUtil.FileUtilException e) {
            throw new TestSessionSummaryException(e);
        }
    }
    
    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setFailure(final boolean failure) {
        this.failure = failure;
    }
    
    public void setSessionTag(final String sessionTag) {
        this.sessionTag = sessionTag;
    }
    
    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
    
    @Override
    public String toString() {
        // Uses the display forms of the ids and leaves out the comment, date, error count and
        // artifacts.
        return "TestSessionSummary( #" + this.serialNumber + ", egmId=" + this.egmId.toDisplayable() + ", testSessionId=" + this.testSessionId.toNaturalString() + ", sessionTag=" + this.sessionTag + ", failure=" + this.failure + " )";
    }
    
}
