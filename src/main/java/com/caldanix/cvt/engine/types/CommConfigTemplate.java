/*
 * Holds a communication configuration template: a list of hosts, and a list of devices that each
 * name an owner, a configurator and guest hosts by host id. A template is either parsed from XML
 * (file, stream or content) and built through the element constructor, or created empty by the
 * newInstance factories and filled with addHost/addDevice. The annotations on the fields name the
 * XML elements and attributes each one maps to. getDevice picks the best-matching device for an
 * identifier, and semanticCheck verifies that every host id a device refers to is in the host
 * list. clone, replaceWith and the copy constructors copy hosts, devices and guest hosts one by
 * one, so a copy can be edited without touching its source.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.xml.JaxbDeviceClassFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.APICallResult;
import uber.prime.types.Displayable;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.UberStringBuilder;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Maps the class to the comm-config-template element in the tcd namespace; ELEMENT_NAME keeps the
 * annotation and the constant in step.
 */
@JaxbElement(name=CommConfigTemplate.ELEMENT_NAME, namespaceURI="http://www.caldanix.com/cvt/schemas/tcd/v1.0.0", schema="tcd.xsd")
public final class CommConfigTemplate extends CvtProfile implements UberCollection, CvtObject, Displayable {

    public static final String COMM_CONFIG_TEMPLATE_NEW = "Template - New";
    public static final String ELEMENT_NAME = "comm-config-template";

    /**
     * Parses the file, builds the template from its root element and records the file on the
     * profile. The stream and content factories below don't set a file. Parse failures reach the
     * caller wrapped in CommConfigTemplateException.
     */
    public static CommConfigTemplate getInstance(final File fileName) throws CommConfigTemplateException {
        try {
            Document document = W3CUtils.parse(fileName);
            CommConfigTemplate template = new CommConfigTemplate(document.getDocumentElement());
            template.setFileName(fileName);
            return template;
        } catch (W3CUtils.W3CUtilsException e) {
            throw new CommConfigTemplateException(e);
        }
    }

    /**
     * Rejects a null stream before parsing. The finally block closes the stream on success and on
     * failure, so the caller must not use it afterwards.
     */
    public static CommConfigTemplate getInstance(final InputStream is) throws CommConfigTemplateException {
        ValidateUtils.notNull(is, "The input stream cannot be null");
        try {
            Document document = W3CUtils.parse(is);
            return new CommConfigTemplate(document.getDocumentElement());
        } catch (W3CUtils.W3CUtilsException e) {
            throw new CommConfigTemplateException(e);
        } finally {
            StreamUtil.close(is);
        }
    }

    public static CommConfigTemplate getInstance(final XmlContent content) throws CommConfigTemplateException {
        try {
            Document document = W3CUtils.parse(content);
            return new CommConfigTemplate(document.getDocumentElement());
        } catch (W3CUtils.W3CUtilsException e) {
            throw new CommConfigTemplateException(e);
        }
    }

    /**
     * The GUID variant stores the GUID's string value as the id; the name-only variant passes just
     * the name to the profile constructor.
     */
    public static CommConfigTemplate newInstance(final GUID id, final String name) {
        return new CommConfigTemplate(id, name);
    }

    public static CommConfigTemplate newInstance(final String name) {
        return new CommConfigTemplate(name);
    }

    public static CommConfigTemplate newInstance(final String id, final String name) {
        return new CommConfigTemplate(id, name);
    }

    /**
     * Ordinals 1 and 2 put hosts before devices in the element order. The element constructor
     * doesn't create these lists itself; hack() is the other place in this class that creates
     * them.
     */
    @JaxbListAnnotation(
        compositeTypes={
            @JaxbElementObjectAnnotation(name=CommConfigTemplateHost.ELEMENT_NAME2, type=CommConfigTemplateHost.class)},
        ordinal=1)
    private List<CommConfigTemplateHost> hosts;
    @JaxbListAnnotation(
        compositeTypes={
            @JaxbElementObjectAnnotation(name=CommConfigTemplateDevice.ELEMENT_NAME2, type=CommConfigTemplateDevice.class)},
        ordinal=2)
    private List<CommConfigTemplateDevice> devices;

    private CommConfigTemplate() {
        this("");
    }

    /**
     * Marked as the constructor used to instantiate the class from a parsed element; the profile
     * superclass receives the root.
     */
    @ClassUtil.NewInstanceConstructor
    private CommConfigTemplate(final Element root) {
        super(root);
    }

    private CommConfigTemplate(final GUID id, final String name) {
        this(id.getValue(), name);
    }

    private CommConfigTemplate(final String name) {
        super(name);
        hosts = new ArrayList<CommConfigTemplateHost>();
        devices = new ArrayList<CommConfigTemplateDevice>();
    }

    private CommConfigTemplate(final String id, final String name) {
        super(id, name);
        hosts = new ArrayList<CommConfigTemplateHost>();
        devices = new ArrayList<CommConfigTemplateDevice>();
    }

    /**
     * Takes a new id and name and copies every host and device of the given template. Each device
     * copy also copies its guest hosts, so edits to the new template leave the source untouched.
     */
    private CommConfigTemplate(final String id, final String name, final CommConfigTemplate template) {
        this(id, name);
        hosts = new ArrayList<CommConfigTemplateHost>();
        devices = new ArrayList<CommConfigTemplateDevice>();
        for (CommConfigTemplateHost host : template.hosts) {
            hosts.add(new CommConfigTemplateHost(host));
        }
        for (CommConfigTemplateDevice device : template.devices) {
            devices.add(new CommConfigTemplateDevice(device));
        }
    }

    /**
     * No duplicate check: adding a device equal to an existing one (same class and id) keeps both,
     * and getDevice then returns whichever comes first in its pass.
     */
    public void addDevice(final CommConfigTemplateDevice device) {
        devices.add(device);
    }

    /**
     * HostId and DeviceId arguments are turned into their displayable strings. The display names
     * end up equal to the ids.
     */
    public CommConfigTemplateDevice addDevice(
        final DeviceClass deviceClass,
        final DeviceId deviceId, final HostId ownerId,
        final HostId configurator) {

        CommConfigTemplateDevice device = new CommConfigTemplateDevice(deviceClass, deviceId, ownerId, configurator);
        addDevice(device);
        return device;
    }

    public CommConfigTemplateDevice addDevice(
        final DeviceClass deviceClass,
        final String deviceId,
        final String ownerId,
        final String configurator) {

        CommConfigTemplateDevice device = new CommConfigTemplateDevice(deviceClass, deviceId, ownerId, configurator);
        addDevice(device);
        return device;
    }

    /**
     * The single guestHost string serves as both the guest's id and its display name.
     */
    public CommConfigTemplateDevice addDevice(
        final DeviceClass deviceClass, final String deviceId,
        final String ownerId, final String configurator,
        final String guestHost) {

        CommConfigTemplateDevice device = new CommConfigTemplateDevice(deviceClass, deviceId, ownerId, configurator);
        device.addGuest(guestHost, guestHost);
        addDevice(device);
        return device;
    }

    /**
     * Hosts are appended without a duplicate check, so valid() accepts an id as soon as any copy
     * of it is present.
     */
    public void addHost(final CommConfigTemplateHost host) {
        hosts.add(host);
    }

    public void addHost(final HostId hostId, final String hostDescription, final String hostURL) {
        addHost(new CommConfigTemplateHost(hostId, hostDescription, hostURL));
    }

    public void addHost(
        final String hostId, final String hostIdText,
        final String hostDescription, final String hostURL) {

        addHost(new CommConfigTemplateHost(hostId, hostIdText, hostDescription, hostURL));
    }

    public void clear() {
        hosts.clear();
        devices.clear();
    }

    /**
     * The copy gets the catalog entry's id and name but its own copies of this template's hosts
     * and devices.
     */
    public CommConfigTemplate clone(final CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry catalogEntry) {
        return new CommConfigTemplate(catalogEntry.getId(), catalogEntry.getName(), this);
    }

    /**
     * Example: devices in order [class A with wildcard id, class A id 3, wildcard class]. A filter
     * of A/3 returns the second device in the first pass, even though the first device is earlier.
     * A filter of A/5 falls to the second pass and returns the first device. A filter of B/1
     * reaches the third pass and returns the wildcard-class device. Null means nothing matched.
     */
    public CommConfigTemplateDevice getDevice(final G2sDeviceIdentifier filter) {
        // Lookup order: exact class and id, then matching class with wildcard id, then a wildcard class.
        for (CommConfigTemplateDevice device : devices) {
            if (!device.getDeviceClass().isAll() && device.getDeviceClass().equals(filter.getDeviceClass())) {
                // The device id is stored as a string and converted to a DeviceId on each
                // comparison.
                DeviceId deviceId = DeviceId.getInstance(device.getDeviceId());
                if (!deviceId.isAll() && deviceId.equals(filter.getDeviceId())) {
                    return device;
                }
            }
        }
        for (CommConfigTemplateDevice device : devices) {
            if (!device.getDeviceClass().isAll() && device.getDeviceClass().equals(filter.getDeviceClass())) {
                DeviceId deviceId = DeviceId.getInstance(device.getDeviceId());
                if (deviceId.isAll()) {
                    return device;
                }
            }
        }
        // A wildcard-class device matches any filter whatever its id, which is why this pass runs
        // last.
        for (CommConfigTemplateDevice device : devices) {
            if (device.getDeviceClass().isAll()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so a caller that changes it changes this template; the same holds for
     * getHosts.
     */
    public Collection<CommConfigTemplateDevice> getDevices() {
        return devices;
    }

    public Collection<CommConfigTemplateHost> getHosts() {
        return hosts;
    }

    /**
     * getSize and isEmpty count only hosts. A template with devices but no hosts reports size 0
     * and empty.
     */
    public int getSize() {
        return hosts.size();
    }

    public boolean isEmpty() {
        return hosts.isEmpty();
    }

    /**
     * Replaces only hosts and devices with copies; id, name and file stay as they are. Passing
     * this template itself empties it, because each list is cleared before the loop reads it.
     */
    public void replaceWith(final CommConfigTemplate template) {
        hosts.clear();
        for (CommConfigTemplateHost host : template.getHosts()) {
            hosts.add(new CommConfigTemplateHost(host));
        }
        devices.clear();
        for (CommConfigTemplateDevice device : template.getDevices()) {
            devices.add(new CommConfigTemplateDevice(device));
        }
    }

    /**
     * Saving is left to the profile superclass; its exception is rewrapped so callers see a single
     * exception type.
     */
    public void save() throws CommConfigTemplateException {
        try {
            super.doSave();
        } catch (CvtProfileException e) {
            throw new CommConfigTemplateException(e);
        }
    }

    public void saveAs(final File file) throws CommConfigTemplateException {
        try {
            super.doSaveAs(file);
        } catch (CvtProfileException e) {
            throw new CommConfigTemplateException(e);
        }
    }

    /**
     * Stops at the first problem and returns its message; an empty result means every device
     * passed. Per device the order is owner, then configurator, then each guest host. The owner is
     * skipped for classes that report isHostOwned. Example: with hosts "1" and "2", a device whose
     * class is not host-owned and whose owner is "3" yields "Device … has an unknown owner 3".
     * Matching is exact string equality, so "01" doesn't match "1".
     */
    public APICallResult semanticCheck() {
        for (CommConfigTemplateDevice device : devices) {
            if (!device.getDeviceClass().isHostOwned()) {
                if (!valid(device.getOwnerId())) {
                    return new APICallResult("Device " + device.toDisplayable() + " has an unknown owner " + device.getOwnerId());
                }
            }
            if (!valid(device.getConfigurator())) {
                return new APICallResult("Device " + device.toDisplayable() + " has an unknown configurator " + device.getConfigurator());
            }
            for (CommConfigTemplateGuestHost guestHost : device.getGuestHosts()) {
                if (!valid(guestHost.getHostId())) {
                    return new APICallResult("Device " + device.toDisplayable() + " has an unknown guest host " + guestHost);
                }
            }
        }
        return new APICallResult();
    }

    @Override()
    public String toDisplayable() {
        return getName() + " [" + getId().getValue() + "]";
    }

    @Override
    public String toString() {
        return ("CommConfigTemplate("
            + " id=" + getId().getValue()
            + ", name=" + getName()
            + ", hosts=" + hosts.size()
            + " )");
    }

    /**
     * Calls the superclass hook, then replaces both lists with new empty ones, dropping any
     * content they held.
     */
    @Override
    protected void hack() {
        super.hack();
        hosts = new ArrayList<CommConfigTemplateHost>();
        devices = new ArrayList<CommConfigTemplate.CommConfigTemplateDevice>();
    }

    /**
     * Linear scan of the host list comparing ids with equals. Used by semanticCheck for owners,
     * configurators and guest hosts alike.
     */
    private boolean valid(final String hostId) {
        for (CommConfigTemplateHost host : hosts) {
            if (host.getHostId().equals(hostId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality and hash code use only device class and device id. Two devices with the same class
     * and id but different owners or guests are equal.
     */
    @JaxbElement(name=CommConfigTemplateDevice.ELEMENT_NAME2, namespaceURI="http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
    public static class CommConfigTemplateDevice implements Displayable {

        static final String ELEMENT_NAME2 = "device";
        @JaxbElementAttributeAnnotation(name="device-class", required=true, factory=JaxbDeviceClassFactory.class, namespaceURI="##unqualfied")
        private DeviceClass deviceClass;
        /**
         * Kept as a string; when the attribute is absent the declared default "-1" applies.
         */
        @JaxbElementAttributeAnnotation(name="device-id", required=false, defaultValue="-1", namespaceURI="##unqualfied")
        private String deviceId;
        @JaxbElementAttributeAnnotation(name="owner", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String ownerId;
        /**
         * The display fields may be empty; getOwnerIdDisplay and getConfiguratorDisplay then fall
         * back to the matching id.
         */
        @JaxbElementAttributeAnnotation(name="owner-display", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String ownerIdDisplay;
        @JaxbElementAttributeAnnotation(name="configurator", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String configurator;
        @JaxbElementAttributeAnnotation(name="configurator-display", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String configuratorDisplay;
        @JaxbListAnnotation(
            compositeTypes={
                @JaxbElementObjectAnnotation(name=CommConfigTemplateGuestHost.ELEMENT_NAME2, type=CommConfigTemplateGuestHost.class)})
        private final List<CommConfigTemplateGuestHost> guestHosts;

        /**
         * Copies each guest host into a new list, so adding or removing guests on the copy leaves
         * the source device unchanged.
         */
        public CommConfigTemplateDevice(final CommConfigTemplateDevice device) {
            deviceClass = device.deviceClass;
            deviceId = device.deviceId;
            ownerId = device.ownerId;
            ownerIdDisplay = device.ownerIdDisplay;
            configurator = device.configurator;
            configuratorDisplay = device.configuratorDisplay;
            guestHosts = new ArrayList<CommConfigTemplateGuestHost>();
            for (CommConfigTemplateGuestHost guestDevice : device.getGuestHosts()) {
                guestHosts.add(new CommConfigTemplateGuestHost(guestDevice));
            }
        }

        public CommConfigTemplateDevice(
            final DeviceClass deviceClass,
            final DeviceId deviceId,
            final HostId ownerId,
            final HostId configurator) {
            // Each HostId and the DeviceId are stored as their displayable strings.
            this(deviceClass, deviceId.toDisplayable(), ownerId.toDisplayable(), configurator.toDisplayable());
        }

        public CommConfigTemplateDevice(
            final DeviceClass deviceClass,
            final String deviceId,
            final String ownerId,
            final String configurator) {
            // Without separate display names, the owner and configurator ids double as their
            // display names.
            this(deviceClass, deviceId, ownerId, ownerId, configurator, configurator);
        }

        public CommConfigTemplateDevice(
            final DeviceClass deviceClass,
            final String deviceId,
            final String ownerId,
            final String ownerIdDisplay,
            final String configurator,
            final String configuratorDisplay) {

            this.deviceClass = deviceClass;
            this.deviceId = deviceId;
            this.ownerId = ownerId;
            this.ownerIdDisplay = ownerIdDisplay;
            this.configurator = configurator;
            this.configuratorDisplay = configuratorDisplay;
            guestHosts = new ArrayList<CommConfigTemplateGuestHost>();
        }

        /**
         * Every field is set to null and the guest list created before unmarshall fills them from
         * the element's attributes and children.
         */
        @ClassUtil.NewInstanceConstructor
        CommConfigTemplateDevice(final Element root) {
            deviceClass = null;
            deviceId = null;
            ownerId = null;
            ownerIdDisplay = null;
            configurator = null;
            configuratorDisplay = null;
            guestHosts = new ArrayList<CommConfigTemplateGuestHost>();

            new XmlUnmarshaller().unmarshall(this, root);
        }

        public void addGuest(final HostId hostId) {
            guestHosts.add(new CommConfigTemplateGuestHost(hostId));
        }

        public void addGuest(final String hostId, final String hostIdDisplay) {
            guestHosts.add(new CommConfigTemplateGuestHost(hostId, hostIdDisplay));
        }

        /**
         * Compares device class, then device id; the owner, configurator and guest fields play no
         * part.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof CommConfigTemplateDevice) {
                CommConfigTemplateDevice fd = (CommConfigTemplateDevice) obj;
                if (!deviceClass.equals(fd.deviceClass)) {
                    return false;
                }
                return deviceId.equals(fd.deviceId);
            }
            return false;
        }

        public String getConfigurator() {
            return configurator;
        }

        public String getConfiguratorDisplay() {
            // Example: with configuratorDisplay "" and configurator "h1" this returns "h1"; the
            // same fallback applies to a null display name.
            return (configuratorDisplay == null || configuratorDisplay.isEmpty()) ? configurator : configuratorDisplay;
        }

        public DeviceClass getDeviceClass() {
            return deviceClass;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public Collection<CommConfigTemplateGuestHost> getGuestHosts() {
            return guestHosts;
        }

        /**
         * Joins guest display names with ", ", the separator added only once the builder holds
         * text. Guests "a" and "b" give "a, b"; no guests give an empty string.
         */
        public String getGuestHostsAsString() {
            UberStringBuilder sb = new UberStringBuilder();
            for (CommConfigTemplateGuestHost guestHost : guestHosts) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(guestHost.getHostIdDisplay());
            }
            return sb.toString();
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getOwnerIdDisplay() {
            return (ownerIdDisplay == null || ownerIdDisplay.isEmpty()) ? ownerId : ownerIdDisplay;
        }

        /**
         * Uses the same two fields as equals (17 seed, 37 multiplier), so equal devices hash alike
         * in sets and maps.
         */
        @Override
        public int hashCode() {
            int retval = 17;
            retval = retval * 37 + deviceClass.hashCode();
            return retval * 37 + deviceId.hashCode();
        }

        /**
         * Exact id match against each guest; display names are not consulted.
         */
        public boolean isGuest(final String hostId) {
            for (CommConfigTemplateGuestHost guestHost : guestHosts) {
                if (guestHost.getHostId().equals(hostId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes only the first guest with the given id; later duplicates stay, and an unknown id
         * changes nothing. The match is found first and removed after the loop, so the list isn't
         * modified while being iterated.
         */
        public void removeGuestHost(final String hostId) {
            CommConfigTemplateGuestHost selectedGuestHost = null;
            for (CommConfigTemplateGuestHost guestHost : getGuestHosts()) {
                if (guestHost.getHostId().equals(hostId)) {
                    selectedGuestHost = guestHost;
                    break;
                }
            }
            if (selectedGuestHost != null) {
                guestHosts.remove(selectedGuestHost);
            }
        }

        public void setConfigurator(final String configurator) {
            this.configurator = configurator;
        }

        public void setConfiguratorDisplay(final String configuratorDisplay) {
            this.configuratorDisplay = configuratorDisplay;
        }

        public void setDeviceClass(final DeviceClass deviceClass) {
            this.deviceClass = deviceClass;
        }

        public void setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
        }

        public void setOwnerId(final String ownerId) {
            this.ownerId = ownerId;
        }

        public void setOwnerIdDisplay(final String ownerIdDisplay) {
            this.ownerIdDisplay = ownerIdDisplay;
        }

        @Override()
        public String toDisplayable() {
            return deviceClass + "[" + deviceId + "]";
        }

        @Override
        public String toString() {
            return ("CommConfigDeviceTemplate( "
                + deviceClass + "[" + deviceId + "]"
                + ", ownerId=" + ownerId
                + ", configurator=" + configurator
                + ", guests=" + guestHosts
                + " )");
        }

        /**
         * Unlike the public string setter, this variant sets both the configurator id and its
         * display name to the HostId's displayable text.
         */
        void setConfigurator(final HostId configurator) {
            this.configurator = configurator.toDisplayable();
            this.configuratorDisplay = configurator.toDisplayable();
        }
    }

    /**
     * Wraps parse failures from the getInstance factories and profile save failures.
     */
    public static final class CommConfigTemplateException extends UberException {

        private static final long serialVersionUID = 1L;

        CommConfigTemplateException(final Exception e) {
            super(e);
        }
    }

    @JaxbElement(name=CommConfigTemplateGuestHost.ELEMENT_NAME2, namespaceURI="http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
    public static class CommConfigTemplateGuestHost {

        static final String ELEMENT_NAME2 = "guest-host";
        /**
         * When absent from the XML, both the id and the display name take the declared default
         * "1".
         */
        @JaxbElementAttributeAnnotation(name="id", required=false, defaultValue="1", namespaceURI="##unqualfied")
        private String hostId;
        @JaxbElementAttributeAnnotation(name="id-display", required=false, defaultValue="1", namespaceURI="##unqualfied")
        private String hostIdDisplay;

        /**
         * Field-by-field copy; used when a device is copied so guest lists aren't shared.
         */
        CommConfigTemplateGuestHost(final CommConfigTemplateGuestHost guestDevice) {
            hostId = guestDevice.hostId;
            hostIdDisplay = guestDevice.hostIdDisplay;
        }

        /**
         * Fields are left to the unmarshaller to fill from the element.
         */
        @ClassUtil.NewInstanceConstructor
        CommConfigTemplateGuestHost(final Element root) {
            new XmlUnmarshaller().unmarshall(this, root);
        }

        /**
         * The HostId's displayable text becomes both id and display name, through the
         * single-string constructor.
         */
        CommConfigTemplateGuestHost(final HostId hostId) {
            this(hostId.toDisplayable());
        }

        CommConfigTemplateGuestHost(final String hostId) {
            this(hostId, hostId);
        }

        CommConfigTemplateGuestHost(final String hostId, final String hostIdDisplay) {
            this.hostId = hostId;
            this.hostIdDisplay = hostIdDisplay;
        }

        public String getHostId() {
            return hostId;
        }

        public String getHostIdDisplay() {
            return hostIdDisplay;
        }

        public final void setHostId(final String hostId) {
            this.hostId = hostId;
        }

        public void setHostIdDisplay(final String hostIdDisplay) {
            this.hostIdDisplay = hostIdDisplay;
        }

        @Override
        public String toString() {
            return "CommConfigTemplateGuestHost( hostId=" + hostId + " )";
        }
    }

    @JaxbElement(name=CommConfigTemplateHost.ELEMENT_NAME2, namespaceURI="http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
    public static class CommConfigTemplateHost {

        static final String ELEMENT_NAME2 = "host";
        /**
         * When absent from the XML, the id takes the declared default "1"; the other attributes
         * default to empty strings.
         */
        @JaxbElementAttributeAnnotation(name="id", required=false, defaultValue="1", namespaceURI="##unqualfied")
        private String hostId;
        @JaxbElementAttributeAnnotation(name="idtext", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String hostIdText;
        @JaxbElementAttributeAnnotation(name="url", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String hostURL;
        @JaxbElementAttributeAnnotation(name="description", required=false, defaultValue="", namespaceURI="##unqualfied")
        private String hostDescription;

        /**
         * Field-by-field copy, used by the template copy constructor and replaceWith.
         */
        public CommConfigTemplateHost(final CommConfigTemplateHost host) {
            hostId = host.hostId;
            hostIdText = host.hostIdText;
            hostURL = host.hostURL;
            hostDescription = host.hostDescription;
        }

        @ClassUtil.NewInstanceConstructor
        public CommConfigTemplateHost(final Element root) {
            // Fields are cleared before unmarshall fills them from the element's attributes.
            hostId = null;
            hostIdText = null;
            hostURL = null;
            hostDescription = null;

            new XmlUnmarshaller().unmarshall(this, root);
        }

        public CommConfigTemplateHost(final HostId hostId, final String hostDescription, final String hostURL) {
            // The HostId's displayable text is used for both the id and the id text.
            this(hostId.toDisplayable(), hostId.toDisplayable(), hostDescription, hostURL);
        }

        public CommConfigTemplateHost(
            final String hostId, final String hostIdText,
            final String hostDescription, final String hostURL) {

            this.hostId = hostId;
            this.hostIdText = hostIdText;
            this.hostURL = hostURL;
            this.hostDescription = hostDescription;
        }

        public String getHostDescription() {
            return hostDescription;
        }

        public String getHostId() {
            return hostId;
        }

        public String getHostIdText() {
            // Falls back to the host id when the id text is null or empty, as the device's display
            // getters do.
            return (hostIdText == null || hostIdText.isEmpty()) ? hostId : hostIdText;
        }

        public String getHostURL() {
            return hostURL;
        }

        public void setHostDescription(final String hostDescription) {
            this.hostDescription = hostDescription;
        }

        public void setHostId(final String hostId) {
            this.hostId = hostId;
        }

        public void setHostIdText(final String hostIdText) {
            this.hostIdText = hostIdText;
        }

        public void setHostURL(final String hostURL) {
            this.hostURL = hostURL;
        }

        @Override
        public String toString() {
            return "CommConfigTemplateHost( hostId=" + hostId + ", hostURL=" + hostURL + ", description=" + hostDescription + " )";
        }
    }
}
