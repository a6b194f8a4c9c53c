/*
 * Parses the request side of the proxy. The first line gives the method and resource URI, and four
 * common headers are copied into fields. Every header also remains in the base map, and the body
 * is read by the inherited execute. Until execute runs, the getters return the constructor
 * defaults.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.InputStream;

import uber.prime.logger.ModernLogger;

/**
 * Parse an HTTP request and extract all input and, optionally, the original
 * contents.
 * 
 */
public class HttpRequest extends HttpMessage
{
     // The first line from the HTTP received request.
     private String requestLine;

     // The type of request: GET or POST.
     private String requestType;

     // The URI extracted from the GET or POST line.
     private String resourceURI;

     // Other HTTP headers.
     private String accept;
     private String connection;
     private String host;
     private String userAgent;

     /**
      * Create an instance, passing an already active InputStream.
      * 
      * @param is
      *        Input stream.
      */
     public HttpRequest(final ModernLogger logger, final InputStream is)
     {
          super(logger, is);
          this.requestLine = "UNDEFINED";
          // Default method until a first line is processed; anything other than a GET line also
          // becomes POST.
          this.requestType = "POST";
          this.resourceURI = "";
          this.accept = "";
          this.connection = "";
          this.host = "";
          this.userAgent = "";
     }

     /**
      * @return the accept
      */
     public String getAccept()
     {
          return accept;
     }

     /**
      * @return the connection
      */
     public String getConnection()
     {
          return connection;
     }

     /**
      * @return the host
      */
     public String getHost()
     {
          return host;
     }

     /**
      * @return the requestLine
      */
     public String getRequestLine()
     {
          return requestLine;
     }

     /**
      * @return the requestType
      */
     public String getRequestType()
     {
          return requestType;
     }

     /**
      * @return the resourceURI
      */
     public String getResourceURI()
     {
          return resourceURI;
     }

     /**
      * @return the userAgent
      */
     public String getUserAgent()
     {
          return userAgent;
     }

     /** {@inheritDoc} */
     @Override
     public String toString()
     {
          return "HttpRequest( contentLength=" + getContentLength() + " )";
     }

     /** {@inheritDoc} */
     @Override
     protected void processFirstLine(final String inline)
     {
          // Remember the request line.
          requestLine = inline;

          // Any first line starting with "GET" is treated as GET and everything else as POST; for
          // example, "PUT /x HTTP/1.1" is recorded as POST.
          if (requestLine.startsWith("GET"))
               requestType = "GET";
          else
               requestType = "POST";

          // Extract the URI from the first line of the HTTP request.
          int x1 = requestLine.indexOf(' ');
          // The URI is the text between the first and second spaces; for example, "POST /ocsp
          // HTTP/1.1" gives "/ocsp".
          int x2 = requestLine.indexOf(' ', x1 + 1);
          resourceURI = requestLine.substring(x1 + 1, x2);
     }

     /** {@inheritDoc} */
     @Override
     protected boolean processLine(final String fieldName, final String fieldValue)
     {
          // Names arrive already in canonical form, so a header sent as "user-agent" matches
          // "User-Agent".
          switch (fieldName)
          {
               case "Accept":
                    accept = fieldValue;
               return true;
               case "Connection":
                    connection = fieldValue;
               return true;
               case "Host":
                    host = fieldValue;
               return true;
               case "User-Agent":
                    userAgent = fieldValue;
               return true;
          }
          // A false return makes the base class log the field as unwanted; its value remains in
          // the header map.
          return false;
     }
}
