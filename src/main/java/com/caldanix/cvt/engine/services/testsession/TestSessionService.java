package com.caldanix.cvt.engine.services.testsession;

import com.caldanix.common.derby.DerbyNetworkServer;
import com.caldanix.common.derby.DerbyNetworkServerConfig;
import com.caldanix.cvt.core.derby.definitions.CvtConfigTableDefinition;
import com.caldanix.cvt.core.derby.definitions.CvtDeviceReportTableDefinition;
import com.caldanix.cvt.core.derby.definitions.CvtExceptionsTableDefinition;
import com.caldanix.cvt.core.derby.definitions.CvtHostReportTableDefinition;
import com.caldanix.cvt.core.derby.definitions.TestResultTableDefinition;
import com.caldanix.cvt.core.derby.definitions.TestSessionTableDefinition;
import com.caldanix.cvt.core.derby.definitions.TestSessionTranscriptMapTableDefinition;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurveyException;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.G2sDeviceReport;
import com.caldanix.cvt.core.types.engineresults.G2sHostReport;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceApi;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.config.TranscriptTableDefinitionGsa2;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;
import com.caldanix.gsa.common.transcript2.engine.processor.db.DbProcessor;
import com.caldanix.gsa.common.transcript2.engine.processor.file.FileWriterProcessor;
import com.caldanix.gsa.common.transcript2.engine.processor.pft.PublicFacingTranscriptWriterProcessor;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import uber.prime.logger.log4j2.appenders.UberXmlRollingFileAppenderImpl;
import uber.prime.types.CharacterSet;
import uber.prime.types.UberStringBuilder;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

/**
 * Manages test sessions for the CVT engine. It keeps a per-session database plus XML files on
 * disk, a one-entry results cache and a list of listeners. Failures are logged and turned into
 * null, false or ZERO rather than thrown.
 */
public final class TestSessionService extends 
  CvtEgmPlatformService<TestSessionServiceConfig, TestSessionServiceApi> {
  // Member Variables
  // ===========================================================================

  private final TestSessionServiceApiImpl api = new TestSessionServiceApiImpl();
  /**
   * Volatile so that a result cached on one thread is seen by load and update on others. It holds
   * only one session at a time.
   */
  private volatile CvtEngineResults cvtEngineResultsCache;
  /**
   * Assigned in init. Every database access through getDatabaseConnection and
   * createNewTestSessionDatabase depends on init having run first.
   */
  private JdbcServiceApi jdbcApi;
  /**
   * Listeners are notified on save and update, in the order they were added.
   */
  private final List< TestSessionServiceApi.TestSessionServiceListener > listeners =
    CollectionUtil.newConcurrentArrayList( "listeners" );

  // Constructors
  // ===========================================================================

  /**
   * Constructor.
   *
   * @param config Service's configuration.
   */
  @ClassUtil.NewInstanceConstructor
  public TestSessionService( final TestSessionServiceConfig config )
  {
    super( config );
  }

  // Public Methods
  // ===========================================================================

  @Override
  public TestSessionServiceApi getApi()
  {
    return api;
  }

  /**
   * Initialize this service.
   */
  @Override
  public void init()
  {
    super.init();

    infof( "Initializing config table." );

    // Blocks until the JDBC service is available, because everything below needs it.
    jdbcApi = PlatformServicesManagerFactoryImpl.newInstance().getInstance().waitForServiceApi(
      JdbcServiceApi.class ).get();
    // The config table is registered before the CVT ID and the sequence are written to it.
    jdbcApi.registerDatabase( new CvtConfigTableDefinition() );

    try
    {
      new CvtConfigTableDefinition().updateCvtId( getConfig().getCvtId() );
    }
    catch ( SQLException e )
    {
      // A failure here is logged and startup continues.
      errorf( e, "Exception while updating the CVT ID", "Update CVT ID Error" );
    }

    // Grab the last loaded Test Session ID
    if ( !getConfig().getLastTestSessionId().isZero() )
    {
      TestSessionId newLastTestSessionId = getConfig().getLastTestSessionId();
      final TestSessionId lastTestSessionId = getLastTestSessionId();

      // Ensure the Last Test Session ID doesn't go backwards.
      if ( lastTestSessionId.getGuid().equals( newLastTestSessionId.getGuid() ) &&
           ( lastTestSessionId.getValue() > newLastTestSessionId.getValue() ) )
      {
        errorf( "The saved Last Test Session ID is older than the Last Test Session ID in the " +
                "database." );
        errorf( "* Last Test Session ID from DB  : %s", lastTestSessionId );
        errorf( "* Last Test Session ID from disk: %s", newLastTestSessionId );
        newLastTestSessionId = lastTestSessionId.increment();
        errorf( "* New Test Session ID           : %s", newLastTestSessionId );
      }

      infof( "Set Last Test Session ID to %s", newLastTestSessionId );
      setLastTestSessionId( newLastTestSessionId );
    }
  }

  /**
   * Obtain a database connection for the given Test Session.
   *
   * @param testSessionId the test session id to get the database connection for.
   * @return the database connection.
   */
  protected Connection getDatabaseConnection( final TestSessionId testSessionId )
  {
    // A null connection is taken to mean the database does not exist yet. One creation attempt is
    // made and the lookup is retried once; null is still returned if both fail.
    Connection connection = jdbcApi.getConnection( testSessionId.toDatabaseName() );
    if ( connection == null )
    {
      // Maybe we need to create the database.
      createNewTestSessionDatabase( testSessionId );

      // Try again.
      connection = jdbcApi.getConnection( testSessionId.toDatabaseName() );
    }

    return connection;
  }

  /**
   * Load the Session Summary from the given Test Session Id.
   *
   * @param testSessionId the test session id.
   * @return the session summary.
   * @throws SQLException if the session summary could not be read from the database.
   */
  protected SessionSummary loadSessionSummary( final TestSessionId testSessionId )
    throws SQLException
  {
    // Reaching the session summary through getDatabaseConnection can create an empty test session
    // database for an ID that has none.
    return new TestSessionTableDefinition().getSessionSummary(
      getDatabaseConnection( testSessionId ) );
  }

  /**
   * Add a Test Session Service Listener.
   *
   * @param listener the listener to add.
   */
  void addListener( final TestSessionServiceApi.TestSessionServiceListener listener )
  {
    listeners.add( listener );
  }

  /**
   * Delete the Test Session Summary for the test session Id.
   *
   * @param testSessionId the test session id.
   * @return true if the test session summary was deleted.
   */
  boolean deleteTestSessionSummary( final TestSessionId testSessionId )
  {
    // An illegal ID is only logged; the call still goes ahead with it. The same holds for every
    // check of this kind in the class.
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#deleteTestSessionSummary.", testSessionId.toNaturalString() );
    }

    return TestSessionSummary.delete( testSessionId );
  }

  /**
   * End the given test session; currently only logs a warning.
   *
   * @param testSessionId the test session id that has finished.
   */
  void endTestSession( final TestSessionId testSessionId )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#endTestSession.", testSessionId.toNaturalString() );
    }

    warnf( "TestSessionService#endTestSession is not yet implemented" );
  }

  /**
   * Indicates whether or not the Test Session Summary exists for the Test Session ID.
   *
   * @param testSessionId the test session id.
   * @return true if the Test Session Summary exists, otherwise false.
   */
  boolean exists( final TestSessionId testSessionId )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#exists.", testSessionId.toNaturalString() );
    }

    return TestSessionSummary.exists( testSessionId );
  }

  /**
   * Obtain the last Test Session Id that was created.
   *
   * @return the test session Id.
   */
  TestSessionId getLastTestSessionId()
  {
    // TestSessionId.ZERO is returned if the sequence cannot be read.
    TestSessionId lastTestSessionId = TestSessionId.ZERO;
    try
    {
      lastTestSessionId = new TestSessionId( getConfig().getCvtId(),
        new CvtConfigTableDefinition().getTestSessionIdSequence() );
    }
    catch ( SQLException e )
    {
      errorf( e, "Exception while fetching the current Test Session ID sequence: %s",
        e.getMessage() );
    }

    return lastTestSessionId;
  }

  /**
   * Obtain all of the Test Session Summaries found on disk.
   *
   * @return the Test Session Summaries.
   */
  Collection< TestSessionSummary > getTestSessionSummaries()
  {
    final List< TestSessionSummary > result = new ArrayList<>();

    // Collect all of the Test Session Summary objects.
    final File rootDir = TestSessionSummary.getRootDir();
    // A missing root directory yields an empty collection, never null.
    if ( !FileUtil.exists( rootDir ) )
    {
      errorf( "The directory %s does not exist.  This is not a good sign.", rootDir );
      return result;
    }

    // Traverse the directory tree
    try
    {
      // Only files named exactly test-summary.xml are loaded; other .xml files are skipped.
      FileUtil.traverse( rootDir, file -> {
        if ( !"test-summary.xml".equals( file.getName() ) )
        {
          return;
        }

        final TestSessionSummary summary = TestSessionSummary.getInstance( file );
        result.add( summary );
      }, ".xml" );
    }
    catch ( Exception e )
    {
      // A failure partway through returns the summaries collected so far, not an empty list.
      errorf( e, "Failed to load the Test Session Summaries" );
    }

    return result;
  }

  /**
   * Obtain the Test Session Summary for the given Test Session Id.
   *
   * @param testSessionId the test session id.
   * @return the TestSessionSummary.
   */
  TestSessionSummary getTestSessionSummary( final TestSessionId testSessionId )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#getTestSessionSummary.", testSessionId.toNaturalString() );
    }

    try
    {
      return TestSessionSummary.getInstance( testSessionId );
    }
    catch ( TestSessionSummary.TestSessionSummaryException e )
    {
      errorf( e, "Unable to load Test Session Summary %s", testSessionId );
      // Callers get null whenever the summary cannot be loaded.
      return null;
    }
  }

  /**
   * Load the CVT Engine Results for the given Test Session ID.
   *
   * @param testSessionId The Test Session ID to load results for.
   * @return The CVT Engine Results or null if not found.
   */
  CvtEngineResults load( final TestSessionId testSessionId )
  {
    ValidateUtils.notNull( testSessionId );
    infof( "Load" );
    infof( "* Test Session ID: %s", testSessionId );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#load.",
        testSessionId.toNaturalString() );
    }

    // Check to see if we have a cached version
    if ( ( cvtEngineResultsCache != null ) &&
         ( cvtEngineResultsCache.getSummary().getTestSessionId().equals( testSessionId ) ) )
    {
      infof( "* Found it in the cache." );
      logCache();
      return cvtEngineResultsCache;
    }

    infof( "* Get the CVT Engine results from the disk and database." );

    try
    {
      final SessionSummary sessionSummary = loadSessionSummary( testSessionId );
      final TranscriptMap transcriptMap =
        new TestSessionTranscriptMapTableDefinition().getTranscriptMap(
        getDatabaseConnection( testSessionId ) );
      final G2sDeviceReport deviceReport = new CvtDeviceReportTableDefinition().getDeviceReport(
        getDatabaseConnection( testSessionId ) );
      final G2sHostReport hostReport =
        new CvtHostReportTableDefinition().getHostReport(
          getDatabaseConnection( testSessionId ) );
      final Collection< CvtResult > cvtResults =
        new TestResultTableDefinition().getCvtResults(
          getDatabaseConnection( testSessionId ) );

      final CvtEngineResults results = CvtEngineResults.newInstance( sessionSummary );
      results.setTranscriptMap( transcriptMap );
      results.setDeviceReport( deviceReport );
      results.setHostReport( hostReport );
      results.setResults( cvtResults );
      results.setComment( sessionSummary.getComment() );
      results.setSessionTag( sessionSummary.getSessionTag() );
      results.setSoftwareVersion( sessionSummary.getSoftwareVersion() );

      // Cache these results.
      cvtEngineResultsCache = results;
      logCache();

      return results;
    }
    catch ( Exception e )
    {
      // Any failure while reading the five tables returns null and leaves the cache unchanged.
      errorf( e, "Unable to load CVT Engine Results from database: " );
    }

    return null;
  }

  /**
   * Load the Certification Record for the given Test Session Id.
   *
   * @param testSessionId The Test Session ID.
   * @return The Certification Record.  If not found, then return null.
   */
  CertificationRecord loadCertificationRecord( final TestSessionId testSessionId )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#loadCertificationRecord.", testSessionId.toNaturalString() );
    }

    InputStream is = null;
    File fileName = null;
    try
    {
      fileName = TestSessionSummary.generateCertificationRecordFileName( testSessionId );
      // A missing file is reported and gives null, as does a read or parse failure. The stream is
      // always closed in finally.
      if ( !FileUtil.exists( fileName ) )
      {
        errorf( "Unable to locate Certification Record file for Test Session ID %s",
          testSessionId );
        return null;
      }

      // Read in the Certification Record.
      is = new FileInputStream( fileName );
      final XmlContent content = new XmlContent( is, CharacterSet.UTF8 );
      return CertificationRecord.getInstance( content );
    }
    catch ( IOException | CertificationRecord.CertificationRecordException e )
    {
      errorf( e, "Failed to load Certification Record file %s", fileName );
    }
    finally
    {
      StreamUtil.close( is );
    }

    return null;
  }

  /**
   * Load the CVT Exceptions for the given Test Session ID.
   *
   * @param testSessionId The Test Session ID to load results for.
   * @return The CVT Exceptions or null if not found.
   */
  CvtExceptions loadCvtExceptions( final TestSessionId testSessionId )
  {
    ValidateUtils.notNull( testSessionId );
    infof( "Load CVT Exceptions" );
    infof( "* Test Session ID: %s", testSessionId );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#loadCvtExceptions.", testSessionId.toNaturalString() );
    }

    try
    {
      return new CvtExceptionsTableDefinition().getCvtExceptions(
        getDatabaseConnection( testSessionId ) );
    }
    catch ( Exception e )
    {
      errorf( e, "Unable to load CVT Exceptions from database: " );
    }

    return null;
  }

  /**
   * Load the EGM Survey for the given Test Session ID.
   *
   * @param testSessionId The Test Session ID to load the survey for.
   * @return The EGM Survey or null if not found.
   */
  EgmSurvey loadEgmSurvey( final TestSessionId testSessionId )
  {
    ValidateUtils.notNull( testSessionId );
    infof( "Load EGM Survey" );
    infof( "* Test Session ID: %s", testSessionId );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#loadEgmSurvey.", testSessionId.toNaturalString() );
    }

    InputStream is = null;
    File fileName = null;
    try
    {
      fileName = TestSessionSummary.generateEgmSurveyFileName( testSessionId );
      // A missing file, an I/O error or a parse failure all give null.
      if ( !FileUtil.exists( fileName ) )
      {
        errorf( "Unable to locate EGM Survey file for Test Session ID %s", testSessionId );
        return null;
      }

      // Read in the EGM Survey.
      is = new FileInputStream( fileName );
      final XmlContent content = new XmlContent( is, CharacterSet.UTF8 );
      return EgmSurvey.newInstance( content );
    }
    catch ( IOException | EgmSurveyException e )
    {
      errorf( e, "Failed to load EGM Survey file %s", fileName );
    }
    finally
    {
      StreamUtil.close( is );
    }

    return null;
  }

  /**
   * Notify listeners that saving the test session is complete.
   *
   * @param testSessionId the test session id.
   */
  void markSaveComplete( final TestSessionId testSessionId )
  {
    // Only notifies listeners; nothing is written here.
    reportTestSessionSaved( testSessionId );
  }

  /**
   * Construct a new CVT Engine Results instance.
   *
   * @param summary the session summary.
   * @return The new instance.
   */
  CvtEngineResults newCvtEngineResults( final SessionSummary summary )
  {
    return CvtEngineResults.newInstance( summary );
  }

  /**
   * Generate a new Test Session Summary wrapper.
   *
   * @param egmId the EGM GUID.
   * @param testSessionId the test session id.
   * @param testSessionDate the date of the test session.
   * @param testSessionTemplateName the test session template name.
   * @param failure true if the test session failed.
   * @return the TestSessionSummary.
   */
  TestSessionSummary newTestSessionSummary( final EgmId egmId, final TestSessionId testSessionId,
    final Calendar testSessionDate, final String testSessionTemplateName, final boolean failure )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#newTestSessionSummary.", testSessionId.toNaturalString() );
    }

    return TestSessionSummary.newInstance( egmId, testSessionId, testSessionDate,
      testSessionTemplateName, failure );
  }

  /**
   * Generate a new Test Session Summary wrapper.
   *
   * @param egmId the EGM GUID.
   * @param testSessionId the test session id.
   * @param testSessionDate the date of the test session.
   * @param testSessionTemplateName the test session template name.
   * @param failure true if the test session failed.
   * @param errorCount the number of errors in the test.
   * @return the TestSessionSummary.
   */
  TestSessionSummary newTestSessionSummary( final EgmId egmId, final TestSessionId testSessionId,
    final Calendar testSessionDate, final String testSessionTemplateName, final boolean failure,
    final int errorCount )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#newTestSessionSummary.", testSessionId.toNaturalString() );
    }

    return TestSessionSummary.newInstance( egmId, testSessionId, testSessionDate,
      testSessionTemplateName, failure, errorCount );
  }

  /**
   * Remove the Test Session Service Listener.
   *
   * @param listener the listener to remove.
   */
  void removeListener( final TestSessionServiceApi.TestSessionServiceListener listener )
  {
    listeners.remove( listener );
  }

  /**
   * Notify listeners that a test session has been saved.
   *
   * @param testSessionId the test session id.
   */
  void reportTestSessionSaved( final TestSessionId testSessionId )
  {
    // Listeners are called in turn on the caller's thread. An exception from one stops the rest
    // from being notified.
    for ( final TestSessionServiceApi.TestSessionServiceListener listener : listeners )
    {
      listener.testSessionSaved( testSessionId );
    }
  }

  /**
   * Notify listeners that a test session has been updated.
   *
   * @param testSessionId the test session id.
   */
  void reportTestSessionUpdated( final TestSessionId testSessionId )
  {
    for ( final TestSessionServiceApi.TestSessionServiceListener listener : listeners )
    {
      listener.testSessionUpdated( testSessionId );
    }
  }

  /**
   * Save the Certification Record for the given Test Session Id.
   *
   * @param testSessionId Test Session ID for the Certification Record.
   * @param certificationRecord The Certification Record to save.
   */
  void save( final TestSessionId testSessionId, final CertificationRecord certificationRecord )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( certificationRecord );
    infof( "Save" );
    infof( "* Test Session ID     : %s", testSessionId );
    infof( "* Certification Record: %s", certificationRecord );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#save.",
        testSessionId.toNaturalString() );
    }

    // Save the Certification Record to disk.
    final File fileName =
      TestSessionSummary.generateCertificationRecordFileName( testSessionId );
    try
    {
      final XmlContent content = certificationRecord.toXml();
      FileUtil.writeToDisk( fileName, content );
      infof( "Wrote out Certification Record file: %s", fileName );
    }
    catch ( FileUtil.FileUtilException e )
    {
      errorf( e, "Unable to write out Certification Record file: %s", fileName );
    }
  }

  /**
   * Save the results to disk and to the database.
   *
   * @param testSessionId
   *          Test Session ID to save for.
   * @param results
   *          CVT Engine Results to save.
   */
  void save( final TestSessionId testSessionId, final CvtEngineResults results )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( results );
    infof( "Save" );
    infof( "* Test Session ID: %s", testSessionId );
    infof( "* Results        : %s", results );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#save.",
        testSessionId.toNaturalString() );
    }

    // Save the CVT Engine Results to disk.
    final File fileName = TestSessionSummary.generateEngineResultsFileName( testSessionId );
    try
    {
      final XmlContent content = results.toXml();
      FileUtil.writeToDisk( fileName, content );
      infof( "Wrote out CVT Engine Results file: %s", fileName );
    }
    catch ( FileUtil.FileUtilException e )
    {
      errorf( e, "Unable to write out CVT Engine Results file: %s", fileName );
    }

    // Save to the database
    try
    {
      // A fresh connection lookup is made for each table. A disk write failure above does not stop
      // the database save.
      new TestSessionTableDefinition().save( getDatabaseConnection( testSessionId ),
        results.getSummary() );
      // Summary, transcript map, results, device report and host report are written in this order.
      // An SQLException stops the remaining tables from being written, and earlier ones are kept.
      new TestSessionTranscriptMapTableDefinition().save(
        getDatabaseConnection( testSessionId ), results.getTranscriptMap() );
      new TestResultTableDefinition().save( getDatabaseConnection( testSessionId ),
        results.getResults() );
      new CvtDeviceReportTableDefinition().save( getDatabaseConnection( testSessionId ),
        results.getDeviceReport() );
      new CvtHostReportTableDefinition().save( getDatabaseConnection( testSessionId ),
        results.getHostReport() );
    }
    catch ( SQLException e )
    {
      errorf( e, "Unable to save CVT Engine Results to database: " );
    }
  }

  /**
   * Save the CVT Exceptions to disk and to the database.
   *
   * @param testSessionId
   *          Test Session ID to save for.
   * @param cvtExceptions
   *          CVT Exceptions to save.
   */
  void save( final TestSessionId testSessionId, final CvtExceptions cvtExceptions )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( cvtExceptions );
    infof( "Save" );
    infof( "* Test Session ID: %s", testSessionId );
    infof( "* CVT Exceptions : %s", cvtExceptions );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#save.",
        testSessionId.toNaturalString() );
    }

    // Save the CVT Exceptions to disk.
    final File fileName = TestSessionSummary.generateCvtExceptionsFileName( testSessionId );
    try
    {
      final XmlContent content = cvtExceptions.toXml();
      FileUtil.writeToDisk( fileName, content );
      infof( "Wrote out CVT Exceptions file: %s", fileName );
    }
    catch ( FileUtil.FileUtilException e )
    {
      errorf( e, "Unable to write out CVT Exceptions file: %s", fileName );
    }

    // Save to the database
    try
    {
      // This runs even when the disk write above failed.
      new CvtExceptionsTableDefinition().save( getDatabaseConnection( testSessionId ),
        cvtExceptions );
    }
    catch ( SQLException e )
    {
      errorf( e, "Unable to save CVT Exceptions to database: " );
    }
  }

  /**
   * Save the EGM Survey for the given Test Session Id.
   *
   * @param testSessionId Test Session ID to save for.
   * @param survey EGM Survey to save.
   */
  void save( final TestSessionId testSessionId, final EgmSurvey survey )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( survey );
    infof( "Save" );
    infof( "* Test Session ID: %s", testSessionId );
    infof( "* EGM Survey     : %s", survey );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#save.",
        testSessionId.toNaturalString() );
    }

    // Save the EGM Survey to disk.
    final File fileName =
      TestSessionSummary.generateEgmSurveyFileName( testSessionId );
    try
    {
      final XmlContent content = survey.toXml();
      FileUtil.writeToDisk( fileName, content );
      infof( "Wrote out EGM Survey file: %s", fileName );
    }
    catch ( FileUtil.FileUtilException e )
    {
      errorf( e, "Unable to write out EGM Survey file: %s", fileName );
    }
  }

  /**
   * Save the Test Session Template for the given Test Session Id.
   *
   * @param testSessionId Test Session ID to save for.
   * @param testSessionTemplate Test Session Template to save.
   */
  void save( final TestSessionId testSessionId, final TestSessionTemplate testSessionTemplate )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( testSessionTemplate );
    infof( "Save Test Session Template" );
    infof( "* Test Session ID      : %s", testSessionId );
    infof( "* Test Session Template: %s", testSessionTemplate );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#save.",
        testSessionId.toNaturalString() );
    }

    // Save the Test Session Template to disk.
    final File fileName =
      TestSessionSummary.generateCurrentTestSessionTemplateFileName( testSessionId );
    try
    {
      final XmlContent content = testSessionTemplate.toXml();
      FileUtil.writeToDisk( fileName, content );
      infof( "Wrote out Current Test Session Template file %s", fileName );
    }
    catch ( FileUtil.FileUtilException e )
    {
      errorf( e, "Unable to write out Current Test Session Template file %s", fileName );
    }
  }

  /**
   * Save the Universe for the given Test Session Id.
   *
   * @param testSessionId Test Session ID to save for.
   * @param universe Universe to save.
   */
  void save( final TestSessionId testSessionId, final Universe universe )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( universe );
    infof( "Save Universe" );
    infof( "* Test Session ID: %s", testSessionId );
    infof( "* Universe       : %s", universe );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in TestSessionService#save.",
        testSessionId.toNaturalString() );
    }

    // Save the Universe to disk.
    final File fileName =
      TestSessionSummary.generateUniverseFileName( testSessionId );
    try
    {
      final XmlContent content = universe.toXml();
      FileUtil.writeToDisk( fileName, content );
      infof( "Wrote out Universe file %s", fileName );
    }
    catch ( FileUtil.FileUtilException e )
    {
      errorf( e, "Unable to write out Universe file %s", fileName );
    }
  }

  /**
   * Save the Test Session Summary to disk.
   *
   * @param testSessionSummary Test Session Summary to save to disk.
   */
  void save( final TestSessionSummary testSessionSummary )
  {
    try
    {
      testSessionSummary.save();
    }
    catch ( TestSessionSummary.TestSessionSummaryException e )
    {
      errorf( e, "Unable to save Test Session Summary" );
    }
  }

  /**
   * Save the Public-Facing Transcript in the default file for the Test Session.
   *
   * @param testSessionId Test Session ID to save for.
   * @param egmId          EGM ID to save for.
   */
  void savePublicFacingTranscript( final TestSessionId testSessionId, final EgmId egmId )
  {
    // Save it to disk.
    final File fileName =
      TestSessionSummary.generatePublicFacingTranscriptFileName( testSessionId );
    // Writes to the session's default PFT file name.
    savePublicFacingTranscript( testSessionId, egmId, fileName.toString() );
  }

  /**
   * Save the Public-Facing Transcript in a file.
   *
   * @param testSessionId Test Session ID to save for.
   * @param egmId          EGM ID to save for.
   * @param fileName       name of the file to write.
   */
  void savePublicFacingTranscript( final TestSessionId testSessionId, final EgmId egmId,
    final String fileName )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( egmId );
    infof( "Save PFT" );
    infof( "* Test Session ID: %s", testSessionId );
    infof( "* EGM ID         : %s", egmId );
    infof( "* File Name      : %s", fileName );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#savePublicFacingTranscript.", testSessionId.toNaturalString() );
    }

    PrintWriter pw = null;
    try
    {
      final AtomicInteger recordCount = new AtomicInteger( 0 );

      pw = new PrintWriter( new FileOutputStream( fileName ) );

      final PrintWriter finalPw = pw;

      pw.println( "<transcript xmlns=\"http://www.vendor.example/cvt/schemas/pft/v1.0.0\">" );

      // Fetch the records from the database.
      final UberOptional< Transcript2ServiceApi > transcriptApi =
        PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(
          Transcript2ServiceApi.class );
      // When the Transcript2 service is absent, the file is still written with just the opening
      // and closing elements.
      if ( transcriptApi.isPresent() )
      {
        // The lambda can only capture effectively final locals, hence finalPw and the
        // AtomicInteger counter. Returning true asks the stream to continue with the next message.
        final Transcript2ServiceApi.T2StreamCallback callback = ( TranscriptableMessage message ) -> {
          // Write out this record to the file.
          final UberStringBuilder sb = new UberStringBuilder();
          PublicFacingTranscriptWriterProcessor.Utils.toRecordDirect( message, sb );
          finalPw.println( sb.toString() );
          recordCount.incrementAndGet();

          // Continue.
          return true;
        };

        // Fetch the transcript.
        final Transcript2ServiceApi.T2StreamRequest fetchRequest = new Transcript2ServiceApi.T2StreamRequest(
          testSessionId.toDatabaseName(), egmId,
          "Start Test Session: " + testSessionId.toNaturalString(),
          "End Test Session: " + testSessionId.toNaturalString() );
        transcriptApi.get().streamTestSession( fetchRequest, callback );
      }

      pw.println( "</transcript>" );

      infof( "Wrote %s PFT records to %s", recordCount, fileName );
    }
    catch ( FileNotFoundException e )
    {
      errorf( e, "Unable to create file %s", fileName );
    }
    finally
    {
      // Clean up.
      StreamUtil.close( pw );
    }
  }

  /**
   * Save the transcript in a file.
   *
   * @param testSessionId Test Session ID to save for.
   * @param egmId          EGM ID to save for.
   */
  void saveTranscript( final TestSessionId testSessionId, final EgmId egmId )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( egmId );
    infof( "Save Transcript" );
    infof( "* Test Session ID: %s", testSessionId );
    infof( "* EGM ID         : %s", egmId );

    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#saveTranscript.", testSessionId.toNaturalString() );
    }

    // Save it to disk.
    final File fileName = TestSessionSummary.generateTranscriptFileName( testSessionId );

    PrintWriter pw = null;
    try
    {
      final AtomicInteger recordCount = new AtomicInteger( 0 );

      pw = new PrintWriter( new FileOutputStream( fileName ) );

      final PrintWriter finalPw = pw;

      // Write out the header.
      final UberStringBuilder sb = new UberStringBuilder();
      UberXmlRollingFileAppenderImpl.generateTheFileHeader( sb,
        "http://www.vendor.example/schemas/gsa/script/transcript2/file/g2s/",
        "g2s-transcript" );
      // The header opens the g2s-transcript root element that is closed after the records.
      pw.printf( "%s%n", sb );

      // Fetch the records from the database.
      final UberOptional< Transcript2ServiceApi > transcriptApi =
        PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(
          Transcript2ServiceApi.class );
      // Without the Transcript2 service, the file holds only the header and closing tag.
      if ( transcriptApi.isPresent() )
      {
        final Transcript2ServiceApi.T2StreamCallback callback = ( TranscriptableMessage message ) -> {
          // Write out this record to the file.
          final UberStringBuilder sb2 = new UberStringBuilder();
          FileWriterProcessor.Utils.toRecord( message, sb2 );
          finalPw.println( sb2.toString() );

          // Increment the record count.
          recordCount.incrementAndGet();

          // Continue.
          return true;
        };

        // Fetch the transcript.
        final Transcript2ServiceApi.T2StreamRequest fetchRequest = new Transcript2ServiceApi.T2StreamRequest(
          testSessionId.toDatabaseName(), egmId,
          "Start Test Session: " + testSessionId.toNaturalString(),
          "End Test Session: " + testSessionId.toNaturalString() );
        transcriptApi.get().streamTestSession( fetchRequest, callback );
      }

      // The closing tag must match the root name given to the header above.
      pw.printf( "</%s>%n", "g2s-transcript" );

      infof( "Wrote %s transcript records to %s", recordCount, fileName );
    }
    catch ( FileNotFoundException e )
    {
      errorf( e, "Unable to create file %s", fileName );
    }
    finally
    {
      // Clean up.
      StreamUtil.close( pw );
    }
  }

  /**
   * Update the last Test Session Id to the given value.
   *
   * @param lastTestSessionId the last Test Session Id.
   */
  void setLastTestSessionId( final TestSessionId lastTestSessionId )
  {
    infof( "Set Last Test Session ID" );
    infof( "* Last Test Session ID: %s", lastTestSessionId );

    try
    {
      // Failures are logged only, so the stored sequence may silently stay at its old value.
      new CvtConfigTableDefinition().setTestSessionIdSequence( lastTestSessionId );
    }
    catch ( SQLException e )
    {
      errorf( e, "Exception while setting the current Test Session ID sequence: %s",
        e.getMessage() );
    }
  }

  /**
   * Create a new TestSessionId, register its database with the Transcript2 engine and create the
   * test session directory and database.
   *
   * @return a newly created TestSessionId.
   */
  TestSessionId startTestSession()
  {
    // Obtain the next test session id.
    TestSessionId newTestSessionId = TestSessionId.ZERO;
    try
    {
      // If the sequence cannot be read, the method carries on with TestSessionId.ZERO. That ID is
      // then used for the database, processor and directory below.
      newTestSessionId =
        new TestSessionId( getConfig().getCvtId(),
          new CvtConfigTableDefinition().getNextTestSessionIdSequence() );
    }
    catch ( SQLException e )
    {
      errorf( e, "Exception while creating new test session ID: %s", e.getMessage() );
    }

    infof( "--------------------------------------------------------------------------" );
    infof( "New Test Session has started." );
    infof( "* Test Session ID: %s", newTestSessionId.toNaturalString() );
    infof( "--------------------------------------------------------------------------" );

    // Register this connection with the Transcript2 engine.
    final Connection connection = getDatabaseConnection( newTestSessionId );
    // Unregister the named DB processors before registering the new one.
    final Collection< DbProcessor > procs =
      Transcript2EngineImplFacade.getEngine().getMessageProcessors( DbProcessor.class );
    for ( final DbProcessor proc : procs )
    {
      if ( proc.isNamed() )
      {
        infof( "Unregister DB Processor %s", proc );
        Transcript2EngineImplFacade.getEngine().unregister( proc );
      }
    }
    Transcript2EngineImplFacade.getEngine().unregister( DbProcessor.class );
    Transcript2EngineImplFacade.getEngine().register(
      new DbProcessor( connection, newTestSessionId.toDatabaseName() ) );

    // Create the Test session directory.
    TestSessionSummary.mkdir( newTestSessionId );

    // Create the database if it doesn't exist.
    createNewTestSessionDatabase( newTestSessionId );

    // Return the new test session id
    return newTestSessionId;
  }

  /**
   * Update the given Test Result; currently only logs a warning.
   *
   * @param testSessionId the test session id to update for.
   * @param cvtResult the CVT Result to update.
   */
  void update( final TestSessionId testSessionId, final CvtResult cvtResult )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#update.", testSessionId.toNaturalString() );
    }

    warnf( "TestSessionService#update is not yet implemented" );
  }

  /**
   * Update the TEST Session Test fields in the Test Session Summary.
   *
   * @param testSessionId the test session id.
   * @param sessionTag the session tag.
   * @param softwareVersion the software version.
   * @param comment the Test Session comment.
   */
  void update( final TestSessionId testSessionId, final String sessionTag,
    final String softwareVersion, final String comment )
  {
    ValidateUtils.notNull( testSessionId );
    ValidateUtils.notNull( sessionTag );
    ValidateUtils.notNull( softwareVersion );
    ValidateUtils.notNull( comment );
    infof( "Update" );
    infof( "* Test Session ID : %s", testSessionId );
    infof( "* Session Tag     : %s", sessionTag );
    infof( "* Software Version: %s", softwareVersion );
    infof( "* Comment         : %s", comment );

    // Load the current Test Session.
    final CvtEngineResults results = load( testSessionId );
    if ( results == null )
    {
      return;
    }

    // Update the fields.
    results.setSessionTag( sessionTag );
    results.setSoftwareVersion( softwareVersion );
    results.setComment( comment );

    // Update the cached version.
    if ( ( cvtEngineResultsCache != null ) &&
         ( cvtEngineResultsCache.getSummary().getTestSessionId().equals( testSessionId ) ) )
    {
      cvtEngineResultsCache.setSessionTag( sessionTag );
      cvtEngineResultsCache.setSoftwareVersion( softwareVersion );
      cvtEngineResultsCache.setComment( comment );
    }

    // Save to disk.
    save( testSessionId, results );

    // Save to database.
    try
    {
      final SessionSummary sessionSummary = loadSessionSummary( testSessionId );
      sessionSummary.setSessionTag( sessionTag );
      sessionSummary.setSoftwareVersion( softwareVersion );
      sessionSummary.setComment( comment );

      new TestSessionTableDefinition().update( getDatabaseConnection( testSessionId ),
        sessionSummary );

      // Notify any listeners that this Test Session Summary has been updated.
      reportTestSessionUpdated( testSessionId );
    }
    catch ( SQLException e )
    {
      errorf( "Unable to load Session Summary from DB" );
    }
  }

  // Private Methods
  // ===========================================================================

  /**
   * create a new test session database.
   *
   * @param testSessionId
   *          the test session id.
   *
   * @return true if successfully created.
   */
  private boolean createNewTestSessionDatabase( final TestSessionId testSessionId )
  {
    if ( !testSessionId.isLegalId() )
    {
      errorf( "We have an illegal Test Session ID %s in " +
              "TestSessionService#createNewTestSessionDatabase.", testSessionId.toNaturalString() );
    }

    // Create a new database for this test session.
    final DerbyNetworkServerConfig derbyConfig =
      new DerbyNetworkServerConfig(
        testSessionId.toDatabaseName(), -1, false );
    // These are the tables created in each per-session database. Every table read or saved through
    // getDatabaseConnection must be listed here.
    derbyConfig.add( new TestSessionTableDefinition() );
    derbyConfig.add( new TestSessionTranscriptMapTableDefinition() );
    derbyConfig.add( new TestResultTableDefinition() );
    derbyConfig.add( new TranscriptTableDefinitionGsa2() );
    derbyConfig.add( new CvtExceptionsTableDefinition() );
    derbyConfig.add( new CvtDeviceReportTableDefinition() );
    derbyConfig.add( new CvtHostReportTableDefinition() );

    try
    {
      // False is returned both when the service declines to create the database and when it
      // throws.
      if ( !jdbcApi.createNewDatabase( derbyConfig ) )
      {
        return false;
      }
    }
    catch ( DerbyNetworkServer.DerbyNetworkServerException e )
    {
      errorf( e, "Exception while creating new test session database: %s", e.getMessage() );
      return false;
    }

    return true;
  }

  /**
   * Log the contents of the CVT Engine Results cache.
   */
  private void logCache()
  {
    infof( "CVT Engine Results" );
    infof( "* Test Session ID         : %s", cvtEngineResultsCache.getSummary().getTestSessionId() );
    infof( "* Session Tag             : %s", cvtEngineResultsCache.getSessionTag() );
    infof( "* Software Version        : %s", cvtEngineResultsCache.getSoftwareVersion() );
    infof( "* Comment                 : %s", cvtEngineResultsCache.getComment() );
    infof( "* Summary                 : %s", cvtEngineResultsCache.getSummary() );
    infof( "* Summary.Session Tag     : %s", cvtEngineResultsCache.getSummary().getSessionTag() );
    infof( "* Summary.Software Version: %s", cvtEngineResultsCache.getSummary().getSoftwareVersion() );
    infof( "* Summary.Comment         : %s", cvtEngineResultsCache.getSummary().getComment() );
  }

  // Inner Classes
  // ===========================================================================

  /**
   * This class is what is actually returned from
   * {@link TestSessionService testSessionService}.{@link TestSessionService#getApi getApi()}.
   * Every call is delegated to the outer service.
   */
  private class TestSessionServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton
    implements TestSessionServiceApi {

    /**
     * Each method delegates to the outer service with the same arguments, so behaviour is defined
     * there.
     */
    @Override
    public void addListener( final TestSessionServiceApi.TestSessionServiceListener listener )
    {
      TestSessionService.this.addListener( listener );
    }

    @Override
    public boolean deleteTestSessionSummary( final TestSessionId testSessionId )
    {
      return TestSessionService.this.deleteTestSessionSummary( testSessionId );
    }

    @Override
    public void endTestSession( final TestSessionId testSessionId )
    {
      TestSessionService.this.endTestSession( testSessionId );
    }

    @Override
    public boolean exists( final TestSessionId testSessionId )
    {
      return TestSessionService.this.exists( testSessionId );
    }

    @Override
    public TestSessionId getLastTestSessionId()
    {
      return TestSessionService.this.getLastTestSessionId();
    }

    @Override
    public Collection< TestSessionSummary > getTestSessionSummaries()
    {
      return TestSessionService.this.getTestSessionSummaries();
    }

    @Override
    public TestSessionSummary getTestSessionSummary( final TestSessionId testSessionId )
    {
      return TestSessionService.this.getTestSessionSummary( testSessionId );
    }

    @Override
    public CvtEngineResults load( final TestSessionId testSessionId )
    {
      return TestSessionService.this.load( testSessionId );
    }

    @Override
    public CertificationRecord loadCertificationRecord( final TestSessionId testSessionId )
    {
      return TestSessionService.this.loadCertificationRecord( testSessionId );
    }

    @Override
    public CvtExceptions loadCvtExceptions( final TestSessionId testSessionId )
    {
      return TestSessionService.this.loadCvtExceptions( testSessionId );
    }

    @Override
    public EgmSurvey loadEgmSurvey( final TestSessionId testSessionId )
    {
      return TestSessionService.this.loadEgmSurvey( testSessionId );
    }

    @Override
    public void markSaveComplete( final TestSessionId testSessionId )
    {
      TestSessionService.this.markSaveComplete( testSessionId );
    }

    @Override
    public CvtEngineResults newCvtEngineResults( final SessionSummary summary )
    {
      return TestSessionService.this.newCvtEngineResults( summary );
    }

    @Override
    public TestSessionSummary newTestSessionSummary( final EgmId egmId,
      final TestSessionId testSessionId, final Calendar testSessionDate,
      final String testSessionTemplateName, final boolean failure )
    {
      return TestSessionService.this.newTestSessionSummary( egmId, testSessionId,
        testSessionDate, testSessionTemplateName, failure );
    }

    @Override
    public TestSessionSummary newTestSessionSummary( final EgmId egmId,
      final TestSessionId testSessionId, final Calendar testSessionDate,
      final String testSessionTemplateName, final boolean failure, final int errorCount )
    {
      return TestSessionService.this.newTestSessionSummary( egmId, testSessionId,
        testSessionDate, testSessionTemplateName, failure, errorCount );
    }

    @Override
    public void removeListener( final TestSessionServiceApi.TestSessionServiceListener listener )
    {
      TestSessionService.this.removeListener( listener );
    }

    @Override
    public void save( final TestSessionId testSessionId,
      final CertificationRecord certificationRecord )
    {
      TestSessionService.this.save( testSessionId, certificationRecord );
    }

    @Override
    public void save( final TestSessionId testSessionId, final CvtEngineResults results )
    {
      TestSessionService.this.save( testSessionId, results );
    }

    @Override
    public void save( final TestSessionId testSessionId, final CvtExceptions cvtExceptions )
    {
      TestSessionService.this.save( testSessionId, cvtExceptions );
    }

    @Override
    public void save( final TestSessionId testSessionId, final EgmSurvey survey )
    {
      TestSessionService.this.save( testSessionId, survey );
    }

    @Override
    public void save( final TestSessionId testSessionId,
      final TestSessionTemplate testSessionTemplate )
    {
      TestSessionService.this.save( testSessionId, testSessionTemplate );
    }

    @Override
    public void save( final TestSessionId testSessionId, final Universe universe )
    {
      TestSessionService.this.save( testSessionId, universe );
    }

    @Override
    public void save( final TestSessionSummary testSessionSummary )
    {
      TestSessionService.this.save( testSessionSummary );
    }

    @Override
    public void savePublicFacingTranscript( final TestSessionId testSessionId, final EgmId egmId )
    {
      TestSessionService.this.savePublicFacingTranscript( testSessionId, egmId );
    }

    @Override
    public void savePublicFacingTranscript( final TestSessionId testSessionId, final EgmId egmId,
      final String fileName )
    {
      TestSessionService.this.savePublicFacingTranscript( testSessionId, egmId, fileName );
    }

    @Override
    public void saveTranscript( final TestSessionId testSessionId, final EgmId egmId )
    {
      TestSessionService.this.saveTranscript( testSessionId, egmId );
    }

    @Override
    public TestSessionId startTestSession()
    {
      return TestSessionService.this.startTestSession();
    }

    @Override
    public void update( final TestSessionId testSessionId, final CvtResult cvtResult )
    {
      TestSessionService.this.update( testSessionId, cvtResult );
    }

    @Override
    public void update( final TestSessionId testSessionId, final String sessionTag,
      final String softwareVersion, final String comment )
    {
      TestSessionService.this.update( testSessionId, sessionTag, softwareVersion, comment );
    }
  }
}
