package com.caldanix.cvt.engine.services.host.main;

import com.caldanix.cvt.core.license.CvtApplicationLicenseManagerFactoryImpl;
import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtHostSurvey;
import com.caldanix.cvt.core.types.CvtHostSurvey.EgmHostException;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.NetworkServiceType;
import com.caldanix.cvt.core.types.SchemaLoader;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.RequiredHostsType;
import com.caldanix.cvt.engine.datamodel.host.CvtSmartEgmConfig;
import com.caldanix.cvt.engine.datamodel.host.CvtSmartEgmConfigBuilder;
import com.caldanix.cvt.engine.datamodel.host.CvtSmartEgmConfigBuilder.CvtSmartEgmConfigBuilderException;
import com.caldanix.cvt.engine.services.authority.AuthorityServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiCallback;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx.CvtEngineListenerStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerService;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerServiceConfig;
import com.caldanix.cvt.engine.services.host.tcur.demo.CommonTransportDemoSmartEgmImpl;
import com.caldanix.cvt.engine.services.host.tcur.demo.HostDemoTestCaseUniverseRunnerService;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig.TcdServiceMode;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceApi;
import com.caldanix.cvt.engine.services.testsession.TestSessionServiceConfig;
import com.caldanix.cvt.engine.services.testsessiontemplates.TestSessionTemplateServiceConfig;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListener;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.ServiceSurvey;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.cvt.testcases.communications.CM_COR_00059;
import com.caldanix.cvt.testcases.gameplay.GP_COR_00022;
import com.caldanix.g2s.egm.datamodel.common.services.egmsoapserver.EgmSoapServerService;
import com.caldanix.g2s.egm.datamodel.common.services.egmsoapserver.EgmSoapServerServiceConfig;
import com.caldanix.g2s.egm.datamodel.common.services.egmtransport.EgmTransportBridgeService;
import com.caldanix.g2s.egm.datamodel.common.services.egmtransport.EgmTransportBridgeServiceConfig;
import com.caldanix.g2s.egm.datamodel.common.transport.CommonTransportSmartEgmImpl;
import com.caldanix.g2s.egm.datamodel.common.transport.CommonTransportTransportManagerFactoryImpl;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgm;
import com.caldanix.g2s.egm.datamodel.engine.keepalive.KeepAliveManagerFactoryImpl;
import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesLauncher.PlatformServiceLauncherException;
import com.caldanix.gsa.common.services.PlatformServicesManager;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.executor.ExecutorServiceConfig;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceConfig;
import com.caldanix.gsa.common.services.gc.GarbageCollectorServiceConfig;
import com.caldanix.gsa.common.services.http.HttpHostingServiceConfig;
import com.caldanix.gsa.common.services.jdbc.JdbcServiceConfig;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceConfig;
import com.caldanix.gsa.common.transcript.TranscriptManagerFactoryImpl;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineConfig;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.utils.XmlConfigGenerator;
import com.caldanix.gsa.g2s.datamodel.utils.XmlConfigGenerator.XmlConfigGeneratorException;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerFactoryImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerProvider;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.radblue.common.licensemanager.RadBlueLicense.ProductKey;
import uber.prime.radblue.common.licensemanager.RadBlueLicense.ProductKey2;
import uber.prime.threads.ShortRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;
import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.FileUtil.FileUtilException;
import uber.prime.utils.Log4jUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.UrlUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jmx.JMXUtil;

/**
 * The CVT Host-side Engine.
 */
public final class CvtHostMain extends LoggerProvider
{
  /**
   * A session reports started first, then either running or failure; progress messages may arrive
   * in between.
   */
  public interface CvtHostMainExecutionCallback
  {
    /**
     * Gives an update on the execution of the Host CVT Engine.
     * 
     * @param msg
     */
    void executionUpdate(final String msg);

    /**
     * The test execution has started and is currently running.
     */
    void testSessionExecutionRunning();

    /**
     * The execution of the test session has started.
     */
    void testSessionExecutionStarted();

    /**
     * The test session has failed for some reason.
     */
    void testSessionFailure();
  }

  /**
   * This method can be used to exercise the CVT Host Main function within Eclipse during development.
   *
   * @param args
   */
  public static void main(final String[] args) throws Exception
  {
    // Sets up the development run environment and loads the schema before anything reads it.
    if (EclipseUtil.isInsideOfEclipse())
    {
      EclipseUtil.setupRunEnvironment("CVT", true);
      G2SSchemaVersion.getInstance(SchemaLoader.class);
    }

    // A default logging configuration is applied only when none was given on the command line.
    if (!PropertiesUtil.isPropertyDefined("java.util.logging.config.file"))
    {
      PropertiesUtil.setProperty("java.util.logging.config.file", "private/logging.properties");
    }

    UberEnvironment.configureXmlTransformerFactory();

    final CvtHostMain main = new CvtHostMain();
    final CvtEngineInitConfig initConfig = new CvtEngineInitConfig.Builder(Version.getInstance()).build();
    main.init(initConfig);

    final InputStream input = CvtHostMain.class.getResourceAsStream("cvt-host-survey-001.xml");
    final CvtEngineExecuteConfig executeConfig = new CvtEngineExecuteConfig.Builder(input, new LicenseInfoImpl())
      .egmId(EASY_ON_THE_EYES_EGM_ID).build();
    main.execute(executeConfig);
    main.shutdown();
  }

  /**
   * EGM id used only by the development main method.
   */
  private static final EgmId EASY_ON_THE_EYES_EGM_ID = EgmId.getInstance("RBG_1234");

  /**
   * Volatile so that a value set from another thread is seen by the thread running init or
   * execute.
   */
  private volatile CvtEngineListenerServiceApiCallback callback;

  private CvtHostEgmImpl cvtEgm;

  /**
   * The unique identifier for this CVT instance.
   */
  private GUID cvtId;

  /**
   * Volatile so that setDelay from another thread is seen when execute reads it.
   */
  private volatile UberDuration delay;

  /**
   * Identifies whether or not we are running with a demo version of the smart EGM.
   */
  private boolean demoMode;

  private CvtSmartEgmConfig egmConfig;

  /**
   * The EGM-side survey of the state of the Egm.
   */
  private EgmSurvey egmSurvey;

  /**
   * The Endpoint of the Test Engine (i.e. Host or Egm).
   */
  private Endpoint endpoint;

  private CvtEngineExecuteConfig engineConfig;

  private CvtHostMap hostMap;

  /**
   * The host-side survey of the state of the Egm.
   *
   * This will be passed in by the CVT instance configuration.
   */
  private CvtHostSurvey hostSurvey;

  private volatile TestCaseUniverseRunnerServiceListener listener;

  /**
   * The schema version of the test engine.
   */
  private G2SSchemaVersion schemaVersion;

  private CommonTransportSmartEgmImpl smartEgm;

  /**
   * Volatile so that stopTestSession on another thread sees the runner assigned by execute.
   */
  private volatile HostTestCaseUniverseRunnerServiceApi testCaseRunner;

  private TestSessionServiceApi testSessionServiceApi;

  private Universe universe;

  /**
   * Constructs a new instance of CvtHostMain.
   */
  public CvtHostMain()
  {
    super(CvtHostMain.class, "cvt-host-main");
  }

  /**
   * Executes the Host-Side Test Case Universe Runner.
   *
   * @throws CvtSmartEgmConfigBuilderException
   */
  public void execute(final CvtEngineExecuteConfig config)
    throws CvtSmartEgmConfigBuilderException
  {
    engineConfig = config;

    // The started callback fires before any setup, so a caller may see started followed by failure
    // without ever seeing running.
    testSessionExecutionStarted();

    hostMap = createCvtHostMap();

    executionUpdate("Starting Platform Services ... ");
    startTestSessionPlatformServices(config.getVersion(), config.getSchemaVersion());

    // Use the host survey to build the EGM and determine the test case universe.
    final boolean engineStopped = preExecution();

    // False means no usable universe: either no standard test case is enabled or the universe is
    // empty. In that case the session services started above are torn down and the failure
    // callback fires, so no runner or test session is ever created.
    if (!engineStopped)
    {
      warnf("Stopping execution, could not initialize the engine.");
      stopTestSessionPlatformServices();
      reportTestSessionFailure();

      return;
    }

    // This needs to be done before we start the engine.
    executionUpdate("Creating Test Case Runner ... ");
    // The runner service is only registered by startTestSessionPlatformServices, so this lookup
    // must come after it. The listener and universe must be in place before initialize and
    // startEngine below.
    testCaseRunner =
      PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(HostTestCaseUniverseRunnerServiceApi.class)
        .get();

    ValidateUtils.notNull(testCaseRunner);
    testCaseRunner.addListener(createListener());
    testCaseRunner.setUniverse(universe);

    // Create our test session.
    executionUpdate("Creating Test Session ... ");
    testSessionServiceApi =
      PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TestSessionServiceApi.class).get();

    final TestSessionId testSessionId = testSessionServiceApi.startTestSession();
    final Calendar testSessionDate = DateUtil.newInstance();
    final TestSessionTemplate currentTestSessionTemplate = engineConfig.getTestSessionTemplate();
    final TestSessionSummary testSessionSummary =
      testSessionServiceApi.newTestSessionSummary(getEgmId(), testSessionId, testSessionDate, currentTestSessionTemplate
        .getName(), false);

    // Wrap the smart EGM for the test engine and register it as the response manager EGM.
    cvtEgm = new CvtHostEgmImpl(smartEgm);
    // The wrapper is registered as the response manager before the runner is initialized with it,
    // so responses reach the test engine from the first message.
    smartEgm.setResponseManagerEgm(cvtEgm);

    executionUpdate("Initializing Test Session ... ");
    final CvtConfigurableValues configurableValues = new CvtConfigurableValues();
    testCaseRunner
      .initialize(cvtEgm, testSessionSummary, currentTestSessionTemplate, egmSurvey, configurableValues);

    // Now kickoff the test execution.
    executionUpdate("Starting Test Case Runner ... ");
    testCaseRunner.startEngine(TestSessionType.CONTINUOUS);

    testSessionExecutionRunning();
    // execute blocks the calling thread for the delay, one day unless setDelay was called. The
    // session runs on the engine while this thread sleeps.
    getDelay().sleep();
  }

  /**
   * Initializes the Host-side Test Case Universe Runner. This method should only be called once when the platform
   * service is first started.
   *
   * @param initConfig
   *
   * @throws PlatformServiceLauncherException
   * @throws EgmHostException
   */
  public void init(final CvtEngineInitConfig initConfig) throws PlatformServiceLauncherException,
    EgmHostException, CvtSmartEgmConfigBuilderException
  {
    final InterfaceProductVersion version = initConfig.getVersion();

    infof("------------------------------------------------------------");
    infof("Product Name       : %s", version.getProductName());
    infof("Product Description: %s", version.getProductDescription());
    infof("Product Version    : %s", version.getVersionFull());
    infof("Build Date         : %s", version.getBuildDate());
    infof("JMX Enabled        : %s", JMXUtil.isEnabled());
    infof("Log4j Config File  : %s", Log4jUtil.getLog4j2ConfigurationFileUrl());
    infof("Log4j Debug        : %s", Log4jUtil.isDebugEnabled());
    infof("Inside of Eclipse  : %s", EclipseUtil.isInsideOfEclipse());
    infof("------------------------------------------------------------");

    // Use the CVT transport manager factory.
    PropertiesUtil.setProperty("com.caldanix.g2s.script.engine.transport.factory",
      CommonTransportTransportManagerFactoryImpl.class.getCanonicalName());

    // Endpoint, schema version and CVT id must be set before startPlatformServices, which reads
    // schemaVersion for the transcript service and cvtId for the transcript and test session
    // services. preExecution later replaces schemaVersion with the one from the execute
    // configuration.
    this.endpoint = Endpoint.HOST;
    this.schemaVersion = G2SSchemaVersion.getInstance("2.1.0-cvt");
    this.cvtId = initConfig.getCvtId();
    this.demoMode = initConfig.isDemoMode();

    startPlatformServices(initConfig);

    infof("            ----------------------------------------------------------------------------------------");
  }

  /**
   * Sets the callback to be used by the CVT engine listener service instead of the default one.
   *
   * @param callback
   */
  public void setCallback(final CvtEngineListenerServiceApiCallback callback)
  {
    this.callback = callback;
  }

  /**
   * How long the execute method sleeps after starting the engine.
   *
   * @param delay
   */
  public void setDelay(final UberDuration delay)
  {
    this.delay = delay;
  }

  /**
   * If set, this listener will be informed whenever test session events occur.
   *
   * @param listener
   */
  public void setListener(final TestCaseUniverseRunnerServiceListener listener)
  {
    this.listener = listener;
  }

  /**
   * Stop the current test session by shutting down the Universe Runner.
   */
  public void stopTestSession()
  {
    // Does nothing if execute has not yet obtained the runner.
    if (testCaseRunner != null)
    {
      testCaseRunner.stopEngine();
    }
  }

  /**
   * The test session is stopping. Clean up any uncleaned parts.
   */
  public void testSessionStopped()
  {
    // When the EGM is inside its event loop, the graceful stop is handed to a short-running
    // thread, so this method carries on to unregister services without waiting for the EGM to
    // stop.
    if (smartEgm.isInEventLoop())
    {
      // Stop the EGM from a separate thread.
      ThreadManagerUtil.newInstance(new ShortRunningThread()
      {
        @Override
        protected void execute() throws Exception
        {
          getSmartEgm().stopEGMGracefully();
        }

      }).start();
    }

    // Session services are unregistered whether or not the EGM needed stopping.
    stopTestSessionPlatformServices();
  }

  /**
   * @return the smartEgm
   */
  SmartEgm getSmartEgm()
  {
    return smartEgm;
  }

  /**
   * Shuts down the CVT Engine.
   */
  void shutdown()
  {
    // The platform services are shut down before the transcript, keep-alive and comms factories
    // they may still be using.
    PlatformServicesManagerFactoryImpl.newInstance().shutdown();
    TranscriptManagerFactoryImpl.shutdown();
    KeepAliveManagerFactoryImpl.shutdown();
    CommsManagerFactoryImpl.shutdown();
  }

  /**
   * Creates a CVT Engine Listener that will be called upon test session status and test execution information.
   *
   * If a callback has been set via {@link #setCallback}, that one is returned.
   *
   * @return
   */
  private CvtEngineListenerServiceApiCallback createCallback()
  {
    // The callback is read once, while init starts the platform services. setCallback must
    // therefore be called before init to have any effect.
    if (callback != null)
    {
      return callback;
    }

    return new HostCvtEngineListenerServiceApiCallbackImpl();
  }

  /**
   * Creates the map of host types to the owner and auxiliary host IDs.
   *
   * @return
   */
  private CvtHostMap createCvtHostMap()
  {
    final CvtHostMap map = new CvtHostMap();
    // The owner host fills the OWNER role and the auxiliary host the NON_GUEST role.
    map.add(HostType.OWNER, engineConfig.getOwnerHostId());
    map.add(HostType.NON_GUEST, engineConfig.getAuxHostId());

    return map;
  }

  /**
   * Returns an EGM survey for use.
   *
   * @param egmId
   *
   * @return
   */
  private EgmSurvey createEgmSurvey(final EgmId egmId)
  {
    final EgmSurvey newEgmSurvey = EgmSurvey.newInstance(egmId);

    // Communicate the current state of the Egm to the test engine.
    for (final AbstractDevice device : smartEgm.getDeviceManager().getAllDevices())
    {
      // Every device is reported as owned by the owner host, with its current active state.
      newEgmSurvey.add(device, engineConfig.getOwnerHostId(), device.isDeviceActive());
    }

    for (final Host host : smartEgm.getHosts())
    {
      newEgmSurvey.getG2sHosts().add(new CommConfigHost(host));
    }

    return newEgmSurvey;
  }

  /**
   * Creates the listener to receive test session information. If we have not been provide a listener in the test
   * harness, then we will provide one for ourselves.
   *
   * @return
   */
  private TestCaseUniverseRunnerServiceListener createListener()
  {
    // The listener is read when execute attaches it to the runner, so setListener must be called
    // before execute.
    if (listener != null)
    {
      return listener;
    }

    return new HostTestCaseUniverseRunnerServiceListenerImpl();
  }

  /**
   * Creates the ServiceSurvey for this test session.
   *
   * @return
   */
  private ServiceSurvey createServiceSurvey()
  {
    final ServiceSurvey serviceSurvey = new ServiceSurvey();
    serviceSurvey.add(NetworkServiceType.DNS);

    return serviceSurvey;
  }

  /**
   * Creates the CVT Smart EGM configuration from the host survey and the engine configuration.
   *
   * @throws CvtSmartEgmConfigBuilderException
   */
  private void createSmartEgmConfig() throws CvtSmartEgmConfigBuilderException
  {
    final EgmId egmId = engineConfig.getEgmId();

    final URL engineURL = UrlUtil.newInstance(engineConfig.getHostUrl());
    URL soapURL = UrlUtil.newInstance(engineConfig.getSoapUrl());

    if ("https".equals(engineURL.getProtocol()))
    {
      // Under an https engine URL the SOAP endpoint moves to https as well. An explicit SOAP port
      // is shifted by 100, so 8080 becomes 8180. With no port given, the engine URL's default port
      // is used, which is 443 for https.
      soapURL =
        UrlUtil.newInstance(TextUtil.format("https://%s:%s/%s", soapURL.getHost(),
          soapURL.getPort() != -1 ? soapURL.getPort() + 100 : engineURL.getDefaultPort(),
          soapURL.getPath()));
    }

    egmConfig =
      CvtSmartEgmConfigBuilder.buildConfig(egmId, engineConfig.getOwnerHostId(), engineConfig.getAuxHostId(),
        hostSurvey, soapURL.toExternalForm(), this);
    ValidateUtils.notNull(egmConfig);

    saveEgmConfig();

    infof("    EGM Config    : %s", egmConfig);

    infof("        Hosts");
    for (final Host host : egmConfig.getHosts())
    {
      // Only the owner host gets the engine's host URL; the auxiliary host is marked unregistered.
      // Other hosts are logged unchanged.
      if (host.getHostId().equals(engineConfig.getOwnerHostId()))
      {
        host.setUrl(engineConfig.getHostUrl());
      }
      else if (host.getHostId().equals(engineConfig.getAuxHostId()))
      {
        host.setHostRegistered(false);
      }

      infof("            %s", host);
    }
  }

  /**
   * Creates the universe.
   *
   * @return
   */
  private boolean createUniverse()
  {
    final EgmId egmId = smartEgm.getEgmId();
    final DeviceManager deviceManager = smartEgm.getDeviceManager();

    final CvtTestMode cvtTestMode = engineConfig.getTestMode();
    final RequiredHostsType requiredHosts = new RequiredHostsType("1+");
    final ServiceSurvey serviceSurvey = createServiceSurvey();
    final CvtTestSelectionCriteria criteria = engineConfig.getTestSessionTemplate().getTestSelectionCriteria();
    egmSurvey = createEgmSurvey(egmId);
    final TcdServiceApi api = getTcdServiceApi();

    // Disabled and filtered test cases are left out of the universe, so the emptiness checks below
    // only count runnable entries.
    final boolean includeDisabled = false;
    final boolean includeFilteredEntries = false;
    universe =
      Universe.newInstance(schemaVersion, egmId, deviceManager, endpoint, cvtTestMode, criteria, requiredHosts,
        serviceSurvey, egmSurvey, api, includeDisabled, includeFilteredEntries, hostMap, false);
    universe.execute();

    infof("    Universe      : %s", universe);

    // The EGM is stopped and the field cleared here, so after a false return smartEgm is null.
    // Anything reading it afterwards, such as getEgmId or testSessionStopped, needs a successful
    // preExecution first.
    if (universe.isEmpty() || universe.getEnabledStandardTestCasesCount() == 0)
    {
      smartEgm.stopEGMGracefully();
      smartEgm = null;
      errorf("The universe is empty or there are no standard tests selected. This is not a good thing.");

      return false;
    }

    // With an empty template, the universe is cut down to the two listed test cases only inside
    // Eclipse; elsewhere the full reconciled universe runs. A non-empty template is always applied
    // instead.
    if (engineConfig.getTestSessionTemplate().isEmpty())
    {
      if (EclipseUtil.isInsideOfEclipse())
      {
        warnf("We are squeezing the Universe.");
        universe.squeeze(GP_COR_00022.TEST_CASE_ID, CM_COR_00059.TEST_CASE_ID);
      }
    }
    else
    {
      universe.applyTemplate(engineConfig.getTestSessionTemplate());
    }

    saveUniverse();

    infof("    Reconciled Universe: %s", universe);

    infof("        Devices");
    infof("            %-30.30s  %-8.8s  %-11.11s  %-12.12s  %-8.8s  %-8.8s", "Device", "Owner", "EGM Enabled",
      "Host Enabled", "Enabled", "Required");
    infof("            ----------------------------------------------------------------------------------------");

    // Sorting a copy leaves the configuration's own device collection in its original order.
    final List<AbstractDevice> devices = new ArrayList<>(egmConfig.getAllDevices());
    Collections.sort(devices);

    for (final AbstractDevice device : devices)
    {
      infof("            %-30.30s  %-8.8s  %-11.11s  %-12.12s  %-8.8s  %-8.8s", device, device.getOwnerId(),
        device.isEgmEnabled(), device.isHostEnabled(), device.isEnabled(), device.isRequiredForPlay());
    }

    infof("            ----------------------------------------------------------------------------------------");

    return true;
  }

  /**
   * Reports the current state of the CVT Engine execution.
   *
   * @param msg
   * @param args
   */
  private void executionUpdate(final String msg, final Object... args)
  {
    // Without a callback in the execute configuration, progress messages are dropped silently.
    if (engineConfig.getCallback() != null)
    {
      engineConfig.getCallback().executionUpdate(TextUtil.format(msg, args));
    }
  }

  private UberDuration getDelay()
  {
    if (delay != null)
    {
      return delay;
    }

    // Used when no delay was set.
    return UberDuration.C_1_DAY;
  }

  /**
   * Answer the EGM ID of the CVT Smart EGM that we are currently executing
   * with.
   *
   * @return
   */
  private EgmId getEgmId()
  {
    return smartEgm.getEgmId();
  }

  /**
   * Answer the TCD Service API which will be used for test case lookups.
   *
   * @return
   */
  private TcdServiceApi getTcdServiceApi()
  {
    // Fails with the given message when no TCD service was registered by startPlatformServices.
    return ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl.getServiceApi(TcdServiceApi.class, true),
      "No platform service implements TcdServiceApi.");
  }

  /**
   * Returns true if we should be running in demo mode.
   *
   * @return
   */
  private boolean isDemoMode()
  {
    return demoMode;
  }

  /**
   * Reads the host survey, creates the EGM configuration and the EGM, and determines the test case universe.
   *
   * @return true if the universe contains enabled standard test cases
   *
   * @throws CvtSmartEgmConfigBuilderException
   */
  private boolean preExecution() throws CvtSmartEgmConfigBuilderException
  {
    // hostSurvey must be set before createSmartEgmConfig, which builds the EGM configuration from
    // it.
    hostSurvey = engineConfig.getHostSurvey();

    infof("    Host Survey   : %s", hostSurvey);
    executionUpdate("Using host survey %s ... ", hostSurvey.getMetadata().getDescription());

    schemaVersion = engineConfig.getSchemaVersion();

    infof("    Schema Version: %s", schemaVersion);
    executionUpdate("Using schema version %s ... ", schemaVersion);

    executionUpdate("Creating EGM configuration ...");
    createSmartEgmConfig();

    executionUpdate("Creating EGM ...");
    // The demo EGM is keyed by the host id from the survey's metadata; the normal EGM uses the
    // configured owner host id.
    if (isDemoMode())
    {
      smartEgm = new CommonTransportDemoSmartEgmImpl(hostSurvey.getMetadata().getHostId(), egmConfig);
    }
    else
    {
      smartEgm = new CommonTransportSmartEgmImpl(egmConfig, engineConfig.getOwnerHostId());
    }
    infof("    EGM           : %s", smartEgm);

    executionUpdate("Determining which test cases to execute ...");
    return createUniverse();
  }

  private void reportTestSessionFailure()
  {
    executionUpdate("There were no test cases selected.");

    if (engineConfig.getCallback() != null)
    {
      engineConfig.getCallback().testSessionFailure();
    }
  }

  private void saveEgmConfig()
  {
    // The configuration file is written only inside Eclipse. A write failure is logged and does
    // not stop execution.
    if (EclipseUtil.isInsideOfEclipse())
    {
      final File destFile = new File(UberEnvironment.getLogFile("cvt-host-smart-egm-config.xml"));

      try
      {
        final XmlConfigGenerator generator = new XmlConfigGenerator(egmConfig);
        final XmlContent content = generator.toXML();
        FileUtil.writeToDisk(destFile, content);

        infof("CVT SmartEGM Config saved to %s", destFile);
      }
      catch (FileUtilException | XmlConfigGeneratorException e)
      {
        errorf(e, "Unable to write out CVT SmartEGM Config file %s", destFile);
      }
    }
  }

  private void saveUniverse()
  {
    // The reconciled universe file is written only inside Eclipse. A write failure is logged and
    // does not stop execution.
    if (EclipseUtil.isInsideOfEclipse())
    {
      final File destFile = new File(UberEnvironment.getLogFile("cvt-host-universe-reconciled.xml"));
      final XmlContent content = universe.toXml();
      try
      {
        FileUtil.writeToDisk(destFile, content);

        infof("Universe Reconciled saved to %s", destFile);
      }
      catch (FileUtilException e)
      {
        errorf(e, "Unable to write out Universe Reconciled file %s", destFile);
      }
    }
  }

  /**
   * Create and install all of the PlatformServices that we will need for hosting the Host-Side Test Case Universe
   * Runner.
   *
   * @param config
   *
   * @throws PlatformServiceLauncherException
   */
  @SuppressWarnings("resource")
  private void startPlatformServices(final CvtEngineInitConfig config) throws PlatformServiceLauncherException
  {
    final List<PlatformServiceConfig> serviceConfigs = new ArrayList<>();

    serviceConfigs.add(new GarbageCollectorServiceConfig());
    serviceConfigs.add(new FilingCabinetServiceConfig(UberEnvironment.getConfigFile("sandbox-comms-manager-cabinet.xml")));
    serviceConfigs.add(new ExecutorServiceConfig());
    serviceConfigs.add(new HttpHostingServiceConfig());
    serviceConfigs.add(new JdbcServiceConfig());

    final Transcript2EngineConfig.Builder builder = Transcript2EngineConfig.builder().enabled(true).dbTranscriptEnabled(true)
      .fileTranscriptEnabled(true).pftEnabled(config.isPftEnabled()).suppressViolationMessages(true);
    builder.rootClass(CvtHostMain.class).uniqueIdentifier(cvtId);

    final Transcript2EngineConfig t2Config = builder.build();
    serviceConfigs
      .add(new Transcript2ServiceConfig(schemaVersion, HostId.ONE, true, false, t2Config));

    final LicenseInfoSkeleton licenseInfo = CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager().getCurrentLicense();
    serviceConfigs.add(new AuthorityServiceConfig(CollectionUtil.newArrayList("things"), licenseInfo));
    serviceConfigs.add(new TcdServiceConfig(config.isDemoMode() ? TcdServiceMode.DEMO : TcdServiceMode.PRODUCTION));
    serviceConfigs.add(new CvtEngineListenerServiceConfig(createCallback()));

    final TestSessionId lastTestSessionId = config.getNextTestSessionId();
    serviceConfigs.add(new TestSessionServiceConfig(cvtId, lastTestSessionId));
    serviceConfigs.add(new TestSessionTemplateServiceConfig());

    // The JMX listener stub is added only when JMX is enabled, and binds to localhost on the
    // configured JMX port.
    if (JMXUtil.isEnabled())
    {
      final int jmxPort = JMXUtil.getPort();
      serviceConfigs.add(new CvtEngineListenerStubJmxServiceConfig("localhost", jmxPort));
    }

    // All collected services are launched together; a launch failure surfaces as
    // PlatformServiceLauncherException from init.
    new PlatformServicesLauncher(serviceConfigs).execute();
  }

  /**
   * Creates and registers all of the host-side Test Engine Services. This includes creating an EgmSoapServer,
   * EgmTransportBridge, and a demo or normal TCUR Service.
   *
   * @param version
   * @param testSessionSchema
   */
  private void startTestSessionPlatformServices(final InterfaceProductVersion version,
    final G2SSchemaVersion testSessionSchema)
  {
    // Only CVT schema versions are accepted, such as "2.1.0-cvt"; any version string without
    // "-cvt" fails validation here.
    ValidateUtils.isTrue(testSessionSchema.getSchemaVersionAsString().contains("-cvt"), "Schema version of "
      + testSessionSchema.getSchemaVersionAsString() + " is not a CVT schema.");

    final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();

    // Demo mode registers only the demo runner. Normal mode also registers the SOAP server and
    // transport bridge, which must be started before the runner that depends on them.
    if (isDemoMode())
    {
      final HostDemoTestCaseUniverseRunnerService hostTestCaseUniverseRunner = new HostDemoTestCaseUniverseRunnerService(
        new HostTestCaseUniverseRunnerServiceConfig(testSessionSchema, cvtId, version.getVersionFull(), endpoint,
          hostMap));

      manager.registerAndStart(hostTestCaseUniverseRunner);
    }
    else
    {
      final EgmSoapServerService egmSoapServer =
        new EgmSoapServerService(new EgmSoapServerServiceConfig(testSessionSchema, engineConfig.getSoapUrl(),
          engineConfig.getSslUrl()));
      final EgmTransportBridgeService egmTransportBridge =
        new EgmTransportBridgeService(new EgmTransportBridgeServiceConfig(engineConfig.getSoapUrl(),
          engineConfig.getSslUrl()));
      final HostTestCaseUniverseRunnerService hostTestCaseUniverseRunner = new HostTestCaseUniverseRunnerService(
        new HostTestCaseUniverseRunnerServiceConfig(testSessionSchema, cvtId, version.getVersionFull(), endpoint,
          hostMap));

      manager.registerAndStart((PlatformService) egmSoapServer);
      manager.registerAndStart((PlatformService) egmTransportBridge);
      manager.registerAndStart(hostTestCaseUniverseRunner);
    }
  }

  /**
   * Stop all of the platform services that pertain only to this test session.
   */
  private void stopTestSessionPlatformServices()
  {
    final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();

    // isDemoMode must give the same answer here as when the services were started. Otherwise the
    // lookups find no registered service and get() throws.
    if (isDemoMode())
    {
      final HostDemoTestCaseUniverseRunnerService service =
        manager.getPlatformService(HostDemoTestCaseUniverseRunnerService.class)
          .get();
      manager.unregister(service);
    }
    else
    {
      final EgmSoapServerService egmSoapServer =
        manager.getPlatformService(EgmSoapServerService.class).get();
      final EgmTransportBridgeService egmTransportBridge =
        manager.getPlatformService(EgmTransportBridgeService.class).get();
      final HostTestCaseUniverseRunnerService hostTestCaseUniverseRunner = manager
        .getPlatformService(HostTestCaseUniverseRunnerService.class).get();

      // Services are unregistered in the reverse of their registration order: runner, transport
      // bridge, then SOAP server.
      manager.unregister(hostTestCaseUniverseRunner);
      manager.unregister((PlatformService) egmTransportBridge);
      manager.unregister((PlatformService) egmSoapServer);
    }

    // The wrapper is dropped with the session services; the next execute creates a new one.
    cvtEgm = null;
  }

  /**
   * The test session is running.
   */
  private void testSessionExecutionRunning()
  {
    if (engineConfig.getCallback() != null)
    {
      engineConfig.getCallback().testSessionExecutionRunning();
    }
  }

  /**
   * The execution of the test session has started.
   */
  private void testSessionExecutionStarted()
  {
    if (engineConfig.getCallback() != null)
    {
      engineConfig.getCallback().testSessionExecutionStarted();
    }
  }

  /**
   * License information used when running from the main method.
   */
  private static class LicenseInfoImpl extends LicenseInfoSkeleton
  {
    /** The Serial Version UID for LicenseInfoImpl. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new instance of LicenseInfoImpl.
     */
    LicenseInfoImpl()
    {
      super("cvt-host-main", UrlUtil.newInstance("http://www.vendor.example/"));
    }

    @Override
    protected void loadFeatures(final ProductKey key)
    {
      // This license is built only for the development main method, and the features are never
      // loaded through it.
      throw new UberRuntimeException("This method should never be called");
    }

    @Override
    protected void loadFeatures(final ProductKey2 key)
    {
      // Same rule as the ProductKey overload: any call fails at once.
      throw new UberRuntimeException("This method should never be called");
    }
  }
}
