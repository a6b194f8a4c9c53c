// Stand-in for the maker's G2S library: reads smart EGM configurations from the XML XmlConfigGenerator writes.
package com.caldanix.gsa.g2s.datamodel.utils;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.AuditMetersDevice;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CoinAcceptorDevice;
import com.caldanix.gsa.g2s.devices.CommConfigDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.devices.DownloadDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.FunctionalGroup;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.GTKStorageDevice;
import com.caldanix.gsa.g2s.devices.GamePlayDevice;
import com.caldanix.gsa.g2s.devices.HandpayDevice;
import com.caldanix.gsa.g2s.devices.HopperDevice;
import com.caldanix.gsa.g2s.devices.IdReaderDevice;
import com.caldanix.gsa.g2s.devices.MediaDisplayDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.NoteAcceptorDevice;
import com.caldanix.gsa.g2s.devices.NoteDispenserDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.devices.PlayerDevice;
import com.caldanix.gsa.g2s.devices.PrinterDevice;
import com.caldanix.gsa.g2s.devices.ProgressiveDevice;
import com.caldanix.gsa.g2s.devices.VoucherDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import uber.prime.logger.LoggerProvider;

public class XmlEgmConfigurator {

    /** Makes a device of one class. */
    private interface DeviceMaker {
        AbstractDevice make(G2SSchemaVersion schemaVersion, LoggerProvider logger, DeviceId deviceId, Host host);
    }

    private static final Map<DeviceClass, DeviceMaker> MAKERS = new LinkedHashMap<>();

    static {
        MAKERS.put(DeviceClass.AUDIT_METERS, AuditMetersDevice::new);
        MAKERS.put(DeviceClass.BONUS, BonusDevice::new);
        MAKERS.put(DeviceClass.CABINET, CabinetDevice::new);
        MAKERS.put(DeviceClass.COIN_ACCEPTOR, CoinAcceptorDevice::new);
        MAKERS.put(DeviceClass.COMM_CONFIG, CommConfigDevice::new);
        MAKERS.put(DeviceClass.COMMUNICATIONS, CommunicationsDevice::new);
        MAKERS.put(DeviceClass.DFT, DftDevice::new);
        MAKERS.put(DeviceClass.DOWNLOAD, DownloadDevice::new);
        MAKERS.put(DeviceClass.EVENT_HANDLER, EventHandlerDevice::new);
        MAKERS.put(DeviceClass.GAT, GATDevice::new);
        MAKERS.put(DeviceClass.STORAGE, GTKStorageDevice::new);
        MAKERS.put(DeviceClass.GAME_PLAY, GamePlayDevice::new);
        MAKERS.put(DeviceClass.HANDPAY, HandpayDevice::new);
        MAKERS.put(DeviceClass.HOPPER, HopperDevice::new);
        MAKERS.put(DeviceClass.ID_READER, IdReaderDevice::new);
        MAKERS.put(DeviceClass.MEDIA_DISPLAY, MediaDisplayDevice::new);
        MAKERS.put(DeviceClass.METERS, MetersDevice::new);
        MAKERS.put(DeviceClass.NOTE_ACCEPTOR, NoteAcceptorDevice::new);
        MAKERS.put(DeviceClass.NOTE_DISPENSER, NoteDispenserDevice::new);
        MAKERS.put(DeviceClass.OPTION_CONFIG, OptionConfigDevice::new);
        MAKERS.put(DeviceClass.PLAYER, PlayerDevice::new);
        MAKERS.put(DeviceClass.PRINTER, PrinterDevice::new);
        MAKERS.put(DeviceClass.PROGRESSIVE, ProgressiveDevice::new);
        MAKERS.put(DeviceClass.VOUCHER, VoucherDevice::new);
        MAKERS.put(DeviceClass.WAT, WATDevice::new);
    }

    /**
     * Reads every egm element of the document; elements are matched by local name in the namespace.
     *
     * @throws G2SMessageValidationException when the stream is not a configuration document
     */
    public Collection<SmartEgmConfig> load(final InputStream is, final String namespace, final String prefix) {
        final Document doc;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(is);
        } catch (final Exception e) {
            throw new G2SMessageValidationException("Unable to read the " + prefix + " EGM configuration.", e);
        }
        final Element root = doc.getDocumentElement();
        if (!"egmConfigs".equals(root.getLocalName()) || !namespace.equals(root.getNamespaceURI())) {
            throw new G2SMessageValidationException("Not an EGM configuration in " + namespace + ": " + root.getNodeName(),
                    Collections.emptyList());
        }
        final List<SmartEgmConfig> result = new ArrayList<>();
        for (final Element egm : children(root, namespace, "egm")) {
            result.add(toConfig(egm, namespace));
        }
        return result;
    }

    private static SmartEgmConfig toConfig(final Element egm, final String namespace) {
        final G2SSchemaVersion schemaVersion = G2SSchemaVersion.getInstance(egm.getAttribute("schema"));
        final EgmId egmId = EgmId.getInstance(egm.getAttribute("egmId"));
        final SmartEgmConfig config = new SmartEgmConfig(schemaVersion, egmId, egm.getAttribute("url"));
        config.setDescription(egm.getAttribute("description"));
        config.setVendorType(egm.getAttribute("vendorType"));
        config.setNice(Boolean.parseBoolean(egm.getAttribute("nice")));
        config.setSecondPassValidation(Boolean.parseBoolean(egm.getAttribute("secondPassValidation")));
        config.getSmartEgmConfiguration().getCommunicationsConfiguration()
                .setMulticastSupported(Boolean.parseBoolean(egm.getAttribute("multicastSupported")));
        for (final Element h : children(egm, namespace, "host")) {
            final Host host = new Host(h.getAttribute("url"), HostId.getInstance(h.getAttribute("hostId")), egmId,
                    h.getAttribute("description"), Boolean.parseBoolean(h.getAttribute("canModLocal")),
                    Boolean.parseBoolean(h.getAttribute("canModRemote")));
            host.setHostIndex(Integer.parseInt(h.getAttribute("hostIndex")));
            host.setHostRegistered(Boolean.parseBoolean(h.getAttribute("hostRegistered")));
            config.add(host);
        }
        for (final Element d : children(egm, namespace, "device")) {
            config.add(toDevice(d, namespace, config));
        }
        return config;
    }

    private static AbstractDevice toDevice(final Element d, final String namespace, final SmartEgmConfig config) {
        final DeviceClass deviceClass = DeviceClass.getInstance(d.getAttribute("class"));
        final DeviceMaker maker = MAKERS.get(deviceClass);
        if (maker == null) {
            throw new G2SMessageValidationException("Unsupported device class " + deviceClass.getFacet(), Collections.emptyList());
        }
        final Host owner = config.getHost(HostId.getInstance(d.getAttribute("ownerId")));
        final AbstractDevice device = maker.make(config.getSchemaVersion(), null,
                DeviceId.getInstance(d.getAttribute("deviceId")), owner);
        device.setDeviceActive(Boolean.parseBoolean(d.getAttribute("deviceActive")));
        device.setEgmEnabled(Boolean.parseBoolean(d.getAttribute("egmEnabled")));
        device.setHostEnabled(Boolean.parseBoolean(d.getAttribute("hostEnabled")));
        device.setEgmLocked(Boolean.parseBoolean(d.getAttribute("egmLocked")));
        device.setHostLocked(Boolean.parseBoolean(d.getAttribute("hostLocked")));
        for (final Element g : children(d, namespace, "guest")) {
            device.addGuestHost(HostId.getInstance(g.getAttribute("hostId")));
        }
        for (final Element c : children(d, namespace, "configHost")) {
            device.addConfigHost(HostId.getInstance(c.getAttribute("hostId")));
        }
        final List<Element> groups = children(d, namespace, "functionalGroup");
        if (!groups.isEmpty()) {
            final List<String> codes = new ArrayList<>();
            for (final Element f : groups) {
                codes.add(f.getAttribute("code"));
            }
            for (final FunctionalGroup group : new ArrayList<>(device.getFunctionalGroups())) {
                if (!codes.contains(group.getCode())) {
                    device.removeFunctionalGroup(group.getCode());
                }
            }
            for (final Element f : groups) {
                final String code = f.getAttribute("code");
                if (device.getFunctionalGroup(code) == null) {
                    device.addFunctionalGroup(code, f.getAttribute("name"));
                }
                final FunctionalGroup group = device.getFunctionalGroup(code);
                group.setEnabled(!"false".equals(f.getAttribute("enabled")));
                for (final Element m : children(f, namespace, "minorFunctionalGroup")) {
                    group.addMinorFunctionalGroup(m.getAttribute("name"));
                }
            }
        }
        final Object profile = device.getProfileBean();
        for (final Element p : children(d, namespace, "profile")) {
            final NamedNodeMap attributes = p.getAttributes();
            for (int i = 0; profile != null && i < attributes.getLength(); i++) {
                final Attr attr = (Attr) attributes.item(i);
                BeanProperties.write(profile, attr.getLocalName() == null ? attr.getName() : attr.getLocalName(), attr.getValue());
            }
        }
        return device;
    }

    private static List<Element> children(final Element parent, final String namespace, final String localName) {
        final List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName()) && namespace.equals(n.getNamespaceURI())) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
