/*
 * Cash-out request for the dut-cash-out element, carrying only DutRequest's own data. Its element
 * constructor and element name constant are public, so code in other packages can build it from an
 * already parsed element. It can also be built from raw XML through getInstance or from explicit
 * values through the five-argument constructor.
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

@JaxbElement( name = DutCashOut.ELEMENT_NAME )
public final class DutCashOut extends DutRequest {

   public static final String ELEMENT_NAME = "dut-cash-out";

   @ClassUtil.InvokedByReflection
   public static DutCashOut getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutCashOut( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         // A parse failure surfaces as DutRequestException wrapping the original
         // W3CUtilsException, so the cause is kept for callers.
         throw new DutRequestException( e );
      }
   }

   public DutCashOut( final Element root ) {
      super( root );
   }

   public DutCashOut( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
   }

}
