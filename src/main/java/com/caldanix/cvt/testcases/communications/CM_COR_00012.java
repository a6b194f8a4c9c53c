/*
 * Checks a continuous stream of EGM-originated commands against two rules. Each new command ID
 * must follow the previous one by exactly one. A command resent with the same command ID and
 * dateTime must carry a later dateTimeSent than the copy first seen. Step01 filters requests in
 * ignoreCommand, then processMessage looks each one up in a resend cache of at most 20 entries
 * keyed by ResendCacheEntry; unseen entries are cached and passed to checkRequest for the sequence
 * test. The skipOkay flag, set by start-test-case and filtered messages, lets the next ID gap pass
 * once.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import java.util.Calendar;
import java.util.NavigableMap;
import java.util.concurrent.atomic.AtomicLong;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Title: cvtJ Testcases - CM_COR_00012<br>
 * Description: This test case is responsible for verifying that every command received has a unique command ID and date/time sent
 */
public class CM_COR_00012 extends CommunicationsContinuousTestCaseSkeleton
{
  public static final GUID STEP_01 = new GUID("{01f0a357-5279-4d42-80b9-814a484684e8}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00012");

  @ClassUtil.NewInstanceConstructor
  public CM_COR_00012(final TestCaseDefinition tcd)
  {
    super(tcd);
  }


  public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
  {
    /**
     * Upper bound on resendCache entries; addEntry evicts the lowest keys before inserting once
     * this many are held.
     */
    private static final int CACHE_SIZE = 20;

    AtomicLong counter = new AtomicLong();

    /**
     * -1 marks that no command has been seen yet, so checkRequest records the first ID without
     * comparing it.
     */
    private long lastCommandId = -1;

    /**
     * Maps a command's commandId and dateTime pair to the dateTimeSent of its first-seen copy,
     * ordered by ResendCacheEntry.compareTo.
     */
    private final NavigableMap<ResendCacheEntry, Calendar> resendCache = CollectionUtil.newTreeMap("resendCache", ResendCacheEntry.class);

    /**
     * When true the next ID gap is tolerated; checkRequest clears it after every request it
     * handles, so one filtered message excuses one gap.
     */
    private boolean skipOkay;


    @ClassUtil.NewInstanceConstructor
    public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
    {
      super(parent, STEP_01, tcd);
    }

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
      // Checked before the host and transcript tests so a start-test-case command is never ignored
      // and processMessage can set skipOkay for it.
      if (request.isCommand(CommunicationsStartTestCase.class))
      {
        return false;
      }

      if (request.isTranscriptMarker() || request.isFromHost() || request.isCommand(G2SACKSaveMe.class))
      {
        return true;
      }

      return super.ignoreCommand(request);
    }

    protected void checkRequest(final ContinuousTestEngineRequest request)
    {
      // Check if the current requests command ID is out of order

      if (lastCommandId == -1)
      {
        lastCommandId = request.getCommandId();

        return;
      }

      // commsOnLine commands skip the gap test but still set lastCommandId below, so the sequence
      // continues from their ID.
      if (!request.isCommand(CommunicationsCommsOnLine.class))
      {
        // For example, after ID 41 an ID of 42 passes, while 43 fails with E-CM-00043 unless a
        // filtered or start-test-case message came in between.
        if ((lastCommandId + 1) != request.getCommandId() && !skipOkay)
        {
          addFailure("E-CM-00043", request, "lastCommandId", lastCommandId, "commandId", request.getCommandId());
          setComment(request.getMessageId(), "The commandId %d is out of order.", request.getCommandId());
        }
      }

      skipOkay = false;
      lastCommandId = request.getCommandId();
    }

    @Override
    protected void processedFiltered(final ContinuousTestEngineRequest request)
    {
      debugf("Processing filtered %s %s", request.getQualifiedCommandName(), request.getCommandId());

      // Filtered requests never reach checkRequest, so their IDs are absent from the sequence;
      // this lets the resulting gap pass.
      skipOkay = true;
    }

    @Override
    protected void processMessage(final ContinuousTestEngineRequest request)
    {
      debugf("Processing %s %s", request.getQualifiedCommandName(), request.getCommandId());

      // Start test case is never checked
      if (request.isCommand(CommunicationsStartTestCase.class))
      {
        // The next ID after a start-test-case command is not compared to the one before it.
        skipOkay = true;

        return;
      }

      // Get resend cache entry for the current request.

      ResendCacheEntry entry = new ResendCacheEntry(request.getCommandId(), request.getDateTime());

      // A hit means the same commandId and dateTime were already seen, so this is treated as a
      // resend and is not checked for sequence.
      if (resendCache.containsKey(entry))
      {
        // Get the previous entry as its datetime sent.

        Calendar previousDateTimeSent = resendCache.get(entry);

        // Make sure the current datetime sent is after the previous datetime sent.
        //
        if (DateUtil.beforeOrEquals(request.getDateTimeSent(), previousDateTimeSent))
        {
          // Raised when the resend's dateTimeSent is equal to or earlier than the cached first
          // copy's.
          addFailure("E-CM-00042", request);
          setComment(request.getMessageId(), "The resent command has the same dateTimeSent as the previous command.");
        }

      }
      else
      {
        // Add the current entry to the cache.

        addEntry(entry, request.getDateTimeSent());

        // Only first-seen commands reach the sequence check, so a resend is not counted as a gap
        // or a repeated ID.
        checkRequest(request);
      }
    }

    private void addEntry(final ResendCacheEntry entry, final Calendar dateTimeSent)
    {
      // Make sure the cache size never exceeds the max size.

      while (resendCache.size() >= CACHE_SIZE)
      {
        // The lowest key has the smallest commandId, ties broken by dateTime; with IDs 1 to 20
        // held, adding 21 evicts ID 1.
        ResendCacheEntry lowest = resendCache.firstKey();

        resendCache.remove(lowest);
      }

      resendCache.put(entry, dateTimeSent);
    }

  }

  /**
   * Entry for the resend cache. The underlying cache is a sorted map which is sorted on commandId and then dateTime.
   */
  static class ResendCacheEntry implements Comparable<ResendCacheEntry>
  {
    private final long commandId;

    private final long dateTime;

    ResendCacheEntry(final long commandId, final Calendar dateTime)
    {
      // Zero command IDs and null dates are rejected, so every cached key has both fields set.
      ValidateUtils.notZero(commandId, "Command IDs cannot be zero.");
      ValidateUtils.notNull(dateTime, "Date Time cannot be null.");

      this.commandId = commandId;
      // Kept as epoch milliseconds so ordering and equality compare plain long values.
      this.dateTime = dateTime.getTimeInMillis();
    }

    @Override
    public int compareTo(final ResendCacheEntry other)
    {
      // Orders by commandId first, then dateTime, matching equals so the sorted map and equality
      // agree on which entries are the same.
      int result = Long.compare(commandId, other.commandId);

      if (result == 0)
      {
        result = Long.compare(dateTime, other.dateTime);
      }

      return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (obj == null || getClass() != obj.getClass())
      {
        return false;
      }

      ResendCacheEntry other = (ResendCacheEntry)obj;

      if (commandId != other.commandId)
      {
        return false;
      }

      if (dateTime != other.dateTime)
      {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode()
    {
      final int prime = 37;

      int result = 17;

      // Combines both fields with the 17/37 scheme so entries equal by equals share a hash.
      result = (prime * result) + HashUtil.calculate(commandId);
      result = (prime * result) + HashUtil.calculate(dateTime);

      return result;
    }

    @Override
    public String toString()
    {
      return TextUtil.format("Resend Cache %d[%s]", commandId, DateUtil.formatXML(dateTime));
    }
  }
}
