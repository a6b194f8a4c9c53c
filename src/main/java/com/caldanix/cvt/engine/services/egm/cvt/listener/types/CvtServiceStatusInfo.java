/*
 * Keeps a list of per-service status entries for a screen and finds them by network service type
 * or by GUID. update replaces the list wholesale and reports whether any service found in both
 * lists changed state. toServiceSurvey turns the list into a pass/fail flag per service. The
 * no-argument constructor creates the concurrent list, and so does hack, which discards any
 * entries. The Element constructor does not create the list itself.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.NetworkServiceType;
import com.caldanix.cvt.engine.types.ServiceSurvey;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;

public abstract class CvtServiceStatusInfo extends CvtScreenInfo implements UberCollection
{
   /**
    * Each child element named cvt-service-status is read into a CvtServiceStatus in this list.
    */
   @JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "cvt-service-status", type = CvtServiceStatus.class ) )
   private List< CvtServiceStatus > serviceStatuses;

   protected CvtServiceStatusInfo()
   {
      this.serviceStatuses = CollectionUtil.newConcurrentArrayList( "serviceStatuses" );
   }

   @ClassUtil.NewInstanceConstructor
   protected CvtServiceStatusInfo( final Element root )
   {
      super( root );
   }

   public void add( final NetworkServiceType serviceType, final String title, final String text, final CvtItemState state )
   {
      final CvtServiceStatus serviceStatus = new CvtServiceStatus( serviceType, title, text, state );
      this.serviceStatuses.add( serviceStatus );
   }

   /**
    * Linear scan that returns the first entry whose service type equals the argument, or null if
    * there is none. If add was called twice with the same type, the later entry is never returned
    * here.
    */
   public CvtServiceStatus getService( final NetworkServiceType serviceType )
   {
      for ( final CvtServiceStatus serviceStatus : this.serviceStatuses )
         if ( serviceStatus.getServiceType().equals( serviceType ) ) return serviceStatus;
      return null;
   }

   @ClassUtil.InvokedByReflection
   public Collection< CvtServiceStatus > getServiceStatuses()
   {
      return this.serviceStatuses;
   }

   @ClassUtil.InvokedByReflection
   public int getSize()
   {
      return this.serviceStatuses.size();
   }

   /**
    * The id must be non-null, which ValidateUtils.notNull checks. Otherwise this returns the first
    * entry with an equal id, or null.
    */
   public CvtServiceStatus getStatus( final GUID id )
   {
      ValidateUtils.notNull( id );
      for ( final CvtServiceStatus serviceStatus : this.serviceStatuses )
         if ( serviceStatus.getId().equals( id ) ) return serviceStatus;
      return null;
   }

   @ClassUtil.InvokedByReflection
   public boolean isEmpty()
   {
      return this.serviceStatuses.isEmpty();
   }

   public ServiceSurvey toServiceSurvey()
   {
      final ServiceSurvey serviceSurvey = new ServiceSurvey();
      for ( final CvtServiceStatus serviceStatus : this.serviceStatuses )
         serviceSurvey.add( serviceStatus.getServiceType(), serviceStatus.getItemState() == CvtItemState.OK );
      return serviceSurvey;
   }

   /**
    * The result reflects state changes only for services present in both lists. Example: old
    * {A:OK}, new {A:OK, B:ERROR} gives false, yet the list is still replaced by two entries.
    */
   public boolean update( final CvtServiceStatusInfo updatedScreen )
   {
      boolean result = false;
      for ( final CvtServiceStatus newServiceStatus : updatedScreen.getServiceStatuses() )
      {
         final CvtServiceStatus serviceStatus = getService( newServiceStatus.getServiceType() );
         if ( serviceStatus != null )
         {
            result |= !serviceStatus.getItemState().equals( newServiceStatus.getItemState() );
         }
      }

      // Entries are rebuilt with the copy constructor, so later edits through updateService on
      // this screen do not touch the other screen's entries.
      this.serviceStatuses.clear();
      for ( final CvtServiceStatus serviceStatus : updatedScreen.getServiceStatuses() )
         this.serviceStatuses.add( new CvtServiceStatus( serviceStatus ) );

      return result;
   }

   public CvtServiceStatus updateService( final NetworkServiceType serviceType, final CvtItemState newState )
   {
      final CvtServiceStatus service = getService( serviceType );
      // A missing service type throws with this message instead of returning null.
      ValidateUtils.notNull( service, "Unable to locate service with type %s", serviceType );
      service.setItemState( newState );
      return service;
   }

   @Override
   protected void hack()
   {
      super.hack();
      this.serviceStatuses = CollectionUtil.newConcurrentArrayList( "serviceStatuses" );
   }
}
