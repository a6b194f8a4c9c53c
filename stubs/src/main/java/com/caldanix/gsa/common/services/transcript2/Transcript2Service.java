// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transcript2): transcript queries over the engine and the test session databases.
package com.caldanix.gsa.common.services.transcript2;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceApi;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.config.TranscriptTableDefinitionGsa2;
import com.caldanix.gsa.common.transcript2.engine.Transcript2Engine;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;
import com.caldanix.gsa.common.transcript2.engine.processor.db.DbProcessor;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.UberOptional;

public final class Transcript2Service extends PlatformService<Transcript2ServiceConfig, Transcript2ServiceApi>
        implements Transcript2ServiceApi {
    private static final MessageIdType LAST = new MessageIdType(Long.MAX_VALUE);
    private final TranscriptTableDefinitionGsa2 table = new TranscriptTableDefinitionGsa2();

    @ClassUtil.NewInstanceConstructor
    public Transcript2Service(final Transcript2ServiceConfig config) {
        super(config);
    }

    @Override
    public Transcript2ServiceApi getApi() {
        return this;
    }

    @Override
    public void init() {
        if (getConfig().isStartEngine() && getConfig().getEngineConfig() != null) {
            Transcript2EngineImplFacade.start(getConfig().getSchemaVersion(), getConfig().getEngineConfig());
        }
        super.init();
    }

    private Transcript2Engine engine() {
        return Transcript2EngineImplFacade.getEngine();
    }

    /** The connection of the named database: a registered DbProcessor's, else the JDBC service's; null when none. */
    private Connection connection(final String databaseName) {
        if (databaseName == null) {
            return null;
        }
        for (final DbProcessor p : engine().getMessageProcessors(DbProcessor.class)) {
            if (databaseName.equals(p.getName()) && p.getConnection() != null) {
                return p.getConnection();
            }
        }
        final UberOptional<JdbcServiceApi> jdbc = PlatformServicesManagerFactoryImpl.getServiceApi(JdbcServiceApi.class, true);
        return jdbc.isPresent() ? jdbc.get().getConnection(databaseName) : null;
    }

    private List<TranscriptableMessageImpl> range(final String databaseName, final EgmId egmId,
            final MessageIdType start, final MessageIdType end, final int max) {
        final Connection c = connection(databaseName);
        if (c == null) {
            final List<TranscriptableMessageImpl> list = engine().getRecords(egmId, start, end);
            return max > 0 && list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
        }
        engine().drain(UberDuration.C_5_SECONDS);
        try {
            synchronized (c) {
                return table.select(c, egmId, start, end, max);
            }
        } catch (final SQLException e) {
            errorf(e, "Transcript query on %s failed", databaseName);
            return new ArrayList<>();
        }
    }

    private List<TranscriptableMessageImpl> fromStart(final String databaseName, final EgmId egmId,
            final MessageIdType start, final int max, final boolean forward) {
        if (forward) {
            return range(databaseName, egmId, start, LAST, max);
        }
        final List<TranscriptableMessageImpl> all = range(databaseName, egmId, MessageIdType.ZERO, start, 0);
        final List<TranscriptableMessageImpl> result = new ArrayList<>(all.subList(Math.max(0, all.size() - max),
                all.size()));
        Collections.reverse(result);
        return result;
    }

    @Override
    public Collection<TranscriptableMessageImpl> getTranscriptRecords(final EgmId egmId, final MessageIdType start,
            final MessageIdType end) {
        return range(null, egmId, start, end, 0);
    }

    @Override
    public Collection<TranscriptableMessageImpl> getTranscriptRecords(final String databaseName, final EgmId egmId,
            final MessageIdType start, final MessageIdType end) {
        return range(databaseName, egmId, start, end, 0);
    }

    @Override
    public Collection<TranscriptableMessageImpl> getTranscriptRecords(final String databaseName, final EgmId egmId,
            final MessageIdType start, final int max, final boolean forward) {
        return fromStart(databaseName, egmId, start, max, forward);
    }

    @Override
    public Collection<TranscriptableMessageImpl> getTranscriptRecords(final String databaseName, final EgmId egmId,
            final MessageIdType id, final int before, final int after) {
        return range(databaseName, egmId, id.decrement(before), id.increment(after), 0);
    }

    @Override
    public Collection<TranscriptableMessageImpl> getTranscriptRecords(final String databaseName, final EgmId egmId,
            final long id, final int before, final int after) {
        return getTranscriptRecords(databaseName, egmId, new MessageIdType(id), before, after);
    }

    @Override
    public int countTranscriptRecords(final EgmId egmId, final MessageIdType start, final int max,
            final boolean forward) {
        return fromStart(null, egmId, start, max, forward).size();
    }

    @Override
    public int countTranscriptRecords(final String databaseName, final EgmId egmId, final MessageIdType start,
            final int max, final boolean forward) {
        return fromStart(databaseName, egmId, start, max, forward).size();
    }

    @Override
    public void streamTranscriptRecords(final EgmId egmId, final MessageIdType start, final int max,
            final boolean forward, final T2StreamCallback callback) {
        stream(fromStart(null, egmId, start, max, forward), callback);
    }

    @Override
    public void streamTranscriptRecords(final String databaseName, final EgmId egmId, final MessageIdType start,
            final int max, final boolean forward, final T2StreamCallback callback) {
        stream(fromStart(databaseName, egmId, start, max, forward), callback);
    }

    private static void stream(final List<? extends TranscriptableMessage> messages, final T2StreamCallback callback) {
        for (final TranscriptableMessage m : messages) {
            if (!callback.reportMessage(m)) {
                return;
            }
        }
    }

    private List<TranscriptableMessageImpl> testSession(final T2StreamRequest request) {
        final List<TranscriptableMessageImpl> all = range(request.getDatabaseName(), request.getEgmId(),
                MessageIdType.ZERO, LAST, 0);
        final List<TranscriptableMessageImpl> result = new ArrayList<>();
        boolean inside = request.getStartText() == null;
        for (final TranscriptableMessageImpl m : all) {
            final String text = m.getContent() == null ? "" : m.getContent().getContent();
            if (!inside && text.contains(request.getStartText())) {
                inside = true;
            }
            if (inside) {
                result.add(m);
                if (request.getEndText() != null && text.contains(request.getEndText())) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public int countTestSession(final T2StreamRequest request) {
        return testSession(request).size();
    }

    @Override
    public void streamTestSession(final T2StreamRequest request, final T2StreamCallback callback) {
        stream(testSession(request), callback);
    }

    @Override
    public MessageIdType getLatestMessageId() {
        return engine().getLatestMessageId();
    }

    @Override
    public void setComment(final String databaseName, final EgmId egmId, final MessageIdType messageId,
            final String comment) {
        final TranscriptableMessageImpl inMemory = engine().getRecord(messageId);
        if (inMemory != null) {
            inMemory.setComment(comment);
        }
        final Connection c = connection(databaseName);
        if (c != null) {
            engine().drain(UberDuration.C_5_SECONDS);
            try {
                synchronized (c) {
                    table.updateComment(c, messageId, comment);
                }
            } catch (final SQLException e) {
                errorf(e, "Cannot set the comment of #%s in %s", messageId, databaseName);
            }
        }
    }

    @Override
    public boolean setMessageState(final String databaseName, final EgmId egmId, final MessageIdType messageId,
            final TranscriptManager.MessageState state) {
        boolean done = false;
        final TranscriptableMessageImpl inMemory = engine().getRecord(messageId);
        if (inMemory != null) {
            inMemory.setErrorIntentional(state == TranscriptManager.MessageState.SPECIAL_ERROR);
            done = true;
        }
        final Connection c = connection(databaseName);
        if (c != null) {
            engine().drain(UberDuration.C_5_SECONDS);
            try {
                synchronized (c) {
                    done = table.updateState(c, messageId, state) || done;
                }
            } catch (final SQLException e) {
                errorf(e, "Cannot set the state of #%s in %s", messageId, databaseName);
            }
        }
        return done;
    }

    @Override
    public boolean drain(final UberDuration timeout) {
        return engine().drain(timeout);
    }

    @Override
    public boolean flush(final UberDuration timeout) {
        return engine().drain(timeout);
    }
}
