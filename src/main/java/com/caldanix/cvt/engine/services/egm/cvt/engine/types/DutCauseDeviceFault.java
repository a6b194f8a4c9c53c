/*
 * Request to cause a device fault, bound to the dut-cause-device-fault element. Annotations tie
 * its seven string fields to XML attributes: device-class, device-id and event-code are required,
 * while title, theme-id, paytable-id and denom-id are optional with an empty default. The Java
 * constructor stores all seven values as given. getInstance builds an instance from XML by passing
 * the parsed root element to the element constructor, which assigns none of the fields itself.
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

@JaxbElement( name = DutCauseDeviceFault.ELEMENT_NAME )
public class DutCauseDeviceFault extends DutRequest {

   public static final String ELEMENT_NAME = "dut-cause-device-fault";

   /**
    * Optional here with an empty default, whereas the clear-fault request marks title as required.
    */
   @JaxbElementAttributeAnnotation( name = "title", required = false, defaultValue = "" )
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

   @ClassUtil.InvokedByReflection
   public static DutCauseDeviceFault getInstance( final XmlContent content ) throws DutRequest.DutRequestException {
      try {

         final Document document = W3CUtils.parse( content );
         return new DutCauseDeviceFault( document.getDocumentElement() );

      } catch( W3CUtils.W3CUtilsException e ) {
         throw new DutRequestException( e );
      }
   }

   /**
    * Public and annotated as ClassUtil.NewInstanceConstructor, so reflective creation from an
    * element can reach it. All of its work is delegated to DutRequest.
    */
   @ClassUtil.NewInstanceConstructor
   public DutCauseDeviceFault( final Element root ) {
      super( root );
   }

   public DutCauseDeviceFault( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events
                              , final DutAction.WaitForRequest waitForRequest, final String title, final String deviceClass, final String deviceId, final String themeId, final String paytableId, final String denomId
                              , final String eventCode ) {
      // Values are stored exactly as passed. Nothing here checks the required flags or applies the
      // empty defaults, so a null themeId stays null.
      super( timeout, name, startTestCaseMessageId, events, waitForRequest );
      this.title = title;
      this.deviceClass = deviceClass;
      this.deviceId = deviceId;
      this.themeId = themeId;
      this.paytableId = paytableId;
      this.denomId = denomId;
      this.eventCode = eventCode;
   }

   /**
    * Each getter is annotated as invoked by reflection and returns the stored value unchanged.
    */
   @ClassUtil.InvokedByReflection
   public String getDenomId() {
      return denomId;
   }

   @ClassUtil.InvokedByReflection
   public String getDeviceClass() {
      return deviceClass;
   }

   @ClassUtil.InvokedByReflection
   public String getDeviceId() {
      return deviceId;
   }

   @ClassUtil.InvokedByReflection
   public String getEventCode() {
      return eventCode;
   }

   @ClassUtil.InvokedByReflection
   public String getPaytableId() {
      return paytableId;
   }

   @ClassUtil.InvokedByReflection
   public String getThemeId() {
      return themeId;
   }

   @ClassUtil.InvokedByReflection
   public String getTitle() {
      return title;
   }

}
