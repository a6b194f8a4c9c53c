/*
 * Base for screen info types that keep a list of host statuses, each made from a description, a
 * host type, a numeric host id and a URL. Subclasses start empty and are filled through add, or
 * are read from XML, where each host-status child becomes one entry. Lookups by GUID or host type
 * scan the list and return the first match or null, and removal drops only the first entry of a
 * given type.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;

import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

public abstract class CvtHostInfo extends CvtScreenInfo
implements UberCollection {

  public CvtHostInfo() {
    super();
  }

  /**
   * Creates an instance from an XML document.
   *
   * @param root Root element of the XML document.
   */
  protected CvtHostInfo(final Element root) {
    super();
    // The hostStatuses initializer has already run once super() returns, so unmarshall can append
    // host-status entries to the list.
    final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
    unmarshaller.unmarshall(
        this
      , root
    );
  }

  /**
   * Creates the entry, appends it after any existing ones and returns it to the caller.
   */
  public final HostStatus add(
      final String description
    , final HostType hostType
    , final int hostId
    , final String url
  ) {
    final HostStatus hostStatus = new HostStatus(
        description
      , hostType
      , hostId
      , url
    );
    this.hostStatuses.add(hostStatus);
    return hostStatus;
  }

  public HostStatus getHostStatus(final GUID id) {
    ValidateUtils.notNull(id);
    for (final HostStatus hostStatus : this.hostStatuses)
      if (id.equals(hostStatus.getId()))
        return hostStatus;
    return null;
  }

  /**
   * Returns the first entry of that type, or null if there is none; a null type fails the notNull
   * check.
   */
  public HostStatus getHostStatus(final HostType hostType) {
    ValidateUtils.notNull(hostType);
    for (final HostStatus hostStatus : this.hostStatuses)
      if (hostType.equals(hostStatus.getHostType()))
        return hostStatus;
    return null;
  }

  public final List<HostStatus> getHostStatuses() {
    return this.hostStatuses;
  }

  public int getSize() {
    return this.hostStatuses.size();
  }

  public boolean isEmpty() {
    return this.hostStatuses.isEmpty();
  }

  /**
   * Removes only the first entry of that type and returns at once. Later entries of the same type
   * remain, and when nothing matches the list is unchanged.
   */
  public void removeHostStatus(final HostType hostType) {
    for (final HostStatus hostStatus : this.hostStatuses)
      if (hostStatus.getHostType().equals(hostType)) {
        this.hostStatuses.remove(hostStatus);
        return;
      }
  }

  /**
   * Created during construction by CollectionUtil.newConcurrentArrayList, so it is never null;
   * getHostStatuses hands out this same list.
   */
  @JaxbListAnnotation(
    compositeTypes = @JaxbElementObjectAnnotation(
          name = ELEMENT_NAME_HOSTSTATUS
        , type = HostStatus.class
    )
  )
  private final List<HostStatus> hostStatuses = CollectionUtil
      .newConcurrentArrayList("hostStatuses");

  /**
   * XML element name of a single host status entry.
   */
  private static final String ELEMENT_NAME_HOSTSTATUS = "host-status";

}
