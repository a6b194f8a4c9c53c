/*
 * Holds an ordered list of token/value pairs and looks up values by exact token name. A table is
 * loaded from an XML "token-table" document or built in code through newInstance and add. In the
 * document, each "token" child has a required token attribute and an optional value attribute that
 * defaults to empty. getInstance opens the configured cvt-token-table.xml, or a given path, and
 * parses it to a DOM. The root element goes to the unmarshaller, which fills the annotated tokens
 * list. Lookups scan that list from the front.
 */
package com.caldanix.cvt.engine.services.egm.tcur.demo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.UberCollection;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = "token-table")
public class TokenTable implements UberCollection {
	@JaxbElement(name = "token")
	public static class Token {
		static final String ELEMENT_NAME2 = "token";

		@JaxbElementAttributeAnnotation(name = "token", required = true)
		private String token;
		@JaxbElementAttributeAnnotation(name = "value", required = false, defaultValue = "")
		private String value;

		@ClassUtil.NewInstanceConstructor
		Token(Element root) {
			new XmlUnmarshaller().unmarshall(this, root);
		}

		Token(String token, String value) {
			this.token = token;
			this.value = value;
		}

		/**
		 * @return the token
		 */
		public String getToken() {
			return token;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
	}

	public static final class TokenTableException extends UberException {
		private static final long serialVersionUID = 1L;

		TokenTableException(Exception e) {
			super(e);
		}
	}

	static final String ELEMENT_NAME = "token-table";

	public static TokenTable getInstance() throws TokenTableException {
		String fileName = UberEnvironment.getConfigFile("cvt-token-table.xml");
		return getInstance(fileName);
	}

	/**
	 * A missing file or a parse failure is wrapped in TokenTableException. The stream is closed in
	 * the finally block on both success and failure.
	 */
	public static TokenTable getInstance(String fileName) throws TokenTableException {
		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			Document document = W3CUtils.parse(is);
			return new TokenTable(document.getDocumentElement());
		} catch (FileNotFoundException | W3CUtils.W3CUtilsException e) {
			throw new TokenTableException(e);
		} finally {
			StreamUtil.close(is);
		}
	}

	public static TokenTable newInstance() {
		return new TokenTable();
	}

	/**
	 * Kept in insertion or document order, with duplicates allowed. This order decides which value
	 * wins in getTokenValue and in toProperties.
	 */
	@JaxbListAnnotation(compositeTypes = @JaxbElementObjectAnnotation(name = "token", type = Token.class))
	private final List<Token> tokens = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public TokenTable(Element root) {
		new XmlUnmarshaller().unmarshall(this, root);
	}

	private TokenTable() {
	}

	public void add(String token, String value) {
		tokens.add(new Token(token, value));
	}

	@Override
	public int getSize() {
		return tokens.size();
	}

	/**
	 * Matches token names exactly and is case-sensitive, returning the first match. An empty value
	 * is returned as is, and defaultValue is used only when no token matches. For example, with
	 * ("a","1") and ("a","2"), getTokenValue("a","x") gives "1", and getTokenValue("b","x") gives
	 * "x".
	 */
	public String getTokenValue(String tokenName, String defaultValue) {
		for (Token token : this.tokens) {
			if (token.getToken().equals(tokenName)) {
				return token.getValue();
			}
		}

		return defaultValue;
	}

	@Override
	public boolean isEmpty() {
		return tokens.isEmpty();
	}

	/**
	 * Each put replaces an earlier entry with the same key, so for duplicates the last value wins
	 * here. With the same ("a","1"),("a","2") table, the property "a" is "2", unlike
	 * getTokenValue.
	 */
	public Properties toProperties() {
		Properties properties = PropertiesUtil.newProperties();

		for (Token token : this.tokens) {
			properties.put(token.getToken(), token.getValue());
		}

		return properties;
	}
}
