/*
 * Describes a device-under-test request to play a game, adding theme, paytable, device and
 * denomination ids to the common DutRequest data. There are two ways to build it. The public
 * constructor passes the timeout, role, start message id, events and wait condition to DutRequest
 * and then stores the four ids. getInstance parses XML content and hands the root element to the
 * element constructor. The getters only return the stored strings.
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

/**
 * Binds the class to the dut-play-game XML element; the four fields below map to required
 * attributes of that element.
 */
@JaxbElement(name = DutPlayGameRequest.ELEMENT_NAME)
public class DutPlayGameRequest extends DutRequest {

   static final String ELEMENT_NAME = "dut-play-game";

   public static DutPlayGameRequest getInstance(final XmlContent content) throws DutRequestException {
      try {
         final Document doc = W3CUtils.parse(content);
         return new DutPlayGameRequest(doc.getDocumentElement());
      } catch (final W3CUtils.W3CUtilsException ex) {
         // A parse failure reaches callers as DutRequestException, the only checked exception
         // getInstance declares.
         throw new DutRequestException(ex);
      }
   }

   @JaxbElementAttributeAnnotation(name = "denom-id", required = true)
   private String denomId;

   @JaxbElementAttributeAnnotation(name = "device-id", required = true)
   private String deviceId;

   @JaxbElementAttributeAnnotation(name = "paytable-id", required = true)
   private String paytableId;

   @JaxbElementAttributeAnnotation(name = "theme-id", required = true)
   private String themeId;

   public DutPlayGameRequest(final UberDuration timeout, final String role,
         final MessageIdType startTestCaseMessageId,
         final Collection<OneEventOf> events,
         final DutAction.WaitForRequest waitFor,
         final String themeId,
         final String paytableId,
         final String deviceId,
         final String denomId
   ) {
      super(timeout, role, startTestCaseMessageId, events, waitFor);

      this.themeId = themeId;
      this.paytableId = paytableId;
      this.deviceId = deviceId;
      this.denomId = denomId;

   }

   /**
    * Assigns none of the four ids itself, so they keep whatever super(element) sets or else stay
    * null.
    */
   DutPlayGameRequest(final Element element) {
      super(element);
   }

   public String getDenomId() {
      return denomId;
   }

   public String getDeviceId() {
      return deviceId;
   }

   public String getPaytableId() {
      return paytableId;
   }

   public String getThemeId() {
      return themeId;
   }

}
