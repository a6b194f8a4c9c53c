/*
 * Runs the work for one accepted OCSP proxy connection. It specializes ConnectionThread so that
 * each socket is processed by an OcspProcessConnection aimed at the configured OCSP server URL.
 */
package com.caldanix.cvt.engine.services.network.ocsp.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.ConnectionThread;
import com.caldanix.cvt.engine.services.network.proxy.common.ProcessConnection;

import java.net.Socket;

final class OcspConnectionThread extends ConnectionThread
{
     OcspConnectionThread(final int serialNumber, final String ocspServerUrl, final Socket socket)
     {
          super(OcspConnectionThread.class, serialNumber, ocspServerUrl, socket);
     }

     @Override
     public String toString()
     {
          return ("OcspConnectionThread( #" + getSerialNumber() + ", serverUrl=" + getServerUrl() + ", socket=" + getSocket() + " )");
     }

     @Override
     protected ProcessConnection createProcessConnection(final ConnectionThread connectionThread, final Socket socket,
          final String serverUrl)
     {
          // Passes this rather than the connectionThread argument; when called from
          // ConnectionThread.execute, both are the same object.
          return new OcspProcessConnection(this, socket, serverUrl);
     }
}
