/*
 * Describes a device-under-test request that sets one named option to a value, on top of the
 * common DutRequest fields. The public constructor forwards the shared request data to DutRequest
 * and stores option and value. getInstance parses XML content and passes its root element to the
 * element constructor, rethrowing parse errors wrapped in DutRequestException.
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

@JaxbElement(name = DutSetOptionRequest.ELEMENT_NAME)
public class DutSetOptionRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-set-option";

   public static DutSetOptionRequest getInstance(final XmlContent content) throws DutRequestException {
      try {
         final Document doc = W3CUtils.parse(content);
         return new DutSetOptionRequest(doc.getDocumentElement());
      } catch (final W3CUtils.W3CUtilsException ex) {
         throw new DutRequestException(ex);
      }
   }

   /**
    * Option and value are both required string attributes of the dut-set-option element, and the
    * value is kept as text.
    */
   @JaxbElementAttributeAnnotation(name = "option", required = true)
   private String option;

   @JaxbElementAttributeAnnotation(name = "value", required = true)
   private String value;

   public DutSetOptionRequest(final UberDuration timeout, final String role,
         final MessageIdType startTestCaseMessageId,
         final Collection<OneEventOf> events,
         final DutAction.WaitForRequest waitFor,
         final String option,
         final String value
   ) {
      super(timeout, role, startTestCaseMessageId, events, waitFor);
      this.option = option;
      this.value = value;
   }

   /**
    * Sets neither option nor value here, so they hold whatever super(element) assigns or else
    * remain null.
    */
   DutSetOptionRequest(final Element element) {
      super(element);

   }

   public String getOption() {
      return option;
   }

   public String getValue() {
      return value;
   }

}
