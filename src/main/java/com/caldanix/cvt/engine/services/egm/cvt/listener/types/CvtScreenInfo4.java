/*
 * A service-status screen written as "cvt-screen-info-4", with the statuses held by
 * CvtServiceStatusInfo; unlike CvtScreenInfo3, its element name is public.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement(name = CvtScreenInfo4.ELEMENT_NAME)
public class CvtScreenInfo4 extends CvtServiceStatusInfo {
    public static final String ELEMENT_NAME = "cvt-screen-info-4";

    public CvtScreenInfo4() {
    }

    @ClassUtil.NewInstanceConstructor
    public CvtScreenInfo4(final Element root) {
        super(root);
    }

    @Override
    public String toString() {
        return "CvtScreenInfo4( serviceStatuses=" + getSize() + " )";
    }

}
