// Stand-in for the maker's utility library (uber.*): the header of an XML log file.
package uber.prime.logger.log4j2.appenders;

import uber.prime.types.UberStringBuilder;
import uber.prime.utils.DateUtil;

public final class UberXmlRollingFileAppenderImpl {
	private UberXmlRollingFileAppenderImpl() {
	}

	/** Appends the XML declaration and the opening root element, in the given namespace, of a log file. */
	public static void generateTheFileHeader(final UberStringBuilder sb, final String namespaceURI, final String rootElement) {
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.lineSeparator());
		sb.append("<").append(rootElement).append(" xmlns=\"").append(namespaceURI).append("\" created=\"")
			.append(DateUtil.formatXML()).append("\">").append(System.lineSeparator());
	}
}
