/*
 * Parses the response side of the proxy. The status line gives a status code and reason phrase,
 * and six common headers are copied into fields. Every header also remains in the base map. The
 * status defaults to 500 with an error reason phrase, so a response that was never read, or whose
 * first line cannot be parsed, still reports a server error. The stream-less constructors build
 * such an error response directly and pass a null input stream.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.logger.ModernLogger;
import uber.prime.utils.MathUtil;

/**
 * Parse an HTTP response and extract all input and, optionally, the original
 * contents.
 * 
 */
public class HttpResponse extends HttpMessage
{
     private String cacheControl;
     private String date;
     private String expires;
     private String lastModified;
     private String location;
     private String reasonPhrase;
     private String server;
     private int statusCode;

     /**
      * Create a response with a generic error status when there is no input
      * stream.
      */
     public HttpResponse(final ModernLogger logger)
     {
          // Chains to the status constructor with 500, which then chains to the four-argument form
          // with a null stream.
          this(logger, 500, "CaldaNix Unknown Error");
     }

     /**
      * Pass an input stream from which the response will be read.
      * 
      * @param is
      *        Input stream from the service.
      */
     public HttpResponse(final ModernLogger logger, final InputStream is)
     {
          // The stream is supplied, but the status stays 500 until execute parses a status line.
          this(logger, is, 500, "CaldaNix Error");
     }

     /**
      * Pass an input stream from which the response will be read with an
      * optional status and reason phrase to override the defaults.
      * 
      * @param is
      *        Input stream from the service.
      * @param statusCode
      *        Status code to override default.
      * @param reasonPhrase
      *        Reason phrase to override default.
      */
     public HttpResponse(final ModernLogger logger, final InputStream is, final int statusCode, final String reasonPhrase)
     {
          super(logger, is);

          this.cacheControl = "";
          this.date = "";
          this.expires = "";
          this.lastModified = "";
          this.location = "";

          // Kept unless processFirstLine replaces it with the parsed status.
          this.statusCode = statusCode;
          this.reasonPhrase = reasonPhrase;
          // Remains "Unknown" unless a Server header is seen.
          this.server = "Unknown";
     }

     /**
      * Pass a status code and reason to indicate error when there is no input
      * stream.
      * 
      * @param statusCode
      *        Error code.
      * @param reasonPhrase
      *        Reason (what went wrong).
      */
     public HttpResponse(ModernLogger logger, int statusCode, String reasonPhrase)
     {
          this(logger, null, statusCode, reasonPhrase);
     }

     /**
      * @return the cacheControl
      */
     public String getCacheControl()
     {
          return cacheControl;
     }

     /**
      * @return the date
      */
     public String getDate()
     {
          return date;
     }

     /**
      * @return the expires
      */
     public String getExpires()
     {
          return expires;
     }

     /**
      * @return the lastModified
      */
     public String getLastModified()
     {
          return lastModified;
     }

     /**
      * @return the location
      */
     public String getLocation()
     {
          return location;
     }

     /**
      * @return the reasonPhrase
      */
     public String getReasonPhrase()
     {
          return reasonPhrase;
     }

     /**
      * @return the server
      */
     public String getServer()
     {
          return server;
     }

     /**
      * @return the statusCode
      */
     public int getStatusCode()
     {
          return statusCode;
     }

     @Override
     public String toString()
     {
          // Reports only how many headers were stored, not their names or values.
          return "HttpResponse( contentLength=" + getContentLength() + ", statusCode=" + statusCode + ", headers=" + getHeaders().size() + " )";
     }

     /** {@inheritDoc} */
     @Override
     protected void processFirstLine(final String inline)
     {
          // Accepts HTTP/1.0 or HTTP/1.1, then digits, a space and the reason; for example,
          // "HTTP/1.1 404 Not Found" gives 404 and "Not Found", while "HTTP/2 200 OK" or "HTTP/1.1
          // 200" with no reason does not match.
          Pattern pattern = Pattern.compile("HTTP/1[.][01] ([\\d]+) (.*)");
          Matcher matcher = pattern.matcher(inline);
          if (matcher.find())
          {
               // The fallback of 500 applies when the digits cannot be parsed, for example when
               // they exceed the int range.
               statusCode = MathUtil.parseInt(matcher.group(1), 500);
               reasonPhrase = matcher.group(2);
          }
          else
          {
               // A non-matching line overrides any status and reason given to the constructor.
               statusCode = 500;
               reasonPhrase = "The first line does not conform to the HTTP standard";
               warnf("%s: '%s'", reasonPhrase, inline);
          }
     }

     /** {@inheritDoc} */
     @Override
     protected boolean processLine(final String fieldName, final String fieldValue)
     {
          // Field names arrive in canonical form, so "cache-control" matches "Cache-Control".
          switch (fieldName)
          {
               case "Cache-Control":
                    this.cacheControl = fieldValue;
               return true;
               case "Date":
                    this.date = fieldValue;
               return true;
               case "Expires":
                    this.expires = fieldValue;
               return true;
               case "Last-Modified":
                    this.lastModified = fieldValue;
               return true;
               case "Location":
                    this.location = fieldValue;
               return true;
               case "Server":
                    this.server = fieldValue;
               return true;
          }
          // A false return makes the base class log the field as unwanted; its value remains in
          // the header map.
          return false;
     }
}
