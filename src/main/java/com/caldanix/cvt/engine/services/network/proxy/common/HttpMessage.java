/*
 * Reads one HTTP message, either a request or a response, from a stream. execute reads lines up to
 * the first blank line and hands the first to processFirstLine. Each later line is split into a
 * name and value, stored in the header map under a canonical name, and either kept here
 * (Content-Length, Content-Type) or offered to the subclass through processLine. It then reads at
 * most Content-Length body bytes into contents. Fields keep their constructor defaults until
 * execute has run.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.logger.ModernLogger;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.MathUtil;

/**
 * Supports accumulating a complete HTTP message from an HTTP request, or an
 * HTTP response.
 * 
 */
public abstract class HttpMessage extends HttpComponent
{
     /**
      * Values from read() are already 0 to 255 once -1 is excluded, so this mask does not change
      * them.
      */
     private final static int MASK_8_BIT = 0xff;

     // Raw header fields from the HTTP message.
     private final Map<String, String> headers;

     // Content of the body of the HTTP message.
     private byte[] contents;

     // Content-Length extracted from HTTP headers.
     private int contentLength;

     // Content-Type extracted from HTTP headers.
     private String contentType;

     // Input stream.
     private final InputStream is;

     /**
      * Create an instance of this class with an input stream from which the HTTP
      * message is read.
      * 
      * @param is
      *        Incoming byte stream.
      */
     protected HttpMessage(final ModernLogger logger, final InputStream is)
     {
          super(logger);
          this.is = is;
          // A repeated header name overwrites the earlier value, so the last occurrence wins.
          this.headers = CollectionUtil.newMap("headers", String.class);
          this.contentLength = 0;
          // Assumed when the message carries no Content-Type header.
          this.contentType = "text/html";
          this.contents = new byte[0];
     }

     /** {@inheritDoc} */
     @Override
     public void execute()
     {
          // Get the request and headers that come before content.
          String inline;
          // Reset so that a message without Content-Length reads no body.
          contentLength = 0;

          // Accumulate all the headers. Pass each header to a derived class
          // which can either grab all the ones it cares about, or elect not to,
          // in which case it returns false.
          int count = 0;
          // Null means end of stream or a read error; the loop then ends without seeing a blank
          // line, and the body read is still attempted.
          while ((inline = readNextLine(is)) != null)
          {
               infof("<-- %s", inline);
               // Only the very first line goes to processFirstLine; if that line is blank, it is
               // still passed there and the loop ends right after.
               if (count++ == 0)
                    processFirstLine(inline);
               else
                    processHeaderLine(inline);
               // The blank line has already been passed to processHeaderLine, where it contains no
               // colon and is ignored.
               if (inline.isEmpty())
                    break;
          }

          // Read the original content. The HTTP Content-Length must have been
          // parsed from the incoming HTTP message.
          readOriginalContent();
     }

     /**
      * @return the contentLength
      */
     public int getContentLength()
     {
          return contentLength;
     }

     /**
      * @return the contents
      */
     public byte[] getContents()
     {
          return contents;
     }

     /**
      * @return the contentType
      */
     public String getContentType()
     {
          return contentType;
     }

     /**
      * @return the headers
      */
     protected Map<String, String> getHeaders()
     {
          return headers;
     }

     /**
      * @return the is
      */
     protected InputStream getInputStream()
     {
          return is;
     }

     /**
      * Pass the first line of the HTTP header to the derived class.
      * 
      * @param inline
      *        First header line.
      */
     protected abstract void processFirstLine(String inline);

     /**
      * Process an HTTP header line. Implemented by derived classes to allow
      * each class to handle only the header lines it cares about and to ignore
      * all others.
      * 
      * @param fieldName
      *        A field name contained in the HTTP header.
      * @param fieldValue
      *        The associated field value.
      * @return true if the field name has been processed, false otherwise.
      */
     protected abstract boolean processLine(String fieldName, String fieldValue);

     /**
      * Parse an HTTP header line and pass it down to the derived class to be
      * processed. All headers are kept in the raw header map, and the derived
      * class can select a subset of the headers to be handled.
      * 
      * @param inline
      *        A line of text from the HTTP header.
      */
     private void processHeaderLine(final String inline)
     {
          // Group 1 is everything before the first colon, and group 2 is everything after it and
          // any following spaces; for example, "Host: a:8080" gives name "Host" and value
          // "a:8080". Lines without a colon do not match and are skipped.
          Pattern pattern = Pattern.compile("([^:]+)[ ]*:[ ]*(.*)");
          Matcher matcher = pattern.matcher(inline);
          if (matcher.find())
          {
               // Field names are case-insensitive, so each is matched in its usual spelling, e.g.
               // "content-length" as "Content-Length", here and in processLine.
               String fieldName = canonicalFieldName(matcher.group(1));
               String fieldValue = matcher.group(2);
               // Every parsed header is kept, including those also handled by the switch below.
               headers.put(fieldName, fieldValue);

               // Handle fields that are treated the same for all classes.
               switch (fieldName)
               {
                    case CONTENT_LENGTH:
                         // The fallback of 0 applies to unparsable values, and max clamps
                         // negatives; for example, "-5" gives 0, so no body is read.
                         contentLength = Math.max(0, MathUtil.parseInt(fieldValue, 0));
                    break;
                    case "Content-Type":
                         contentType = fieldValue;
                    break;
                    // These names are recognised only so that they do not trigger the
                    // unknown-field warning; their values stay only in the header map.
                    case "Etag":
                         // TODO: Need to cross-check these assumptions.
                         break;
                    case "X-Powered-By":
                         // TODO: Need to cross-check these assumptions.
                         break;
                    default:
                         // A false return only logs a warning; the value is already in the header
                         // map.
                         if (!processLine(fieldName, fieldValue))
                         {
                              warnf("Got an HTTP field name we are not interested in: '%s'", fieldName);
                         }
               }
          }
     }

     /**
      * Upper-cases the first character and each character after a '-', and lower-cases the rest;
      * for example, "x-POWERED-by" becomes "X-Powered-By" and "ETag" becomes "Etag".
      */
     private static String canonicalFieldName(final String name)
     {
          StringBuilder result = new StringBuilder(name.length());
          boolean upper = true;
          for (char c : name.toCharArray())
          {
               result.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
               upper = c == '-';
          }
          return result.toString();
     }

     /**
      * Read the HTTP body from the input stream and save the raw bytes in
      * contents. The contentLength parsed from the HTTP headers is used.
      */
     private void readOriginalContent()
     {
          int ch;
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          int count = 0;
          try
          {
               // Stops at contentLength bytes or at end of stream, whichever comes first, so
               // contents may be shorter than getContentLength reports.
               while (count < contentLength)
               {
                    ch = is.read();
                    if (ch == -1)
                         break;
                    buffer.write(MASK_8_BIT & ch);
                    count++;
               }
          }
          catch (Exception e)
          {
               // The bytes read before the error are kept, because toByteArray runs after the
               // catch.
               errorf(e, "Error reading from socket");
          }
          contents = buffer.toByteArray();
     }
}
