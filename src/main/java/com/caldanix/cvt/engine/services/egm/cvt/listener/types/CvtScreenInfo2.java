/*
 * Holds one boolean flag for a screen exchanged as a "cvt-screen-info2" XML element. Instances are
 * either created fresh with the flag on, or parsed from XML, where XmlUnmarshaller fills the
 * annotated field. Parsing runs getInstance, then W3CUtils.parse, then the Element constructor. A
 * caller holding a newer copy calls update, which reports whether anything differed and then
 * adopts the newer flag. Equality rests on the flag alone.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.core.utils.DirtyBitDetector;
import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = CvtScreenInfo2.ELEMENT_NAME)
public final class CvtScreenInfo2 extends CvtScreenInfo {
    public static final String ELEMENT_NAME = "cvt-screen-info2";
    
    /**
     * Parse failures reported as W3CUtils.W3CUtilsException are rethrown wrapped in
     * CvtScreenInfo2Exception; anything else thrown while parsing or unmarshalling passes through
     * as is.
     */
    public static CvtScreenInfo2 getInstance(final XmlContent content)
            throws CvtScreenInfo2Exception {
        try {
            final Document document = W3CUtils.parse(content);
            return new CvtScreenInfo2(document.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException e) {
            throw new CvtScreenInfo2Exception(e);
        }
    }

    public static CvtScreenInfo2 newInstance() {
        // The flag starts on, the same value the field annotation supplies when the XML attribute
        // is absent, so a fresh instance and one parsed without the attribute are equal.
        return new CvtScreenInfo2(true);
    }

    private CvtScreenInfo2(final boolean computerDefaultCommConfigServer) {
        this.computerDefaultCommConfigServer = computerDefaultCommConfigServer;
    }

    @SuppressWarnings("UnusedDeclaration")
    @ClassUtil.NewInstanceConstructor
    private CvtScreenInfo2(final Element root) {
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
        return (obj instanceof CvtScreenInfo2)
               && computerDefaultCommConfigServer == ((CvtScreenInfo2) obj).computerDefaultCommConfigServer;
    }

    @Override
    public int hashCode() {
        return 37;
    }

    public boolean isComputerDefaultCommConfigServer() {
        return computerDefaultCommConfigServer;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setComputerDefaultCommConfigServer(final boolean computerDefaultCommConfigServer) {
        this.computerDefaultCommConfigServer = computerDefaultCommConfigServer;
    }

    @Override
    public String toString() {
        return "CvtScreenInfo2( computerDefaultCommConfigServer="
               + computerDefaultCommConfigServer
               + " )";
    }

    public boolean update(final CvtScreenInfo2 updatedScreen) {
        // The dirty check is taken before the copy on the next line, so the detector sees this
        // object's state from before the copy.
        final boolean result = new DirtyBitDetector(this, updatedScreen).isDirty();
        computerDefaultCommConfigServer = updatedScreen.computerDefaultCommConfigServer;
        return result;
    }

    public static final class CvtScreenInfo2Exception
            extends UberException {
        private static final long serialVersionUID = 1L;

        CvtScreenInfo2Exception(final Exception e) {
            super(e);
        }
    }

    /**
     * Declared volatile, so a write made by update or the setter is seen by other threads that
     * call the getter.
     */
    @JaxbElementAttributeAnnotation(name = "computer-default-comm-config-server", required = false, defaultValue = "true")
    private volatile boolean computerDefaultCommConfigServer;

}
