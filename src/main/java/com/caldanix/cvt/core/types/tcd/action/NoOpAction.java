/*
 * Holds a no-op step whose only content is an optional groovy-script child. The script is set to
 * GroovyScript.EMPTY, and XmlUnmarshaller replaces it when the element supplies one.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Runs a script only.
 */
@JaxbElement( name = "no-op", namespaceURI = TestCaseDefinition.NAMESPACE )
public class NoOpAction extends Action {

	@JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private GroovyScript groovyScript;

	@ClassUtil.NewInstanceConstructor
	public NoOpAction( final Element root ) {
		super( root );
		// Set before unmarshalling instead of left null, so getGroovyScript gives EMPTY, not null,
		// when no script is set.
		this.groovyScript = GroovyScript.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyScript getGroovyScript() {
		return groovyScript;
	}

	@Override
	public String toString() {
		return "NoOpAction( " + "groovyScript=" + groovyScript + " )";
	}
}
