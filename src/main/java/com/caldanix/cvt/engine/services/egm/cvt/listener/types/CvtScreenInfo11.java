package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.engine.types.Universe;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;

/**
 * Screen information holding a device universe.
 */
@JaxbElement(name = CvtScreenInfo11.ELEMENT_NAME)
public class CvtScreenInfo11 extends JaxbScreenInfo {

    /**
     * Encapsulates a failure in the CvtScreenInfo11 class.
     */
    public static final class CvtScreenInfo11Exception extends UberException {

        /**
         * Our serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Create a new CvtScreenInfo11Exception.
         * 
         * @param e
         *        the Exception to encapsulate.
         */
        CvtScreenInfo11Exception(final Exception e) {
            // Any Exception is accepted here, though getInstance only ever passes a
            // W3CUtilsException.
            super(e);
        }
    }

    /**
     * The tag name for this element.
     */
    public static final String ELEMENT_NAME = "cvt-screen-info11";

    /**
     * Parse our instance from XML.
     * <p>
     * This method creates a new instance of the JAXB Screen.
     * 
     * @param content
     *        the XML content to parse our instance from.
     * @return the parsed CvtScreenInfo11 instance.
     * @throws CvtScreenInfo11Exception
     *         if the specified content is not valid.
     * @see XmlContent
     */
    public static CvtScreenInfo11 getInstance(final XmlContent content) throws CvtScreenInfo11Exception {
        // Only a parse failure is wrapped into CvtScreenInfo11Exception. Unchecked exceptions
        // thrown by the constructor are not caught here.
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo11(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo11Exception(e);
        }
    }

    /**
     * The whole device universe.
     */
    @JaxbElementObjectAnnotation(name = "universe", validation = false, required = false)
    private volatile Universe universe;

    /**
     * Constructs a default CVT Listener Screen instance.
     */
    public CvtScreenInfo11() {

    }

    /**
     * Constructs a new instance.
     * 
     * @param universe
     *        the device universe.
     */
    public CvtScreenInfo11(final Universe universe) {
        // The universe is stored as given, null included. The universe element is optional in the
        // XML.
        this.universe = universe;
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
    private CvtScreenInfo11(final Element root) {
        // This is the only private constructor. The other two are public, so instances can also be
        // built directly, not only through getInstance.
        super(root);
    }

    /**
     * @return the universe
     */
    public Universe getUniverse() {
        return this.universe;
    }

    /**
     * @param universe
     *        the universe to set
     */
    public void setUniverse(final Universe universe) {
        // universe is volatile, so a value set on one thread is seen by the next getUniverse on
        // another thread.
        this.universe = universe;
    }

    /**
     * Returns a String representation of the class instance.
     * 
     * @return a String representation of the class instance.
     */
    @Override
    public String toString() {

        // return a String representation of this instance...
        return "CvtScreenInfo11( universe=" + this.universe + " )";
    }
}
