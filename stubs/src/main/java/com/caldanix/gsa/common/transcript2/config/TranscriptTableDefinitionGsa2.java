// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.config): the transcript table of a test session database.
package com.caldanix.gsa.common.transcript2.config;

import com.caldanix.common.derby.TableDefinition;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uber.prime.types.XmlContent;

/** All statements take their values as parameters. */
public final class TranscriptTableDefinitionGsa2 extends TableDefinition {
    public static final String TABLE = "TRANSCRIPT_GSA2";

    private static final String COLUMNS = "MESSAGE_ID, EGM_ID, END_TYPE, SENT_BY_HOST, COMMENT, INTENTIONAL, CONTENT";

    public TranscriptTableDefinitionGsa2() {
        super(TABLE);
    }

    @Override
    protected String[] getCreateStatements() {
        return new String[] {"CREATE TABLE " + TABLE + " (MESSAGE_ID BIGINT NOT NULL PRIMARY KEY, "
                + "EGM_ID VARCHAR(128), END_TYPE VARCHAR(8), SENT_BY_HOST SMALLINT, COMMENT VARCHAR(4000), "
                + "INTENTIONAL SMALLINT, CONTENT CLOB)"};
    }

    public void insert(final Connection c, final TranscriptableMessage m) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + TABLE + " (" + COLUMNS
                + ") VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            ps.setLong(1, m.getMessageId().getValue());
            ps.setString(2, m.getEgmId() == null ? null : m.getEgmId().getValue());
            ps.setString(3, m.getEnd().name());
            ps.setShort(4, (short) (m instanceof TranscriptableMessageImpl && ((TranscriptableMessageImpl) m).isSentByHost() ? 1 : 0));
            ps.setString(5, m.getComment());
            ps.setShort(6, (short) (m.isErrorIntentional() ? 1 : 0));
            ps.setString(7, m.getContent() == null ? "" : m.getContent().getContent());
            ps.executeUpdate();
        }
    }

    /** Records of the EGM (all with EgmId.ALL) with start <= id <= end, oldest first, at most max. */
    public List<TranscriptableMessageImpl> select(final Connection c, final EgmId egmId, final MessageIdType start,
            final MessageIdType end, final int max) throws SQLException {
        final boolean all = egmId == null || egmId.isAll();
        final String sql = "SELECT " + COLUMNS + " FROM " + TABLE + " WHERE MESSAGE_ID >= ? AND MESSAGE_ID <= ?"
                + (all ? "" : " AND (EGM_ID = ? OR EGM_ID IS NULL)") + " ORDER BY MESSAGE_ID";
        final List<TranscriptableMessageImpl> result = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, start.getValue());
            ps.setLong(2, end.getValue());
            if (!all) {
                ps.setString(3, egmId.getValue());
            }
            if (max > 0) {
                ps.setMaxRows(max);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(new TranscriptableMessageImpl(new MessageIdType(rs.getLong(1)),
                            new XmlContent(rs.getString(7)),
                            TranscriptableMessage.Transcript2MessageEnd.valueOf(rs.getString(3).trim()),
                            rs.getShort(4) != 0, rs.getString(5), rs.getShort(6) != 0));
                }
            }
        }
        return result;
    }

    public boolean updateComment(final Connection c, final MessageIdType id, final String comment) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("UPDATE " + TABLE + " SET COMMENT = ? WHERE MESSAGE_ID = ?")) {
            ps.setString(1, comment);
            ps.setLong(2, id.getValue());
            return ps.executeUpdate() > 0;
        }
    }

    public boolean updateState(final Connection c, final MessageIdType id, final TranscriptManager.MessageState state)
            throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("UPDATE " + TABLE + " SET INTENTIONAL = ? WHERE MESSAGE_ID = ?")) {
            ps.setShort(1, (short) (state == TranscriptManager.MessageState.SPECIAL_ERROR ? 1 : 0));
            ps.setLong(2, id.getValue());
            return ps.executeUpdate() > 0;
        }
    }
}
