/*
 * Base for screen-info types read from XML. The Element constructor calls hack before
 * unmarshalling, so whatever hack sets up exists before the element's data is read into the
 * object.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;

import org.w3c.dom.Element;

import uber.prime.utils.xml.XmlUnmarshaller;

public abstract class JaxbScreenInfo extends CvtScreenInfo
{
   protected JaxbScreenInfo()
   {
   }

   protected JaxbScreenInfo( final Element root )
   {
      hack();
      new XmlUnmarshaller().unmarshall( this, root );
   }
}
