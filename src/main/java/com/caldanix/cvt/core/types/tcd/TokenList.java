/*
 * Collects tokens read from token child elements plus a ref-id expression, and turns the tokens
 * into Properties for text substitution. Every constructor gives refId an empty expression before
 * anything else, so getRefId and isEmpty have an expression to work with even when the attribute
 * is absent. The copy constructor rebuilds each token but shares the refId.
 */
package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Tokens for an error text, plus an optional Groovy expression (ref-id) that yields more of them as a Map.
 */
@JaxbElement( name = "token-list", namespaceURI = TestCaseDefinition.NAMESPACE )
public class TokenList {

	@JaxbElementAttributeAnnotation( name = "ref-id", required = false, defaultValue = "" )
	private GroovyExpression refId;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "token", type = Token.class ) }, ordinal = 1 )
	private final List<Token> tokens = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public TokenList( final Element root ) {
		// Set before unmarshalling, so a token-list element without ref-id keeps this empty
		// expression.
		this.refId = new GroovyExpression( "" );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyExpression getRefId() {
		return refId == null ? new GroovyExpression( "" ) : refId;
	}

	public List<Token> getTokens() {
		return tokens;
	}

	public TokenList() {
		this.refId = new GroovyExpression( "" );
	}

	public TokenList( final TokenList other ) {
		// The expression object is shared with the source, while each token is rebuilt, so adding
		// to either list later leaves the other unchanged.
		this.refId = other.refId;
		for( final Token token : other.tokens ) {
			this.tokens.add( new Token( token.getName(), token.getValue() ) );
		}
	}

	public void add( final String name, final String value ) {
		tokens.add( new Token( name, value ) );
	}

	public Properties asProperties() {
		final Properties result = new Properties();
		for( final Token token : tokens ) {
			// Properties rejects null values, so a missing value becomes the empty string; a
			// repeated name keeps the last token's value, e.g. a=1 then a=2 gives a=2.
			result.setProperty( token.getName(), token.getValue() == null ? "" : token.getValue() );
		}
		return result;
	}

	public boolean isEmpty() {
		return tokens.isEmpty() && refId.isEmpty();
	}

	@Override
	public String toString() {
		return "TokenList( " + "refId=" + refId + " )";
	}
}
