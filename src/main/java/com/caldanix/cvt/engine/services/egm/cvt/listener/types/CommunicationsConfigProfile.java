/*
 * Holds a communications configuration profile: a list of hosts, each with devices tagged as
 * owned, configured or guest, plus an error flag and message. A profile is built in one of three
 * ways: from a protocol host list, from an XML element through the annotation-driven unmarshaller,
 * or as an error that carries only a formatted message and no hosts. getFullDevices regroups the
 * per-host device lists into one record per device, naming its owner, its configurator and its
 * guest hosts. Device and FullDevice compare equal by device class and id only, so their other
 * fields never affect map or set lookups.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.xml.JaxbDeviceClassFactory;
import com.caldanix.gsa.g2s.core.types.xml.JaxbDeviceIdFactory;
import com.caldanix.gsa.g2s.core.types.xml.JaxbHostIdFactory;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.types.UberStringBuilder;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Unmarshalled hosts come from host child elements; a profile built by the error constructor has
 * error set and an empty host list.
 */
@JaxbElement(name = CommunicationsConfigProfile.ELEMENT_NAME)
public class CommunicationsConfigProfile extends CvtScreenInfo {

  /**
   * Read from the error attribute; it defaults to false when absent, so an ordinary profile need
   * not carry it.
   */
  @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR, required = false, defaultValue = "false")
  private boolean error;

  @JaxbElementAttributeAnnotation(name = "error-message", required = false, defaultValue = "")
  private String errorMessage;

  /**
   * Each host child element becomes one Host. Every constructor creates this list empty, so
   * unmarshalling and getFullDevices can append to it and iterate it without a null check.
   */
  @JaxbListAnnotation(
    compositeTypes = @JaxbElementObjectAnnotation(
        name = Host.ELEMENT_NAME2
      , type = Host.class
    )
  )
  private List<Host> hosts;

  /**
   * Copies every configurable host of the protocol list into a Host, keeping list order, and marks
   * the profile as not in error.
   */
  public CommunicationsConfigProfile(final CommConfigCommHostList hostList) {
    super();
    this.error = false;
    this.errorMessage = "";
    this.hosts = new ArrayList<>();
    for (CommConfigDeviceCommConfigHostConfigurable host : hostList.getHosts())
      hosts.add(new Host(host));
  }

  /**
   * Creates an object from an XML element describing said object.
   * @param root Root element describing the object.
   */
  @ClassUtil.NewInstanceConstructor
  public CommunicationsConfigProfile(final Element root) {
    // Defaults are set before unmarshalling so the host list already exists when host children are
    // added to it.
    super();
    this.error = false;
    this.errorMessage = "";
    this.hosts = new ArrayList<>();
    final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
    unmarshaller.unmarshall(this, root);
  }

  /**
   * Builds an error profile: the message is formatted with args and the host list stays empty, so
   * getFullDevices on it returns no devices.
   */
  public CommunicationsConfigProfile(final String message,
                                     final Object... args) {
    super();
    this.error = true;
    this.errorMessage = TextUtil.format(
        message,
        args
        );
    this.hosts = new ArrayList<>();
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  /**
   * Merges the devices of all hosts into one FullDevice per device class and id, in three passes
   * over the hosts. The owned pass must run first, because the config and guest passes look up
   * entries it created. Example: host 1 owns device X, host 2 lists X as config and host 3 lists
   * it as guest; the result holds one FullDevice for X with owner 1, configurator 2 and guests
   * [3].
   */
  public Collection<FullDevice> getFullDevices() {
    final Map<DeviceIdentifierImpl, FullDevice> result = CollectionUtil
        .newMap("result", DeviceIdentifierImpl.class)
        ;
    for (final Host host : this.hosts) {
      final Collection<Device> ownedDevices = host.getOwnedDevices();
      for (final Device ownedDevice : ownedDevices) {
        final FullDevice fd = new FullDevice(
            ownedDevice
            , host.getHostId()
            );
        // A device owned by two hosts fails this check, so each device may have at most one owning
        // host.
        ValidateUtils.isFalse(result.containsKey(new DeviceIdentifierImpl(fd)));
        result.put(
            new DeviceIdentifierImpl(fd)
          , fd
          );
      }
    }
    for (final Host host : this.hosts) {
      final Collection<Device> cfgDevices = host.getConfigDevices();
      for (final Device device : cfgDevices) {
        // The key is built from the config Device the same way the owned pass built it from the
        // FullDevice, so a match needs equal class and id.
        final FullDevice fd = result.get(new DeviceIdentifierImpl(device));
        // A config device that no host owns fails here. When several hosts configure the same
        // device, the last host in list order wins.
        ValidateUtils.notNull(fd);
        fd.setConfigurator(host.getHostId());
      }
    }
    for (final Host host : this.hosts) {
      final Collection<Device> guestDevices = host.getGuestDevices();
      for (final Device device : guestDevices) {
        final FullDevice fd = result.get(new DeviceIdentifierImpl(device));
        // Guests accumulate one entry per host that lists the device, so a device can gain several
        // guest hosts; a device with no guests keeps an empty list.
        ValidateUtils.notNull(fd);
        fd.addGuest(host.getHostId());
      }
    }
    // A device that no host configures keeps HostId.ZERO as its configurator.
    return result.values();
  }

  /**
   * Returns the live list, so changes made through it alter this profile.
   */
  public Collection<Host> getHosts() {
    return this.hosts;
  }

  public boolean isError() {
    return this.error;
  }

  /**
   * Puts the hosts, error flag and message back to the non-error state an empty profile starts
   * with.
   */
  @Override
  protected void hack() {
    this.hosts = new ArrayList<>();
    this.error = false;
    this.errorMessage = "";
  }

  /**
   * One device entry of a host, tagged with the host's relation to it. Equality and hash use only
   * device class and id, so the same device listed as owned by one host and as configured by
   * another compares equal.
   */
  @JaxbElement(name = Device.ELEMENT_NAME2)
  public static class Device implements G2sDeviceIdentifier {


    /**
     * A device read from XML without this attribute is taken as active.
     */
    @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR4, required = false, defaultValue = "true")
    private final boolean deviceActive;

    @JaxbElementAttributeAnnotation(
        name = ELEMENT_NAME_ATTR2
      , required = true
      , factory = JaxbDeviceClassFactory.class
    )
    private final DeviceClass deviceClass;

    /**
     * The id attribute may be omitted, in which case it defaults to 1; the class attribute above
     * is mandatory.
     */
    @JaxbElementAttributeAnnotation(
        name = ELEMENT_NAME_ATTR3
      , required = false
      , defaultValue = "1"
      , factory = JaxbDeviceIdFactory.class
    )
    private final DeviceId deviceId;

    /**
     * A device element without a type is read as OWNER.
     */
    @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR1, required = false, defaultValue = "OWNER")
    private final DeviceType deviceType;

    /**
     * The final fields get placeholder values because Java requires every final field to be
     * assigned; unmarshall then sets them from root's attributes according to the annotations
     * above.
     */
    @ClassUtil.NewInstanceConstructor
    public Device(final Element root) {
      super();
      this.deviceType = null;
      this.deviceClass = null;
      this.deviceId = null;
      this.deviceActive = false;
      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
      unmarshaller.unmarshall(this, root);
    }

    /**
     * The three protocol constructors differ only in the DeviceType they stamp; class, id and
     * active flag come from the wrapped device.
     */
    Device(final CommConfigDeviceCommConfigHost.ConfigDevice device) {
      super();
      this.deviceType = DeviceType.CONFIG;
      this.deviceClass = device.getDevice().getDeviceClass();
      this.deviceId = device.getDevice().getDeviceId();
      this.deviceActive = device.isDeviceActive();
    }

    Device(final CommConfigDeviceCommConfigHost.GuestDevice device) {
      super();
      this.deviceType = DeviceType.GUEST;
      this.deviceClass = device.getDevice().getDeviceClass();
      this.deviceId = device.getDevice().getDeviceId();
      this.deviceActive = device.isDeviceActive();
    }

    Device(final CommConfigDeviceCommConfigHost.OwnedDevice device) {
      super();
      this.deviceType = DeviceType.OWNER;
      this.deviceClass = device.getDevice().getDeviceClass();
      this.deviceId = device.getDevice().getDeviceId();
      this.deviceActive = device.isDeviceActive();
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == null)
        return false;
      if (obj == this)
        return true;
      if (!(obj instanceof Device))
        return false;
      final Device dev = (Device)obj;
      // deviceType and deviceActive are not compared, in line with hashCode below.
      if (!this.deviceClass.equals(dev.deviceClass))
        return false;
      return this.deviceId.equals(dev.deviceId);
    }

    public DeviceClass getDeviceClass() {
      return this.deviceClass;
    }

    public DeviceId getDeviceId() {
      return this.deviceId;
    }

    public DeviceType getDeviceType() {
      return this.deviceType;
    }

    @Override
    public int hashCode() {
      // Combines the class and id hashes with 17 and 37: with a class hash of 2 and an id hash of
      // 5, the result is (17*37+2)*37+5 = 23352.
      int retval = 17;
      retval = retval * 37 + this.deviceClass.hashCode();
      retval = retval * 37 + this.deviceId.hashCode();
      return retval;
    }

    public boolean isAll() {
      return this.deviceClass.isAll();
    }

    public boolean isDeviceActive() {
      return deviceActive;
    }

    public boolean isZero() {
      return this.deviceId.isZero();
    }

    /**
     * @return a displayable string describing the device.
     */
    public String toDisplayable() {
      return G2sDeviceIdentifier.Utils.toDisplayable(
          this.deviceClass
        , this.deviceId
      );
    }

    @Override
    public String toString() {
      return "Device( "
        + G2sDeviceIdentifier.Utils.toDisplayable(
            this.deviceClass
            , this.deviceId
            )
        + " )"
        ;
    }

    /**
     * Element name of a device child inside a host element.
     */
    static final String ELEMENT_NAME2 = "device";

  }

  /**
   * How a host relates to a device; Host filters its flat device list by this tag.
   */
  public static enum DeviceType {

    CONFIG

    , GUEST

    , OWNER

  }

  /**
   * Merged view of one device across all hosts, built by getFullDevices. The owner is fixed, the
   * configurator starts as HostId.ZERO and may be replaced, and the guest list grows.
   */
  public static class FullDevice implements G2sDeviceIdentifier {

    private final DeviceClass deviceClass;

    private final DeviceId deviceId;

    private final List<HostId> guestHosts;

    private final HostId ownerId;

    private HostId configurator;

    FullDevice(
        final Device device
        , final HostId ownerId
        ) {
      super();
      this.deviceClass = device.getDeviceClass();
      this.deviceId = device.getDeviceId();
      this.ownerId = ownerId;
      // HostId.ZERO remains the configurator until the config pass of getFullDevices sets one.
      this.configurator = HostId.ZERO;
      this.guestHosts = new ArrayList<>();
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == null)
        return false;
      if (obj == this)
        return true;
      if (!(obj instanceof FullDevice))
        return false;
      final FullDevice fd = (FullDevice)obj;
      if (!this.deviceClass.equals(fd.deviceClass))
        return false;
      return this.deviceId.equals(fd.deviceId);
    }

    public HostId getConfigurator() {
      return this.configurator;
    }

    public DeviceClass getDeviceClass() {
      return this.deviceClass;
    }

    public DeviceId getDeviceId() {
      return this.deviceId;
    }

    /**
     * Returns the live guest list, not a copy.
     */
    public Collection<HostId> getGuestHosts() {
      return this.guestHosts;
    }

    public String getGuestHostsAsString() {
      final UberStringBuilder sb = new UberStringBuilder();
      sb.append("[");
      for (final HostId h : this.guestHosts) {
        // After the opening bracket the length is 1, so a comma goes only before the second and
        // later hosts: guests h1 and h2 give [h1,h2], and no guests give [].
        if (sb.length() > 1)
          sb.append(",");
        sb.append(h.toDisplayable());
      }
      sb.append("]");
      return sb.toString();
    }

    public HostId getOwnerId() {
      return this.ownerId;
    }

    /**
     * Same formula as Device.hashCode, so a Device and a FullDevice for the same device hash
     * alike, though equals never matches across the two types.
     */
    @Override
    public int hashCode() {
      int retval = 17;
      retval = retval * 37 + this.deviceClass.hashCode();
      retval = retval * 37 + this.deviceId.hashCode();
      return retval;
    }

    public boolean isAll() {
      return this.deviceClass.isAll();
    }

    public boolean isZero() {
      return this.deviceId.isZero();
    }

    public String toDisplayable() {
      return G2sDeviceIdentifier.Utils.toDisplayable(
          this.deviceClass
        , this.deviceId
      );
    }

    @Override
    public String toString() {
      return
            "FullDevice( "
          + G2sDeviceIdentifier.Utils.toDisplayable(
                 this.deviceClass
               , this.deviceId
            )
          + ", configurator="
          + this.configurator
          + ", guests="
          + this.guestHosts.size()
          + " )"
          ;
    }

    /**
     * Package-private, so callers outside this package cannot change the owner or configurator;
     * they can still alter the guest list through getGuestHosts.
     */
    void addGuest(final HostId hostId) {
      this.guestHosts.add(hostId);
    }

    void setConfigurator(final HostId configurator) {
      this.configurator = configurator;
    }
  }

  /**
   * A host entry holding its flags and one flat device list in which each Device carries its
   * relation type; the typed getters near the end filter that list on demand.
   */
  @JaxbElement(name = Host.ELEMENT_NAME2)
  public static class Host {

    @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR6, required = false, defaultValue = "false")
    private final boolean allowMulticast;

    /**
     * Not final, unlike the other fields, and not assigned in the XML constructor, so in that case
     * their values come only from unmarshall.
     */
    @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR7, required = false, defaultValue = "true")
    private boolean canModLocal;

    @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR8, required = false, defaultValue = "true")
    private boolean canModRemote;

    @JaxbListAnnotation(
      compositeTypes = @JaxbElementObjectAnnotation(
          name = Device.ELEMENT_NAME2
        , type = Device.class
      )
    )
    private final List<Device> devices;

    /**
     * A host element without host-id is read as host 1; host-index has no default and must be
     * present.
     */
    @JaxbElementAttributeAnnotation(
        name = "host-id"
        , required = false
        , defaultValue = "1"
        , factory = JaxbHostIdFactory.class
        )
    private final HostId hostId;

    @JaxbElementAttributeAnnotation(name = "host-index", required = true)
    private final int hostIndex;

    @JaxbElementAttributeAnnotation(name = ELEMENT_NAME_ATTR5, required = false, defaultValue = "")
    private final String hostLocation;

    @JaxbElementAttributeAnnotation(name = "host-registered", required = false, defaultValue = "false")
    private final boolean hostRegistered;

    @ClassUtil.NewInstanceConstructor
    public Host(final Element root) {
      super();
      // The final fields get placeholders, and devices gets an empty list that unmarshall fills
      // from device children.
      this.hostIndex = 0;
      this.hostId = null;
      this.hostRegistered = false;
      this.hostLocation = null;
      this.devices = new ArrayList<>();
      this.allowMulticast = false;
      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
      unmarshaller.unmarshall(this, root);
    }

    /**
     * Flattens the protocol host's three device lists into devices in the order owned, config,
     * guest, stamping each entry with its type.
     */
    Host(final CommConfigDeviceCommConfigHostConfigurable host) {
      super();
      this.hostIndex = host.getHostIndex();
      this.hostId = host.getHostId();
      this.hostRegistered = host.isHostRegistered();
      this.hostLocation = host.getHostLocation();
      this.allowMulticast = host.isAllowMulticast();
      this.canModLocal = host.isCanModLocal();
      this.canModRemote = host.isCanModRemote();
      this.devices = new ArrayList<>();
      for (final CommConfigDeviceCommConfigHost.OwnedDevice device : host.getOwnedDevices())
        this.devices.add(new Device(device));
      for (final CommConfigDeviceCommConfigHost.ConfigDevice device : host.getConfigDevices())
        this.devices.add(new Device(device));
      for (final CommConfigDeviceCommConfigHost.GuestDevice device : host.getGuestDevices())
        this.devices.add(new Device(device));
    }

    /**
     * Returns every device regardless of type, as the live list.
     */
    public Collection<Device> getDevices() {
      return this.devices;
    }

    public HostId getHostId() {
      return this.hostId;
    }

    public int getHostIndex() {
      return this.hostIndex;
    }

    public String getHostLocation() {
      return this.hostLocation;
    }

    public boolean isAllowMulticast() {
      return this.allowMulticast;
    }

    public boolean isCanModLocal() {
      return this.canModLocal;
    }

    public boolean isCanModRemote() {
      return this.canModRemote;
    }

    public boolean isHostRegistered() {
      return this.hostRegistered;
    }

    /**
     * Each typed getter builds a new list by filtering devices on its type, keeping list order;
     * with no match it returns an empty list, never null.
     */
    Collection<Device> getConfigDevices() {
      final List<Device> result = new ArrayList<Device>();
      for (final Device device : this.devices)
        if (device.getDeviceType() == DeviceType.CONFIG)
          result.add(device);
      return result;
    }

    Collection<Device> getGuestDevices() {
      final List<Device> result = new ArrayList<Device>();
      for (final Device device : this.devices)
        if (device.getDeviceType() == DeviceType.GUEST)
          result.add(device);
      return result;
    }

    Collection<Device> getOwnedDevices() {
      final List<Device> result = new ArrayList<Device>();
      for (final Device device : this.devices)
        if (device.getDeviceType() == DeviceType.OWNER)
          result.add(device);
      return result;
    }

    /**
     * Element name of a host child inside the profile.
     */
    static final String ELEMENT_NAME2 = "host";

  }

  /**
   * Root element name; the private attribute names below are used by the annotations of the nested
   * types.
   */
  public static final String ELEMENT_NAME = "communications-config-profile";

  private static final String ELEMENT_NAME_ATTR = "error";

  private static final String ELEMENT_NAME_ATTR1 = "device-type";

  private static final String ELEMENT_NAME_ATTR2 = "device-class";

  private static final String ELEMENT_NAME_ATTR3 = "device-id";

  private static final String ELEMENT_NAME_ATTR4 = "device-active";

  private static final String ELEMENT_NAME_ATTR5 = "host-location";

  private static final String ELEMENT_NAME_ATTR6 = "allow-multicast";

  private static final String ELEMENT_NAME_ATTR7 = "can-mod-local";

  private static final String ELEMENT_NAME_ATTR8 = "can-mod-remote";

}
