// Stand-in for the maker's utility library (uber.*): a piece of XML text.
package uber.prime.types;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import uber.prime.utils.W3CUtils;

public final class XmlContent {
	private final String content;

	public XmlContent(final String content) {
		this.content = content == null ? "" : content;
	}

	public XmlContent(final UberStringBuilder content) {
		this(content.toString());
	}

	/** Reads the whole stream in the given character set. */
	public XmlContent(final InputStream is, final CharacterSet charset) throws IOException {
		this(new String(is.readAllBytes(), charset.getCharset()));
	}

	public String getContent() {
		return content;
	}

	public boolean contains(final String text) {
		return content.contains(text);
	}

	public int getLength() {
		return content.length();
	}

	public InputStream getInputStream() {
		return openInputStream();
	}

	public InputStream openInputStream() {
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	/** The content re-indented; this content when it does not parse. */
	public XmlContent prettyPrint() {
		try {
			final org.w3c.dom.Element root = W3CUtils.parse(this).getDocumentElement();
			stripBlankText(root);
			return new XmlContent(W3CUtils.toStringSilent(root, true, true));
		} catch (final W3CUtils.W3CUtilsException e) {
			return this;
		}
	}

	private static void stripBlankText(final org.w3c.dom.Node node) {
		org.w3c.dom.Node child = node.getFirstChild();
		while (child != null) {
			final org.w3c.dom.Node next = child.getNextSibling();
			if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()
				&& node.getChildNodes().getLength() > 1) {
				node.removeChild(child);
			} else {
				stripBlankText(child);
			}
			child = next;
		}
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XmlContent && ((XmlContent) obj).content.equals(content);
	}

	@Override
	public int hashCode() {
		return content.hashCode();
	}

	@Override
	public String toString() {
		return content;
	}
}
