/*
 * Shared base for the proxy's HTTP parts: it logs, opens socket streams, reads CR/LF-terminated
 * lines byte by byte, and writes text or bytes one byte at a time. Failures are caught and logged
 * rather than thrown. The stream factories and readNextLine return null, and the send methods
 * carry on after a failed write, so callers must check for null themselves. Text is treated as
 * 8-bit values: each byte read becomes a char from 0 to 255, and only the low 8 bits of each char
 * are written, so characters above 255 are not sent intact.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.DateUtil;
import uber.prime.utils.TextUtil;

/**
 * Base class for HTTP components, with helpers for reading from and writing to
 * socket streams.
 * 
 */
public abstract class HttpComponent extends LoggerProvider
{
     /**
      * Shared by the header parser and the header writers, so the name matches the canonical form
      * that HttpMessage produces for incoming field names.
      */
     protected final static String CONTENT_LENGTH = "Content-Length";
     /**
      * Keeps only the low byte; for example, char 0x20AC is written as 0xAC.
      */
     private final static int MASK_8_BITS = 0xff;

     protected HttpComponent(final ModernLogger logger)
     {
          super(logger);
     }

     /**
      * Execute the work of this HTTP component.
      */
     public abstract void execute();

     /**
      * Create an input stream from the given socket. Typically you would define separate variables for 'is' and 'os' in the class that calls these
      * methods:
      * 
      * <pre>
      * <code>
      * 
      * class Foo {
      *   private InputStream is;
      *   private OutputStream os;
      *   
      *   ...
      *   
      *   void execute() {
      *     is = createInputStream(mySocket);
      *     if (is == null) return;
      *     os = createOutputStream(mySocket);
      *     if (os == null) return;
      *   }
      * 
      *   ...
      * }
      * </code>
      * </pre>
      * 
      * @return An InputStream instance, or null on error
      */
     protected InputStream createInputStream(final Socket socket)
     {
          try
          {
               // Logs the remote peer before the stream is obtained, so the log shows which client
               // was being served even if this step fails.
               infof("Open input stream from: %s", socket.getRemoteSocketAddress());
               return socket.getInputStream();
          }
          catch (Exception e)
          {
               // Any exception, not only IOException, ends up here; the caller sees only the null
               // return.
               errorf(e, "Unable to create input stream");
               return null;
          }
     }

     /**
      * Create an output stream from the given socket. Typically you would define separate variables for 'is' and 'os' in the class that calls these
      * methods:
      * 
      * 
      * <pre>
      * <code>
      * class Foo {
      *   private InputStream is;
      *   private OutputStream os;
      *   
      *   ...
      *   
      *   void execute() {
      *     is = createInputStream(mySocket);
      *     if (is == null) return;
      *     os = createOutputStream(mySocket);
      *     if (os == null) return;
      *   }
      * 
      *   ...
      * }
      * </code>
      * </pre>
      * 
      * @return An OutputStream instance, or null on error
      */
     protected OutputStream createOutputStream(final Socket socket)
     {
          try
          {
               // Unlike the input side, no log line is written on success.
               return socket.getOutputStream();
          }
          catch (IOException e)
          {
               errorf(e, "Unable to create outbound print writer");
               return null;
          }
     }

     /**
      * @return A string with the current date in the Date: HTTP header format.
      */
     protected String formatTheDate()
     {
          Calendar now = DateUtil.newInstance();
          // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
          // this runs on many connection threads. The day is not zero-padded, and Z gives a
          // numeric offset such as "+0100".
          SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
          return sdf.format(now.getTime());
     }

     /**
      * @param br
      *        Socket inbound stream.
      * @return Next line read or null if there is an error.
      */
     protected String readNextLine(final InputStream br)
     {
          try
          {
               int ch;
               UberStringBuilder buffer = new UberStringBuilder();
               while (true)
               {
                    ch = br.read();
                    // End of stream returns null even if part of a line was already read, and
                    // those characters are discarded.
                    if (ch == -1)
                         return null;
                    // A CR is dropped wherever it appears, not only before LF, so a bare LF also
                    // ends a line; for example, "a\rb\n" gives "ab".
                    if (ch == 0x0d)
                         continue;
                    if (ch == 0x0a)
                         break;
                    // read() returns 0 to 255 here, because -1 was handled above, so the mask
                    // leaves the value unchanged.
                    buffer.append((char) (MASK_8_BITS & ch));
               }
               // A blank line returns an empty string, which callers use to tell the end of the
               // headers apart from a null end of stream.
               return buffer.toString();
          }
          catch (IOException e)
          {
               errorf(e, "Unable to read next line");
               return null;
          }
     }

     /**
      * Send a byte to the given output stream.
      * 
      * @param pw
      *        Output stream for the current socket.
      * @param b
      *        Byte to send.
      */
     protected void send(final OutputStream pw, final byte b)
     {
          try
          {
               pw.write(b);
          }
          catch (IOException e)
          {
               // The failure is logged and swallowed, so the multi-byte senders keep going and log
               // once per byte that fails to write.
               errorf(e, "Unable to write a byte");
          }
     }

     /**
      * Send a set of bytes to the given output stream.
      * 
      * @param pw
      *        Output stream for the current socket.
      * @param buffer
      *        Array of bytes to send.
      */
     protected void send(final OutputStream pw, final byte[] buffer)
     {
          // Logs only the size of the buffer, not its contents, before sending it byte by byte.
          infof("--> Binary buffer of %d bytes", buffer.length);
          for (byte element : buffer)
               send(pw, element);
     }

     /**
      * Send a character to the given output stream.
      * 
      * @param pw
      *        Output stream for the current socket.
      * @param ch
      *        Character to send.
      */
     protected void send(final OutputStream pw, final char ch)
     {
          // Masks then narrows, so only the low 8 bits of the char are sent.
          send(pw, (byte) (MASK_8_BITS & ch));
     }

     /**
      * Send a format string with a single integer argument to the given output stream.
      * 
      * @param pw
      * @param msg
      * @param arg
      * @see #send(OutputStream, String,Object[])
      */
     protected void send(final OutputStream pw, final String msg, final int arg)
     {
          // Wraps the argument in an explicit array so that the varargs overload is chosen instead
          // of this method calling itself.
          send(pw, msg, new Object[]
          {
               arg
          });
     }

     /**
      * Send a format string to the given output stream.
      * 
      * @param pw
      *        Output stream for the current socket.
      * @param msg
      *        Message to send.
      * @param args
      *        Variable number of arguments (0-n).
      */
     protected void send(final OutputStream pw, final String msg, final Object... args)
     {
          String s = TextUtil.format(msg, args);
          infof("--> %s", s);
          // Each character is sent as a single byte through the char overload.
          for (int i = 0; i < s.length(); i++)
               send(pw, s.charAt(i));
          // Every line ends with CRLF, so send(os, "") writes just CRLF, the blank line that ends
          // an HTTP header block.
          send(pw, '\r');
          send(pw, '\n');
     }

     /**
      * Send a format string with two arguments to the given output stream.
      * 
      * @param pw
      * @param msg
      * @param arg1
      * @param arg2
      * @see #send(OutputStream, String,Object[])
      */
     protected void send(final OutputStream pw, final String msg, final String arg1, final int arg2)
     {
          // Uses the same explicit array wrapping as the single-int overload, for the same
          // overload-selection reason.
          send(pw, msg, new Object[]
          {
               arg1, arg2
          });
     }
}
