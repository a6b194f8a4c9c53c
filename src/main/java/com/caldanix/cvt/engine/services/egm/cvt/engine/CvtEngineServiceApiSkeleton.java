/*
 * Provides a default for every operation of CvtEngineServiceApi, so a concrete engine service can
 * extend this class and override only the calls it really handles. Most defaults log the call
 * through infof and then answer in one of a few fixed ways: an UpdateResult carrying the
 * never-called message, null, false, or nothing for void methods. ping is the only default that
 * throws on purpose. Nothing here keeps state, so calling methods in any order changes nothing
 * beyond log lines. Construction either uses the superclass default or forwards a ModernLogger to
 * it.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.CvtSecurityManagerConfig;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DeviceSelectionMode;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.TestCaseErrors;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResultsSummary;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CommunicationsConfigProfile;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtExportResultsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtLicenseInfo;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtRuntimeOptions;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo11;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo23;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo28;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.DeviceFiltersCollection;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;

/**
 * Do-nothing skeletal implementation of {@link CvtEngineServiceApi}.
 */
public abstract class CvtEngineServiceApiSkeleton extends CvtEgmPlatformServiceApiSkeleton
  implements CvtEngineServiceApi {

  /**
   * This is the single text placed in every placeholder UpdateResult below, so results from
   * methods a subclass left unoverridden all carry the same message.
   */
  private static final String THIS_SHOULD_NEVER_BE_CALLED = "This should never be called";

  /**
   * Leaves logger setup to the superclass's no-argument constructor.
   */
  protected CvtEngineServiceApiSkeleton() {
  }

  protected CvtEngineServiceApiSkeleton(final ModernLogger logger) {
    // Passes the logger up to CvtEgmPlatformServiceApiSkeleton unchanged.
    super(logger);
  }

  @Override
  public UpdateResult applyCommConfigTemplate(
      final HostId hostId,
      final EgmId egmId,
      final GUID id,
      final HostFinder.Strategy strategy) {
    // Host, EGM, template id and strategy are all ignored; only a fixed log line is written before
    // the placeholder result is returned.
    infof("Apply Comm Config Template");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public CvtScreenInfo23 applyFilters(final DeviceFiltersCollection deviceFilters) {
    infof("Apply Filters: %s",  deviceFilters);
    // This returns null rather than a placeholder, so a caller reading the CvtScreenInfo23 must
    // check for null first.
    return null;
  }

  @Override
  public CvtScreenInfo11 applyTestSessionTemplateToStandaloneUniverse(final String testSessionTemplateId) {
    infof("Apply Test Session Template %s to Standalone Universe %s", testSessionTemplateId);
    // It returns null, like the other defaults that return CvtScreenInfo11.
    return null;
  }

  @Override
  public UpdateResult cancelSecurityOperation(final String ticket) {
    infof("Cancel Security Operation");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig config,
      final String fileName) {
    infof("createCertificateSigningRequest");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public CvtScreenInfo11 createGearBoxUniverse(final String testSessionTemplateId) {
    // This method neither logs nor uses the template id, so a call leaves no trace.
    return null;
  }

  @Override
  public UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig config) {
    infof("createSelfSignedCertificate");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult cvtEnginePause() {
    infof("CVT Engine Pause");
    // Nothing is paused: isCvtEnginePaused still answers false after this call, since the two
    // methods share no state.
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult cvtEngineResume(final TestSessionType testSessionType) {
    infof("CVT Engine Resume: %s",  testSessionType);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult cvtEngineStart(final TestSessionType testSessionType) {
    infof("CVT Engine Start: %s",   testSessionType);
    // No session is started, so isTestSessionInProgress still reports false afterwards.
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult cvtEngineStop() {
    infof("CVT Engine Stop");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult deleteCommConfigTemplate(final String id) {
    infof("Delete Comm Config Template %s",  id);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult deleteTestSessionTemplate(final String id) {
    infof("Delete Test Session Template %s",  id);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public void dutResponse(final DutResponse response) {
    // The response is not included in the log line, so the log shows that a response arrived but
    // not its content.
    infof("DUT Response");
  }

  @Override
  public UpdateResult exportCertificate(final CvtKeystores.CvtKeystore.Certificate certificate, final String fileName) {
    infof("exportCertificate");
    // This overload and the next one differ only by parameter type, Certificate versus
    // CvtSecurityManagerConfig, and both log the same text, so the log alone cannot tell which one
    // ran.
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult exportCertificate(final CvtSecurityManagerConfig config, final String fileName) {
    infof("exportCertificate");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult exportDebugLog(final String fileName) {
    infof("Export Debug Log to %s",  fileName);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult exportExceptionTranscript(final ExportExceptionTranscriptRequest request) {
    infof("exportExceptionTranscript");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult exportMasterTestCaseFilter(final String fileName) {
    infof("exportMasterTestCaseFilter");
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult exportTestCaseTranscript(final ExportTestCaseTranscriptRequest request) {
    infof("Export Test Case Transcript: %s",  request);
    // Unlike the other export defaults, which return the placeholder, this returns null.
    return null;
  }

  @Override
  public void forgetEgm(final HostId hostId, final EgmId egmId) {
    // The format arguments are passed EGM first, to match the message text, which is the reverse
    // of the parameter order.
    infof("Forget EGM ID: %s for Host ID %s", egmId, hostId);
  }

  @Override
  public UpdateResult forgetTestSessionSummary(final TestSessionId testSessionId) {
    infof("Forget Test Session Summary: %s",  testSessionId);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public CvtBindAddresses getBindAddresses() {
    infof("getBindAddresses");
    return null;
  }

  @Override
  public CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId) {
    infof("getCommConfigTemplate");
    return null;
  }

  @Override
  public CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries() {
    infof("getCommConfigTemplateCatalogEntries");
    return null;
  }

  @Override
  public CommunicationsConfigProfile getCommunicationsConfigProfile(final HostId hostId, final EgmId egmId) {
    infof("getCommunicationsConfigProfile");
    return null;
  }

  @Override
  public UpdateResult getComponentList(final HostId hostId, final EgmId egmId) {
    infof("Get Component List");
    // This returns the placeholder, whereas the other host/EGM queries such as getDeviceStatuses
    // and getEgmInfo return null, so callers cannot rely on one shape across these defaults.
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public DeviceFiltersCollection getCurrentDeviceFilters() {
    infof("Get Current Device Filters");
    return null;
  }


  @Override
  public GUID getCurrentTestSessionTemplateId() {
    infof("Get Current Test Session Template ID");
    return null;
  }


  @Override
  public CvtEngineResultsSummary getCvtEngineResultsSummary(final TestSessionId testSessionId, final boolean errorsOnly) {
    infof("Get CVT Engine Results Summary");
    return null;
  }

  @Override
  public CvtKeystores getCvtKeystores() {
    return null;
  }

  @Override
  public CvtRuntimeOptions getCvtRuntimeOptions() {
    infof("Get CVT Runtime Options");
    return null;
  }

  @Override
  public UpdateResult getDescriptorList(final HostId hostId, final EgmId egmId) {
    // This returns null without logging.
    return null;
  }

  @Override
  public UpdateResult getDeviceMeters(final HostId hostId, final EgmId egmId, final MeterInfoType meterInfoType) {
    infof("Get Audit Meters");
    return null;
  }

  @Override
  public DeviceSelectionMode getDeviceSelectionMode() {
    return null;
  }

  @Override
  public UpdateResult getDeviceStatuses(final HostId hostId, final EgmId egmId) {
    infof("Get Device Statuses");
    return null;
  }

  @Override
  public UpdateResult getEgmInfo(final HostId hostId, final EgmId egmId) {
    infof("Get EGM Info");
    return null;
  }

  @Override
  public EngineStatus getEngineStatus() {
    return null;
  }

  @Override
  public CvtLicenseInfo getLicenseInfo() {
    return null;
  }

  @Override
  public CvtLoggerConfig getLoggerConfig() {
    return null;
  }

  @Override
  public Universe getMaxUniverse() {
    infof("Get Max Universe");
    return null;
  }

  @Override
  public UpdateResult getMeterSubscription(final HostId hostId, final EgmId egmId, final MeterInfoType meterType) {
    infof("Get Meter Subscriptions");
    return null;
  }

  @Override
  public <T extends CvtScreenInfo> T getScreenInfo(final Class<T> clazz) {
    infof("Get Screen Info - Class: %s", clazz);
    // null can be assigned to any T, so the call compiles for every CvtScreenInfo subtype and here
    // always yields null.
    return null;
  }

  @Override
  public CvtSecurityManagerConfig getSecurityManagerConfig() {
    return null;
  }

  @Override
  public String getTcdUrl(final TestCaseId testCaseId) {
    infof("Get TCD URL: %s", testCaseId);
    return null;
  }

  @Override
  public TestCaseErrors getTestCaseErrors() {
    return null;
  }

  @Override
  public CvtScreenInfo28 getTestSessionResults(final TestSessionId testSessionId) {
    infof("Get Test Session Results: %s",  testSessionId);
    return null;
  }

  @Override
  public TestSessionTemplate getTestSessionTemplate(final String id) {
    infof("Get Test Session Template");
    return null;
  }

  @Override
  public TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries() {
    infof("Get Test Session Template Catalog Entries");
    return null;
  }

  @Override
  public T2MessageCollection getTranscript(final T2TranscriptRequest request) {
    // All three transcript defaults log the same "Get Transcript" text, so only the request's
    // string form tells them apart in the log.
    infof("Get Transcript: %s",  request);
    return null;
  }

  @Override
  public T2MessageCollection getTranscriptForTestCases(final GetTranscriptForTestCasesRequest request) {
    infof("Get Transcript: %s",  request);
    return null;
  }

  @Override
  public T2MessageCollection getTranscriptForTestExceptions(final GetTranscriptForTestExceptionsRequest request) {
    infof("Get Transcript: %s",  request);
    return null;
  }

  @Override
  public void guiIsReady() {
    infof("The GUI says it is ready");
  }

  @Override
  public UpdateResult importCertificate(final String fileName, final boolean toClientKeystore) {
    // Both importCertificate overloads return null silently, with no log line.
    return null;
  }

  @Override
  public UpdateResult importCertificate(final String fileName, final String alias) {
    return null;
  }

  @Override
  public UpdateResult importMasterTestCaseFilter(final String fileName) {
    return null;
  }

  @Override
  public ImportTestCaseTranscriptResponse importTestCaseTranscript(final ImportTestCaseTranscriptRequest request) {
    infof("Import Test Case Transcript: %s",  request);
    return null;
  }

  @Override
  public boolean isCvtEnginePaused() {
    // This always reports not paused, whatever pause or resume was called before.
    return false;
  }

  @Override
  public boolean isTestSessionInProgress() {
    // This always reports that no session is running.
    return false;
  }

  @Override
  public UpdateResult loadLicense(final String fileName) {
    return null;
  }

  @Override
  public String ping() {
    // Unlike every other default, this throws CvtEngineRuntimeException, so an unoverridden ping
    // fails the caller outright instead of returning a value.
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  public CvtScreenInfo11 recalculateStandaloneUniverse(final CvtTestSelectionCriteria criteria) {
    infof("Recalculate Standalone Universe %s", criteria);
    return null;
  }

  @Override
  public UpdateResult removeCertificate(final CvtKeystores.CvtKeystore.Certificate certificate) {
    return null;
  }

  @Override
  public UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig config) {
    return null;
  }

  @Override
  public void resetConfiguration() {
    infof("Reset Configuration");
  }

  @Override
  public UpdateResult save(final CommConfigTemplate template) {
    // The overload is chosen by the argument's static type: a CommConfigTemplate lands here and
    // gets null silently, while a TestSessionTemplate goes to the next method, which logs and
    // returns the placeholder.
    return null;
  }

  @Override
  public UpdateResult save(final TestSessionTemplate profile) {
    infof("Save Test Session Template %s",  profile);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public void screenIsReady(final String screenName) {
    infof("Screen Is Ready: %s", screenName);
  }

  @Override
  public UpdateResult setAuditMeterSubscription(final HostId hostId, final EgmId egmId, final long eodBase) {
    infof("Set audit meter subscription");
    return null;
  }

  @Override
  public UpdateResult setBindAddresses(final CvtBindAddresses bindAddresses) {
    return null;
  }

  @Override
  public UpdateResult setCertificateAsDefault(final CvtKeystores.CvtKeystore.Certificate certificate) {
    return null;
  }

  /**
   * The body is empty: the comment is neither stored nor logged.
   */
  @Override
  public void setComment(final TestSessionId testSessionId, final EgmId egmId, final MessageIdType messageId, final String comment) {

  }

  @Override
  public CvtScreenInfo23 setCurrentTestSessionTemplate(final GUID id) {
    infof("Set Current Test Session Template: %s", id);
    return null;
  }

  @Override
  public CvtScreenInfo23 setCvtTestMode(final CvtTestMode cvtTestMode) {
    infof("Set CVT Test Mode: %s", cvtTestMode);
    return null;
  }

  @Override
  public CvtScreenInfo23 setDeviceSelectionMode(final DeviceSelectionMode deviceSelection) {
    infof("Set Device Selection Mode: %s", deviceSelection);
    return null;
  }

  @Override
  public UpdateResult setLoggerConfig(final CvtLoggerConfig config) {
    return null;
  }

  @Override
  public void setScreenInfo(final CvtScreenInfo screenInfo) {
    // screenInfo must not be null, because getClass() is called on it to build the log line and
    // would throw otherwise.
    infof("Set Screen Info - Class: %s, Item: %s", screenInfo.getClass().getSimpleName(), screenInfo);
  }

    @Override
    public UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig config) {
    // This returns null without logging, like the other security and keystore setters.
    return null;
  }

  @Override
  public UpdateResult startExport(final CvtExportResultsRequest info) {
    infof("Start CVT Results Export: %s", info);
    // This and the two export defaults that follow return the placeholder after logging their
    // request.
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult testSessionResultSave(final TestSessionResultSaveRequest request) {
    infof("Test Session Results Export: %s", request);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public UpdateResult testSessionTemplateExport(final TestSessionTemplateExportRequest request) {
    infof("Test Session Templates Export: %s", request);
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public void updateCvtRuntimeOptions(final CvtRuntimeOptions runtimeOptions) {
    infof("Update CVT Runtime Options");
  }

  @Override
  public UpdateResult updateData(final String screenName, final CvtScreenInfo screenInfo) {
    infof("Update Data - Screen Name: %s, Screen Info: %s", screenName, screenInfo);
    // This returns the placeholder, while updateDataNew below returns null.
    return new UpdateResult(THIS_SHOULD_NEVER_BE_CALLED);
  }

  @Override
  public CvtScreenInfo23 updateDataNew(final CvtScreenInfo screenInfo) {
    infof("Update Data New - Screen Info: %s", screenInfo);
    return null;
  }

  @Override
  public void updateEgm(final HostId hostId, final EgmId egmId) {
  }

  @Override
  public UpdateResult updateMaxUniverse(final Universe universe) {
    infof("Update Max Universe: %s", universe);
    // The universe is only logged and is not stored, so getMaxUniverse still returns null
    // afterwards.
    return null;
  }

  @Override
  public UpdateResult verifyComponents(
      final HostId hostId,
      final EgmId egmId,
      final GatVerificationRequestList request,
      final long timeout) {
    infof("Verify Components");
    // The request and timeout are ignored; the call returns null at once rather than waiting.
    return null;
  }
}
