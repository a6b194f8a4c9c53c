/*
 * API through which callers register listeners, look up a certificate status and set the OCSP
 * proxy's bind address, port, server URL and backlog. OcspCertificateStatus holds a single
 * certificate id that is fixed at construction.
 */
package com.caldanix.cvt.engine.services.network.ocsp;

import com.caldanix.cvt.engine.services.egm.types.CvtEgmServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;

/**
 * The API for the CVT Network Service for OCSP.
 * <p>
 */
public interface OcspServiceApi
   extends CvtEgmServiceApi
{
   /*
    * Inner Classes
    */

   interface OcspServiceListener
      extends NetworkServiceListener
   {
   }

   /**
    * The status of a certificate.
    */
   class OcspCertificateStatus
   {
      private final String certificateId;

      public OcspCertificateStatus(final String certificateId)
      {
         this.certificateId = certificateId;
      }

      /**
       * @return the certificateId
       */
      public String getCertificateId()
      {
         return certificateId;
      }

      @Override
      public String toString()
      {
         return "OcspCertificateStatus( certificateId=" + certificateId + " )";
      }
   }

   /*
    * API Methods
    */

   void addListener(OcspServiceListener listener);

   /**
    * In OcspService the returned status holds only the given id.
    */
   OcspCertificateStatus getCertificateStatus(String certificateId);

   /**
    * Each call replaces the running proxy and then starts the service.
    */
   void setConfiguration(String bindAddress, int bindPort, String ocspServerUrl, int backLog);
}
