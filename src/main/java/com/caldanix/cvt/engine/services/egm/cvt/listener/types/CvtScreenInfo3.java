/*
 * A service-status screen written as "cvt-screen-info-3"; the statuses live in
 * CvtServiceStatusInfo, and this class adds only its element name and a toString giving their
 * count.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement(name = CvtScreenInfo3.ELEMENT_NAME)
public class CvtScreenInfo3 extends CvtServiceStatusInfo {
    static final String ELEMENT_NAME = "cvt-screen-info-3";

    public CvtScreenInfo3() {
    }

    @ClassUtil.NewInstanceConstructor
    public CvtScreenInfo3(final Element root) {
        super(root);
    }

    @Override
    public String toString() {
        return "CvtScreenInfo3( "
               + "serviceStatuses=" + getSize()
               + " )";
    }

}
