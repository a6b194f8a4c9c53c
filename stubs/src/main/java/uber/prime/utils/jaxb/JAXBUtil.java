// Stand-in for the maker's utility library (uber.*): marshalling of Jaxb-annotated objects (and of javax.xml.bind ones, through JAXB) to and from XmlContent.
package uber.prime.utils.jaxb;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

public final class JAXBUtil {
	private JAXBUtil() {
	}

	public static class JAXBUtilsMarshallException extends UberException {
		private static final long serialVersionUID = 1L;

		public JAXBUtilsMarshallException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	public static class JAXBUtilsUnmarshallException extends UberException {
		private static final long serialVersionUID = 1L;

		public JAXBUtilsUnmarshallException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	public static XmlContent marshall(final Object object) throws JAXBUtilsMarshallException {
		try {
			// Types annotated for javax.xml.bind go through JAXB itself.
			if (object != null && object.getClass().isAnnotationPresent(XmlRootElement.class)) {
				final StringWriter writer = new StringWriter();
				JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, writer);
				return new XmlContent(writer.toString());
			}
			return new XmlMarshaller().marshall(object);
		} catch (final JAXBException | RuntimeException e) {
			throw new JAXBUtilsMarshallException(e, "Unable to marshall %s: %s", object == null ? null : object.getClass().getName(), e.getMessage());
		}
	}

	public static <T> T unmarshall(final Class<T> type, final XmlContent content) throws JAXBUtilsUnmarshallException {
		try {
			return unmarshall(type, W3CUtils.parse(content));
		} catch (final W3CUtils.W3CUtilsException e) {
			throw new JAXBUtilsUnmarshallException(e, "Unable to parse %s: %s", type.getName(), e.getMessage());
		}
	}

	public static <T> T unmarshall(final Class<T> type, final Document document) throws JAXBUtilsUnmarshallException {
		return unmarshall(type, document.getDocumentElement());
	}

	public static <T> T unmarshall(final Class<T> type, final Element element) throws JAXBUtilsUnmarshallException {
		try {
			if (type.isAnnotationPresent(XmlRootElement.class)) {
				return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(element, type).getValue();
			}
			return new XmlUnmarshaller().newInstance(type, element);
		} catch (final JAXBException | RuntimeException e) {
			throw new JAXBUtilsUnmarshallException(e, "Unable to unmarshall %s: %s", type.getName(), e.getMessage());
		}
	}

	/** Like unmarshall, without schema validation. */
	public static <T> T unmarshallDirect(final Class<T> type, final XmlContent content) throws JAXBUtilsUnmarshallException {
		try {
			return new XmlUnmarshaller(false).newInstance(type, W3CUtils.parse(content).getDocumentElement());
		} catch (final W3CUtils.W3CUtilsException | RuntimeException e) {
			throw new JAXBUtilsUnmarshallException(e, "Unable to unmarshall %s: %s", type.getName(), e.getMessage());
		}
	}
}
