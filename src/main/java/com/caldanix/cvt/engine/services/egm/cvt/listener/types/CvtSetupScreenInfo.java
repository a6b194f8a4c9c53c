/*
 * Holds the state of the initial setup screen: two sub-screens, a map of network-services configs
 * keyed by IP address string, a setup-complete flag and the page URL. The config for the machine
 * being set up is found by taking screenInfo1's current IP address and looking it up in that map.
 * update folds another screen into this one and reports whether any part changed. validate returns
 * the first non-empty error message, or an empty string when everything passes.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.web.CvtWebUtil;

import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.junit.extension.AnnotationTestGetters;
import uber.prime.types.UberCollection;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbMapAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = CvtSetupScreenInfo.ELEMENT_NAME )
@AnnotationTestGetters( ignoreGetters = "getSecurityInfo,getSecurityManagerConfig" )
public class CvtSetupScreenInfo extends CvtScreenInfo implements UberCollection
{
   public static final String ELEMENT_NAME = "cvt-setup-screen-info";

   @JaxbElementObjectAnnotation( name = "cvt-screen-info-1" )
   private CvtScreenInfo1 screenInfo1;

   @JaxbElementObjectAnnotation( name = "cvt-screen-info2" )
   private CvtScreenInfo2 screenInfo2;

   /**
    * Each SecurityInfo is written under security-info-map. When read back, it is keyed by the
    * value its getIpAddress returns.
    */
   @JaxbMapAnnotation( name = "security-info-map", valueType = SecurityInfo.class, keyMethod = "getIpAddress" )
   private Map< String, SecurityInfo > securityInfo;

   /**
    * Optional attribute; when it is absent the flag reads as false.
    */
   @JaxbElementAttributeAnnotation( name = "setup-complete", required = false, defaultValue = "false" )
   private boolean setupComplete;

   @JaxbElementAttributeAnnotation( name = "url", required = true )
   private String url;

   /**
    * The URL is the UI text root with a fixed page name appended. The map starts empty, so getSize
    * is 0 and isEmpty is true until a config is set.
    */
   public CvtSetupScreenInfo()
   {
      this.url = CvtWebUtil.getUiTextRoot() + "cvt_uiText_initialSetup.htm";
      this.screenInfo1 = new CvtScreenInfo1();
      this.screenInfo2 = CvtScreenInfo2.newInstance();
      this.securityInfo = CollectionUtil.newTreeMap( "securityInfo", String.class );
   }

   @ClassUtil.NewInstanceConstructor
   public CvtSetupScreenInfo( final Element root )
   {
      super( root );
   }

   /**
    * Delegates using the address string, so an address with no entry yields null.
    */
   public CvtNetworkServicesConfig getNetworkServicesConfig( final IpAddress ipAddress )
   {
      return getNeworkServicesConfig( ipAddress.getIpAddress() );
   }

   /**
    * Returns null both when the address has no entry and when its entry holds a null config.
    */
   public CvtNetworkServicesConfig getNeworkServicesConfig( final String ipAddress )
   {
      final SecurityInfo info = this.securityInfo.get( ipAddress );
      return info == null ? null : info.getSecurityManagerConfig();
   }

   public CvtScreenInfo1 getScreenInfo1()
   {
      return this.screenInfo1;
   }

   public CvtScreenInfo2 getScreenInfo2()
   {
      return this.screenInfo2;
   }

   public Map< String, SecurityInfo > getSecurityInfo()
   {
      return this.securityInfo;
   }

   /**
    * Resolves screenInfo1's current address through the map. It returns null until
    * setNetworkServicesConfig has stored a config under that address.
    */
   public CvtNetworkServicesConfig getSecurityManagerConfig()
   {
      return getNetworkServicesConfig( this.screenInfo1.getCurrentIpAddress() );
   }

   /**
    * Counts only security entries, not the two sub-screens.
    */
   public int getSize()
   {
      return this.securityInfo.size();
   }

   public String getUrl()
   {
      return this.url;
   }

   public boolean isEmpty()
   {
      return this.securityInfo.isEmpty();
   }

   public boolean isSetupComplete()
   {
      return this.setupComplete;
   }

   public void setNetworkServicesConfig( final String ipAddress, final CvtNetworkServicesConfig securityManagerConfig )
   {
      // Wraps the pair in a new SecurityInfo and replaces any earlier entry for the same address.
      this.securityInfo.put( ipAddress, new SecurityInfo( ipAddress, securityManagerConfig ) );
   }

   public void setScreenInfo1( final CvtScreenInfo1 screenInfo1 )
   {
      this.screenInfo1 = screenInfo1;
   }

   public void setScreenInfo2( final CvtScreenInfo2 screenInfo2 )
   {
      this.screenInfo2 = screenInfo2;
   }

   public void setupComplete( final boolean setupComplete )
   {
      this.setupComplete = setupComplete;
   }

   @Override
   public String toString()
   {
      return "CvtSetupScreenInfo( " + "screenInfo1=" + this.screenInfo1 + ", screenInfo2=" + this.screenInfo2 + ", securityInfo=" + this.securityInfo.size() + " )";
   }

   /**
    * The compound assignment with |= evaluates all three updates. A short-circuit || would skip
    * updating screenInfo2 and the map once screenInfo1 reported a change.
    */
   public boolean update( final CvtSetupScreenInfo screenInfo )
   {
      boolean result = false;
      result |= this.screenInfo1.update( screenInfo.getScreenInfo1() );
      result |= this.screenInfo2.update( screenInfo.getScreenInfo2() );
      result |= updateSecurityInfo( screenInfo.getSecurityInfo() );
      return result;
   }

   public String validate()
   {
      // screenInfo1 is checked before any config, and an empty message means it passed.
      String msg = this.screenInfo1.validate();
      if ( !msg.isEmpty() ) return msg;
      // Configs are checked in the map's key order, and the first failing one decides the message.
      for ( final String ipAddress : this.securityInfo.keySet() )
      {
         final SecurityInfo config = this.securityInfo.get( ipAddress );
         msg = config.validate();
         if ( !msg.isEmpty() ) return msg;
      }
      return "";
   }

   @Override
   protected void hack()
   {
      // The map is recreated empty before the parent's hack runs.
      this.securityInfo = CollectionUtil.newTreeMap( "securityInfo", String.class );
      super.hack();
   }

   /**
    * Replaces the whole map only if something differs, and reports that. Example: old {a:X, b:Y},
    * new {a:X} differs by size, so the map becomes {a:X}. Old {a:X}, new {a:X2} with X2 not equal
    * to X fails the equality check in the loop.
    */
   private boolean updateSecurityInfo( final Map< String, SecurityInfo > newSecurityInfoMap )
   {
      // If the sizes match and every new key maps to an equal old value, the old map can hold no
      // extra keys, so the loop needs to check only the new keys.
      boolean changed = newSecurityInfoMap.size() != this.securityInfo.size();
      for ( final String ipAddress : newSecurityInfoMap.keySet() )
      {
         final SecurityInfo newSecurityInfo = newSecurityInfoMap.get( ipAddress );
         final SecurityInfo oldSecurityInfo = this.securityInfo.get( ipAddress );
         if ( oldSecurityInfo == null || !newSecurityInfo.equals( oldSecurityInfo ) )
         {
            // if the keys don't match up, or the values are not equals
            changed = true;
            break;
         }
      }
      // a change was detected so clear out the old values and update the map with the new values
      if ( changed )
      {
         this.securityInfo.clear();
         // The incoming SecurityInfo objects are shared with the other map rather than copied.
         // Both of their fields are final.
         this.securityInfo.putAll( newSecurityInfoMap );
      }

      return changed;
   }

   /**
    * Pairs one IP address with its network-services config. Both fields are final, so an entry
    * changes only by being replaced in the map.
    */
   @JaxbElement( name = SecurityInfo.ELEMENT_NAME2 )
   public static class SecurityInfo
   {
      static final String ELEMENT_NAME2 = "security-info";

      @JaxbElementAttributeAnnotation( name = "ip-address", required = true )
      private final String ipAddress;

      @JaxbElementObjectAnnotation( name = "network-services-config" )
      private final CvtNetworkServicesConfig securityManagerConfig;

      @ClassUtil.NewInstanceConstructor
      SecurityInfo( final Element root )
      {
         // The final fields get placeholder nulls here, and the unmarshaller then fills them from
         // the element.
         this.ipAddress = null;
         this.securityManagerConfig = null;
         new XmlUnmarshaller().unmarshall( this, root );
      }

      SecurityInfo( final String ipAddress, final CvtNetworkServicesConfig securityManagerConfig )
      {
         this.ipAddress = ipAddress;
         this.securityManagerConfig = securityManagerConfig;
      }

      @Override
      public boolean equals( final Object obj )
      {
         if ( obj == null ) return false;
         if ( obj == this ) return true;
         if ( obj instanceof SecurityInfo )
         {
            final SecurityInfo securityInfo = ( SecurityInfo ) obj;
            if ( !this.ipAddress.equals( securityInfo.ipAddress ) ) return false;
            if ( !this.securityManagerConfig.equals( securityInfo.securityManagerConfig ) ) return false;
            return true;
         }
         return false;
      }

      @ClassUtil.InvokedByReflection
      public String getIpAddress()
      {
         return this.ipAddress;
      }

      public CvtNetworkServicesConfig getSecurityManagerConfig()
      {
         return this.securityManagerConfig;
      }

      @Override
      public int hashCode()
      {
         // Combines the same two fields that equals compares, so equal entries hash alike.
         int retval = 17;
         retval = 37 * retval + this.ipAddress.hashCode();
         retval = 37 * retval + this.securityManagerConfig.hashCode();
         return retval;
      }

      @Override
      public String toString()
      {
         return "SecurityInfo( ipAddress=" + this.ipAddress + ", securityManagerConfig=" + this.securityManagerConfig + " )";
      }

      /**
       * Delegates to the config; an empty string means valid.
       */
      String validate()
      {
         return this.securityManagerConfig.validate();
      }
   }
}
