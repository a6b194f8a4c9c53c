/*
 * Collects everything a test case needs before it can run, read from the requirements element: the
 * device mapping, configuration values, network services, DUT actions, host count and scope. The
 * constructor first gives every field an empty or default value and only then unmarshalls, so
 * absent child elements leave usable empty objects rather than null. Two nested holders each wrap
 * one child list in its own element.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.ScopeType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * What a test needs before it can run: devices, option values, hosts, network services and DUT
 * actions (steps that need a person at the EGM), and its scope.
 */
@JaxbElement( name = "requirements", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class Requirements {

	@JaxbElementObjectAnnotation( name = "required-configurations", required = false, ignoreIfEmpty = true, ordinal = 2 )
	private RequiredConfigurations requiredConfigurations;

	@JaxbElementObjectAnnotation( name = "required-device-mapping", required = false, ordinal = 1 )
	private RequiredDeviceMapping requiredDeviceMapping;

	@JaxbElementObjectAnnotation( name = "required-dut-actions", required = false, ignoreIfEmpty = true, ordinal = 4 )
	private RequiredDutActions requiredDutActions;

	/**
	 * The attribute text is parsed through RequiredHostsType, so the default "1+" means one or
	 * more hosts.
	 */
	@JaxbElementAttributeAnnotation( name = "required-hosts", required = false, defaultValue = "1+" )
	private RequiredHostsType requiredHosts;

	@JaxbElementObjectAnnotation( name = "required-network-services", required = false, ignoreIfEmpty = true, ordinal = 3 )
	private RequiredNetworkServices requiredNetworkServices;

	@JaxbElementAttributeAnnotation( name = "scope", required = false, defaultValue = "SUFFICIENT" )
	private ScopeType scope;

	@ClassUtil.NewInstanceConstructor
	Requirements( final Element root ) {
		// These values match the annotations' defaults and are set before unmarshalling, so the
		// getters never return null for sections the file omits. Setting them after the unmarshall
		// call would overwrite whatever the file holds.
		this.requiredConfigurations = new RequiredConfigurations();
		this.requiredDeviceMapping = new RequiredDeviceMapping();
		this.requiredDutActions = new RequiredDutActions();
		this.requiredHosts = new RequiredHostsType( "1+" );
		this.requiredNetworkServices = new RequiredNetworkServices();
		this.scope = ScopeType.SUFFICIENT;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public RequiredConfigurations getRequiredConfigurations() {
		return requiredConfigurations;
	}

	public RequiredDeviceMapping getRequiredDeviceMapping() {
		return requiredDeviceMapping;
	}

	public List<String> getRequiredDutActions() {
		// Returns the nested holder's live list of action names, reading its private field
		// directly because the holder is a nested class.
		return requiredDutActions.dutActions;
	}

	public RequiredHostsType getRequiredHosts() {
		return requiredHosts;
	}

	/**
	 * (Spelled as its callers spell it.)
	 */
	public RequiredNetworkServices getRequiredNetworkServiecs() {
		return requiredNetworkServices;
	}

	/**
	 * True only for the CONTINUOUS scope. The default SUFFICIENT, and every other scope, gives
	 * false.
	 */
	public boolean isContinuous() {
		return scope == ScopeType.CONTINUOUS;
	}

	public ScopeType getScope() {
		return scope;
	}

	@Override
	public String toString() {
		return "Requirements( scope=" + scope + ", requiredHosts=" + requiredHosts + ", " + requiredDeviceMapping + " )";
	}

	@JaxbElement( name = "required-network-services", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class RequiredNetworkServices {

		/**
		 * Created with the holder, so it is empty rather than null when there are no
		 * required-network-service children.
		 */
		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "required-network-service", type = RequiredNetworkService.class ) )
		private final List<RequiredNetworkService> requiredNetworkServices = new ArrayList<>();

		RequiredNetworkServices() {
		}

		@ClassUtil.NewInstanceConstructor
		RequiredNetworkServices( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public List<RequiredNetworkService> getRequiredNetworkServices() {
			return requiredNetworkServices;
		}

		public boolean isEmpty() {
			return requiredNetworkServices.isEmpty();
		}
	}

	/**
	 * Names of the DUT actions (e.g. insert-note) that the test asks a person to do.
	 */
	@JaxbElement( name = "required-dut-actions", namespaceURI = TestCaseDefinition.NAMESPACE )
	static final class RequiredDutActions {

		/**
		 * The text of each required-dut-action child becomes one string in this list.
		 */
		@JaxbSimpleListAnnotation( name = "required-dut-action" )
		private final List<String> dutActions = new ArrayList<>();

		RequiredDutActions() {
		}

		@ClassUtil.NewInstanceConstructor
		RequiredDutActions( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public boolean isEmpty() {
			return dutActions.isEmpty();
		}
	}
}
