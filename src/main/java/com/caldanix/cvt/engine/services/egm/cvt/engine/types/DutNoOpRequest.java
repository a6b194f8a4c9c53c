/*
 * Request for the dut-no-op element that carries only DutRequest's common data, with no attributes
 * of its own. It can be built in code from timeout, name, start message id, events and wait
 * setting. It can also be built from XML through getInstance, which parses the content and passes
 * the root element to the package-private constructor.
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

@JaxbElement( name = DutNoOpRequest.ELEMENT_NAME )
public class DutNoOpRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-no-op";

   /**
    * Annotated as invoked by reflection. Parse failures surface as DutRequestException wrapping
    * the W3CUtilsException.
    */
   @ClassUtil.InvokedByReflection
   public static DutNoOpRequest getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutNoOpRequest( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   public DutNoOpRequest( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
   }

   DutNoOpRequest( final Element root ) {
      super( root );
   }

}
