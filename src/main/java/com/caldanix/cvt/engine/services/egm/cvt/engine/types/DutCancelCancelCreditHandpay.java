/*
 * Request type for the cancel-cancel-credit-handpay element, adding no fields of its own to
 * DutRequest. Instances come either from the five-value constructor in code or from getInstance.
 * getInstance parses XML content and hands the document's root element to the private element
 * constructor, so it is the only way to build one from XML.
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

@JaxbElement( name = DutCancelCancelCreditHandpay.ELEMENT_NAME )
public class DutCancelCancelCreditHandpay extends DutRequest {

   static final String ELEMENT_NAME = "cancel-cancel-credit-handpay";

   /**
    * Annotated as invoked by reflection. Wraps any W3CUtilsException from parsing in
    * DutRequestException, so callers see a single checked failure type.
    */
   @ClassUtil.InvokedByReflection
   public static DutCancelCancelCreditHandpay getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutCancelCancelCreditHandpay( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   public DutCancelCancelCreditHandpay( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
   }

   private DutCancelCancelCreditHandpay( final Element root ) {
      super( root );
   }

}
