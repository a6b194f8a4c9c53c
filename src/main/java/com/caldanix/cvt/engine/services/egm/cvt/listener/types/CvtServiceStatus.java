/*
 * One network service's status line: a service type and a title, added to the item state and text
 * kept by CvtItemSkeleton, and read from or written to a "cvt-service-status" element. Instances
 * are ordered by compareTo through the base class sort key.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.NetworkServiceType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = CvtServiceStatus.ELEMENT_NAME)
public final class CvtServiceStatus extends CvtItemSkeleton implements Comparable<CvtServiceStatus> {
    public static final String ELEMENT_NAME = "cvt-service-status";

    public CvtServiceStatus() {
        // The base is given "UNKNOWN" and an empty string, the type defaults to DNS and the title
        // to empty, so a bare instance holds no null in these fields.
        super("UNKNOWN", "");
        this.serviceType = NetworkServiceType.DNS;
        this.title = "";
    }

    public CvtServiceStatus(final NetworkServiceType serviceType, final String title, final String text, final CvtItemState itemState) {
        super(title, itemState, text);
        this.serviceType = serviceType;
        this.title = title;
    }

    CvtServiceStatus(final CvtServiceStatus serviceStatus) {
        // The base part is rebuilt from the source's getters, while the type and title are copied
        // by reference.
        super(serviceStatus.getTitle(), serviceStatus.getItemState(), serviceStatus.getText());
        this.serviceType = serviceStatus.serviceType;
        this.title = serviceStatus.title;
    }

    @SuppressWarnings("UnusedDeclaration")
    @ClassUtil.NewInstanceConstructor
    CvtServiceStatus(final Element root) {
        // Only the base no-argument constructor runs before the unmarshaller fills the annotated
        // fields from the element.
        new XmlUnmarshaller().unmarshall(this, root);
    }

    @Override
    public int compareTo(final CvtServiceStatus obj) {
        // Ordering depends entirely on getSortKey from the base class; serviceType and title are
        // not compared directly here.
        return getSortKey().compareTo(obj.getSortKey());
    }

    @ClassUtil.InvokedByReflection
    public NetworkServiceType getServiceType() {
        return serviceType;
    }

    @ClassUtil.InvokedByReflection
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // The text is labelled "CvtStatusElement", not the class name, which matters when
        // searching logs.
        return "CvtStatusElement( id=" + getId() + ", title=" + title + ", itemState=" + getItemState() + " )";
    }

    @JaxbElementAttributeAnnotation(name = "service-type")
    private NetworkServiceType serviceType;

    @JaxbElementAttributeAnnotation(name = "title")
    private String title;
}
