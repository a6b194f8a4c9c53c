package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;

/**
 * Screen information holding an EGM survey.
 */
@JaxbElement(name = CvtScreenInfo10.ELEMENT_NAME)
public final class CvtScreenInfo10 extends JaxbScreenInfo {

    /**
     * Encapsulates a failure in the CvtScreenInfo10 class.
     */
    public static final class CvtScreenInfo10Exception extends UberException {

        /**
         * Our serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Create a new CvtScreenInfo10Exception.
         * 
         * @param e
         *        the Exception to encapsulate.
         */
        CvtScreenInfo10Exception(final Exception e) {
            // Any Exception is accepted here, though getInstance only ever passes a
            // W3CUtilsException.
            super(e);
        }
    }

    /**
     * The tag name for this element.
     */
    public static final String ELEMENT_NAME = "cvt-screen-info10";

    /**
     * Parse our instance from XML.
     * <p>
     * This method creates a new instance of the JAXB Screen.
     * 
     * @param content
     *        the XML content to parse our instance from.
     * @return the parsed CvtScreenInfo10 instance.
     * @throws CvtScreenInfo10Exception
     *         if the specified content is not valid.
     * @see XmlContent
     */
    public static CvtScreenInfo10 getInstance(final XmlContent content) throws CvtScreenInfo10Exception {
        // Only a parse failure is wrapped into CvtScreenInfo10Exception. Unchecked exceptions
        // thrown by the constructor are not caught here.
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo10(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo10Exception(e);
        }
    }

    /**
     * Factory method for the common case.
     * <p>
     * This method creates a new instance of the JAXB Screen.
     * 
     * @return a new JAXB Screen instance.
     */
    public static CvtScreenInfo10 newInstance() {

        // return a new CVT Screen instance...
        return new CvtScreenInfo10();
    }

    /**
     * The EGM survey.
     */
    @JaxbElementObjectAnnotation(name = "egm-survey", validation = false, required = false)
    private volatile EgmSurvey survey;

    /**
     * Constructs a default CVT Listener Screen instance.
     */
    private CvtScreenInfo10() {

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
    private CvtScreenInfo10(final Element root) {
        // Both constructors are private. Outside this class, instances come only from newInstance
        // and getInstance.
        super(root);
    }

    /**
     * @return the survey instance
     */
    public EgmSurvey getSurvey() {
        return this.survey;
    }

    /**
     * @param survey
     *        the survey to set
     */
    public void setSurvey(final EgmSurvey survey) {
        // survey is volatile, so a survey set on one thread is seen by the next getSurvey on
        // another. null is allowed, because the egm-survey element is optional.
        this.survey = survey;
    }

    /**
     * Returns a String representation of the class instance.
     * 
     * @return a String representation of the class instance.
     */
    @Override
    public String toString() {

        // return a String representation of this instance...
        return "CvtScreenInfo10( survey=" + this.survey + " )";
    }
}
