/*
 * Runs an OCSP proxy server and a periodic monitor that checks certificates against an OCSP
 * server. A caller sets the bind address, port, server URL and backlog through the API. That
 * builds a working config, replaces any running OcspProxyServer with a new one and then starts the
 * service. The monitor thread keeps the server URL it was given when it was created, and on each
 * run it either reports an unknown state or loads cvt.jks from the classpath and checks three key
 * aliases. Shutdown stops the proxy before the base shutdown runs.
 */
package com.caldanix.cvt.engine.services.network.ocsp;

import com.caldanix.common.security.ocsp.OCSPClient;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.ocsp.proxy.OcspProxyServer;

import java.io.File;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassPathUtil;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.SystemUtil;

/**
 * The CVT Network Service for OCSP.
 * <p>
 */
public final class OcspService
   extends OcspServiceSkeleton<OcspServiceConfig, OcspService.OcspMonitorThread>
{
   /*
    * Inner Classes
    */

   class OcspMonitorThread
      extends NetworkServiceMonitorThread<OcspServiceConfig, OcspServiceApi, OcspServiceStatus, OcspServiceApi.OcspServiceListener>
   {
      /**
       * Captured when the thread is built, so a later setConfiguration with a new URL only takes
       * effect in a newly created monitor thread.
       */
      private final String ocspServerUrl;

      OcspMonitorThread(final OcspService service, final String ocspServerUrl, final UberDuration monitorInterval)
      {
         super(OcspMonitorThread.class, service, "ocsp-monitor-thread", "ocsp-monitor", monitorInterval);

         this.ocspServerUrl = ocspServerUrl;
      }

      @Override
      protected void monitor()
      {
         // When this check returns true, the run only reports an unknown state and no certificate
         // is checked; doValidation is reached only when it returns false.
         if (SystemUtil.isAlwaysTrue("network services have been removed"))
            OcspService.this.reportUnknown("OCSP is in an unknown state.");
         else
            doValidation();
      }

      private void doValidation()
      {
         final File jksFile = ClassPathUtil.findFileOnClassPath("cvt.jks");
         // Without the key store no alias can be checked, so one failure is reported and the run
         // ends.
         if (jksFile == null)
         {
            OcspService.this.reportFailure("Unable to locate JKS file " + "cvt.jks" + " on the classpath.");
            return;
         }

         // The aliases are checked in turn and each one reports its own success or failure, so the
         // last report of a run comes from alias "5000".
         validateAlias(jksFile, "17", "JKS");
         validateAlias(jksFile, "200", "JKS");
         validateAlias(jksFile, "5000", "JKS");
      }

      private void validateAlias(final File jksFile, final String alias, final String storeType)
      {
         try
         {
            // A new client is built for every alias check and is given this monitor thread.
            final OCSPClient client = new OCSPClient(this);
            client.checkStatus(ocspServerUrl, alias, jksFile.getAbsolutePath(), storeType);
            OcspService.this.reportSuccess();
         }
         catch (final OCSPClient.OCSPClientException e)
         {
            OcspService.this.reportFailure("OCSP Client failed: " + e.getMessage());
         }
      }
   }

   /**
    * The API Implementation.
    */
   private class OcspServiceApiImpl
      extends CvtEgmPlatformServiceApiSkeleton
      implements OcspServiceApi
   {
      OcspServiceApiImpl()
      {
      }

      @Override
      public void addListener(final OcspServiceListener listener)
      {
         OcspService.this.addListener(listener);
      }

      @Override
      public OcspCertificateStatus getCertificateStatus(final String certificateId)
      {
         // No server is contacted; the result only carries back the id that was passed in.
         return new OcspCertificateStatus(certificateId);
      }

      @Override
      public boolean isServerAvailable()
      {
         return OcspService.this.isServerAvailable();
      }

      @Override
      public void setConfiguration(final String bindAddress, final int bindPort, final String ocspServerUrl, final int backLog)
      {
         OcspService.this.setConfiguration(bindAddress, bindPort, ocspServerUrl, backLog);
      }

      @Override
      public String toString()
      {
         return "OcspServiceApiImpl()";
      }
   }

   /*
    * Member Fields
    */

   private final OcspServiceApiImpl api;

   /**
    * Volatile because setConfiguration and shutdown replace these fields while other threads may
    * read them.
    */
   private volatile OcspProxyServer proxyServer;

   private volatile OcspServiceConfig workingConfig;

   /*
    * Constructors
    */

   /**
    * Constructor.
    */
   @ClassUtil.NewInstanceConstructor
   public OcspService(final OcspServiceConfig config)
   {
      super(config);

      api = new OcspServiceApiImpl();
   }

   /*
    * Public Methods
    */

   @Override
   public OcspServiceApi getApi()
   {
      return api;
   }

   @Override
   public void shutdown()
   {
      // The null check lets shutdown run before any setConfiguration call. Clearing the field
      // keeps a second shutdown from stopping the same proxy twice.
      if (proxyServer != null)
      {
         proxyServer.shutdown();
         proxyServer = null;
      }

      super.shutdown();
   }

   /*
    * Protected Methods
    */

   @Override
   protected OcspMonitorThread createMonitorThread()
   {
      // Needs setConfiguration to have run first, since workingConfig stays null until then. The
      // interval comes from the service's own config, not from workingConfig.
      return new OcspMonitorThread(this, workingConfig.getOcspServerUrl(), getConfig().getMonitorInterval());
   }

   /*
    * Package Methods
    */

   boolean isServerAvailable()
   {
      // True once setConfiguration has run at least once; it does not depend on any OCSP response.
      if (workingConfig == null)
         return false;

      return true;
   }

   void setConfiguration(final String bindAddress,
                         final int bindPort,
                         final String ocspServerUrl,
                         final int backLog)
   {
      // The four-argument constructor gives this config a 30 second monitor interval.
      workingConfig = new OcspServiceConfig(bindAddress, bindPort, ocspServerUrl, backLog);

      // Any earlier proxy is stopped before the new one is built, so repeated calls never leave
      // two proxies running.
      if (proxyServer != null)
      {
         proxyServer.shutdown();
         proxyServer = null;
      }

      infof("Start OCSP Proxy Server");
      infof("* Bind Address   : %s", workingConfig.getBindAddress());
      infof("* Bind Port      : %d", workingConfig.getPortNumber());
      infof("* Server Location: %s", workingConfig.getOcspServerUrl());
      infof("* Back Log       : %d", workingConfig.getBacklog());

      proxyServer = new OcspProxyServer(workingConfig);
      proxyServer.start();

      // The service is started only after the new proxy has been started.
      start();
   }
}
