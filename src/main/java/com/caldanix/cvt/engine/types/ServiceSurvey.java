/*
 * XML-mapped set of network service types, each with an enabled flag, held in a map keyed by type.
 * A survey is read from a stream or from XML content by parsing it and unmarshalling the
 * document's root element, or it is built empty and filled with add. isDefined and isEnabled query
 * the map, and toXml marshals it back as service elements.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.NetworkServiceType;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbMapAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = "service-survey", namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0", schema = "tcd.xsd")
public class ServiceSurvey implements UberCollection {
	
	public ServiceSurvey() {
	}

	/**
	 * Parsing errors surface as W3CUtilsException; the unmarshaller then reads from the document's
	 * root element.
	 */
	public ServiceSurvey( final InputStream is ) throws W3CUtils.W3CUtilsException {
		this( W3CUtils.parse( is ) );
	}

	public ServiceSurvey( final XmlContent content ) throws W3CUtils.W3CUtilsException {
		this( W3CUtils.parse( content ) );
	}

	private ServiceSurvey( final Document document ) {
		this( document.getDocumentElement() );
	}
	
	private ServiceSurvey( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public void add( final NetworkServiceType serviceType ) {
		add( serviceType, true );
	}
	
	/**
	 * A later add for the same type replaces the earlier Service, so its enabled flag wins.
	 */
	public void add( final NetworkServiceType serviceType, final boolean enabled ) {
		services.put( serviceType, new Service( serviceType, enabled ) );
	}
	
	public int getSize() {
		return services.size();
	}

	public boolean isDefined( final NetworkServiceType serviceType ) {
		return services.containsKey( serviceType );
	}
	
	public boolean isEmpty() {
		return services.isEmpty();
	}
	
	/**
	 * A type that was never added reports false, just like one that was added as disabled.
	 */
	public boolean isEnabled( final NetworkServiceType serviceType ) {
		final Service service = services.get( serviceType );
		if( service == null ) {
			return false;
		}
		return service.isEnabled();
	}

	@Override
	public String toString() {
		return "ServiceSurvey( services=" + services.size() + " )";
	}
	
	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	static final String ELEMENT_NAME = "service-survey";

	/**
	 * When unmarshalling, each Service is keyed by the value returned from its getServiceType
	 * method.
	 */
	@JaxbMapAnnotation( name = "services", keyMethod = "getServiceType", valueType = Service.class, namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0" )
	private final Map<NetworkServiceType, Service> services = CollectionUtil.<NetworkServiceType, Service>newMap( "services", NetworkServiceType.class ); 

	@JaxbElement( name = "service" )
	public static class Service {

		/**
		 * Both fields are preset before the unmarshaller fills them from the service element.
		 */
		@ClassUtil.NewInstanceConstructor
		Service( final Element root ) {
			enabled = false;
			serviceType = null;
			new XmlUnmarshaller().unmarshall( this, root );
		}

		Service( final NetworkServiceType serviceType, final boolean enabled ) {
			this.serviceType = serviceType;
			this.enabled = enabled;
		}
		
		public NetworkServiceType getServiceType() {
			return serviceType;
		}
		
		public boolean isEnabled() {
			return enabled;
		}
		
		final static String ELEMENT_NAME2 = "service";
		
		/**
		 * The XML default of true matches add(serviceType), which also enables the service when no
		 * flag is given.
		 */
		@JaxbElementAttributeAnnotation( name = "enabled", required = false, defaultValue = "true" )
		private final boolean enabled;
		
		@JaxbElementAttributeAnnotation( name = "type", required = true )
		private final NetworkServiceType serviceType;
	}

}
