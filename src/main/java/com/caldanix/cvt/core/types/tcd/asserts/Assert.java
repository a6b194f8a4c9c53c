/*
 * Base of every assert-* element: it holds only the optional token list and never reads the XML
 * itself, leaving the single unmarshall call to each leaf subclass, which also fills tokenList.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TokenList;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * An assert-* element of a step: the engine builds an analyzer from it.
 */
@JaxbElement( name = "assert", namespaceURI = TestCaseDefinition.NAMESPACE )
public abstract class Assert {

	/**
	 * Ordinal 90 is above the 1 to 5 that subclass elements use.
	 */
	@JaxbElementObjectAnnotation( name = "token-list", type = TokenList.class, required = false, ignoreIfEmpty = true, ordinal = 90 )
	private TokenList tokenList;

	@ClassUtil.NewInstanceConstructor
	protected Assert( final Element root ) {
		// Preset so the field already holds a TokenList before any subclass unmarshalls.
		this.tokenList = new TokenList();
	}

	public TokenList getTokenList() {
		return tokenList;
	}

	@Override
	public String toString() {
		return "Assert( " + "tokenList=" + tokenList + " )";
	}
}
