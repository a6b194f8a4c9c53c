package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Screen information holding the known IP addresses and the selected one.
 */
@JaxbElement(name = CvtScreenInfo1.ELEMENT_NAME)
public class CvtScreenInfo1 extends CvtScreenInfo {

    /**
     * The tag name for this element.
     */
    public static final String ELEMENT_NAME = "cvt-screen-info-1";
    /**
     * The IP address that should be used for communication with the EGM.
     * <p>
     * NOTE: This is based on the currently available IP address list and the user's selection thereof.
     */
    @JaxbElementObjectAnnotation(name = "current-ip-address", required = false)
    private IpAddress currentIpAddress;
    /**
     * Whether the current IP address is new.
     */
    @JaxbElementAttributeAnnotation(name = "current-ip-address-new", required = false, defaultValue = "true")
    private boolean currentIpAddressNew;
    /**
     * The IP address collection.
     */
    @JaxbListAnnotation(compositeTypes = @JaxbElementObjectAnnotation(name = "ip-address", type = IpAddress.class))
    private final List<IpAddress> ipAddresses = CollectionUtil.newConcurrentArrayList("ipAddresses");

    /**
     * Creates an instance with no IP addresses.
     */
    public CvtScreenInfo1() {

        // initialize instance variables...
        this.currentIpAddress = null;
    }

    /**
     * Parse our instance from XML.
     * 
     * @param root
     *        the root XML element that contains serialized instance data.
     */
    @ClassUtil.NewInstanceConstructor
    public CvtScreenInfo1(final Element root) {

        // initialize instance variables...
        this.currentIpAddress = null;

        // unmarshall the instance (using JAXB)...
        new XmlUnmarshaller().unmarshall(this, root);
    }

    /**
     * Creates a new CvtScreenInfo1 instance. 
     * 
     * @param ipAddresses
     *        the initial collection of known IP addresses within this CVT Listener.
     */
    @ConstructorProperties({ "ipAddresses" })
    public CvtScreenInfo1(final List<IpAddress> ipAddresses) {

        // copy the IP addresses...
        this.ipAddresses.addAll(ipAddresses);
        // initialize instance variables...
        this.currentIpAddress = null;
    }

    /**
     * Adds an IP address to our collection.
     * 
     * @param ipAddress
     *        the new IP address to add to the collection.
     */
    public void add(final IpAddress ipAddress) {

        // add the new IP address...
        this.ipAddresses.add(ipAddress);
    }

    /**
     * Removes all IP addresses and clears the current one.
     */
    public void clearAll() {
        // The list and the current address are cleared together, so the current address never
        // points at an entry that is gone from the list. currentIpAddressNew keeps its value.
        this.ipAddresses.clear();
        this.currentIpAddress = null;
    }

    /**
     * @return the currentIpAddress
     */
    public IpAddress getCurrentIpAddress() {
        return this.currentIpAddress;
    }

    /**
     * @return the ipAddresses
     */
    public Collection<IpAddress> getIpAddresses() {
        // This returns the live list, not a copy. Changes made through it change this collection.
        return this.ipAddresses;
    }

    /**
     * @return the currentIpAddressNew
     */
    public boolean isCurrentIpAddressNew() {
        // A new instance starts false. XML without the current-ip-address-new attribute yields
        // true, by the annotation's default value.
        return this.currentIpAddressNew;
    }

    /**
     * @param currentIpAddress
     *        the current IP address, or <code>null</code> to clear it.
     */
    public void setCurrentIpAddress(final IpAddress currentIpAddress) {

        // if trying to set to null current, then null the current IP address...
        if (currentIpAddress == null) {
            // null clears the current address. currentIpAddressNew is not touched on either path.
            this.currentIpAddress = null;
            return;
        }

        // set the current IP address...
        this.currentIpAddress = currentIpAddress;
    }

    /**
     * Selects the known IP address whose address or host name matches the specified value.
     * 
     * @param newCurrentIpAddress
     *        the IP address or host name to select.
     */
    public void setCurrentIpAddress(final String newCurrentIpAddress) {

        // iterate over the available IP addresses...
        for (final IpAddress ipAddress : this.ipAddresses) {

            // the current IP address doesn't match?  then continue...
            if (!ipAddress.getIpAddress().equals(newCurrentIpAddress) && !ipAddress.getHostName().equals(newCurrentIpAddress)) {
                // A value matches on either the address or the host name, and the first match in
                // list order wins. equals is called on the stored values, so neither getter may
                // return null.
                continue;
            }

            // found it!
            this.currentIpAddress = ipAddress;
            // Selecting by string always marks the address as new, even when it equals the current
            // one.
            this.currentIpAddressNew = true;
            return;
        }

        // the specified IP address is unknown...
        LoggerFacade.errorf("CvtScreenInfo1#setCurrentIpAddress was sent an unknown IP address.  Please tell Jordan.");

        // The requested value and every known address are logged so the mismatch can be traced.
        // After this, the current address is cleared, so an unknown value never keeps the old
        // selection.
        LoggerFacade.errorf("* newCurrentIpAddress: %s", newCurrentIpAddress);
        for (final IpAddress ipAddress : this.ipAddresses) {
            LoggerFacade.errorf("* IP Address: %s", ipAddress);
        }

        // by definition, the current IP address is unknown...
        this.currentIpAddress = null;
    }

    /**
     * @param currentIpAddressNew
     *        the currentIpAddressNew to set
     */
    public void setCurrentIpAddressNew(final boolean currentIpAddressNew) {
        this.currentIpAddressNew = currentIpAddressNew;
    }

    /**
     * Returns a String representation of the class instance.
     * 
     * @return a String representation of the class instance.
     */
    @Override
    public String toString() {

        // return a String representation of this instance...
        return "CvtScreenInfo1( ipAddresses=" + this.ipAddresses.size() + ", currentIpAddress=" + this.currentIpAddress + " )";
    }

    /**
     * Updates our state from another CVT Screen instance.
     * 
     * @param updatedScreen
     *        Screen instance to update from.
     * @return boolean indicating whether screen data has changed.
     */
    public boolean update(final CvtScreenInfo1 updatedScreen) {

        // both instances are null?  no changes here...
        if ((this.currentIpAddress == null) && (updatedScreen.currentIpAddress == null)) {
            // Only currentIpAddress is taken over. The address list and currentIpAddressNew are
            // left alone. When both sides are null, nothing changes.
            return false;
        }

        // initialize instance variables...
        boolean result;

        // our value is null?  we have a change...
        if (this.currentIpAddress == null) {
            // Going from no address to any address, even null, counts as a change.
            result = true;
        }

        // otherwise compare our value with the specified one...
        else {
            // IpAddress.equals decides. If the update holds null while ours does not, equals gives
            // false, so clearing the address also counts as a change.
            result = !this.currentIpAddress.equals(updatedScreen.currentIpAddress);
        }

        // take over the specified IP address...
        this.currentIpAddress = updatedScreen.getCurrentIpAddress();

        // return whether there were changes to screen data...
        return result;
    }

    /**
     * Returns a String representation of user error, or an empty String if the user has made no error.
     * 
     * @return user error String indicates user has an error; an empty String if no error.
     */
    public String validate() {

        // no current IP address?  inform the operator...
        if (this.currentIpAddress == null) {
            // A non-empty message means invalid. The only check is that a current address exists;
            // it is not checked against the list.
            return "You must select an IP address to proceed.";
        }

        return "";
    }
}
