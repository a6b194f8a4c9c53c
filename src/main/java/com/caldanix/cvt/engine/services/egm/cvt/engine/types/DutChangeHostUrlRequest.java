/*
 * Request asking the device under test to change a host URL, bound to the dut-change-host-url
 * element. It has two required attributes, host-id and host-url. Code builds it with the
 * seven-argument constructor, which stores both values as given. getInstance instead parses XML
 * and hands the root element to the package-private element constructor.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.types;

import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;

@JaxbElement( name = DutChangeHostUrlRequest.ELEMENT_NAME )
public class DutChangeHostUrlRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-change-host-url";

   /**
    * Both attributes are marked required and have no default, unlike the optional attributes on
    * the fault requests.
    */
   @JaxbElementAttributeAnnotation( name = "host-id", required = true )
   private String hostId;

   @JaxbElementAttributeAnnotation( name = "host-url", required = true )
   private String hostUrl;

   public static DutChangeHostUrlRequest getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutChangeHostUrlRequest( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         // Parse failures are rethrown as DutRequestException with the W3CUtilsException as cause.
         throw new DutRequestException( e );
      }
   }

   public DutChangeHostUrlRequest( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest, final String hostId, final String hostUrl ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
      this.hostId = hostId;
      this.hostUrl = hostUrl;
   }

   DutChangeHostUrlRequest( final Element root ) {
      super( root );
   }

   /**
    * Both getters are annotated as invoked by reflection.
    */
   @ClassUtil.InvokedByReflection
   public String getHostId() {
      return hostId;
   }

   @ClassUtil.InvokedByReflection
   public String getHostUrl() {
      return hostUrl;
   }
}
