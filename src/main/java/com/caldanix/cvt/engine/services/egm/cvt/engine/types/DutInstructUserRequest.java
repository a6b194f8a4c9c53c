/*
 * Request carrying instruction text for a user, bound to the dut-instruct-user element with one
 * required text attribute. The Java constructor formats a message and its arguments into that
 * text. getInstance builds the request from parsed XML via the package-private element
 * constructor. toString adds the text to the common request details.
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
import uber.prime.utils.TextUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;

@JaxbElement( name = DutInstructUserRequest.ELEMENT_NAME )
public final class DutInstructUserRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-instruct-user";

   @JaxbElementAttributeAnnotation( name = "text", required = true )
   private String text;

   /**
    * Annotated as invoked by reflection. Parse failures become DutRequestException, keeping the
    * W3CUtilsException as cause.
    */
   @ClassUtil.InvokedByReflection
   public static DutInstructUserRequest getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutInstructUserRequest( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   /**
    * msg and args are passed to TextUtil.format once, at construction. The stored text is
    * therefore already final, and getText returns it without reformatting.
    */
   public DutInstructUserRequest( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest, final String msg, final Object... args ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
      this.text = TextUtil.format( msg, args );
   }

   DutInstructUserRequest( final Element root ) {
      super( root );
   }

   public String getText() {
      return this.text;
   }

   @Override
   public String toString() {
      // Calls toDisplayable() on the result of getTicket(), so a null ticket would make toString
      // throw.
      return this.getClass().getSimpleName() + "( ticket=" + getTicket().toDisplayable() + ", name=" + getName() + ", timeout=" + getTimeout() + ", text=" + text + ", waitForRequest=" + getWaitForRequest() + " )";
   }
}
