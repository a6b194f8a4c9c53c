/*
 * Carries the details of a product license: customer, product, dates, validity flags and a
 * name-to-value feature map. An instance is built in one of three ways: placeholder values for a
 * blank instance, reflective unmarshalling from a cvt-license-info XML element, or copying from a
 * LicenseInfoSkeleton. Every scalar field is final. The one mutable piece is the feature map,
 * which getLicenseFeatures hands out directly. isFeatureEnabled answers feature queries from that
 * map and treats anything but the exact string "true" as disabled.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import java.util.Calendar;
import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleMapAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Binds instances to the cvt-license-info XML element through the shared name constant.
 */
@JaxbElement( name = CvtLicenseInfo.ELEMENT_NAME )
public class CvtLicenseInfo
{

  public static final String ELEMENT_NAME = "cvt-license-info"; //$NON-NLS-1$

  @JaxbElementAttributeAnnotation( name = "company-name", required = true )
  private final String companyName;

  @JaxbElementAttributeAnnotation( name = "contact-name", required = true )
  private final String contactName;

  @JaxbElementAttributeAnnotation( name = "customer-id", required = true )
  private final String customerId;

  @JaxbElementAttributeAnnotation( name = "issued-on", required = true )
  private final Calendar issuedOn;

  @JaxbSimpleMapAnnotation( name = "license-features" )
  private final Map< String, String > licenseFeatures;

  @JaxbElementAttributeAnnotation( name = "license-month", required = true )
  private final String licenseMonth;

  @JaxbElementAttributeAnnotation( name = "license-number", required = true )
  private final String licenseNumber;

  @JaxbElementAttributeAnnotation( name = "license-year", required = true )
  private final String licenseYear;

  @JaxbElementAttributeAnnotation( name = "load-message", required = true )
  private final String loadMessage;

  @JaxbElementAttributeAnnotation( name = "location-id", required = true )
  private final String locationId;

  @JaxbElementAttributeAnnotation( name = "product-expiration-date", required = true )
  private final Calendar productExpirationDate;

  @JaxbElementAttributeAnnotation( name = "product-expiration-date-delta", required = true )
  private final String productExpirationDateDelta;

  /**
   * With no production attribute the declared default makes the license a production one; valid
   * below works the same way.
   */
  @JaxbElementAttributeAnnotation( name = "production", required = false, defaultValue = "true" )
  private final boolean production;

  @JaxbElementAttributeAnnotation( name = "product-line-key", required = true )
  private final String productLineKey;

  @JaxbElementAttributeAnnotation( name = "product-mac-address", required = true )
  private final String productMacAddress;

  @JaxbElementAttributeAnnotation( name = "product-name", required = true )
  private final String productName;

  @JaxbElementAttributeAnnotation( name = "product-version", required = true )
  private final String productVersion;

  @JaxbElementAttributeAnnotation( name = "valid", required = false, defaultValue = "true" )
  private final boolean valid;

  /**
   * Fills every field with readable placeholder text or the current date, so no field of a blank
   * instance is null.
   */
  public CvtLicenseInfo()
  {
    companyName = "Company Name"; //$NON-NLS-1$
    contactName = "Contact Name"; //$NON-NLS-1$
    customerId = "Customer ID"; //$NON-NLS-1$
    issuedOn = DateUtil.newInstance();
    loadMessage = ""; //$NON-NLS-1$

    // Calendar.MONTH counts from zero, so a date in March yields "2" here, while the year is
    // stored as the full year number.
    licenseMonth = Integer.toString( DateUtil.newInstance().get( Calendar.MONTH ) );
    licenseYear = Integer.toString( DateUtil.newInstance().get( Calendar.YEAR ) );
    licenseNumber = "License Number"; //$NON-NLS-1$

    locationId = "Location ID"; //$NON-NLS-1$
    productExpirationDate = DateUtil.newInstance();
    production = true;
    productLineKey = "Product Line Key"; //$NON-NLS-1$
    productMacAddress = "00-00-00-00-00-00"; //$NON-NLS-1$
    productName = "Product Name"; //$NON-NLS-1$
    productVersion = "Product Version"; //$NON-NLS-1$

    productExpirationDateDelta = "Product Expiration Date Delta"; //$NON-NLS-1$
    valid = true;

    // The feature map starts empty, so isFeatureEnabled returns false for every name.
    licenseFeatures = CollectionUtil.newTreeMap( "licenseFeatures", String.class ); //$NON-NLS-1$
  } /* ctor */

  /**
   * Marked as the constructor used when instances are created reflectively from an element.
   */
  @ClassUtil.NewInstanceConstructor
  public CvtLicenseInfo( final Element root )
  {
    // Define null values for final fields that will be
    // initialized via reflection basically.
    companyName = null;
    contactName = null;
    customerId = null;
    issuedOn = null;
    loadMessage = null;

    licenseMonth = null;
    licenseNumber = null;
    licenseYear = null;
    locationId = null;
    productExpirationDate = null;
    // Both booleans start as true, the same value the annotations declare as the default for a
    // missing attribute.
    production = true;
    productLineKey = null;
    productMacAddress = null;
    productName = null;
    productVersion = null;

    productExpirationDateDelta = null;
    valid = true;

    // The map is created up front so the field is non-null even when the element lists no
    // features.
    licenseFeatures = CollectionUtil.newTreeMap( "licenseFeatures", String.class ); //$NON-NLS-1$

    // Must come after every final field has been assigned, as Java requires; the unmarshaller then
    // overwrites them by reflection from the element's attributes.
    new XmlUnmarshaller().unmarshall( this, root );
  } /* ctor */

  public CvtLicenseInfo( final LicenseInfoSkeleton license )
  {
    // Checks the source before any of its getters is called.
    ValidateUtils.notNull( license );

    companyName = license.getCompanyName();
    contactName = license.getContactName();
    customerId = license.getCustomerId();
    issuedOn = license.getIssuedOn();
    licenseMonth = license.getLicenseMonth();
    licenseNumber = license.getLicenseNumber();
    licenseYear = license.getLicenseYear();
    loadMessage = license.getLoadMessage();
    locationId = license.getLocationId();
    productExpirationDate = license.getProductExpirationDate();
    productExpirationDateDelta = license.getProductExpirationDateDelta();
    productLineKey = license.getProductLineKey();
    productMacAddress = license.getProductMacAddress();
    productName = license.getProductName();
    productVersion = license.getProductVersion();

    production = license.isProduction();
    valid = license.isValid();

    licenseFeatures = CollectionUtil.newTreeMap( "licenseFeatures", String.class ); //$NON-NLS-1$
    // Entries are copied into this object's own map, so later changes to the source's feature map
    // are not seen here.
    licenseFeatures.putAll( license.getFeatures() );
  } /* ctor */

  /**
   * @return the companyName
   */
  public String getCompanyName()
  {
    return companyName;
  }

  /**
   * @return the contactName
   */
  public String getContactName()
  {
    return contactName;
  }

  /**
   * @return the customerId
   */
  public String getCustomerId()
  {
    return customerId;
  }

  /**
   * @return the issuedOn
   */
  public Calendar getIssuedOn()
  {
    return issuedOn;
  }

  /**
   * @return the licenseFeatures
   */
  public Map< String, String > getLicenseFeatures()
  {
    // Returns the live map, not a copy, so a caller's changes alter what isFeatureEnabled reports.
    return licenseFeatures;
  } /* getLicenseFeatures() */

  /**
   * @return the licenseMonth
   */
  public String getLicenseMonth()
  {
    return licenseMonth;
  }

  /**
   * @return the licenseNumber
   */
  public String getLicenseNumber()
  {
    return licenseNumber;
  }

  /**
   * @return the licenseYear
   */
  public String getLicenseYear()
  {
    return licenseYear;
  }

  /**
   * @return the loadMessage
   */
  public String getLoadMessage()
  {
    return loadMessage;
  }

  /**
   * @return the locationId
   */
  public String getLocationId()
  {
    return locationId;
  }

  /**
   * @return the productExpirationDate
   */
  public Calendar getProductExpirationDate()
  {
    return productExpirationDate;
  }

  /**
   * @return the productExpirationDateDelta
   */
  public String getProductExpirationDateDelta()
  {
    return productExpirationDateDelta;
  }

  /**
   * @return the productLineKey
   */
  public String getProductLineKey()
  {
    return productLineKey;
  }

  /**
   * @return the productMacAddress
   */
  public String getProductMacAddress()
  {
    return productMacAddress;
  }

  /**
   * @return the productName
   */
  public String getProductName()
  {
    return productName;
  }

  /**
   * @return the productVersion
   */
  public String getProductVersion()
  {
    return productVersion;
  }

  /**
   * @param feature The feature name.
   * @return Whether the feature's value is "true".
   */
  public boolean isFeatureEnabled( final String feature )
  {
    // Lookup uses the exact feature name; an unknown name gives null and thus false.
    final String value = licenseFeatures.get( feature );

    if ( value == null )
    {
      return false;
    }
    // The comparison is case-sensitive: "true" enables a feature, while "TRUE", "yes" or "1" all
    // count as disabled.
    return value.equals( "true" ); //$NON-NLS-1$
  }

  /**
   * @return the valid
   */
  public boolean isValid()
  {
    return valid;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Prints only validity, product name and company name, leaving the other fields out.
    return "CvtLicenseInfo( valid=" + valid + ", productName=" + productName + ", companyName=" + companyName + " )"; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
  }

} /* class */
