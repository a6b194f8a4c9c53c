/*
 * Provides a base implementation of TestSessionServiceApi on top of
 * CvtEgmPlatformServiceApiSkeleton. Listener registration and markSaveComplete are silent no-ops.
 * Every other method shown throws CvtEngineRuntimeException, so a subclass overrides only the
 * operations it supports and any other call fails at once. The split matters to callers: if a
 * subclass does not override addListener, listeners are accepted without error but never stored
 * here, so no testSessionSaved or testSessionUpdated callback can come from this class. Likewise,
 * markSaveComplete returns normally even when every save overload would have thrown.
 */
package com.caldanix.cvt.engine.services.testsession;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.Calendar;
import java.util.Collection;

/**
 * The suppression silences an IDE nullability inspection on the overriding parameters; it has no
 * effect at runtime.
 */
@SuppressWarnings("NullableProblems")
public abstract class TestSessionServiceApiSkeleton extends CvtEgmPlatformServiceApiSkeleton implements TestSessionServiceApi {

    /**
     * Protected so that only subclasses can construct it; the class keeps no state of its own.
     */
    protected TestSessionServiceApiSkeleton() {
    }

    /**
     * Empty body, so the listener is dropped. The matching removeListener is also a no-op, so add
     * and remove never fail even though nothing is tracked.
     */
    @Override
    public void addListener(final TestSessionServiceListener listener) {
    }

    /**
     * Never returns a value; the call ends with the runtime exception rather than false.
     */
    @Override
    public boolean deleteTestSessionSummary(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void endTestSession(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Throws rather than answering false, so callers cannot use it as a harmless probe on a
     * subclass that leaves it alone.
     */
    @Override
    public boolean exists(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Throws even though the interface documents this method as a plain read of the last allocated
     * id.
     */
    @Override
    public TestSessionId getLastTestSessionId() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public Collection<TestSessionSummary> getTestSessionSummaries() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public TestSessionSummary getTestSessionSummary(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public CvtEngineResults load(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public CertificationRecord loadCertificationRecord(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public CvtExceptions loadCvtExceptions(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public EgmSurvey loadEgmSurvey(final TestSessionId testSessionId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Empty body, so a caller that ends a save sequence with this call succeeds here even if every
     * preceding save overload threw.
     */
    @Override
    public void markSaveComplete(final TestSessionId testSessionId) {
    }

    @Override
    public CvtEngineResults newCvtEngineResults(final SessionSummary summary) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Both summary factories throw; overriding one of them leaves the other's throwing body in
     * place.
     */
    @Override
    public TestSessionSummary newTestSessionSummary(final EgmId egmId, final TestSessionId testSessionId, final Calendar startTime, final String name, final boolean inProgress) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public TestSessionSummary newTestSessionSummary(final EgmId egmId, final TestSessionId testSessionId, final Calendar startTime, final String name, final boolean inProgress, final int errorCount) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void removeListener(final TestSessionServiceListener listener) {
    }

    /**
     * Each save overload is a separate method, and Java picks the overload by the static argument
     * type. A subclass must therefore override every overload it needs, because any it leaves
     * alone still throws.
     */
    @Override
    public void save(final TestSessionId testSessionId, final CertificationRecord certificationRecord) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void save(final TestSessionId testSessionId, final CvtEngineResults results) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void save(final TestSessionId testSessionId, final CvtExceptions cvtExceptions) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void save(final TestSessionId testSessionId, final EgmSurvey survey) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void save(final TestSessionId testSessionId, final TestSessionTemplate testSessionTemplate) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void save(final TestSessionId testSessionId, final Universe maxUniverse) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void save(final TestSessionSummary summary) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void savePublicFacingTranscript(final TestSessionId testSessionId, final EgmId egmId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void savePublicFacingTranscript(final TestSessionId testSessionId, final EgmId egmId, final String destPathAndFileName) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void saveTranscript(final TestSessionId testSessionId, final EgmId egmId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Throws instead of returning an id; a subclass that supports sessions overrides this together
     * with endTestSession, which throws here as well.
     */
    @Override
    public TestSessionId startTestSession() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void update(final TestSessionId testSessionId, final CvtResult cvtResult) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * The version strings and handle go unused; the call throws, like the other update overload.
     */
    @Override
    public void update(final TestSessionId testSessionId, final String softwareVersion, final String cvtVersion, final String egmHandle) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }
}
