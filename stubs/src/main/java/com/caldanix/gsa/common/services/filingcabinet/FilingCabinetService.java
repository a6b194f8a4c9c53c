// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.filingcabinet): keeps named XML documents in its configuration file.
package com.caldanix.gsa.common.services.filingcabinet;

import com.caldanix.gsa.common.services.PlatformService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.ClassUtil;

/**
 * The file holds a filing-cabinet element with one entry element per id. An entry is the element
 * the object wrote itself under; it is rebuilt with the requested class's Element constructor.
 */
public final class FilingCabinetService extends PlatformService<FilingCabinetServiceConfig, FilingCabinetServiceApi>
        implements FilingCabinetServiceApi {
    private static final String ROOT = "filing-cabinet";
    private static final String ENTRY = "entry";
    private static final String ID = "filing-cabinet-id";

    private final Map<FilingCabinetId, Element> entries = new LinkedHashMap<>();
    private Document document;

    @ClassUtil.NewInstanceConstructor
    public FilingCabinetService(final FilingCabinetServiceConfig config) {
        super(config);
    }

    @Override
    public FilingCabinetServiceApi getApi() {
        return this;
    }

    @Override
    public synchronized void init() {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            final File file = getConfig().getFile();
            if (file != null && file.isFile() && file.length() > 0) {
                document = factory.newDocumentBuilder().parse(file);
                final NodeList list = document.getDocumentElement().getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    final Node node = list.item(i);
                    if (node instanceof Element && ENTRY.equals(node.getLocalName() == null ? node.getNodeName()
                            : node.getLocalName())) {
                        entries.put(new FilingCabinetId(((Element) node).getAttribute(ID)), (Element) node);
                    }
                }
            } else {
                document = factory.newDocumentBuilder().newDocument();
                document.appendChild(document.createElement(ROOT));
            }
        } catch (final Exception e) {
            throw new IllegalStateException("Cannot read filing cabinet " + getConfig().getFile() + ": " + e, e);
        }
        infof("Filing cabinet %s holds %d entries", getConfig().getFile(), entries.size());
        super.init();
    }

    @Override
    public synchronized Collection<FilingCabinetId> getFilingCabinetIds() {
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public synchronized <T> T getObjectValue(final FilingCabinetId id, final Class<T> clazz) {
        final Element element = entries.get(id);
        if (element == null) {
            return null;
        }
        try {
            final Constructor<T> constructor = clazz.getConstructor(Element.class);
            return constructor.newInstance(element);
        } catch (final ReflectiveOperationException e) {
            errorf(e, "Cannot rebuild %s from filing cabinet entry %s", clazz.getName(), id);
            return null;
        }
    }

    @Override
    public synchronized void updateValue(final FilingCabinetId id, final FilingCabinetObject value) {
        final XmlContentBuilder builder = new XmlContentBuilder();
        final XmlContentBuilder.XElement root = builder.createRoot("", null, ENTRY);
        root.addAttribute(ID, id.getValue());
        value.toXml(root);
        final Element imported = (Element) document.importNode(root.getElement(), true);
        final Element old = entries.put(id, imported);
        if (old != null) {
            document.getDocumentElement().replaceChild(imported, old);
        } else {
            document.getDocumentElement().appendChild(imported);
        }
        save();
    }

    @Override
    public synchronized void removeData(final FilingCabinetId id) {
        final Element old = entries.remove(id);
        if (old != null) {
            document.getDocumentElement().removeChild(old);
            save();
        }
    }

    private void save() {
        final File file = getConfig().getFile();
        if (file == null) {
            return;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (final Exception e) {
            errorf(e, "Cannot write filing cabinet %s", file);
        }
    }
}
