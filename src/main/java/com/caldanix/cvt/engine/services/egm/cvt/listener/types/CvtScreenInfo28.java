/*
 * Reports the outcome of a certification run as a "cvt-screen-info28" element. It holds an error
 * flag with a message, the engine results, the certification record, the CVT exceptions and the
 * EGM survey. Instances are built empty, built with an error, or parsed through getInstance, which
 * passes the root element to the JaxbScreenInfo constructor. The four object fields stay null
 * until a setter or the unmarshalling fills them, and each setter routes its argument through
 * ValidateUtils.notNull. Unlike CvtScreenInfo2 and CvtScreenInfo23, the class is not final.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.G2sSurveyDevice;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;

@JaxbElement(name = CvtScreenInfo28.ELEMENT_NAME)
public class CvtScreenInfo28 extends JaxbScreenInfo {
    public static final String ELEMENT_NAME = "cvt-screen-info28";

    public static CvtScreenInfo28 getInstance(final XmlContent content)
            throws CvtScreenInfo28Exception {
        // Only W3CUtils.W3CUtilsException is caught and wrapped in CvtScreenInfo28Exception.
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo28(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo28Exception(e);
        }
    }

    public CvtScreenInfo28() {
        // No error and an empty message, the same values the attribute annotations supply when
        // parsing XML that lacks them.
        this(false, "");
    }

    /**
     * Only the error fields are set here; results, record, exceptions and survey remain null until
     * set.
     */
    public CvtScreenInfo28(final boolean error, final String errorMessage) {
        this.error = error;
        this.errorMessage = errorMessage;
    }

    @SuppressWarnings("UnusedDeclaration")
    @ClassUtil.NewInstanceConstructor
    private CvtScreenInfo28(final Element root) {
        super(root);
    }

    public CertificationRecord getCertificationRecord() {
        return certificationRecord;
    }

    public CvtExceptions getCvtExceptions() {
        return cvtExceptions;
    }

    public EgmSurvey getEgmSurvey() {
        return egmSurvey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public CvtEngineResults getResults() {
        return results;
    }

    public G2sSurveyDevice getSurveyDevice(final G2sDeviceIdentifier device) {
        if (egmSurvey == null) {
            // With no survey, a new device is built for the given identifier with HostId.ONE in
            // both host positions, so this path never yields null; with a survey, whatever
            // getDevice returns is passed on.
            return new G2sSurveyDevice(device, HostId.ONE, HostId.ONE);
        }

        return egmSurvey.getDevice(device);
    }

    public boolean isError() {
        return error;
    }

    public void setCertificationRecord(final CertificationRecord certificationRecord) {
        this.certificationRecord = ValidateUtils.notNull(certificationRecord);
    }

    public void setCvtExceptions(final CvtExceptions cvtExceptions) {
        this.cvtExceptions = ValidateUtils.notNull(cvtExceptions);
    }

    public void setEgmSurvey(final EgmSurvey egmSurvey) {
        this.egmSurvey = ValidateUtils.notNull(egmSurvey);
    }

    public void setResults(final CvtEngineResults results) {
        this.results = ValidateUtils.notNull(results);
    }

    @Override
    public String toString() {
        // The error flag and message are left out, so two screens that differ only in error state
        // print the same.
        return "CvtScreenInfo28( results=" + results + ", certificationRecord=" + certificationRecord
               + ", cvtExceptions=" + cvtExceptions + ", egmSurvey=" + egmSurvey + " )";
    }

    @JaxbElementAttributeAnnotation(name = "error", required = false, defaultValue = "false")
    private boolean error;

    @JaxbElementAttributeAnnotation(name = "error-message", required = false, defaultValue = "")
    private String errorMessage;

    /**
     * These object elements use ignoreIfEmpty false, unlike the universe element in
     * CvtScreenInfo23.
     */
    @JaxbElementObjectAnnotation(name = "cvt-engine-results", validation = false, ignoreIfEmpty = false, required = false)
    private volatile CvtEngineResults results;

    @JaxbElementObjectAnnotation(name = "certification-record", validation = false, ignoreIfEmpty = false, required = false)
    private volatile CertificationRecord certificationRecord;

    @JaxbElementObjectAnnotation(name = "cvt-exceptions", validation = false, ignoreIfEmpty = false, required = false)
    private volatile CvtExceptions cvtExceptions;

    @JaxbElementObjectAnnotation(name = "egm-survey", validation = false, ignoreIfEmpty = false, required = false)
    private volatile EgmSurvey egmSurvey;

    public static final class CvtScreenInfo28Exception
            extends UberException {
        private static final long serialVersionUID = 1L;

        CvtScreenInfo28Exception(final Exception e) {
            super(e);
        }
    }
}
