/*
 * Holds the device filters, and add keeps at most one filter per concrete class by replacing an
 * older filter of the same exact class. The no-argument constructor seeds the list with a
 * GamePlayDeviceFilter. The XML form maps only game-play-device-filter elements. getFilter
 * retrieves a filter by its exact class.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.DeviceFilter;
import com.caldanix.cvt.core.types.GamePlayDeviceFilter;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.UberCollection;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = DeviceFiltersCollection.ELEMENT_NAME )
public class DeviceFiltersCollection implements UberCollection
{
   public static final String ELEMENT_NAME = "device-filters";

   @JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "game-play-device-filter", type = GamePlayDeviceFilter.class ) )
   private final List< DeviceFilter > filters = CollectionUtil.newConcurrentArrayList( "filters" );

   public DeviceFiltersCollection()
   {
      this.filters.add( new GamePlayDeviceFilter() );
   }

   /**
    * The list comes from the field initializer before this body runs, so the unmarshaller fills an
    * empty list and no default filter is added.
    */
   @ClassUtil.NewInstanceConstructor
   public DeviceFiltersCollection( final Element root )
   {
      new XmlUnmarshaller().unmarshall( this, root );
   }

   /**
    * Classes are compared exactly, so a subclass filter does not replace its superclass's filter.
    */
   public void add( final DeviceFilter filter )
   {
      // remove previous instance of filter
      for ( final DeviceFilter aFilter : this.filters )
         if ( aFilter.getClass().equals( filter.getClass() ) )
         {
            this.filters.remove( aFilter );
            // Stopping right after the removal avoids iterating a list that was just modified, and
            // only one match is expected.
            break;
         }
      this.filters.add( filter );
   }

   /**
    * Matches the exact class only. The unchecked cast cannot fail, because the filter's class
    * equals the requested class.
    */
   @SuppressWarnings( "unchecked" )
   public < T extends DeviceFilter > T getFilter( final Class< T > clazz )
   {
      for ( final DeviceFilter filter : this.filters )
         if ( filter.getClass().equals( clazz ) ) return ( T ) filter;
      return null;
   }

   public Collection< DeviceFilter > getFilters()
   {
      return this.filters;
   }

   public int getSize()
   {
      return this.filters.size();
   }

   public boolean isEmpty()
   {
      return this.filters.isEmpty();
   }

   @Override
   public String toString()
   {
      return "DeviceFiltersCollection( filters=" + getSize() + " )";
   }
}
