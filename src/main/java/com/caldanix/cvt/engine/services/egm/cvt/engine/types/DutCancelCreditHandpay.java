/*
 * Request type for the cancel-credit-handpay element, with no fields beyond DutRequest.
 * getInstance parses XML content and passes the root element to the private constructor. The
 * public constructor builds the same request directly from timeout, name, start message id, events
 * and wait setting.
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

@JaxbElement( name = DutCancelCreditHandpay.ELEMENT_NAME )
public class DutCancelCreditHandpay extends DutRequest {

   static final String ELEMENT_NAME = "cancel-credit-handpay";

   public static DutCancelCreditHandpay getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         // The root element is handed to the superclass constructor; nothing else in the parsed
         // document is kept here.
         return new DutCancelCreditHandpay( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   public DutCancelCreditHandpay( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
   }

   private DutCancelCreditHandpay( final Element root ) {
      super( root );
   }

}
