package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.web.CvtWebUtil;
import com.caldanix.cvt.engine.types.LastTestSession;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.xml.JaxbEgmIdFactory;
import com.caldanix.gsa.g2s.core.types.xml.JaxbHostIdFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Screen information holding the known EGMs and the selected EGM.
 */
@JaxbElement(name = CvtScreenInfo00.ELEMENT_NAME)
public class CvtScreenInfo00 extends JaxbScreenInfo implements UberCollection {

    /**
     * Encapsulates a failure in the CvtScreenInfo00 class.
     */
    public static final class CvtScreenInfo00Exception extends UberException {

        /**
         * Our serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Create a new CvtScreenInfo00Exception.
         * 
         * @param e
         *        the W3CUtilsException to encapsulate.
         */
        CvtScreenInfo00Exception(final W3CUtils.W3CUtilsException e) {
            // Parse failures are wrapped in this one checked type, so callers of getInstance
            // handle a single exception class.
            super(e);
        }
    }

    /**
     * Encapsulates information about an EGM.
     */
    @JaxbElement(name = EgmEntry.ELEMENT_NAME2)
    public static class EgmEntry implements CvtObject {

        /**
         * The tag name for this element.
         */
        static final String ELEMENT_NAME2 = "egm-entry";
        /**
         * The egm's ID.
         */
        @JaxbElementAttributeAnnotation(name = "egm-id", required = true, factory = JaxbEgmIdFactory.class)
        private final EgmId egmId;
        /**
         * The egm's location.
         */
        @JaxbElementAttributeAnnotation(name = "egm-location", required = false, defaultValue = "UNKNOWN")
        private String egmLocation;
        /**
         * The egm's host ID.
         */
        @JaxbElementAttributeAnnotation(name = "host-id", required = true, factory = JaxbHostIdFactory.class)
        private final HostId hostId;
        /**
         * Our ID.
         */
        @JaxbElementAttributeAnnotation(name = "id", required = true)
        private GUID id;
        /**
         * The item-level state of the EGM.
         */
        @JaxbElementAttributeAnnotation(name = "state", required = true)
        private CvtItemState itemState;
        /**
         * The egm's last test session details.
         */
        @JaxbElementObjectAnnotation(name = "last-test-session", required = false)
        private final LastTestSession lastTestSession;
        /**
         * Whether the EGM is selected.
         * <p>
         * At most one of the EGMs in our collection should be selected at any moment.
         */
        @JaxbElementAttributeAnnotation(name = "selected", required = false, defaultValue = "false")
        private volatile boolean selected;

        /**
         * Parse our instance from XML.
         * 
         * @param root
         *        the root XML element that contains serialized instance data.
         * @see CvtObject
         */
        @ClassUtil.NewInstanceConstructor
        public EgmEntry(final Element root) {

            // initialize instance variables...
            this.egmId = null;
            // Every final field must be assigned in each constructor, so hostId and egmId start as
            // null here. The required host-id and egm-id attributes in the XML are where their
            // values come from.
            this.hostId = null;
            // This is created before unmarshalling. An entry whose XML has no optional
            // last-test-session element still has an object for setTestSessionDate and
            // setTestSessionId to write into.
            this.lastTestSession = new LastTestSession();

            // initialize instance variables to sensible defaults...
            this.egmLocation = "UNKNOWN";

            // parse our instance from XML...
            new XmlUnmarshaller().unmarshall(this, root);
        }

        /**
         * Creates a new {@link EgmEntry} instance. At this point, the EGM is assumed to be unknown (and thus
         * unselected).
         * 
         * @param hostId
         *        the ID of the host which reported the existence of this EGM.
         * @param egmId
         *        the EgmId of the EGM.
         * @param egmLocation
         *        the manually entered location name for this EGM.
         */
        EgmEntry(final HostId hostId, final EgmId egmId, final String egmLocation) {

            // assert our dependencies are sane...
            this.hostId = ValidateUtils.notNull(hostId);
            // Both IDs are final. They are the key for getEgm and forgetEgm lookups, and egmId
            // also names the history directory. egmId gets the stricter notEmpty check; hostId
            // only has to be non-null.
            this.egmId = ValidateUtils.notEmpty(egmId);
            // initialize instance variables...
            this.id = new GUID();
            // A new entry always starts UNKNOWN and unselected, so adding one never breaks the
            // rule that at most one entry is selected.
            this.itemState = CvtItemState.UNKNOWN;
            this.selected = false;
            this.lastTestSession = new LastTestSession();
            // initialize instance variables to sensible defaults...
            this.egmLocation = egmLocation;
        }

        /**
         * Returns a flag indicating whether the referenced object is an entry with the same ID.
         * 
         * @param obj
         *        the object to compare with.
         * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
         * @see Object
         */
        @Override
        public boolean equals(final Object obj) {

            // instance is null...
            if (obj == null) {
                // instances are not equal...
                return false;
            }

            // instances are the same instance...
            if (obj == this) {
                // instances are equal...
                return true;
            }

            // instances are not of the same type...
            if (!(obj instanceof EgmEntry)) {
                // instances are not equal...
                return false;
            }

            // create a reference to the entry...
            final EgmEntry entry = (EgmEntry) obj;

            // return whether the entry IDs match...
            return this.id.equals(entry.id);
        }

        /**
         * Returns the EgmId value.
         * 
         * @return Egm ID.
         */
        @ClassUtil.InvokedByReflection
        public EgmId getEgmId() {
            return this.egmId;
        }

        /**
         * @return the egmLocation
         */
        @ClassUtil.InvokedByReflection
        public String getEgmLocation() {
            return this.egmLocation;
        }

        /**
         * Returns the HostId value.
         * 
         * @return the host ID of the machine which discovered this EGM.
         */
        @ClassUtil.InvokedByReflection
        public HostId getHostId() {
            return this.hostId;
        }

        /**
         * Returns the ID of this class instance.
         * 
         * @return the GUID (a GUID instance) of this class instance.
         */
        @ClassUtil.InvokedByReflection
        public GUID getId() {
            // This GUID alone drives equals and hashCode. Two entries with the same hostId and
            // egmId but different GUIDs are distinct objects to any collection.
            return this.id;
        }

        /**
         * @return the itemState
         */
        @ClassUtil.InvokedByReflection
        public CvtItemState getItemState() {
            return this.itemState;
        }

        /**
         * @return the lastTestSession
         */
        @ClassUtil.InvokedByReflection
        public LastTestSession getLastTestSession() {
            return this.lastTestSession;
        }

        /**
         * @return the surveyFile to use to store this egm's survey file
         */
        @ClassUtil.InvokedByReflection
        public String getSurveyFile() {
            // Example: root/history/<egmId.toDirectoryName()>/egm-survey.xml. Only egmId goes into
            // the path, so entries with the same egmId on different hosts share one history
            // directory.
            return UberEnvironment.getRootDirectory() + File.separator + "history" + File.separator + this.egmId.toDirectoryName()
                    + File.separator + "egm-survey.xml";
        }

        /**
         * @return the universeFile to use to store this egm's universe file
         */
        @ClassUtil.InvokedByReflection
        public String getUniverseFile() {
            // Same directory as getSurveyFile, with universe.xml as the file name.
            return UberEnvironment.getRootDirectory() + File.separator + "history" + File.separator + this.egmId.toDirectoryName()
                    + File.separator + "universe.xml";
        }

        /**
         * @return the universe reconciled file to use to store this egm's entire universe file
         */
        @ClassUtil.InvokedByReflection
        public String getUniverseReconciledFile() {
            // Same directory as getSurveyFile, with universe-reconciled.xml as the file name.
            return UberEnvironment.getRootDirectory() + File.separator + "history" + File.separator + this.egmId.toDirectoryName()
                    + File.separator + "universe-reconciled.xml";
        }

        /**
         * Returns a hashCode value for the object.
         * <p>
         * Since this class relies on the {@link #equals(Object)} method to compare instance equality, equivalent
         * instances must have equivalent hash codes. For that reason, we simply use the entry ID in our hash code
         * calculation.
         * 
         * @return a hash code value for this object.
         */
        @Override
        public int hashCode() {

            // create the hashCode value...
            int retval = 17;
            // Only the GUID is hashed, matching equals. Location, state and selection can change
            // without moving the entry in a hash-based collection.
            retval = retval * 37 + this.id.hashCode();

            // return the hashCode value...
            return retval;
        }

        /**
         * @return whether this EGM is selected
         */
        @ClassUtil.InvokedByReflection
        public boolean isSelected() {
            // selected is volatile, so a change made by setSelected on one thread is seen by the
            // next read here on another thread.
            return this.selected;
        }

        /**
         * Sets the egmLocation value.
         * 
         * @param egmLocation
         *        the (operator provided) EGM location.
         */
        public void setEgmLocation(final String egmLocation) {
            this.egmLocation = egmLocation;
        }

        /**
         * Sets the itemState value.
         * 
         * @param itemState
         *        the item-level state of the EGM.
         */
        public void setItemState(final CvtItemState itemState) {
            this.itemState = itemState;
        }

        /**
         * Sets the flag indicating whether this EGM instance is selected.
         * 
         * @param selected
         *        a boolean indicating whether the EGM is selected.
         */
        public void setSelected(final boolean selected) {
            // Setting true here does not clear any other entry. setSelectedEgm on the outer class
            // is what keeps a single selection.
            this.selected = selected;
        }

        /**
         * Sets the date of the last test session.
         * 
         * @param testSessionDate
         *        the date of the last test session.
         */
        public void setTestSessionDate(final Calendar testSessionDate) {
            // getLastTestSession returns this same object, so anyone holding it sees this write.
            this.lastTestSession.setTestSessionDate(testSessionDate);
        }

        /**
         * Sets the testSessionId value.
         * 
         * @param testSessionId
         *        the ID of the last test session.
         */
        public void setTestSessionId(final TestSessionId testSessionId) {
            // Writes into the shared lastTestSession object, like setTestSessionDate.
            this.lastTestSession.setTestSessionId(testSessionId);
        }

        /**
         * Returns a String representation of the class instance.
         * 
         * @return A String representation of the class instance.
         */
        @Override
        public String toString() {

            // return a String representation of this instance...
            return "EgmEntry( egmId=" + this.egmId.toDisplayable() + ", itemState=" + this.itemState + ", selected=" + this.selected
                    + ", egmLocation=" + this.egmLocation + " )";
        }

        /**
         * Get the XML that represents this object.
         * 
         * @return the XML that represents this object.
         */
        @ClassUtil.InvokedByReflection
        public XmlContent toXml() {
            return new XmlMarshaller().marshall(this);
        }
    }

    /**
     * Encapsulates the known EGMs.
     */
    @JaxbElement(name = Egms.ELEMENT_NAME2)
    public static class Egms implements UberCollection {

        /**
         * The tag name for this element.
         */
        static final String ELEMENT_NAME2 = "egms";
        /**
         * Our collection of EGMs.
         */
        @JaxbListAnnotation(compositeTypes = @JaxbElementObjectAnnotation(name = EgmEntry.ELEMENT_NAME2, type = EgmEntry.class))
        private final List<EgmEntry> egms = CollectionUtil.newConcurrentArrayList("egms");

        /**
         * Parse our instance from XML.
         * 
         * @param root
         *        the root XML element that contains serialized instance data.
         * @see CvtObject
         */
        @ClassUtil.NewInstanceConstructor
        public Egms(final Element root) {

            // parse our instance from XML...
            new XmlUnmarshaller().unmarshall(this, root);
        }

        /**
         * Creates an empty collection of EGMs.
         */
        Egms() {
        }

        /**
         * Returns the size of our collection of EGMs.
         * 
         * @return the size of our collection of EGMs.
         */
        public int getSize() {
            // Counts every entry, selected or not, including any duplicates of the same host and
            // EGM ID.
            return this.egms.size();
        }

        /**
         * Returns whether our collection of EGMs is empty.
         * 
         * @return whether our collection of EGMs is empty.
         */
        public boolean isEmpty() {
            return this.egms.isEmpty();
        }

        /**
         * Adds the specified new EGM to our collection.
         * 
         * @param newEgm
         *        the new EGM to add to our collection.
         */
        void add(final EgmEntry newEgm) {
            // add the new egm to the collection...
            this.egms.add(newEgm);
        }

        /**
         * Removes the first EGM matching the specified host ID and EGM ID.
         * 
         * @param hostId
         *        the host ID of the EGM.
         * @param egmId
         *        the ID of the EGM.
         */
        void forgetEgm(final HostId hostId, final EgmId egmId) {

            // scan our collection of egms, looking for ones which match the specified host ID...
            for (final EgmEntry egm : this.egms) {

                // no match?  skip the egm entry...
                if (!egm.getHostId().equals(hostId)) {
                    // An entry matches only if both the host ID and the EGM ID match. Only the
                    // first match is removed. The loop stops right after remove(), so the iterator
                    // is never advanced over the changed list. remove() matches through equals,
                    // which compares GUIDs, so it takes out this exact entry.
                    continue;
                }

                // no match?  skip the egm entry...
                if (!egm.getEgmId().equals(egmId)) {
                    continue;
                }

                // remove the egm from our collection...
                this.egms.remove(egm);

                // we are done with this transaction...
                break;
            }
        }

        /**
         * Finds the EGM matching the specified host ID and EGM ID.
         * 
         * @param hostId
         *        the host ID of the EGM.
         * @param egmId
         *        the ID of the EGM.
         * @return the matching EGM; <code>null</code> if none matches.
         */
        EgmEntry getEgm(final HostId hostId, final EgmId egmId) {

            // scan our collection of egms, looking for ones which match the specified host ID...
            for (final EgmEntry egm : this.egms) {

                // no match?  skip the egm entry...
                if (!egm.getHostId().equals(hostId)) {
                    // The first match in list order wins. A later entry with the same host and EGM
                    // ID is never returned.
                    continue;
                }

                // no match?  skip the egm entry...
                if (!egm.getEgmId().equals(egmId)) {
                    continue;
                }

                // return the egm entry...
                return egm;
            }

            // unable to find the EGM in our collection...
            return null;
        }

        /**
         * @return our collection of EGMs
         */
        Collection<EgmEntry> getEgms() {
            // This returns the live list, not a copy. Changes made through it change this
            // collection.
            return this.egms;
        }

        /**
         * @return the last selected EGM; <code>null</code> if none is selected
         */
        EgmEntry getSelectedEgm() {

            // initialize instance variables...
            EgmEntry result = null;

            // scan our list of EGMs, looking for an EGM which is marked SELECTED...
            for (final EgmEntry egm : egms) {

                // the EGM isn't selected?  skip it...
                if (!egm.isSelected()) {
                    continue;
                }

                // more than one EGM is selected?  log an error...
                if (result != null) {
                    // A second selected entry breaks the at-most-one rule. It is logged, and the
                    // loop keeps going, so the last selected entry in list order is the one
                    // returned.
                    LoggerFacade.errorf("CvtScreenInfo00.Egms#getSelectedEgm found more than one selected EGM.");
                }

                // we found our selected EGM...
                result = egm;
            }

            // return the selected EGM...
            return result;
        }

        /**
         * Resets the state and selected flag of every EGM.
         */
        void resetEgms() {

            // scan our list of EGMs, clearing all the selected flags...
            for (final EgmEntry egm : egms) {
                // Entries stay in the list. Each goes back to UNKNOWN and unselected, the same as
                // a freshly added entry.
                egm.setItemState(CvtItemState.UNKNOWN);
                egm.setSelected(false);
            }
        }

        /**
         * Updates our state with that of another Egms instance.
         * 
         * @param updatedScreen
         *        EGMs container to update from.
         * @return always <code>true</code>.
         */
        boolean update(final Egms updatedScreen) {

            // scan our list of EGMs, clearing all the selected flags...
            for (final EgmEntry egm : this.egms) {
                // Every flag is cleared first, so an entry that is missing from updatedScreen or
                // unselected there ends up unselected. Example: we hold A (selected) and B; the
                // update marks only B as selected; the result is A false, B true.
                egm.setSelected(false);
            }

            // iterating over the latest list of EGMs...
            for (final EgmEntry updatedEgm : updatedScreen.egms) {

                // find the egm in our collection...
                final EgmEntry egm = getEgm(updatedEgm.getHostId(), updatedEgm.getEgmId());

                // the EGM wasn't found?  skip it...
                if (egm == null) {
                    // Entries found only in updatedScreen are not added. Only the selection is
                    // copied, never item state, location or membership.
                    continue;
                }

                // update the selected state of the EGM...
                egm.setSelected(updatedEgm.isSelected());
            }

            // return success!
            return true;
        }
    }

    /**
     * The tag name for this element.
     */
    public static final String ELEMENT_NAME = "cvt-screen-info00";

    /**
     * Parse our instance from XML.
     * <p>
     * This method creates a new instance of the JAXB Screen.
     * 
     * @param content
     *        the XML content to parse our instance from.
     * @return the parsed CvtScreenInfo00 instance.
     * @throws CvtScreenInfo00Exception
     *         if the specified content is not valid.
     * @see XmlContent
     */
    @ClassUtil.InvokedByReflection
    public static CvtScreenInfo00 getInstance(final XmlContent content) throws CvtScreenInfo00Exception {
        // Only the parse failure is wrapped into CvtScreenInfo00Exception. Unchecked exceptions
        // thrown by the constructor are not caught here.
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo00(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo00Exception(e);
        }
    }

    /**
     * Factory method for the common case.
     * <p>
     * This method creates a new instance of the JAXB Screen.
     * 
     * @return a new JAXB Screen instance.
     */
    public static CvtScreenInfo00 newInstance() {

        // return a new CVT Screen instance...
        return new CvtScreenInfo00();
    }

    /**
     * Collection of known EGMs.
     */
    @JaxbElementObjectAnnotation(name = "egms")
    private Egms egms;
    /**
     * URL to the EGM table HTML file.
     */
    @JaxbElementAttributeAnnotation(name = "egm-table-url", required = false, defaultValue = "")
    private String egmTableUrl;
    /**
     * CVT Screen 4.
     */
    @JaxbElementObjectAnnotation(name = "cvt-screen-info-4")
    private CvtScreenInfo4 screenInfo4;
    /**
     * URL to the test session results table HTML file.
     */
    @JaxbElementAttributeAnnotation(name = "test-session-results-table-url", required = false, defaultValue = "")
    private String testSessonResultsTableUrl;

    /**
     * Constructs a default CVT Listener Screen instance.
     */
    CvtScreenInfo00() {

        // create the EGM screen...
        this.egms = new Egms();
        // Both children are created up front, so a default-built instance never returns null from
        // getScreenInfo4 or the EGM collection calls.
        this.screenInfo4 = new CvtScreenInfo4();

        // initialize EGM table URL...
        this.egmTableUrl = CvtWebUtil.getUiTextRoot() + "cvt_uiText_egmTable.htm";
        // Plain concatenation adds no separator, so the UI text root has to end with one for
        // either URL to be a usable path.
        this.testSessonResultsTableUrl = CvtWebUtil.getUiTextRoot() + "cvt_uiText_resultsTable.htm";
    }

    /**
     * ONLY JaxbUnmarshaller is allowed to use this constructor. EVERYONE ELSE should use the default (no argument)
     * constructor!
     * 
     * @param root
     *        the root XML element that contains serialized instance data.
     * @see JaxbScreenInfo#toXml()
     */
    @ClassUtil.NewInstanceConstructor
    private CvtScreenInfo00(final Element root) {
        // Unlike the no-argument constructor, this creates no defaults. egms and screenInfo4 get
        // no value in this class unless the base constructor provides one.
        super(root);
    }

    /**
     * Adds a new EGM entry to our collection.
     * 
     * @param newEgm
     *        the newly created EGM entry instance.
     * @return the newly created EGM instance.
     */
    public EgmEntry add(final EgmEntry newEgm) {

        // add the entry...
        this.egms.add(newEgm);

        // return the entry...
        return newEgm;
    }

    /**
     * Adds an EGM to our collection.
     * 
     * @param hostId
     *        the host ID of the egm.
     * @param egmId
     *        the ID of the egm.
     * @return the EGM instance which was added.
     */
    public EgmEntry add(final HostId hostId, final EgmId egmId) {

        // add the EGM...
        return add(hostId, egmId, "UNKNOWN");
    }

    /**
     * Adds an EGM to our collection.
     * 
     * @param hostId
     *        the host ID of the egm.
     * @param egmId
     *        the ID of the egm.
     * @param egmLocation
     *        the manually entered location of the egm.
     * @return the EGM instance which was added.
     */
    public EgmEntry add(final HostId hostId, final EgmId egmId, final String egmLocation) {

        // create a new EGM entry instance...
        final EgmEntry newEgm = new EgmEntry(hostId, egmId, egmLocation);

        // add the EGM...
        return add(newEgm);
    }

    /**
     * Remove the specified EGM from our collection.
     * 
     * @param hostId
     *        the host ID of the specified EGM.
     * @param egmId
     *        the ID of the specified EGM.
     * @return the EGM instance that was forgotten.
     */
    public EgmEntry forgetEgm(final HostId hostId, final EgmId egmId) {

        // get the EGM instance...
        final EgmEntry egmEntry = getEgm(hostId, egmId);

        // the EGM isn't in our collection?  stop here...
        if (egmEntry == null) {
            // A missing EGM is reported as null rather than an exception. Otherwise, both this
            // lookup and Egms.forgetEgm take the first match, so the entry returned is the one
            // removed, unless the list changes in between.
            return egmEntry;
        }

        // forget the EGM...
        this.egms.forgetEgm(hostId, egmId);

        // return the egm entry...
        return egmEntry;
    }

    /**
     * Retrieves the EGM specified by the host ID and EGM ID.
     * 
     * @param hostId
     *        the host ID of the specified EGM.
     * @param egmId
     *        the ID of the specified EGM.
     * @return the specified EGM if it exists; <code>null</code> otherwise.
     */
    public EgmEntry getEgm(final HostId hostId, final EgmId egmId) {

        // get the egm from our collection...
        return this.egms.getEgm(hostId, egmId);
    }

    /**
     * Returns a collection of the known EGM instances.
     * 
     * @return a collection of the known EGM instances.
     */
    @ClassUtil.InvokedByReflection
    public Collection<EgmEntry> getEgms() {

        // return the collection of EGM instances...
        return this.egms.getEgms();
    }

    /**
     * Returns a collection of the known EGM instances, sorted such that OK items appear first.
     * 
     * @return a collection of the known EGM instances, sorted such that OK items appear first if they have an item
     *         state of OK, then by EGM ID.
     */
    @ClassUtil.InvokedByReflection
    public Collection<EgmEntry> getEgmsSorted() {

        // create the list...
        final List<EgmEntry> result = new ArrayList<EgmEntry>(this.egms.getEgms());

        // sort our list of EGMs...
        Collections.sort(result, (EgmEntry egm1, EgmEntry egm2) -> {

            // item states differ?  let's get sorted...
            if (egm1.getItemState() != egm2.getItemState()) {

                // egm1 is OK, but egm2 isn't?  then egm1 is less than egm2...
                if ((egm1.getItemState() == CvtItemState.OK) && (egm2.getItemState() != CvtItemState.OK)) {
                    // The sort works on a copy, so the stored order is unchanged. OK entries come
                    // before every other state. When two differing states are both non-OK, neither
                    // branch returns, and the EGM ID decides. Example: (UNKNOWN, 1), (OK, 5), (OK,
                    // 2) sort as 2, 5, 1.
                    return -1;
                }

                // egm2 is OK, but egm1 isn't?  then egm2 is less than egm1...
                if ((egm1.getItemState() != CvtItemState.OK) && (egm2.getItemState() == CvtItemState.OK)) {
                    return 1;
                }
            }

            // use EGM ID-based sorting...
            return egm1.getEgmId().compareTo(egm2.getEgmId());
        });

        // return the list...
        return result;
    }

    /**
     * Get the Screen.egmTableUrl value, the location of the cvt_uiText_egmTable.htm file.
     * 
     * @return EGM table URL.
     */
    @ClassUtil.InvokedByReflection
    public String getEgmTableUrl() {

        // return the URL for the EGM table...
        return this.egmTableUrl;
    }

    /**
     * @return the screenInfo4
     */
    @ClassUtil.InvokedByReflection
    public CvtScreenInfo4 getScreenInfo4() {
        return this.screenInfo4;
    }

    /**
     * Retrieves the selected EGM from our collection.
     * 
     * @return the selected EGM if it exists; <code>null</code> otherwise.
     */
    @ClassUtil.InvokedByReflection
    public EgmEntry getSelectedEgm() {

        // get the selected egm from our collection...
        return this.egms.getSelectedEgm();
    }

    /**
     * Get our Egm collection size.
     * 
     * @return Egm collection size.
     */
    @ClassUtil.InvokedByReflection
    public int getSize() {

        // return the size of our egm collection...
        return this.egms.getSize();
    }

    /**
     * @return the URL of the test session results table
     */
    @ClassUtil.InvokedByReflection
    public String getTestSessonResultsTableUrl() {
        return this.testSessonResultsTableUrl;
    }

    /**
     * Returns a flag indicating whether our collection of EGMs is empty.
     * 
     * @return a flag indicating whether our collection of EGMs is empty.
     */
    @ClassUtil.InvokedByReflection
    public boolean isEmpty() {

        // return whether our collection of EGMs is empty...
        return this.egms.isEmpty();
    }

    /**
     * Resets the state and selected flag of every known EGM.
     */
    public void resetEgms() {
        // Entries are kept. Only their state and selection are reset.
        this.egms.resetEgms();
    }

    /**
     * Marks the specified EGM as the only selected one.
     * 
     * @param hostId
     *        the host ID of the EGM to select.
     * @param egmId
     *        the ID of the EGM to select.
     */
    public void setSelectedEgm(final HostId hostId, final EgmId egmId) {

        // get the currently selected EGM...
        final EgmEntry selectedEgm = getSelectedEgm();

        // an entry is already selected?  unselect it...
        if (selectedEgm != null) {
            // Only the entry that getSelectedEgm returns is cleared. That is the last selected one
            // in list order. It is cleared even when the target EGM turns out to be unknown.
            selectedEgm.setSelected(false);
        }

        // get the desired egm from our collection...
        final EgmEntry egm = getEgm(hostId, egmId);

        // the egm isn't in our collections?  stop here...
        if (egm == null) {
            // The previous selection was already cleared above, so an unknown host or EGM ID
            // leaves no EGM selected.
            return;
        }

        // mark the EGM as selected...
        egm.setSelected(true);
    }

    /**
     * Returns a String representation of the class instance.
     * 
     * @return a String representation of the class instance.
     */
    @Override
    public String toString() {

        // get the selected EGM...
        final EgmEntry selectedEgm = getSelectedEgm();

        // we don't have a selected EGM?  format that entry...
        if (selectedEgm == null) {
            return "CvtScreenInfo00( egms=" + this.egms.getSize() + ", selectedEgm=" + "<None>" + ", screenInfo4=" + this.screenInfo4 + " )";
        }

        // return a String representation of this instance...
        return "CvtScreenInfo00( egms=" + this.egms.getSize() + ", selectedEgm=" + selectedEgm + ", screenInfo4=" + this.screenInfo4 + " )";
    }

    /**
     * Updates our state from another CVT Screen instance.
     * 
     * @param updatedScreen
     *        Screen instance to update from.
     * @return boolean indicating whether screen data has changed.
     */
    public boolean update(final CvtScreenInfo00 updatedScreen) {

        // update our EGM collection...
        return this.egms.update(updatedScreen.egms);
    }

    /**
     * Lets the base class do its work, then replaces the EGM collection with an empty one.
     */
    @Override
    protected void hack() {

        // allow our base class to do its thing...
        super.hack();

        // initialize instance variables...
        this.egms = new Egms();
    }
}
