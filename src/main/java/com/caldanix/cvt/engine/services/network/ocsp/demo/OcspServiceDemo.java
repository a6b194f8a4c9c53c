/*
 * Provides an OCSP service that answers every query locally without contacting any OCSP server.
 * The monitor thread reports success on each pass, certificate status is built from the requested
 * id alone, and the server is always reported as available. Callers reach this behaviour only
 * through the object returned by getApi, which forwards each call to the package-private methods
 * of the enclosing service. Configuring the service through that object ignores the values given
 * and simply starts the service.
 */
package com.caldanix.cvt.engine.services.network.ocsp.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceApi;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceSkeleton;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceStatus;

import uber.prime.utils.ClassUtil;

/**
 * Demo implementation of the OCSP service.
 * 
 */
public final class OcspServiceDemo extends OcspServiceSkeleton<OcspServiceDemoConfig, OcspServiceDemo.OcspMonitorThread>
{
     /**
      * Declared as a non-static inner class so that monitor() can report on the enclosing service
      * instance.
      */
     class OcspMonitorThread extends NetworkServiceMonitorThread<OcspServiceDemoConfig,OcspServiceApi,OcspServiceStatus,OcspServiceApi.OcspServiceListener>
     {
          OcspMonitorThread(final OcspServiceDemo service)
          {
               super(OcspMonitorThread.class, service, "ocsp-monitor-thread", "ocsp-monitor");
          }

          @Override
          protected void monitor()
          {
               // Every monitoring pass reports success unconditionally; no connection or
               // availability check is made first.
               OcspServiceDemo.this.reportSuccess();
          }
     }

     /**
      * Adapter handed to callers; being an inner class lets each method delegate through
      * OcspServiceDemo.this to the enclosing service.
      */
     private class OcspServiceDemoApiImpl extends CvtEgmPlatformServiceApiSkeleton implements OcspServiceApi
     {
          OcspServiceDemoApiImpl()
          {
          }

          @Override
          public void addListener(final OcspServiceListener listener)
          {
               OcspServiceDemo.this.addListener(listener);
          }

          @Override
          public OcspCertificateStatus getCertificateStatus(final String certificateId)
          {
               return OcspServiceDemo.this.getCertificateStatus(certificateId);
          }

          @Override
          public boolean isServerAvailable()
          {
               return OcspServiceDemo.this.isServerAvailable();
          }

          @Override
          public void setConfiguration(final String bindAddress, final int bindPort, final String ocspServerUrl, final int backLog)
          {
               // The four values are passed along, but the enclosing method does not keep them;
               // its only effect is to call start().
               OcspServiceDemo.this.setConfiguration(bindAddress, bindPort, ocspServerUrl, backLog);
          }

          @Override
          public String toString()
          {
               return "OcspServiceDemoApiImpl()";
          }
     }

     /**
      * Created once in the constructor, so getApi returns the same instance on every call.
      */
     private final OcspServiceDemoApiImpl api;

     @ClassUtil.NewInstanceConstructor
     public OcspServiceDemo(final OcspServiceDemoConfig config)
     {
          super(config);
          this.api = new OcspServiceDemoApiImpl();
     }

     @Override
     public OcspServiceApi getApi()
     {
          return api;
     }

     @Override
     protected OcspMonitorThread createMonitorThread()
     {
          // Called by the skeleton to obtain the thread whose monitor() drives status reporting
          // for this service.
          return new OcspMonitorThread(this);
     }

     OcspServiceApi.OcspCertificateStatus getCertificateStatus(final String certificateId)
     {
          // No lookup is made: the returned status is built only from the id given, for any id.
          return new OcspServiceApi.OcspCertificateStatus(certificateId);
     }

     boolean isServerAvailable()
     {
          return true;
     }

     void setConfiguration(final String bindAddress, final int bindPort, final String ocspServerUrl, final int backLog)
     {
          // Each call invokes start(); the bind address, port, server URL and backlog are not
          // stored anywhere.
          start();
     }
}
