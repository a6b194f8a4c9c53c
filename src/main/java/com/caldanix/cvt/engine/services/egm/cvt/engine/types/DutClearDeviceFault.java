/*
 * Request to clear a device fault, bound to the dut-clear-device-fault element and matching the
 * cause-fault request field for field. Here title is a required attribute alongside device-class,
 * device-id and event-code, while theme-id, paytable-id and denom-id default to empty. The Java
 * constructor stores all seven values directly. getInstance parses XML and passes the root element
 * to the public element constructor, which assigns no field itself.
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

@JaxbElement( name = DutClearDeviceFault.ELEMENT_NAME )
public class DutClearDeviceFault extends DutRequest {

   public static final String ELEMENT_NAME = "dut-clear-device-fault";

   /**
    * Required here, unlike the cause-fault request, where title is optional with an empty default.
    */
   @JaxbElementAttributeAnnotation( name = "title", required = true )
   private String title;

   @JaxbElementAttributeAnnotation( name = "device-class", required = true )
   private String deviceClass;

   @JaxbElementAttributeAnnotation( name = "device-id", required = true )
   private String deviceId;

   @JaxbElementAttributeAnnotation( name = "theme-id", required = false, defaultValue = "" )
   private String themeId;

   @JaxbElementAttributeAnnotation( name = "paytable-id", required = false, defaultValue = "" )
   private String paytableId;

   @JaxbElementAttributeAnnotation( name = "denom-id", required = false, defaultValue = "" )
   private String denomId;

   @JaxbElementAttributeAnnotation( name = "event-code", required = true )
   private String eventCode;

   /**
    * Parses the content and builds the request from its root element. A W3CUtilsException is
    * rethrown as DutRequestException with the original as cause.
    */
   public static DutClearDeviceFault getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutClearDeviceFault( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   /**
    * Public and annotated as ClassUtil.NewInstanceConstructor, so reflective creation from an
    * element can use it.
    */
   @ClassUtil.NewInstanceConstructor
   public DutClearDeviceFault( final Element root ) {
      super( root );
   }

   public DutClearDeviceFault( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest, final String title, final String deviceClass, final String deviceId, final String themeId, final String paytableId, final String denomId, final String eventCode ) {
      // No value is checked against the required flags here, so a null title or event code passed
      // in is stored as is.
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
      this.title = title;
      this.deviceClass = deviceClass;
      this.deviceId = deviceId;
      this.themeId = themeId;
      this.paytableId = paytableId;
      this.denomId = denomId;
      this.eventCode = eventCode;
   }

   public String getDenomId() {
      return denomId;
   }

   public String getDeviceClass() {
      return deviceClass;
   }

   public String getDeviceId() {
      return deviceId;
   }

   public String getEventCode() {
      return eventCode;
   }

   public String getPaytableId() {
      return paytableId;
   }

   public String getThemeId() {
      return themeId;
   }

   public String getTitle() {
      return title;
   }

}
