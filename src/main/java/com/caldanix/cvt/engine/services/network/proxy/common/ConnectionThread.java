/*
 * Base for per-connection worker threads. Each instance keeps a serial number, the upstream server
 * URL and the accepted socket. execute asks the subclass for a ProcessConnection and runs it on
 * this thread. Because execute is final, that order is fixed, and subclasses supply only
 * createProcessConnection. The logger is tagged with the serial number so that log lines from
 * concurrent connections can be told apart.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.net.Socket;

import uber.prime.logger.LoggerFacade;
import uber.prime.threads.ShortRunningThread;
import uber.prime.utils.ValidateUtils;

/**
 * Abstract base class for concrete classes incorporating connection
 * functionality specific to a protocol (e.g. HTTP). Derived classes simply need
 * to provide an implementation of createProcessConnection.
 * 
 */
public abstract class ConnectionThread extends ShortRunningThread
{
     /**
      * Assigned by HttpServer from its running counter; used in the logger name and in subclass
      * toString output.
      */
     private final int serialNumber;
     private final String serverUrl;
     /**
      * The client socket accepted by HttpServer, handed to the ProcessConnection unchanged.
      */
     private final Socket socket;

     /**
      * Create an instance.
      * 
      * @param clazz
      *        With specific derived class.
      * @param serialNumber
      *        Unique serial number assigned to work done by this thread.
      * @param serverUrl
      *        Server URL to forward request to.
      * @param socket
      *        Socket to use for the request.
      */
     protected ConnectionThread(final Class<? extends ConnectionThread> clazz, final int serialNumber, final String serverUrl, final Socket socket)
     {
          // The logger name is built from the argument because super must run first; for example,
          // serial 7 gives the tag "CT-#7".
          super(LoggerFacade.getInstanceByClassName(clazz, "CT-#" + serialNumber));
          this.serialNumber = serialNumber;
          this.serverUrl = serverUrl;
          this.socket = socket;
     }

     /**
      * Create a process connection to do the bulk of the work. Implemented by
      * derived classes.
      * 
      * @param connectionThread
      * @param socket
      * @param serverUrl
      * @return Process connection instance.
      */
     protected abstract ProcessConnection createProcessConnection(ConnectionThread connectionThread, Socket socket, String serverUrl);

     /** {@inheritDoc} */
     @Override
     protected final void execute()
     {
          // Execute the task in the context of a connection. A socket must have
          // been passed in
          // to the constructor.
          final ProcessConnection connection = createProcessConnection(this, socket, serverUrl);
          // A null from the subclass is rejected here with this message before any processing is
          // attempted.
          ValidateUtils.notNull(connection, "For some reason the connection is null");
          // Runs synchronously on this thread, so the thread's work is finished once this call
          // returns.
          connection.execute();
     }

     /**
      * @return the serialNumber
      */
     protected int getSerialNumber()
     {
          return serialNumber;
     }

     /**
      * @return the serverUrl
      */
     protected String getServerUrl()
     {
          return serverUrl;
     }

     /**
      * @return the socket
      */
     protected Socket getSocket()
     {
          return socket;
     }
}
