/*
 * Wraps a component together with its registry id for the filing cabinet and rebuilds it from XML.
 * toXml writes the id as the "component-id" attribute and adds a "component-object" child holding
 * the object's class name, and the object then writes its own content into that child. The Element
 * constructor reverses this: it parses the id, loads the named class and calls its public
 * constructor that takes an Element, passing the first element child. So every stored component
 * class needs such a constructor.
 */
package com.caldanix.cvt.engine.services.componentregistry.types;

import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceApi.FilingCabinetObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContentBuilder.XElement;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ClassUtil.ClassUtilException;
import uber.prime.utils.ClassUtil.InvokedByReflection;
import uber.prime.utils.ClassUtil.NewInstanceConstructor;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

public class ComponentRegistryObjectImpl implements ComponentRegistryObject {
	private final ComponentRegistryId id;
	private final FilingCabinetObject object;

	public ComponentRegistryObjectImpl(final ComponentRegistryId id, final FilingCabinetObject object) {
		super();
		this.id = ValidateUtils.notNull( id, "ID cannot be NULL" );
		this.object = ValidateUtils.notNull( object, "Object cannot be NULL" );
	}

	@NewInstanceConstructor
	public ComponentRegistryObjectImpl(final Element root) throws UberRuntimeException {
		super();

		try {
			final String attributeValue = W3CUtils.getAttribute( root, "component-id" );

			// An id string that doesn't match the registry pattern is logged and then raised as
			// "Invalid ID".
			this.id = ComponentRegistryId.newInstance( attributeValue ).orElseThrow(
					() -> new UberRuntimeException( "Invalid ID" ) );

			final Element componentElement = W3CUtils.getChild( root, "component-object" );
			final String className = W3CUtils.getAttribute( componentElement, "component-class-name" );

			if ( ( className == null ) || className.isEmpty() ) {
				throw new UberRuntimeException( "Invalid class-name attribute" );
			}

			final Class<?> clazz = ClassUtil.forName( className );
			// getConstructor sees only public constructors, so a non-public Element constructor
			// ends in NoSuchMethodException.
			final Constructor<?> constructor = clazz.getConstructor( Element.class );
			// Only the first element child of component-object is passed, so a component's toXml
			// must put its content under one child element.
			this.object =
					(FilingCabinetObject) constructor.newInstance( W3CUtils.getFirstChild( componentElement,
							Node.ELEMENT_NODE ) );
		}
		catch ( ClassUtilException | NoSuchMethodException | SecurityException | InstantiationException |
				IllegalAccessException | IllegalArgumentException | InvocationTargetException e ) {
			// Reflective errors, including exceptions thrown inside the component's constructor
			// (which arrive wrapped in InvocationTargetException), reach the caller as
			// UberRuntimeException.
			throw new UberRuntimeException( e );
		}
	}

	@Override
	@InvokedByReflection
	public ComponentRegistryId getId() {
		return id;
	}

	@Override
	@InvokedByReflection
	public FilingCabinetObject getObject() {
		return object;
	}

	@Override
	public void toXml(final XElement root) {
		root.addAttribute( "component-id", id.toString() );

		final XElement objectElement = root.addElement( "component-object" );
		// getName gives the binary name ("$" for nested classes), the form that the Element
		// constructor passes back to ClassUtil.forName.
		objectElement.addAttribute( "component-class-name", object.getClass().getName() );
		object.toXml( objectElement );
	}
}
