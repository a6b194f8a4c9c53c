/*
 * Request to insert a bank note, bound to the dut-insert-note element. It has three required
 * attributes: device-id, currency-id and denom-id. The public constructor stores those three
 * values as passed. getInstance parses XML and routes the root element through the package-private
 * element constructor.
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

@JaxbElement( name = DutInsertNoteRequest.ELEMENT_NAME )
public final class DutInsertNoteRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-insert-note";

   /**
    * All three attributes are marked required with no default, unlike the optional denom-id on the
    * fault requests.
    */
   @JaxbElementAttributeAnnotation( name = "device-id", required = true )
   private String deviceId;

   @JaxbElementAttributeAnnotation( name = "currency-id", required = true )
   private String currencyId;

   @JaxbElementAttributeAnnotation( name = "denom-id", required = true )
   private String denomId;

   /**
    * Declared to return DutRequest rather than DutInsertNoteRequest, so callers needing the
    * device, currency or denomination getters must cast the result. Parse failures are wrapped in
    * DutRequestException.
    */
   public static DutRequest getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutInsertNoteRequest( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   public DutInsertNoteRequest( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest, final String deviceId, final String currencyId, final String denomId ) {
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
      this.deviceId = deviceId;
      this.currencyId = currencyId;
      this.denomId = denomId;
   }

   DutInsertNoteRequest( final Element root ) {
      super( root );
   }

   /**
    * These getters return the fields directly and carry no reflection annotation.
    */
   public String getCurrencyId() {
      return this.currencyId;
   }

   public String getDenomId() {
      return this.denomId;
   }

   public String getDeviceId() {
      return this.deviceId;
   }
}
