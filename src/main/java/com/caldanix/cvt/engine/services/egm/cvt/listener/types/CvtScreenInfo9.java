/*
 * Host-status screen for the "cvt-screen-info-9" element; apart from the name, it relies on
 * CvtHostInfo for the statuses it reports by count.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement(name = CvtScreenInfo9.ELEMENT_NAME)
public class CvtScreenInfo9 extends CvtHostInfo {
    static final String ELEMENT_NAME = "cvt-screen-info-9";

    public CvtScreenInfo9() {
    }

    @ClassUtil.NewInstanceConstructor
    public CvtScreenInfo9(final Element root) {
        super(root);
    }

    @Override
    public String toString() {
        return "CvtScreenInfo9( hostStatuses=" + getHostStatuses().size() + " )";
    }

}
