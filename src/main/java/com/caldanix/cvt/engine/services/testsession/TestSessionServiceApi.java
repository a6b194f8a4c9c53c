/*
 * Declares the operations of the test session service: starting and ending sessions, creating,
 * saving and loading per-session records keyed by TestSessionId, saving transcripts for an EGM,
 * and notifying registered listeners. Results, certification records, exceptions, surveys,
 * templates and the universe each have their own save overload, and several of them have a
 * matching load method. The interface extends CvtEgmPlatformServiceApi, so any implementation is
 * also a platform service.
 */
package com.caldanix.cvt.engine.services.testsession;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.Calendar;
import java.util.Collection;

public interface TestSessionServiceApi extends CvtEgmPlatformServiceApi
{

    /**
     * Listeners registered here receive the callbacks declared in TestSessionServiceListener.
     */
    void addListener(TestSessionServiceListener listener );

    boolean deleteTestSessionSummary(TestSessionId testSessionId);

    void endTestSession(TestSessionId testSessionId);

    /**
     * Check if a test session exists
     * @param testSessionId - The test session ID to check
     * @return boolean - true if it exists
     */
    boolean exists( TestSessionId testSessionId );

    /**
     * Each time a test session is started, the test session ID is
     * increments. This method returns the last test session id which
     * was allocated by {@link #startTestSession()}
     *
     * @return The last test session id
     */
    TestSessionId getLastTestSessionId();

    Collection<TestSessionSummary> getTestSessionSummaries();

    TestSessionSummary getTestSessionSummary(TestSessionId testSessionId );

    /**
     * Loads the engine results; it is the counterpart of the CvtEngineResults save overload.
     */
    CvtEngineResults load(TestSessionId testSessionId );

    CertificationRecord loadCertificationRecord(TestSessionId testSessionId );

    CvtExceptions loadCvtExceptions(TestSessionId testSessionId );

    EgmSurvey loadEgmSurvey(TestSessionId testSessionId );

    void markSaveComplete(TestSessionId testSessionId);

    CvtEngineResults newCvtEngineResults( SessionSummary sessionSummary );

    TestSessionSummary newTestSessionSummary(
                EgmId egmId,
                TestSessionId testSessionId,
                Calendar startTime,
                String templateName,
                boolean inProgress ) ;


    /**
     * Same as the overload above, with an extra errorCount argument.
     */
    TestSessionSummary newTestSessionSummary(
                EgmId egmId,
                TestSessionId testSessionId,
                Calendar startTime,
                String templateName,
                boolean inProgress,
                int errorCount ) ;

    void removeListener(TestSessionServiceListener listener );

    void save(TestSessionId testSessionId, CertificationRecord certificationRecord );

    void save(TestSessionId testSessionId, CvtEngineResults results );

    void save(TestSessionId testSessionId, CvtExceptions e );

    void save(TestSessionId testSessionId, EgmSurvey survey );

    void save(TestSessionId testSessionId, TestSessionTemplate template );

    void save(TestSessionId testSessionId, Universe universe );

    /**
     * Unlike the other save overloads, this one takes no separate TestSessionId argument.
     */
    void save(TestSessionSummary testSessionSummary );

    void savePublicFacingTranscript(TestSessionId testSessionId, EgmId egmId );

    /**
     * The three-argument form names the destination file; the two-argument form above takes no
     * path.
     */
    void savePublicFacingTranscript(TestSessionId testSessionId, EgmId egmId, String filePathAndName );

    void saveTranscript( TestSessionId testSessionId, EgmId egmId );

    /**
     * Returns the newly allocated id, which getLastTestSessionId reports afterwards according to
     * its documentation.
     */
    TestSessionId startTestSession();

    void update(TestSessionId testSessionId, CvtResult cvtResult );

    /**
     * Takes the software version, CVT version and EGM handle strings for the given session.
     */
    void update(TestSessionId testSessionId, String softwareVersion, String cvtVersion, String egmHandle );

    /**
     * Callback contract for listeners, with one call for a saved session and one for an updated
     * session, each passing that session's id.
     */
    interface TestSessionServiceListener {
        void testSessionSaved(TestSessionId testSessionId);
        void testSessionUpdated(TestSessionId testSessionId);
    }
}
