/*
 * Pairs requests with responses by session ID and reports completed pairs, expired requests and
 * unmatched responses to a callback. add takes every message. Each request becomes an entry whose
 * death date is its send time plus its time to live. After most messages the map is swept against
 * that message's send time. reportBadMessage marks request IDs whose response must be ignored. The
 * public flush reports every pending entry as expired and then clears the map.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

public final class SessionMap
    extends LoggerProvider
{
    /**
     * Holds session IDs of requests reported as bad. A matching response removes the ID and is
     * otherwise ignored, so each recorded ID swallows one response.
     */
    private final Set<Long> badRequests;
    private final SessionMapCallback callback;
    private final TranscriptableMessage.Transcript2MessageEnd end;
    /**
     * Holds pending requests keyed by session ID. A later request with the same ID replaces the
     * earlier entry without any report.
     */
    private final Map<Long, Entry> map;

    public SessionMap(
        final ModernLogger logger,
        final TranscriptableMessage.Transcript2MessageEnd end,
        final SessionMapCallback callback )
    {
        super(
            logger );

        this.end = ValidateUtils.notNull(
            end );
        this.callback = ValidateUtils.notNull(
            callback );
        map = CollectionUtil.newMap(
            "map",
            Long.class );
        badRequests = CollectionUtil.newSet(
            "badRequests",
            Long.class );
    }

    public void add(
        final ContinuousTestEngineRequest request )
    {
        // Notifications bypass both the matching and the expiry sweep.
        if (request.isNotification())
        {
            return;
        }

        long sessionId = request.getSessionId();

        if (request.isRequest())
        {
            map.put(
                sessionId,
                new Entry(
                    request ) );
        }
        else // is a response
        {
            // The bad-request check comes first, so a response for a bad request is dropped even
            // if an entry with that ID is pending. That entry stays until it expires or is
            // flushed, and this path also skips the sweep.
            boolean badRequest = badRequests.remove(
                sessionId );

            if (badRequest)
            {
                return;
            }

            Entry entry = map.remove(
                sessionId );

            if (entry != null)
            {
                callback.reportCompletedSession(
                    entry,
                    request );
            }
            else
            {
                // An unmatched response with error code G2S_APX014 is only logged at info level
                // and is not passed to the callback. Any other unmatched response is warned about
                // and reported as unexpected.
                if (request.isErrorCode(
                    "G2S_APX014" ))
                {
                    infof(
                        "Session ID of %d for %s error code was not found.  This is expected.",
                        request.getSessionId(),
                        "G2S_APX014" );
                }
                else
                {
                    warnf(
                        "SessionMap[%s] got an unexpected response with Session ID: %s",
                        end,
                        sessionId );
                    callback.reportUnexpectedResponse(
                        request );
                }
            }
        }

        // For example, a request sent at 10:00:00.000 with a time to live of 0 has a death date of
        // 10:00:00.000. That is not before its own send time, so it survives the sweep that runs
        // right after it is added.
        flush(
            request );
    }

    /**
     * Unlike the sweep, this reports every pending entry as expired, including entries whose
     * request error is intentional, and then empties the map.
     */
    public void flush()
    {
        for (Entry entry : map.values())
        {
            callback.reportExpiredEntry(
                entry );
        }

        map.clear();
    }

    public void reportBadMessage(
        final TranscriptableMessage transcriptableMessage )
    {
        // Only requests with a non-zero session ID are recorded. Responses and zero IDs are
        // ignored.
        if (!transcriptableMessage.getSessionId().isZero())
        {
            if (transcriptableMessage.isRequest())
            {
                badRequests.add(
                    transcriptableMessage.getSessionId().asLong() );
            }
        }

    }

    @Override
    public String toString()
    {
        return "SessionMap" +
            "( end=" + end + ", map=" + map.size() +
            " )";
    }

    // Drops the entries whose time to live ran out before the given message was sent
    private void flush(
        final ContinuousTestEngineRequest request )
    {
        // The IDs are gathered first and removed afterwards, rather than being removed from the
        // map while its values are being iterated.
        List<Long> sessionIds = new ArrayList<>();

        for (Entry entry : map.values())
        {
            if (entry.getDeathDate().before(
                request.getDateTimeSent() ))
            {
                sessionIds.add(
                    entry.getRequest().getSessionId() );

                // Expired entries for requests with an intentional error are removed silently,
                // with no warning and no callback.
                if (!entry.getRequest().isErrorIntentional())
                {
                    warnf(
                        "SessionMap[%s] has expired entry: %s",
                        end,
                        entry );
                    callback.reportExpiredEntry(
                        entry );
                }
            }
        }

        for (Long sessionId : sessionIds)
        {
            map.remove(
                sessionId );
        }
    }

    public static class Entry
    {
        private final Calendar deathDate;
        private final ContinuousTestEngineRequest request;

        Entry(
            final ContinuousTestEngineRequest request )
        {
            this.request = request;

            deathDate = DateUtil.newInstance(
                request.getDateTimeSent() );
            // For example, a request sent at 10:00:00.000 with a time to live of 30000 gets a
            // death date of 10:00:30.000, because the time to live is added as milliseconds.
            deathDate.add(
                Calendar.MILLISECOND,
                (int) request.getTimeToLive() );
        }

        @Override
        public String toString()
        {
            return "SessionMap.Entry" +
                "( command=" + request.toSummary() +
                ", " + "transcriptableMessage=" +
                request.getTranscriptableMessage() +
                " )";
        }

        Calendar getDeathDate()
        {
            return deathDate;
        }

        ContinuousTestEngineRequest getRequest()
        {
            return request;
        }
    }

    public interface SessionMapCallback
    {
        void reportCompletedSession(
            final Entry entry,
            final ContinuousTestEngineRequest request );

        void reportExpiredEntry(
            final Entry entry );

        void reportUnexpectedResponse(
            final ContinuousTestEngineRequest request );
    }
}
