/*
 * Host-status screen written as "cvt-screen-info-7"; CvtHostInfo holds the statuses, and this
 * class supplies the element name and a count-only toString.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement(name = CvtScreenInfo7.ELEMENT_NAME)
public class CvtScreenInfo7 extends CvtHostInfo {
    static final String ELEMENT_NAME = "cvt-screen-info-7";

    public CvtScreenInfo7() {
    }

    @ClassUtil.NewInstanceConstructor
    public CvtScreenInfo7(final Element root) {
        super(root);
    }

    @Override
    public String toString() {
        return "CvtScreenInfo7( " + "hostStatuses=" + getHostStatuses().size() + " )";
    }

}
