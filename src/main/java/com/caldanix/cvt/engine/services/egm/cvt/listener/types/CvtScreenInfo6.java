/*
 * Host-status screen exchanged as "cvt-screen-info6", with its host statuses held by CvtHostInfo.
 * Code outside the package can create instances only through newInstance or getInstance, because
 * the no-argument constructor is private and the Element constructor is package-private.
 * getInstance parses the XML and passes the root element to the Element constructor.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement(name = CvtScreenInfo6.ELEMENT_NAME)
public class CvtScreenInfo6 extends CvtHostInfo {
    public static final String ELEMENT_NAME = "cvt-screen-info6";

    public static CvtScreenInfo6 getInstance(final XmlContent content)
            throws CvtScreenInfo6Exception {
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo6(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo6Exception(e);
        }
    }

    public static CvtScreenInfo6 newInstance() {
        return new CvtScreenInfo6();
    }

    @ClassUtil.NewInstanceConstructor
    CvtScreenInfo6(final Element root) {
        super(root);
    }

    private CvtScreenInfo6() {
    }

    @Override
    public String toString() {
        // The text shows only how many host statuses are held, not their contents.
        return "CvtScreenInfo6( hostStatuses=" + getHostStatuses().size() + " )";
    }

    public static final class CvtScreenInfo6Exception
            extends UberException {
        private static final long serialVersionUID = 1L;

        /**
         * Accepts only W3CUtilsException, the one failure getInstance catches, whereas the sibling
         * exceptions take any Exception.
         */
        CvtScreenInfo6Exception(final W3CUtils.W3CUtilsException e) {
            super(e);
        }
    }
}
