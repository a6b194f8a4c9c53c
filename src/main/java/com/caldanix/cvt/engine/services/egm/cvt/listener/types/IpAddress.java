/*
 * Holds an IP address string with an optional host name and a DNS status, built directly or read
 * from an ip-address element. Equality and hash code depend only on the address string.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = IpAddress.ELEMENT_NAME, validateName = false )
public class IpAddress
{
   static final String ELEMENT_NAME = "ip-address";

   @JaxbElementAttributeAnnotation( name = "dns-status", required = true )
   private final String dnsStatus;

   @JaxbElementAttributeAnnotation( name = "host-name", required = false, defaultValue = "" )
   private final String hostName;

   @JaxbElementAttributeAnnotation( name = "ip-address", required = true )
   private final String ipAddress;

   public IpAddress()
   {
      this.dnsStatus = "";
      this.hostName = "";
      this.ipAddress = "";
   }

   @ClassUtil.NewInstanceConstructor
   public IpAddress( final Element root )
   {
      // Placeholder empty strings satisfy final-field assignment before the unmarshaller fills the
      // fields. A missing host-name attribute defaults to an empty string.
      this.dnsStatus = "";
      this.hostName = "";
      this.ipAddress = "";
      new XmlUnmarshaller().unmarshall( this, root );
   }

   public IpAddress( final String ipAddress, final String hostName, final String dnsStatus )
   {
      this.ipAddress = ipAddress;
      this.hostName = hostName.equals( ipAddress ) ? "" : hostName;
      this.dnsStatus = dnsStatus;
   }

   @Override
   public boolean equals( final Object obj )
   {
      if ( obj == null ) return false;
      if ( obj == this ) return true;
      if ( obj instanceof IpAddress )
      {
         final IpAddress addr = ( IpAddress ) obj;
         if ( !this.ipAddress.equals( addr.ipAddress ) ) return false;
         return true;
      }
      return false;
   }

   public String getDnsStatus()
   {
      return this.dnsStatus;
   }

   public String getHostName()
   {
      return this.hostName;
   }

   public String getIpAddress()
   {
      return this.ipAddress;
   }

   @Override
   public int hashCode()
   {
      int retval = 17;
      retval = 37 * retval + this.ipAddress.hashCode();
      return retval;
   }

   @Override
   public String toString()
   {
      return "IpAddress( ipAddress=" + this.ipAddress + ", hostName=" + this.hostName + ", dnsStatus=" + this.dnsStatus + " )";
   }
}
