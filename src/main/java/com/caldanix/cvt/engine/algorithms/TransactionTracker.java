package com.caldanix.cvt.engine.algorithms;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.APICallResult;
import uber.prime.types.UberCollection;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

/**
 * Tracks request/response pairs by transaction ID. A caller creates an ID and sends its request.
 * It then blocks in getResultValue until another thread calls setResultValue for that ID, or 30
 * seconds pass.
 */
public final class TransactionTracker<T extends AbstractG2SCommand> extends LoggerProvider implements UberCollection {

  /**
   * Maps each transaction ID to its pending result.
   */
  private final Map<Long, TransactionResult> results = CollectionUtil.newMap("results", Long.class);

  public TransactionTracker() {
    this(LoggerFacade.getInstanceByClassName(TransactionResult.class));
  }

  /**
   * Constructor.
   *
   * @param logger The logger.
   */
  public TransactionTracker(final ModernLogger logger) {
    super(logger);
  }

  /**
   * Removes a transaction from the result map.
   *
   * @param id The id to remove the transaction from
   */
  public void cleanUpTransaction(final long id) {
    // Entries are removed only here, so callers must clean up every ID they create, on every exit
    // path.
    this.results.remove(this.getKey(id));
  }

  /**
   * Creates a pending transaction result for the specified ID.
   *
   * @param id The id to create the transaction for
   */
  public void createTransaction(final long id) {
    // Creating an ID that already exists replaces its pending result. A thread already waiting on
    // the old one is then never released by setResultValue and waits out its 30 seconds.
    this.createTransactionResult(this.getKey(id));
  }

  /**
   * Returns the value associated with the specified ID, waiting for it if it has not arrived yet.
   *
   * @param id The ID we want a value for.
   * @return The result value, or empty if there is no such transaction or no result arrived.
   */
  public UberOptional<T> getResultValue(final long id) {
    final Long key = this.getKey(id);
    final TransactionResult result = this.getTransactionResult(key);

    if (result == null) {
      return UberOptional.empty();
    }

    // A result that has already arrived is returned without waiting. Otherwise this blocks for up
    // to 30 seconds.
    if (result.getResult() == null) {
      final APICallResult latchResult = result.waitForLatch();

      // On timeout or interruption the result is still read below, so it is empty unless it
      // arrived in the meantime.
      if (latchResult.isError()) {
        this.warnf("Could not get result for %d", id);
      }
    }

    return UberOptional.ofNullable(result.getResult());
  }

  @Override
  public int getSize() {
    return this.results.size();
  }

  /**
   * Indicated whether or not this object is empty.
   *
   * @return true if this object is empty, false otherwise.
   */
  @Override
  public boolean isEmpty() {
    return this.results.isEmpty();
  }

  /**
   * Sets a value for the specified ID.
   *
   * @param id          The ID we want a value for.
   * @param resultValue The value we want.
   */
  public void setResultValue(final long id, final T resultValue) {
    final Long key = this.getKey(id);
    final TransactionResult result = this.getTransactionResult(key);

    // Results for IDs never created, or already cleaned up, are dropped without logging.
    if (result != null) {
      this.infof("The EGM is sending the %s result for %s.", resultValue.toSummary(), key.longValue());
      result.setResult(resultValue);
    }
  }

  private TransactionTracker<T>.TransactionResult createTransactionResult(final Long key) {
    TransactionResult result = new TransactionResult(this, key);
    this.results.put(key, result);
    return this.results.get(key);
  }

  private Long getKey(final long id) {
    return Long.valueOf(id);
  }

  private TransactionResult getTransactionResult(final Long key) {
    return this.results.get(key);
  }

  private final class TransactionResult extends LoggerProvider {
    private final Long id;
    private final CountDownLatch latch;
    /**
     * Volatile so the waiting thread sees the value written by the delivering thread.
     */
    private volatile T result;

    TransactionResult(final ModernLogger parent, final Long id) {
      super(parent);

      this.id = id;
      // Count of one: the first setResult opens the latch for good, and later calls only overwrite
      // the value.
      this.latch = new CountDownLatch(1);
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (this.getClass() != obj.getClass()) {
        return false;
      }
      @SuppressWarnings("unchecked") TransactionResult other = (TransactionResult) obj;
      // Equality and hash rest on the ID alone, matching the map key.
      return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
      return HashUtil.calculate(this.id);
    }

    T getResult() {
      return this.result;
    }

    void setResult(final T result) {
      // Assigned before countDown so that a released waiter always sees the value.
      this.result = result;
      this.latch.countDown();
    }

    APICallResult waitForLatch() {
      try {
        boolean latched = this.latch.await(30, TimeUnit.SECONDS);
        if (!latched) {
          this.warnf("Timed out waiting for transaction result for %s", this.id.longValue());
          return new APICallResult(true, "Timed out waiting for transaction result for " + this.id);
        }
      } catch (InterruptedException e) {
        this.warnf("Interrupted waiting for transaction result for %s", this.id.longValue());
        return new APICallResult(true, "Interrupted waiting for bonusCommit for " + this.id);
      }

      // The latch opens only in setResult, so this check fails only if null was delivered.
      ValidateUtils.notNull(this.result, "Result cannot be NULL at this point.  Something is wrong.");

      return new APICallResult();
    }
  }
}
