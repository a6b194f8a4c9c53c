/*
 * Accepts connections for a proxy. initThread binds a server socket to the configured address,
 * port and backlog, with a two-second accept timeout. Each execute call waits for at most one
 * connection and hands it to a new thread from the subclass's createConnectionThread. With the
 * timeout, a call returns within about two seconds when no client connects. A counter numbers
 * accepted connections, and that number tags each connection thread and its log output.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import uber.core.utils.SocketUtil;
import uber.prime.logger.LoggerFacade;
import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.threads.ShortRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.utils.ValidateUtils;

/**
 * An HTTP proxy server which listens for HTTP requests.
 * 
 */
public abstract class HttpServer<T extends ProxyServerConfig> extends LongRunningThreadSkeleton
{
     // Proxy configuration information. It identifies the host and port number
     // to listen on.
     private final T config;

     // A unique serial number assigned to work done by this connection thread.
     // This is used for logging.
     private volatile int connectionSerialNumber;

     // Server socket used to listen for HTTP requests.
     private volatile SocketUtil.UberServerSocket serverSocket;

     /**
      * Create an instance.
      * 
      * @param title
      *        Title of the connection to use for logging.
      * @param config
      *        Proxy server configuration used to identify host and port number
      *        to listen on.
      */
     protected HttpServer(final Class<?> clazz, final String title, final T config)
     {
          // The title names both the thread and the logger.
          super(title, LoggerFacade.getInstanceByClassName(clazz, title));
          // A null config is rejected at construction, so later methods can use it without checks.
          this.config = ValidateUtils.notNull(config);
     }

     /** {@inheritDoc} */
     @Override
     public void execute()
     {
          Socket socket;

          // Wait for an HTTP request from a client. This blocks until a request
          // arrives or the accept times out.
          socket = waitForConnection();
          // Null means the accept timed out or failed; returning ends this pass without creating a
          // thread.
          if (socket == null)
               return;

          // Create a new Connection thread and forward it the socket just
          // received.
          ShortRunningThread connectionThread = createConnectionThread(++connectionSerialNumber, config, socket);
          // Pre-increment makes the first connection #1; the same number is given to the
          // connection thread and used in its thread name.
          ValidateUtils.notNull(connectionThread, "For some reason the new connection thread is null");

          // Execute the connection thread.
          Thread thread = ThreadManagerUtil.newInstance(connectionThread, "CVT HTTP Connection Thread #" + connectionSerialNumber);
          // The connection runs on its own thread, so this method returns at once and the next
          // accept does not wait for the request to finish.
          thread.start();
     }

     /**
      * Create a connection thread. This is implemented by a derived class.
      * 
      * @param serialNumber
      *        Connection thread serial number for tagging purposes.
      * @param config
      *        Proxy server configuration.
      * @param socket
      *        Accepted client socket.
      * @return The {@link ConnectionThread} instance.
      */
     protected abstract ConnectionThread createConnectionThread(int serialNumber, T config, Socket socket);

     /**
      * @return the config
      */
     protected T getConfig()
     {
          return config;
     }

     /**
      * @return the connectionSerialNumber
      */
     protected int getConnectionSerialNumber()
     {
          return connectionSerialNumber;
     }

     /** {@inheritDoc} */
     @Override
     protected void initThread()
     {
          try
          {
               // The configured bind address may be a host name or a literal IP address.
               InetAddress bindAddress = InetAddress.getByName(config.getBindAddress());
               this.serverSocket = SocketUtil.newServerSocket(config.getPortNumber(), getConfig().getBacklog(), bindAddress);
               // The 2000 ms timeout makes accept throw SocketTimeoutException, which
               // waitForConnection treats as no connection, so the server thread wakes regularly.
               serverSocket.setSoTimeout(2000);
          }
          catch (IOException | SocketUtil.SocketUtilException e)
          {
               errorf(e, "Unable to create server socket on port %d", config.getPortNumber());
               // Rethrown unchecked so that thread start-up fails rather than continuing without a
               // server socket.
               throw new IllegalStateException("Unable to create server socket on port " + config.getPortNumber(), e);
          }
          // Reached only after the socket has been bound and its timeout set.
          infof("Proxy Server is running on %s:%d", config.getBindAddress(), config.getPortNumber());
     }

     /**
      * Wait on the server socket for an HTTP connection from a remote client.
      * 
      * @return Accepted socket, or null on timeout or error.
      */
     private Socket waitForConnection()
     {
          Socket socket;
          try
          {
               // Blocks for up to the two-second timeout set in initThread.
               socket = serverSocket.accept();
          }
          catch (SocketTimeoutException e)
          {
               // A timeout is normal when idle, so it is not logged.
               socket = null;
          }
          catch (IOException e)
          {
               // Other I/O errors are logged and treated as no connection, and the next execute
               // call tries again.
               errorf(e, "Unable to accept on server socket");
               socket = null;
          }
          return socket;
     }
}
