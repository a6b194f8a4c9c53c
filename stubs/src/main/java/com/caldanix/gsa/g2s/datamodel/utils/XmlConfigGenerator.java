// Stand-in for the maker's G2S library: writes a smart EGM configuration as XML (read back by XmlEgmConfigurator).
package com.caldanix.gsa.g2s.datamodel.utils;

import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.FunctionalGroup;
import com.caldanix.gsa.g2s.devices.MinorFunctionalGroup;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.XmlContent;

public class XmlConfigGenerator {
    public static final String NAMESPACE = "http://www.caldanix.com/Egm";
    public static final String PREFIX = "GSA";

    private final SmartEgmConfig config;

    public XmlConfigGenerator(final SmartEgmConfig config) {
        this.config = config;
    }

    public XmlContent toXML() throws XmlConfigGeneratorException {
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = element(doc, "egmConfigs");
            doc.appendChild(root);
            final Element egm = element(doc, "egm");
            root.appendChild(egm);
            egm.setAttribute("egmId", config.getEgmId().getValue());
            egm.setAttribute("url", nonNull(config.getEgmUrl()));
            egm.setAttribute("schema", config.getSchemaVersion().getSchemaVersionAsString());
            egm.setAttribute("description", nonNull(config.getDescription()));
            egm.setAttribute("vendorType", nonNull(config.getVendorType()));
            egm.setAttribute("nice", Boolean.toString(config.isNice()));
            egm.setAttribute("secondPassValidation", Boolean.toString(config.isSecondPassValidation()));
            egm.setAttribute("multicastSupported",
                    Boolean.toString(config.getSmartEgmConfiguration().getCommunicationsConfiguration().isMulticastSupported()));
            for (final Host host : config.getHosts()) {
                final Element h = element(doc, "host");
                h.setAttribute("hostId", Integer.toString(host.getHostId().getValue()));
                h.setAttribute("hostIndex", Integer.toString(host.getHostIndex()));
                h.setAttribute("url", nonNull(host.getUrl()));
                h.setAttribute("description", nonNull(host.getDescription()));
                h.setAttribute("hostRegistered", Boolean.toString(host.isHostRegistered()));
                h.setAttribute("canModLocal", Boolean.toString(host.isCanModLocal()));
                h.setAttribute("canModRemote", Boolean.toString(host.isCanModRemote()));
                egm.appendChild(h);
            }
            for (final AbstractDevice device : config.getDevices()) {
                egm.appendChild(toElement(doc, device));
            }
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            final StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return new XmlContent(out.toString());
        } catch (final ParserConfigurationException | TransformerException | RuntimeException e) {
            throw new XmlConfigGeneratorException("Unable to write the configuration of EGM " + config.getEgmId(), e);
        }
    }

    private static Element toElement(final Document doc, final AbstractDevice device) {
        final Element d = element(doc, "device");
        d.setAttribute("class", device.getDeviceClass().getFacet());
        d.setAttribute("deviceId", Integer.toString(device.getDeviceId().getValue()));
        d.setAttribute("ownerId", Integer.toString(device.getOwnerId().getValue()));
        d.setAttribute("deviceActive", Boolean.toString(device.isDeviceActive()));
        d.setAttribute("egmEnabled", Boolean.toString(device.isEgmEnabled()));
        d.setAttribute("hostEnabled", Boolean.toString(device.isHostEnabled()));
        d.setAttribute("egmLocked", Boolean.toString(device.isEgmLocked()));
        d.setAttribute("hostLocked", Boolean.toString(device.isHostLocked()));
        for (final HostId guest : device.getGuestHosts()) {
            final Element g = element(doc, "guest");
            g.setAttribute("hostId", Integer.toString(guest.getValue()));
            d.appendChild(g);
        }
        for (final HostId configHost : device.getConfigHosts()) {
            final Element c = element(doc, "configHost");
            c.setAttribute("hostId", Integer.toString(configHost.getValue()));
            d.appendChild(c);
        }
        for (final FunctionalGroup group : device.getFunctionalGroups()) {
            final Element f = element(doc, "functionalGroup");
            f.setAttribute("code", group.getCode());
            f.setAttribute("name", nonNull(group.getName()));
            f.setAttribute("enabled", Boolean.toString(group.isEnabled()));
            for (final MinorFunctionalGroup minor : group.getMinorFunctionalGroups()) {
                final Element m = element(doc, "minorFunctionalGroup");
                m.setAttribute("name", minor.getName());
                f.appendChild(m);
            }
            d.appendChild(f);
        }
        final Map<String, Object> profile = BeanProperties.read(device.getProfileBean());
        if (!profile.isEmpty()) {
            final Element p = element(doc, "profile");
            for (final Map.Entry<String, Object> entry : profile.entrySet()) {
                final Object value = entry.getValue();
                p.setAttribute(entry.getKey(), value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
            }
            d.appendChild(p);
        }
        return d;
    }

    private static Element element(final Document doc, final String name) {
        return doc.createElementNS(NAMESPACE, PREFIX + ":" + name);
    }

    private static String nonNull(final String s) {
        return s == null ? "" : s;
    }

    public static class XmlConfigGeneratorException extends Exception {
        private static final long serialVersionUID = 1L;

        public XmlConfigGeneratorException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
