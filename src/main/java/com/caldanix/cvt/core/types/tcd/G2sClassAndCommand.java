/*
 * Collects the direct child elements of its XML element, one per G2S class, without running the
 * unmarshaller. Text, whitespace and comment nodes between the children are skipped, and deeper
 * descendants stay inside their parent element.
 */
package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;

/**
 * The G2S class elements (each holding one command) that an action sends, kept as DOM elements.
 */
@JaxbElement( name = "g2s-class-and-command", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class G2sClassAndCommand {

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( type = Element.class ) )
	private final List<Element> classElements = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public G2sClassAndCommand( final Element root ) {
		// Walks the siblings from the first child, so the list keeps the children's order in the
		// DOM.
		for( Node node = root.getFirstChild(); node != null; node = node.getNextSibling() ) {
			if( node.getNodeType() == Node.ELEMENT_NODE ) {
				classElements.add( (Element) node );
			}
		}
	}

	public Collection<Element> getClassElements() {
		// Returns the live list, so changes made by callers show up here.
		return classElements;
	}

	public Element getFirstClassElement() {
		return classElements.isEmpty() ? null : classElements.get( 0 );
	}

	public boolean isEmpty() {
		return classElements.isEmpty();
	}

	/**
	 * The first class element as XML text.
	 */
	public XmlContent toXmlFirst() {
		// Only the first class element is written; any others are left out of the text.
		return new XmlContent( W3CUtils.toStringSilent( getFirstClassElement(), false, false ) );
	}

	@Override
	public String toString() {
		return "G2sClassAndCommand( " + classElements.size() + " class element(s) )";
	}
}
