package com.caldanix.cvt.engine.services.network.ntp.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceApi;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceSkeleton;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;

/**
 * A Demo for NTP.
 */
public final class NtpServiceDemo
   extends NtpServiceSkeleton<NtpServiceDemoConfig, NtpServiceDemo.NtpMonitorThread>
{
   /*
    * Inner Classes
    */

   class NtpMonitorThread
      extends NetworkServiceMonitorThread<NtpServiceDemoConfig, NtpServiceApi, NtpServiceStatus, NtpServiceApi.NtpServiceListener>
   {
      /**
       * One monitor thread belongs to one service, and its monitor() calls back into that
       * service's update().
       */
      NtpMonitorThread(final NtpServiceDemo service)
      {
         super(NtpMonitorThread.class, service, "ntp-monitor-thread", "ntp-monitor");
      }

      @Override
      protected void monitor()
      {
         // The demo makes no network check. Each pass only marks the client valid and clears both
         // error messages.
         NtpServiceDemo.this.update();
      }
   }

   /**
    * The API Implementation.
    */
   private class NtpServiceDemoApiImpl
      extends CvtEgmPlatformServiceApiSkeleton
      implements NtpServiceApi
   {
      /**
       * Every API method passes straight through to the enclosing service, so the API holds no
       * state of its own.
       */
      @Override
      public void addListener(final NtpServiceListener listener)
      {
         NtpServiceDemo.this.addListener(listener);
      }

      @Override
      public Calendar getDateTime()
      {
         return NtpServiceDemo.this.getDateTime();
      }

      @Override
      public String getNtpServerLocation()
      {
         return NtpServiceDemo.this.getNtpServerLocation();
      }

      @Override
      public NtpServiceStatus getNtpServiceState()
      {
         return NtpServiceDemo.this.getNtpServiceState();
      }

      @Override
      public long getNtpTimeOffset()
      {
         return NtpServiceDemo.this.getNtpTimeOffset();
      }

      @Override
      public boolean isServerAvailable()
      {
         return NtpServiceDemo.this.isServerAvailable();
      }

      @Override
      public void removeListener(final NtpServiceListener listener)
      {
         NtpServiceDemo.this.removeListener(listener);
      }

      @Override
      public void setServerLocation(final String ntpServerLocation)
      {
         NtpServiceDemo.this.setNtpServerLocation(ntpServerLocation);
      }

      @Override
      public String toString()
      {
         return "NtpServiceDemoApiImpl()";
      }
   }

   /*
    * Member Fields
    */

   /**
    * The NTP API Implementation.
    */
   private final NtpServiceDemoApiImpl api;

   /**
    * The NTP Server Location/Address provided externally (API).
    */
   private String ntpServerLocation;

   /*
    * Constructors
    */

   /**
    * Constructor
    */
   @ClassUtil.NewInstanceConstructor
   public NtpServiceDemo(final NtpServiceDemoConfig config)
   {
      super(config);

      // Starts as an empty string, not null, so getNtpServerLocation() never returns null before
      // the first set. It can still return null if null is passed to the setter later.
      ntpServerLocation = "";
      api = new NtpServiceDemoApiImpl();
   }

   /*
    * Public Methods
    */

   @Override
   public NtpServiceApi getApi()
   {
      return api;
   }

   /*
    * Protected Methods
    */

   @Override
   protected NtpMonitorThread createMonitorThread()
   {
      return new NtpMonitorThread(this);
   }

   /*
    * Package Methods
    */

   /**
    * Returns the current date and time.
    *
    * @return The date and time.
    */
   Calendar getDateTime()
   {
      // Reads the local clock. No server is queried, which is consistent with getNtpTimeOffset()
      // always returning 0.
      return DateUtil.newInstance();
   }

   /**
    * Returns the current server location or address.
    *
    * @return The address.
    */
   String getNtpServerLocation()
   {
      return ntpServerLocation;
   }

   /**
    * Returns a freshly reset NTP service state.
    *
    * @return The state.
    */
   NtpServiceStatus getNtpServiceState()
   {
      // Builds a new, reset status on each call. Nothing done by update() to getStatus() shows up
      // here.
      final NtpServiceStatus currentState = new NtpServiceStatus();
      currentState.reset();

      return currentState;
   }

   /**
    * Returns the time offset.
    *
    * @return The time offset.
    */
   long getNtpTimeOffset()
   {
      return 0;
   }

   /**
    * Is the NTP status valid.
    *
    * @return The response.
    */
   boolean isNtpValid()
   {
      return true;
   }

   /**
    * Is the NTP status valid?
    *
    * @return The failure messages or an empty collection.
    */
   Collection<String> getNtpFailures()
   {
      // An empty collection means no failures. The demo never adds a message.
      return new ArrayList<>();
   }

   /**
    * Did the NTP Monitor Run ok?
    *
    * @return The response.
    */
   boolean isServerAvailable()
   {
      return true;
   }

   /**
    * Sets the server location and starts the service.
    *
    * @param newServerLocation The server location.
    */
   void setNtpServerLocation(final String newServerLocation)
   {
      // Every call starts the service again, including a repeat call with the same location.
      this.ntpServerLocation = newServerLocation;

      start();
   }

   /**
    * Marks the NTP client as valid and clears the error messages.
    */
   void update()
   {
      // Runs on each monitor pass, so validity is set again after anything else changes it.
      getStatus().setNtpClientValid(true);
      getStatus().setDeltaErrorMessage("");
      getStatus().setNtpClientErrorMessage("");
   }
}
