// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine): numbers, links, keeps and dispatches transcript records.
package com.caldanix.gsa.common.transcript2.engine;

import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.engine.processor.MessageProcessor;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.function.Predicate;

import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;

/**
 * Each posted message gets the next id, is linked to its ack / command and request / response
 * counterpart, is kept in memory (up to maxRecords) and is handed, in order, to every registered
 * processor on one background thread.
 */
public final class Transcript2Engine {
    private static final Logger LOG = Logger.getLogger(Transcript2Engine.class.getName());

    private final G2SSchemaVersion schemaVersion;
    private final Transcript2EngineConfig config;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Deque<TranscriptableMessageImpl> records = new ArrayDeque<>();
    private final List<MessageProcessor> processors = new CopyOnWriteArrayList<>();
    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "transcript2-dispatcher");
        t.setDaemon(true);
        return t;
    });

    Transcript2Engine(final G2SSchemaVersion schemaVersion, final Transcript2EngineConfig config) {
        this.schemaVersion = schemaVersion;
        this.config = config;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public Transcript2EngineConfig getConfig() {
        return config;
    }

    public TranscriptableMessage postGsaMessage(final TranscriptManager.TranscriptGsaMessage message) {
        return postGsaMessage(message, null);
    }

    /** Posts a message; original, when given, is the message this one acknowledges or answers. */
    public TranscriptableMessage postGsaMessage(final TranscriptManager.TranscriptGsaMessage message,
            final TranscriptableMessage original) {
        final boolean host = message.getEnd() == TranscriptManager.End.HOST;
        final boolean sentByHost = host == (message.getDirection() == TranscriptManager.Direction.OUTBOUND);
        return post(message.getContent(), host ? TranscriptableMessage.Transcript2MessageEnd.HOST
                : TranscriptableMessage.Transcript2MessageEnd.CLIENT, sentByHost, original);
    }

    /** Posts a marker record holding the text, e.g. "Start Test Session: ...". */
    public TranscriptableMessage postMarker(final String text) {
        return post(TranscriptableMessageImpl.markerContent(text), TranscriptableMessage.Transcript2MessageEnd.HOST,
                true, null);
    }

    private TranscriptableMessage post(final XmlContent content, final TranscriptableMessage.Transcript2MessageEnd end,
            final boolean sentByHost, final TranscriptableMessage original) {
        final TranscriptableMessageImpl record;
        synchronized (records) {
            record = new TranscriptableMessageImpl(new MessageIdType(nextId.getAndIncrement()), content, end,
                    sentByHost, "", false);
            link(record, original);
            if (config.isEnabled()) {
                records.addLast(record);
                while (records.size() > Math.max(1, config.getMaxRecords())) {
                    records.removeFirst();
                }
            }
        }
        pending.incrementAndGet();
        dispatcher.execute(() -> {
            try {
                for (final MessageProcessor p : processors) {
                    try {
                        p.process(record);
                    } catch (final Exception e) {
                        LOG.log(Level.WARNING, "Transcript processor " + p + " failed on #" + record.getMessageId(), e);
                    }
                }
            } finally {
                synchronized (pending) {
                    pending.decrementAndGet();
                    pending.notifyAll();
                }
            }
        });
        return record;
    }

    private void link(final TranscriptableMessageImpl record, final TranscriptableMessage original) {
        if (record.isTranscriptMarker()) {
            return;
        }
        if (record.isG2sAck()) {
            TranscriptableMessage command = original;
            if (command == null) {
                command = findLast(m -> !m.isG2sAck() && !m.isTranscriptMarker() && m.getAssociatedAck() == null
                        && ((TranscriptableMessageImpl) m).isSentByHost() != record.isSentByHost());
            }
            if (command instanceof TranscriptableMessageImpl) {
                ((TranscriptableMessageImpl) command).setAssociatedAck(record);
                record.setAssociatedCommand(command);
            }
            return;
        }
        if (record.isResponse() && !record.getSessionId().isZero()) {
            final TranscriptableMessage request = original != null && !original.isG2sAck() ? original
                    : findLast(m -> m.isRequest() && m.getSessionId().equals(record.getSessionId())
                    && ((TranscriptableMessageImpl) m).isSentByHost() != record.isSentByHost());
            if (request instanceof TranscriptableMessageImpl) {
                ((TranscriptableMessageImpl) request).setCounterpart(record);
                record.setCounterpart(request);
            }
        }
    }

    private TranscriptableMessage findLast(final Predicate<TranscriptableMessage> test) {
        final java.util.Iterator<TranscriptableMessageImpl> it = records.descendingIterator();
        while (it.hasNext()) {
            final TranscriptableMessageImpl m = it.next();
            if (test.test(m)) {
                return m;
            }
        }
        return null;
    }

    /** Records in memory for the EGM (or all with EgmId.ALL) whose id lies in [start, end]. */
    public List<TranscriptableMessageImpl> getRecords(final EgmId egmId, final MessageIdType start,
            final MessageIdType end) {
        final List<TranscriptableMessageImpl> result = new ArrayList<>();
        synchronized (records) {
            for (final TranscriptableMessageImpl m : records) {
                if (m.getMessageId().isInRangeInclusive(start, end) && matches(m, egmId)) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    public TranscriptableMessageImpl getRecord(final MessageIdType id) {
        synchronized (records) {
            for (final TranscriptableMessageImpl m : records) {
                if (m.getMessageId().equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    public MessageIdType getLatestMessageId() {
        return new MessageIdType(nextId.get() - 1);
    }

    static boolean matches(final TranscriptableMessage m, final EgmId egmId) {
        return egmId == null || egmId.isAll() || m.isTranscriptMarker() || egmId.equals(m.getEgmId());
    }

    public void register(final MessageProcessor processor) {
        processors.add(processor);
    }

    public void unregister(final MessageProcessor processor) {
        if (processors.remove(processor)) {
            processor.close();
        }
    }

    /** Unregisters every processor of the class. */
    public void unregister(final Class<? extends MessageProcessor> clazz) {
        for (final MessageProcessor p : getMessageProcessors(clazz)) {
            unregister(p);
        }
    }

    public <T extends MessageProcessor> Collection<T> getMessageProcessors(final Class<T> clazz) {
        final List<T> result = new ArrayList<>();
        for (final MessageProcessor p : processors) {
            if (clazz.isInstance(p)) {
                result.add(clazz.cast(p));
            }
        }
        return result;
    }

    /** Waits until every posted record has reached the processors; false on time-out. */
    public boolean drain(final UberDuration timeout) {
        final long end = System.currentTimeMillis() + timeout.asMilliseconds();
        synchronized (pending) {
            while (pending.get() > 0) {
                final long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    pending.wait(left);
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    void shutdown() {
        drain(UberDuration.C_5_SECONDS);
        dispatcher.shutdown();
        for (final MessageProcessor p : processors) {
            unregister(p);
        }
    }
}
