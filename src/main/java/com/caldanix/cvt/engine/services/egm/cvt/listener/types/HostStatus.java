/*
 * Describes one host: its type, numeric id, URL and enabled flag, on top of CvtItemSkeleton's sort
 * key and description. Hosts are ordered by that sort key. Hosts built with the Java constructors
 * are always enabled. Hosts read from XML take the annotation defaults for missing attributes:
 * enabled true and host id 1.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = HostStatus.ELEMENT_NAME )
public class HostStatus extends CvtItemSkeleton implements Comparable< HostStatus >
{
   public static final String ELEMENT_NAME = "host-status";

   @JaxbElementAttributeAnnotation( name = "enabled", required = false, defaultValue = "true" )
   private final boolean enabled;

   @JaxbElementAttributeAnnotation( name = "host-id", required = false, defaultValue = "1" )
   private final int hostId;

   @JaxbElementAttributeAnnotation( name = "host-type", required = true )
   private final HostType hostType;

   @JaxbElementAttributeAnnotation( name = "url", required = true )
   private final String url;

   /**
    * Defaults are empty sort key, description and URL, host type OWNER_HOST and host id 0.
    */
   public HostStatus()
   {
      this( "", "", HostType.OWNER_HOST, 0, "" );
   }

   /**
    * The description doubles as the sort key.
    */
   public HostStatus( final String description, final HostType hostType, final int hostId, final String url )
   {
      this( description, description, hostType, hostId, url );
   }

   public HostStatus( final String sortKey, final String description, final HostType hostType, final int hostId, final String url )
   {
      super( sortKey, description );
      this.hostId = hostId;
      this.hostType = hostType;
      this.url = url;
      // Enabled, as a missing enabled attribute in XML means.
      this.enabled = true;
   }

   @ClassUtil.NewInstanceConstructor
   HostStatus( final Element root )
   {
      // Placeholder values satisfy final-field assignment, and the unmarshaller then replaces them
      // from the element's attributes.
      this.hostId = 0;
      this.hostType = null;
      this.url = null;
      this.enabled = false;
      new XmlUnmarshaller().unmarshall( this, root );
   }

   @Override
   public int compareTo( final HostStatus obj )
   {
      // Ordering uses only the sort key, so two hosts with the same key compare as 0 even when
      // their ids or URLs differ.
      return compareBySortKey( obj );
   }

   public int getHostId()
   {
      return this.hostId;
   }

   public HostType getHostType()
   {
      return this.hostType;
   }

   public String getUrl()
   {
      return this.url;
   }

   public boolean isEnabled()
   {
      return this.enabled;
   }

   @Override
   public String toString()
   {
      return "HostStatus( " + "id=" + getId() + ", hostId=" + this.hostId + ", itemState=" + getItemState() + ", text=" + getText() + " )";
   }
}
