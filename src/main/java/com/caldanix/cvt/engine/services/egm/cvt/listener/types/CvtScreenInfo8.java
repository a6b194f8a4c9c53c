/*
 * Host-status screen for the "cvt-screen-info-8" element, built empty or from a parsed element;
 * its data and behaviour come from CvtHostInfo.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement(name = CvtScreenInfo8.ELEMENT_NAME)
public class CvtScreenInfo8 extends CvtHostInfo {
    static final String ELEMENT_NAME = "cvt-screen-info-8";

    public CvtScreenInfo8() {
    }

    @ClassUtil.NewInstanceConstructor
    public CvtScreenInfo8(final Element root) {
        super(root);
    }

    @Override
    public String toString() {
        return "CvtScreenInfo8( hostStatuses=" + getHostStatuses().size() + " )";
    }

}
