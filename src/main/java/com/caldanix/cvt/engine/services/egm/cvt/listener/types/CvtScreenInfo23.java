/*
 * Carries the state of a test-session screen as a "cvt-screen-info23" element: a Universe, an EGM
 * survey and a help page URL. newInstance builds an empty screen whose help URL points at the
 * test-session page under the UI text root. getInstance parses XML and hands the root element to
 * the JaxbScreenInfo constructor. Universe and survey start null and are set by callers, and the
 * getters that derive values from them fall back when they are missing.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.G2sSurveyDevice;
import com.caldanix.cvt.core.web.CvtWebUtil;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;

@JaxbElement(name = CvtScreenInfo23.ELEMENT_NAME)
public final class CvtScreenInfo23 extends JaxbScreenInfo {
    public static final String ELEMENT_NAME = "cvt-screen-info23";

    @ClassUtil.InvokedByReflection
    public static CvtScreenInfo23 getInstance(final XmlContent content)
            throws CvtScreenInfo23Exception {
        // Only W3CUtils.W3CUtilsException is wrapped into CvtScreenInfo23Exception; other
        // exceptions reach the caller unchanged.
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo23(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo23Exception(e);
        }
    }

    public static CvtScreenInfo23 newInstance() {
        return new CvtScreenInfo23();
    }

    private CvtScreenInfo23() {
        // No separator is inserted between root and page name, so a root of "/ui/" gives
        // "/ui/cvt_uiText_testSession.htm".
        helpContentUrl = CvtWebUtil.getUiTextRoot() + "cvt_uiText_testSession.htm";
    }

    @SuppressWarnings("UnusedDeclaration")
    @ClassUtil.NewInstanceConstructor
    private CvtScreenInfo23(final Element root) {
        super(root);
    }

    public EgmId getEgmId() {
        // Without a universe, a fixed placeholder id is returned instead of null, so callers
        // always receive an EgmId.
        if (universe == null) {
            return EgmId.getInstance("RBG_undefined");
        }
        return universe.getEgmId();
    }
    
    public String getHelpContentUrl() {
        return helpContentUrl;
    }

    public EgmSurvey getSurvey() {
        return survey;
    }

    public G2sSurveyDevice getSurveyDevice(final G2sDeviceIdentifier device) {
        // Returns null rather than a default device when no survey is set, whereas
        // CvtScreenInfo28.getSurveyDevice builds a default device in that case.
        if (survey == null) {
            return null;
        }
        return survey.getDevice(device);
    }

    public Universe getUniverse() {
        return universe;
    }

    public void setSurvey(final EgmSurvey survey) {
        this.survey = survey;
    }

    public void setUniverse(final Universe universe) {
        this.universe = universe;
    }

    @Override
    public String toString() {
        return "CvtScreenInfo23( universe=" + universe + ", survey=" + survey + " )";
    }

    public static final class CvtScreenInfo23Exception
            extends UberException {
        private static final long serialVersionUID = 1L;

        CvtScreenInfo23Exception(final Exception e) {
            super(e);
        }
    }

    /**
     * Both object elements are optional, so a screen can be written with neither; only this one is
     * marked ignoreIfEmpty.
     */
    @JaxbElementObjectAnnotation(name = "universe", validation = false, ignoreIfEmpty = true, required = false, ordinal = 1)
    private volatile Universe universe;

    /**
     * When parsed from XML without this attribute, the URL is the empty string, not the
     * test-session page that the no-argument constructor sets.
     */
    @JaxbElementAttributeAnnotation(name = "help-content-url", required = false, defaultValue = "")
    private String helpContentUrl;

    @JaxbElementObjectAnnotation(name = "egm-survey", validation = false, required = false, ordinal = 2)
    private volatile EgmSurvey survey;
}
