/*
 * Groups the expected-event buckets of one step or device request and feeds incoming event reports
 * to all of them. The step constructor builds buckets from an Events list and skips groups tied to
 * an action that did not succeed. The request constructor builds buckets from a DutRequest,
 * resolving devices through the EGM and a device map. A transcript message is parsed with the
 * stored schema version into an event report and offered to every bucket, so one report can count
 * in several groups. The whole set is complete only when each bucket is complete, and it is retry
 * only when each bucket is retry.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.tcd.Event;
import com.caldanix.cvt.core.types.tcd.Events;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.UberCollection;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;

public final class OneEventOfBuckets extends LoggerProvider implements UberCollection {
  private final List<OneEventOfBucket> buckets;
  /**
   * Set only by the request constructor; toString handles the null left by the step constructor.
   */
  private DeviceMap deviceMap;

  private final G2SSchemaVersion schemaVersion;

  public OneEventOfBuckets(final GroovyEgmStepSkeleton parent, final G2SSchemaVersion schemaVersion, final StepActivity activity, final Events events) {
    super(parent);
    this.schemaVersion = schemaVersion;

    this.buckets = new ArrayList<OneEventOfBucket>();
    // With null events no buckets are made, so areBucketsComplete returns true and format returns
    // its fixed empty text.
    if (events != null) {
      for (OneEventOf event : events.getEvents()) {
        // - is the event linked to a particular action-id?
        // - was that refActionId successful?
        if (!event.getRefActionId().isEmpty() && !activity.isActionSuccessful(event.getRefActionId())) {
          debugf("        We won't execute <%s ref-action-id=\"%s\" /> because the action was unsuccessful.", //
              "one-event-of", event.getRefActionId());
        } else {
          buckets.add(new OneEventOfBucket(event, parent));
        }
      }
    }
  }

  public OneEventOfBuckets(final ModernLogger logger, final DutRequest request, final DeviceMap deviceMap, final CvtEgm egm) {
    super(logger);
    this.deviceMap = deviceMap;
    this.buckets = new ArrayList<OneEventOfBucket>();
    this.schemaVersion = egm.getSchemaVersion();

    for (OneEventOf event : request.getEvents()) {
      buckets.add(new OneEventOfBucket(event, egm, this.deviceMap));
    }
  }

  public void apply(final TranscriptableMessage message) {
    G2sMessage msg;
    try {
      // A message that fails validation is dropped without being applied to any bucket.
      msg = G2SMessageFactory.getInstance(message, schemaVersion);
    } catch (G2SMessageValidationException e) {
      return;
    }

    EventHandlerEventReport eventReport = new EventHandlerEventReport(msg);
    apply(eventReport);
  }

  /**
   * Stops at the first incomplete bucket; with no buckets it returns true.
   */
  public boolean areBucketsComplete() {
    boolean empty = true;
    for (OneEventOfBucket bucket : buckets) {
      if (!bucket.isComplete()) {
        empty = false;
        break;
      }
    }
    return empty;
  }

  public boolean containsEvent(final String eventCode) {
    for (OneEventOfBucket bucket : buckets) {
      if (bucket.containsEvent(eventCode)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsKey(final OneEventOfBucket.BucketKey key) {
    for (OneEventOfBucket bucket : buckets) {
      if (bucket.containsKey(key)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Example: codes A, B and C give "A, B and C"; a single code is returned alone.
   */
  public String format() {
    List<String> ee = new ArrayList<String>();
    for (Event event : getAllEvents()) {
      ee.add(event.getEventCode().getValue());
    }
    if (ee.isEmpty()) {
      return "NOTHING (which is wrong)";
    } else if (ee.size() == 1) {
      return CollectionUtil.getFirst(ee);
    } else {
      UberStringBuilder builder = new UberStringBuilder();
      int len = ee.size();
      for (int i = 0; i < len - 1; i++) {
        if (!builder.isEmpty()) {
          builder.append(", ");
        }
        builder.append(ee.get(i));
      }
      builder.append(" and ");
      builder.append(ee.get(len - 1));
      return builder.toString();
    }
  }

  /**
   * Returns the first bucket's match in list order, or null if none holds the key.
   */
  public Event getEvent(final OneEventOfBucket.BucketKey bucketKey) {
    for (OneEventOfBucket bucket : buckets) {
      Event event = bucket.getEvent(bucketKey);
      if (event != null) {
        return event;
      }
    }
    return null;
  }

  public Collection<OneEventOfBucket.BucketKey> getKeys() {
    List<OneEventOfBucket.BucketKey> result = new ArrayList<OneEventOfBucket.BucketKey>();
    for (OneEventOfBucket bucket : buckets) {
      result.addAll(bucket.getKeys());
    }
    return result;
  }

  public int getSize() {
    return buckets.size();
  }

  public boolean isEmpty() {
    return buckets.isEmpty();
  }

  @Override
  public String toString() {
    String deviceMapText = (deviceMap == null) ? "" : ", deviceMap=" + deviceMap.getSize();
    return "OneEventOfBuckets( buckets=" + buckets.size() + deviceMapText + ", schemaVersion=" + schemaVersion.toDisplayable() + " )";
  }

  /**
   * Tests isComplete exactly as areBucketsComplete does, so both return the same result.
   */
  boolean areBucketsEmpty() {
    boolean empty = true;
    for (OneEventOfBucket bucket : buckets) {
      if (!bucket.isComplete()) {
        empty = false;
        break;
      }
    }
    return empty;
  }

  void dump() {
    infof("        Expected Events");
    for (OneEventOfBucket bucket : buckets) {
      Map<OneEventOfBucket.BucketKey, Event> eventMap = bucket.getEventMap();
      for (Map.Entry<OneEventOfBucket.BucketKey, Event> entry : eventMap.entrySet()) {
        infof("            %s = %s", entry.getKey(), entry.getValue());
      }
    }
  }

  Collection<Event> getAllEvents() {
    List<Event> result = new ArrayList<Event>();
    for (OneEventOfBucket bucket : buckets) {
      result.addAll(bucket.getEvents());
    }
    return result;
  }

  /**
   * ANDs every bucket's retry flag; with no buckets it returns true.
   */
  boolean isRetry() {
    boolean retry = true;
    for (OneEventOfBucket bucket : buckets) {
      retry &= bucket.isRetry();
    }
    return retry;
  }

  /**
   * Every bucket is offered the report, with no early stop after the first match.
   */
  private void apply(final EventHandlerEventReport eventReport) {
    for (OneEventOfBucket bucket : buckets) {
      boolean applied = bucket.apply(eventReport);
      LoggerFacade.debugf("                %s : %s", bucket, (applied) ? "applied" : "not applied");
    }
  }
}
