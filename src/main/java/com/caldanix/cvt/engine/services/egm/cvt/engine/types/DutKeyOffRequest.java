/*
 * Key-off request bound to the dut-key-off element, adding one required attribute, key-off-type,
 * to DutRequest. The public constructor takes the type as a plain string and stores it without
 * checks. getInstance parses XML and passes the root element to the private element constructor,
 * the only way to build one from an element.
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
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;

@JaxbElement( name = DutKeyOffRequest.ELEMENT_NAME )
public final class DutKeyOffRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-key-off";

   @JaxbElementAttributeAnnotation( name = "key-off-type", required = true )
   private String keyOffType;

   /**
    * Any W3CUtilsException raised while parsing is rethrown as DutRequestException, with the
    * original exception as cause.
    */
   public static DutKeyOffRequest getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutKeyOffRequest( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   public DutKeyOffRequest( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest, final String keyOffType ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
      this.keyOffType = keyOffType;
   }

   private DutKeyOffRequest( final Element root ) {
      super( root );
   }

   /**
    * Returns the string as stored; no set of allowed values is enforced here.
    */
   public String getKeyOffType() {
      return keyOffType;
   }
}
