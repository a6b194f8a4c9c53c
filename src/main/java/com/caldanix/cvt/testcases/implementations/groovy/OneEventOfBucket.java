/*
 * Holds one group of expected events, keyed by resolved target device plus event code, and counts
 * incoming event reports against them. One constructor resolves each event's target through the
 * EGM and a device map and stores a new Event built from the original. The other resolves through
 * the parent step's context and stores the original Event object. apply builds a key from a
 * report, decrements the matching event, and removes the entry once its count falls below 1.
 * isComplete then compares the remaining entry count with the size taken from the group
 * definition. apply, getSize, isComplete and isEmpty are synchronized; the other readers are not.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.Event;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import uber.prime.logger.LoggerFacade;
import uber.prime.types.Displayable;
import uber.prime.types.StringType;
import uber.prime.types.UberCollection;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.ValidateUtils;

public final class OneEventOfBucket implements UberCollection, Displayable {
  /**
   * Two events with the same device and event code produce the same key, so the later put replaces
   * the earlier one.
   */
  private final Map<BucketKey, Event> events;
  /**
   * Taken from the group definition at construction and never changed; only isComplete reads it.
   */
  private final int originalSize;
  private final boolean retry;

  OneEventOfBucket(final OneEventOf oneEventOf, final CvtEgm egm, final DeviceMap deviceMap) {
    this.retry = oneEventOf.isRetry();
    this.events = CollectionUtil.newMap("events", BucketKey.class);
    this.originalSize = oneEventOf.getSize();

    for (Event event : oneEventOf.getEvents()) {
      // An unresolved target makes notNull fail, so construction stops instead of storing a key
      // without a device.
      AbstractDevice targetDevice = getDevice(egm, deviceMap, event.getTargetId());
      // @formatter:off
      ValidateUtils.notNull(
          targetDevice,
          "We were unable to map %s to a real device.",
          event.getTargetId());
      // @formatter:on

      // The event is (eventCode, optional, count)
      // The bucket needs (targetDevice, eventCode, optional, count)
      // So we'll make a copy of this Event and key the copy by the resolved target device.
      Event newEvent = new Event(event);

      // The key uses the resolved device, not the event's target reference, so it can match the
      // device carried in an incoming report.
      this.events.put(new BucketKey(targetDevice, newEvent), newEvent);
    }
  }

  OneEventOfBucket(final OneEventOf oneEventOf, final GroovyEgmStepSkeleton parent) {
    this.retry = oneEventOf.isRetry();
    this.events = CollectionUtil.newMap("events", BucketKey.class);
    this.originalSize = oneEventOf.getSize();

    for (Event event : oneEventOf.getEvents()) {
      AbstractDevice targetDevice = parent.getContext().getDevice(event.getTargetId());
      // @formatter:off
      ValidateUtils.notNull(
          targetDevice,
          "We were unable to map %s to a real device.",
          event.getTargetId());
      // @formatter:on

      BucketKey bucketKey = new BucketKey(targetDevice, event);
      // The group's own Event object is stored here, so decrements in apply act on that same
      // object.
      this.events.put(bucketKey, event);
    }
  }

  /**
   * Example: an entry with count 2 returns false on the first matching report (count 1) and true
   * on the second (count 0, entry removed). Later reports with that key find no entry and return
   * false. It returns true only when an entry is removed.
   */
  public synchronized boolean apply(final EventHandlerEventReport eventReport) {
    // Generate a new event key based on the incoming event
    BucketKey key = new BucketKey(eventReport);
    LoggerFacade.infof("                 key: %s", key);
    LoggerFacade.infof("                 this.events.keys: %s", events.keySet());
    
    // Match the two
    if (!events.containsKey(key)) {
      LoggerFacade.debugf("                 no match");
      return false;
    }

    // If we found a match, decrement the event.

    final Event event = events.get(key);
    // Covers a key that is present but mapped to a null event.
    if (event == null) {
      LoggerFacade.debugf("                 no match");
      return false;
    }

    event.decrement();
    // If we found a match and the event is now empty, remove it from the map.
    if (event.getCount() < 1) {
      LoggerFacade.debugf("                 match");
      events.remove(key);
      return true;
    }

    LoggerFacade.debugf("                 no match");
    return false;
  }

  /**
   * Compares the event code text only and ignores the target device.
   */
  public boolean containsEvent(final String eventCode) {
    for (Event event : events.values()) {
      if (event.getEventCode().getValue().equals(eventCode)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsKey(final BucketKey key) {
    return events.containsKey(key);
  }

  public Event getEvent(final BucketKey key) {
    return events.get(key);
  }

  /**
   * Returns the live map, so changes made through it alter what apply can match.
   */
  public Map<BucketKey, Event> getEventMap() {
    return events;
  }

  /**
   * A values view of the live map, so removals made by apply show through it.
   */
  public Collection<Event> getEvents() {
    return events.values();
  }

  /**
   * A snapshot copy, unaffected by later removals.
   */
  public Collection<BucketKey> getKeys() {
    List<BucketKey> result = new ArrayList<OneEventOfBucket.BucketKey>();
    result.addAll(events.keySet());
    return result;
  }

  public synchronized int getSize() {
    return events.size();
  }

  /**
   * Example: originalSize 3 is incomplete while three entries remain and complete after one is
   * removed (2 < 3); a size of 0 is complete at once.
   */
  public synchronized boolean isComplete() {
    if (originalSize == 0) {
      return true;
    } else {
      return (events.size() < originalSize);
    }
  }

  public synchronized boolean isEmpty() {
    return events.isEmpty();
  }

  public boolean isRetry() {
    return retry;
  }

  @Override
  public String toDisplayable() {
    UberStringBuilder builder = new UberStringBuilder();
    builder.append("One of [");
    int count = 0;
    for (Event event : events.values()) {
      if (count++ != 0) {
        builder.append(", ");
      }
      builder.append(event.getEventCode().getValue());
      if (event.isOptional()) {
        builder.append("/O");
      }
    }
    builder.append("]");
    if (retry) {
      builder.append(" {Retry}");
    }
    return builder.toString();
  }

  @Override
  public String toString() {
    return "OneEventOfBucket( originalSize=" + originalSize + ", events=" + events.values() + ", retry=" + retry + " )";
  }

  private AbstractDevice getDevice(final CvtEgm egm, final DeviceMap deviceMap, final DeviceIdReference deviceIdRef) {
    // Numeric references take their device class from the device under test in the map.
    if (deviceIdRef.isLong()) {
      DeviceMap.DeviceMapEntry deviceUnderTest = deviceMap.getDeviceUnderTest();
      return egm.getDevice(new DeviceIdentifierImpl(deviceUnderTest.getDeviceClass(), deviceIdRef.asDeviceId()));
    }

    // Syntax for an explicit device: device-class[deviceId]
    int x = deviceIdRef.getValue().indexOf('[');
    if (x != -1) {
      // Example: CAS[911]
      //          0123456

      // GroovyScript device ref contains [ character.

      // Device Class appears before the [ character
      DeviceClass deviceClass = DeviceClass.getInstance(deviceIdRef.getValue().substring(0, x));
      // The prefix before '[' must name an original device class or validation fails.
      ValidateUtils.isTrue(deviceClass.isOriginal(), "Device Class %s cannot be non-original", deviceClass);

      // Device Id (long) appears between the [ and ].
      int y = deviceIdRef.getValue().indexOf(']');
      String s = deviceIdRef.getValue().substring(x + 1, y);
      ValidateUtils.isTrue(MathUtil.isValidLong(s));

      DeviceId deviceId = DeviceId.getInstance(s);
      G2sDeviceIdentifier device = new DeviceIdentifierImpl(deviceClass, deviceId);

      return egm.getDevice(device);
    } else {
      // Not a GroovyScript device ref so:
      DeviceMap.DeviceMapEntry entry = deviceMap.getEntry(deviceIdRef);
      ValidateUtils.notNull(entry, "This deviceMap %s did not contain an entry for Device ID Ref '%s'", deviceMap, deviceIdRef);

      return egm.getDevice(entry);
    }
  }

  /**
   * Key text is "class[id]::eventCode", built the same way from a report and from an expected
   * event so that both yield equal text for the same device and code.
   */
  public static class BucketKey extends StringType {
    private static final long serialVersionUID = 1L;
    private final G2sDeviceIdentifier targetDevice;

    public BucketKey(final EventHandlerEventReport eventReport) {
      // Uses the device named inside the report and the report's event code.
      this(eventReport.getEventReport().getDevice(), eventReport.getEventCode());
    }

    BucketKey(final G2sDeviceIdentifier targetDevice, final Event event) {
      this(targetDevice, event.getEventCode().getValue());
    }

    BucketKey(final G2sDeviceIdentifier targetDevice, final String eventCode) {
      super(targetDevice.getDeviceClass().toDisplayable() + "[" + targetDevice.getDeviceId().getValue() + "]" + "::" + eventCode);
      this.targetDevice = targetDevice;
    }

    public G2sDeviceIdentifier getTargetDevice() {
      return targetDevice;
    }
  }
}
