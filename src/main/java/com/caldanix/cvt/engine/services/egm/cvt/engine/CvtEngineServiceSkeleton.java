/*
 * Abstract engine service that exposes one API object and routes its calls to a CvtStateMachine.
 * It also publishes a JMX view of that same API. The constructor asks the subclass for the API
 * through buildApi and wraps it in CvtEngineServiceApiMXBeanImpl; init publishes that wrapper
 * under a fixed JMX name and shutdown removes it. The nested CvtEngineServiceApiImpl passes most
 * calls to a package-private method here, which in turn hands them to the state machine. The state
 * machine exists only after guiIsReady, which also starts it on its own thread, publishes help
 * content through the HTTP hosting service and clears temporary test session templates; calls
 * routed to stateMachine before then find the field null. Bind addresses, engine status and test
 * case errors are answered here without the state machine.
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
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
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
import com.caldanix.cvt.engine.services.testsessiontemplates.TestSessionTemplateServiceApi;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.http.HttpHostingServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.xml.JaxbHostIdFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.UberOptional;
import uber.prime.utils.UrlUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jmx.JMXUtil;
import uber.prime.utils.jmx.JMXUtilException;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * T is the config type read through getConfig() throughout the class, and K is the API type that
 * buildApi must return and getApi hands out.
 */
public abstract class CvtEngineServiceSkeleton<T extends CvtEngineServiceConfigSkeleton, K extends CvtEngineServiceApi>
        extends CvtEgmPlatformService<T, K> {

    /**
     * One host endpoint. It is built either from a HostDefinition passed to setBindAddresses or
     * from an XML element whose name matches ELEMENT_NAME. Fields are final, so an instance never
     * changes once built; the service keeps them in its bindAddresses list and exposes them
     * through getBindAddresses and getEngineStatus.
     */
    @JaxbElement(name = "bind-address")
    public static class BindAddress {

        static final String ELEMENT_NAME = "bind-address";

        @JaxbElementAttributeAnnotation(name = "bind-address", required = false, defaultValue = "127.0.0.1")
        private final String bindAddress;

        /**
         * Required attribute that is turned into a HostId by JaxbHostIdFactory rather than being
         * kept as plain text.
         */
        @JaxbElementAttributeAnnotation(name = "host-id", required = true, factory = JaxbHostIdFactory.class)
        private final HostId hostId;

        /**
         * Optional attribute; the declared default is the OWNER constant of HostType.
         */
        @JaxbElementAttributeAnnotation(name = "host-type", required = false, defaultValue = "OWNER")
        private final HostType hostType;

        /**
         * Optional attribute with "/" declared as its default path.
         */
        @JaxbElementAttributeAnnotation(name = "path", required = false, defaultValue = "/")
        private final String path;

        /**
         * Kept as a primitive int, so it can never be null; the declared default of 47101 belongs
         * to the XML attribute only.
         */
        @JaxbElementAttributeAnnotation(name = "port", required = false, defaultValue = "47101")
        private final int port;

        /**
         * Optional attribute with http declared as its default protocol.
         */
        @JaxbElementAttributeAnnotation(name = "protocol", required = false, defaultValue = "http")
        private final String protocol;

        /**
         * Required attribute; unlike path, port and protocol it carries no default.
         */
        @JaxbElementAttributeAnnotation(name = "url", required = true)
        private final String url;

        /**
         * Copies all seven values straight from the host definition. The annotation defaults above
         * take no part in this path, so whatever a getter returns, null included, is stored as is;
         * this is the constructor setBindAddresses uses.
         */
        BindAddress(final CvtEngineServiceApi.CvtBindAddresses.HostDefinition hostDefinition) {
            hostType = hostDefinition.getHostType();
            hostId = hostDefinition.getHostId();
            url = hostDefinition.getUrl();
            bindAddress = hostDefinition.getBindAddress();
            path = hostDefinition.getPath();
            protocol = hostDefinition.getProtocol();
            port = hostDefinition.getPort();
        }

        @ClassUtil.NewInstanceConstructor
        BindAddress(final Element root) {
            // Java requires each final field to be definitely assigned in every constructor, so
            // all seven get null or 0 here before this instance and the element are handed to
            // XmlUnmarshaller.unmarshall.
            hostType = null;
            hostId = null;
            url = null;
            bindAddress = null;
            path = null;
            protocol = null;
            port = 0;

            final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
            unmarshaller.unmarshall(this, root);
        }

        /**
         * Same copy as the one-argument constructor, except that url comes from the caller instead
         * of hostDefinition.getUrl(), so one definition can be paired with a different URL.
         */
        BindAddress(final CvtEngineServiceApi.CvtBindAddresses.HostDefinition hostDefinition, final String url) {
            hostType = hostDefinition.getHostType();
            hostId = hostDefinition.getHostId();
            path = hostDefinition.getPath();
            bindAddress = hostDefinition.getBindAddress();
            protocol = hostDefinition.getProtocol();
            port = hostDefinition.getPort();
            this.url = url;
        }

        public String getBindAddress() {
            return bindAddress;
        }

        public HostId getHostId() {
            return hostId;
        }

        public HostType getHostType() {
            return hostType;
        }

        public String getPath() {
            return path;
        }

        public int getPort() {
            return port;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Adapter that implements the API on top of CvtEngineServiceApiSkeleton by forwarding calls to
     * the owning service. It keeps no state beyond that reference. The type parameters only make
     * the held service's config and API types line up; forwarding does not depend on them.
     */
    protected static class CvtEngineServiceApiImpl<
            T1 extends CvtEngineServiceConfigSkeleton,
            K1 extends CvtEngineServiceApi>
            extends CvtEngineServiceApiSkeleton {

        /**
         * Owning service. Almost every override below lands on one of its package-private methods,
         * and most of those need guiIsReady to have created the state machine first.
         */
        private final CvtEngineServiceSkeleton<T1, K1> skeleton;

        public CvtEngineServiceApiImpl(final CvtEngineServiceSkeleton<T1, K1> skeleton) {
            this.skeleton = skeleton;
        }

        /**
         * Host, EGM, template id and strategy are passed through unchanged, and the service's
         * state machine produces the UpdateResult.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult applyCommConfigTemplate(final HostId hostId,
                                                    final EgmId egmId,
                                                    final GUID id,
                                                    final HostFinder.Strategy strategy) {
            return skeleton.applyCommConfigTemplate(hostId, egmId, id, strategy);
        }

        /**
         * The service forwards this to stateMachine.applyDeviceFilters, which is a different name
         * from this API method.
         */
        @Override
        public CvtScreenInfo23 applyFilters(final DeviceFiltersCollection deviceFilters) {
            return skeleton.applyFilters(deviceFilters);
        }

        /**
         * The API spells the method Standalone while the service spells it StandAlone; both lead
         * to stateMachine.applyTestSessionTemplateToStandAloneUniverse.
         */
        @Override
        public CvtScreenInfo11 applyTestSessionTemplateToStandaloneUniverse(final String testSessionTemplateId) {
            return skeleton.applyTestSessionTemplateToStandAloneUniverse(testSessionTemplateId);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult cancelSecurityOperation(final String ticket) {
            return skeleton.cancelSecurityOperation(ticket);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig config,
                                                            final String fileName) {
            return skeleton.createCertificateSigningRequest(config, fileName);
        }

        @Override
        public CvtScreenInfo11 createGearBoxUniverse(final String testSessionTemplateId) {
            return skeleton.createGearBoxUniverse(testSessionTemplateId);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig config) {
            return skeleton.createSelfSignedCertificate(config);
        }

        /**
         * Pause, resume, start and stop form the engine's run controls; each returns whatever
         * UpdateResult the state machine builds.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult cvtEnginePause() {
            return skeleton.cvtEnginePause();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult cvtEngineResume(final CvtEngineServiceApi.TestSessionType testSessionType) {
            return skeleton.cvtEngineResume(testSessionType);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult cvtEngineStart(final CvtEngineServiceApi.TestSessionType testSessionType) {
            return skeleton.cvtEngineStart(testSessionType);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult cvtEngineStop() {
            return skeleton.cvtEngineStop();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult deleteCommConfigTemplate(final String id) {
            return skeleton.deleteCommConfigTemplate(id);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult deleteTestSessionTemplate(final String id) {
            return skeleton.deleteTestSessionTemplate(id);
        }

        /**
         * Void call: any outcome of handling the response stays inside the state machine, and the
         * caller gets nothing back.
         */
        @Override
        public void dutResponse(final DutResponse response) {
            skeleton.dutResponse(response);
        }

        /**
         * The two exportCertificate overloads differ by their first argument, a keystore
         * certificate or a security manager config, and each reaches the state machine overload of
         * the same shape.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult exportCertificate(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate, final String fileName) {
            return skeleton.exportCertificate(certificate, fileName);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult exportCertificate(final CvtSecurityManagerConfig config, final String fileName) {
            return skeleton.exportCertificate(config, fileName);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult exportDebugLog(final String fileName) {
            return skeleton.exportDebugLog(fileName);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult exportExceptionTranscript(final CvtEngineServiceApi.ExportExceptionTranscriptRequest request) {
            return skeleton.exportExceptionTranscript(request);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult exportMasterTestCaseFilter(final String fileName) {
            return skeleton.exportMasterTestCaseFilter(fileName);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult exportTestCaseTranscript(final CvtEngineServiceApi.ExportTestCaseTranscriptRequest request) {
            return skeleton.exportTestCaseTranscript(request);
        }

        @Override
        public void forgetEgm(final HostId hostId, final EgmId egmId) {
            skeleton.forgetEgm(hostId, egmId);
        }

        /**
         * The service converts the state machine's boolean answer into an UpdateResult rather than
         * passing a result object through.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult forgetTestSessionSummary(final TestSessionId testSessionId) {
            return skeleton.forgetTestSessionSummary(testSessionId);
        }

        /**
         * Served from the service's own bindAddresses list rather than the state machine, so this
         * call works before guiIsReady.
         */
        @Override
        public CvtEngineServiceApi.CvtBindAddresses getBindAddresses() {
            return skeleton.getBindAddresses();
        }

        @Override
        public CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId) {
            return skeleton.getCommConfigTemplate(commConfigTemplateId);
        }

        @Override
        public CvtEngineServiceApi.CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries() {
            return skeleton.getCommConfigTemplateCatalogEntries();
        }

        @Override
        public CommunicationsConfigProfile getCommunicationsConfigProfile(final HostId hostId, final EgmId egmId) {
            return skeleton.getCommunicationsConfigProfile(hostId, egmId);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult getComponentList(final HostId hostId, final EgmId egmId) {
            return skeleton.getComponentList(hostId, egmId);
        }

        @Override
        public DeviceFiltersCollection getCurrentDeviceFilters() {
            return skeleton.getCurrentDeviceFilters();
        }

        @Override
        public GUID getCurrentTestSessionTemplateId() {
            return skeleton.getCurrentTestSessionTemplateId();
        }

        @Override
        public CvtEngineResultsSummary getCvtEngineResultsSummary(final TestSessionId testSessionId,
                                                                  final boolean errorsOnly) {
            return skeleton.getCvtEngineResultsSummary(testSessionId, errorsOnly);
        }

        @Override
        public CvtEngineServiceApi.CvtKeystores getCvtKeystores() {
            return skeleton.getCvtKeystores();
        }

        @Override
        public CvtRuntimeOptions getCvtRuntimeOptions() {
            return skeleton.getCvtRuntimeOptions();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult getDescriptorList(final HostId hostId, final EgmId egmId) {
            return skeleton.getDescriptorList(hostId, egmId);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult getDeviceMeters(final HostId hostId, final EgmId egmId, final MeterInfoType meterInfoType) {
            return skeleton.getDeviceMeters(hostId, egmId, meterInfoType);
        }

        @Override
        public DeviceSelectionMode getDeviceSelectionMode() {
            return skeleton.getDeviceSelectionMode();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult getDeviceStatuses(final HostId hostId, final EgmId egmId) {
            return skeleton.getDeviceStatuses(hostId, egmId);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult getEgmInfo(final HostId hostId, final EgmId egmId) {
            return skeleton.getEgmInfo(hostId, egmId);
        }

        /**
         * Answered from config and bind addresses alone; it does not touch the state machine.
         */
        @Override
        public CvtEngineServiceApi.EngineStatus getEngineStatus() {
            return skeleton.getEngineStatus();
        }
        @Override
        public CvtLicenseInfo getLicenseInfo() {
            return skeleton.getLicenseInfo();
        }

        @Override
        public CvtLoggerConfig getLoggerConfig() {
            return skeleton.getLoggerConfig();
        }

        @Override
        public Universe getMaxUniverse() {
            return skeleton.getMaxUniverse();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult getMeterSubscription(final HostId hostId, final EgmId egmId, final MeterInfoType meterType) {
            return skeleton.getMeterSubscription(hostId, egmId, meterType);
        }

        /**
         * Generic lookup: the caller's Class picks which screen info type comes back, and the
         * service forwards it to stateMachine.getScreenInfo unchanged.
         */
        @Override
        public <T2 extends CvtScreenInfo> T2 getScreenInfo(final Class<T2> clazz) {
            return skeleton.getScreenInfo(clazz);
        }

        @Override
        public CvtSecurityManagerConfig getSecurityManagerConfig() {
            return skeleton.getSecurityManagerConfig();
        }

        @Override
        public String getTcdUrl(final TestCaseId testCaseId) {
            return skeleton.getTcdUrl(testCaseId);
        }

        /**
         * Returns the process-wide TestCaseErrors instance through the service rather than state
         * machine data.
         */
        @Override
        public TestCaseErrors getTestCaseErrors() {
            return skeleton.getTestCaseErrors();
        }

        @Override
        public CvtScreenInfo28 getTestSessionResults(final TestSessionId testSessionId) {
            return skeleton.getTestSessionResults(testSessionId);
        }

        @Override
        public TestSessionTemplate getTestSessionTemplate(final String id) {
            return skeleton.getTestSessionTemplate(id);
        }

        @Override
        public CvtEngineServiceApi.TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries() {
            return skeleton.getTestSessionTemplateCatalogEntries();
        }

        @Override
        public CvtEngineServiceApi.T2MessageCollection getTranscript(final CvtEngineServiceApi.T2TranscriptRequest request) {
            return skeleton.getTranscript(request);
        }

        @Override
        public CvtEngineServiceApi.T2MessageCollection getTranscriptForTestCases(final CvtEngineServiceApi.GetTranscriptForTestCasesRequest request) {
            return skeleton.getTranscriptForTestCases(request);
        }

        @Override
        public CvtEngineServiceApi.T2MessageCollection getTranscriptForTestExceptions(final CvtEngineServiceApi.GetTranscriptForTestExceptionsRequest request) {
            return skeleton.getTranscriptForTestExceptions(request);
        }

        /**
         * This call is what creates and starts the state machine, so clients need to make it
         * before the calls that depend on it.
         */
        @Override
        public void guiIsReady() {
            skeleton.guiIsReady();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult importCertificate(final String fileName, final boolean toClientKeystore) {
            return skeleton.importCertificate(fileName, toClientKeystore);
        }
        @Override
        public CvtEngineServiceApi.UpdateResult importCertificate(final String fileName, final String alias) {
            return skeleton.importCertificate(fileName, alias);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(final String fileName) {
            return skeleton.importMasterTestCaseFilter(fileName);
        }

        @Override
        public CvtEngineServiceApi.ImportTestCaseTranscriptResponse importTestCaseTranscript(final CvtEngineServiceApi.ImportTestCaseTranscriptRequest request) {
            return skeleton.importTestCaseTranscript(request);
        }

        @Override
        public boolean isCvtEnginePaused() {
            return skeleton.isCvtEnginePaused();
        }

        @Override
        public boolean isTestSessionInProgress() {
            return skeleton.isTestSessionInProgress();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult loadLicense(final String fileName) {
            return skeleton.loadLicense(fileName);
        }

        /**
         * Does not touch the service at all. The reply is built from a fixed prefix and the
         * current time formatted by DateUtil.formatXML, so it answers even before guiIsReady.
         */
        @Override
        public String ping() {
            return "[Demo] Ping @ " + DateUtil.formatXML();
        }

        /**
         * Spelled Standalone here and StandAlone in the service, as with
         * applyTestSessionTemplateToStandaloneUniverse.
         */
        @Override
        public CvtScreenInfo11 recalculateStandaloneUniverse(final CvtTestSelectionCriteria criteria) {
            return skeleton.recalculateStandAloneUniverse(criteria);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult removeCertificate(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate) {
            return skeleton.removeCertificate(certificate);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig config) {
            return skeleton.requestCertificateViaScep(config);
        }

        @Override
        public void resetConfiguration() {
            skeleton.resetConfiguration();
        }

        /**
         * The two save overloads are picked by the template's static type, CommConfigTemplate or
         * TestSessionTemplate.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult save(final CommConfigTemplate template) {
            return skeleton.save(template);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult save(final TestSessionTemplate template) {
            return skeleton.save(template);
        }

        @Override
        public void screenIsReady(final String screenName) {
            skeleton.screenIsReady(screenName);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult setAuditMeterSubscription(final HostId hostId, final EgmId egmId, final long eodBase) {
            return skeleton.setAuditMeterSubscription(hostId, egmId, eodBase);
        }

        /**
         * Handled entirely in the service: the stored list is rebuilt and the state machine is not
         * involved.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult setBindAddresses(final CvtEngineServiceApi.CvtBindAddresses bindAddresses) {
            return skeleton.setBindAddresses(bindAddresses);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult setCertificateAsDefault(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate) {
            return skeleton.setCertificateAsDefault(certificate);
        }

        @Override
        public void setComment(final TestSessionId testSessionId,
                               final EgmId egmId,
                               final MessageIdType messageId,
                               final String comment) {
            skeleton.setComment(testSessionId, egmId, messageId, comment);
        }

        /**
         * The service carries this out through stateMachine.applyTestSessionTemplateToUniverse;
         * there is no separate setter on the state machine.
         */
        @Override
        public CvtScreenInfo23 setCurrentTestSessionTemplate(final GUID id) {
            return skeleton.setCurrentTestSessionTemplate(id);
        }

        @Override
        public CvtScreenInfo23 setCvtTestMode(final CvtTestMode cvtTestMode) {
            return skeleton.setCvtTestMode(cvtTestMode);
        }

        @Override
        public CvtScreenInfo23 setDeviceSelectionMode(final DeviceSelectionMode deviceSelection) {
            return skeleton.setDeviceSelectionMode(deviceSelection);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult setLoggerConfig(final CvtLoggerConfig config) {
            return skeleton.setLoggerConfig(config);
        }

        @Override
        public void setScreenInfo(final CvtScreenInfo screenInfo) {
            skeleton.setScreenInfo(screenInfo);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig config) {
            return skeleton.setSecurityManagerConfig(config);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult startExport(final CvtExportResultsRequest info) {
            return skeleton.startExport(info);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult testSessionResultSave(final CvtEngineServiceApi.TestSessionResultSaveRequest request) {
            return skeleton.testSessionResultSave(request);
        }

        /**
         * Singular here, plural in the service and the state machine (testSessionTemplatesExport).
         */
        @Override
        public CvtEngineServiceApi.UpdateResult testSessionTemplateExport(final CvtEngineServiceApi.TestSessionTemplateExportRequest request) {
            return skeleton.testSessionTemplatesExport(request);
        }

        @Override
        public void updateCvtRuntimeOptions(final CvtRuntimeOptions runtimeOptions) {
            skeleton.updateCvtRuntimeOptions(runtimeOptions);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult updateData(final String screenName, final CvtScreenInfo screenInfo) {
            return skeleton.updateData(screenName, screenInfo);
        }

        /**
         * Goes straight to stateMachine.updateDataNew and, unlike updateData, takes no screen
         * name.
         */
        @Override
        public CvtScreenInfo23 updateDataNew(final CvtScreenInfo screenInfo) {
            return skeleton.updateDataNew(screenInfo);
        }

        @Override
        public void updateEgm(final HostId hostId, final EgmId egmId) {
            skeleton.updateEgm(hostId, egmId);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult updateMaxUniverse(final Universe universe) {
            return skeleton.updateMaxUniverse(universe);
        }

        /**
         * The timeout is passed through unchanged; its unit is not set here.
         */
        @Override
        public CvtEngineServiceApi.UpdateResult verifyComponents(final HostId hostId,
                                             final EgmId egmId,
                                             final CvtEngineServiceApi.GatVerificationRequestList request,
                                             final long timeout) {
            return skeleton.verifyComponents(hostId, egmId, request, timeout);
        }
    }

    /**
     * Built once in the constructor and returned by getApi. The same instance backs remoteApi, so
     * local callers and JMX callers go through one object.
     */
    private final K api;
    /**
     * Starts empty and is replaced as a whole by setBindAddresses. getBindAddresses and
     * getEngineStatus both read it, so both see no addresses until setBindAddresses has run.
     */
    private final List<BindAddress> bindAddresses = new ArrayList<>();
    /**
     * JMX wrapper around this service and api; init registers it and shutdown deregisters it.
     */
    private final CvtEngineServiceApiMXBeanImpl remoteApi;
    /**
     * Not final: it is assigned only in guiIsReady and stays null until then, which is why the
     * forwarding methods depend on that call having happened.
     */
    private CvtStateMachine stateMachine;

    /**
     * buildApi runs after super(config) but before a subclass's own field initializers and
     * constructor body, which Java runs only after this constructor returns. Implementations of
     * buildApi therefore must not rely on their own instance fields. remoteApi needs api, hence
     * the order of the two assignments.
     */
    protected CvtEngineServiceSkeleton(final T config) {
        super(config);

        api = buildApi();
        remoteApi = new CvtEngineServiceApiMXBeanImpl(this, api);
    }

    @Override
    public final K getApi() {
        return api;
    }
    /**
     * Builds a fresh CvtBindAddresses on each call and adds every stored BindAddress in list
     * order; with an empty list the result holds none.
     */
    public CvtEngineServiceApi.CvtBindAddresses getBindAddresses() {
        final CvtEngineServiceApi.CvtBindAddresses result = new CvtEngineServiceApi.CvtBindAddresses();
        for (final BindAddress bindAddress : bindAddresses) {
            result.add(bindAddress);
        }

        return result;
    }

    /**
     * super.init runs first so the base service is ready before the API is exposed over JMX. A
     * publish failure is logged through errorf and not rethrown, so init still completes and the
     * service runs without the JMX view.
     */
    @Override
    public void init() {
        super.init();

        try {
            JMXUtil.publish("com.caldanix:Thing=CVT Engine,Type=Api", remoteApi);
        } catch (final JMXUtilException e) {
            errorf(e, "Unable to publish MBean %s", "com.caldanix:Thing=CVT Engine,Type=Api");
        }
    }

    /**
     * Clears first, so the call replaces the list rather than appending to it: after an earlier A,
     * C, passing A, B leaves exactly A, B. Each definition becomes a BindAddress through the
     * copying constructor, and when the loop finishes the no-argument UpdateResult is returned.
     */
    public CvtEngineServiceApi.UpdateResult setBindAddresses(final CvtEngineServiceApi.CvtBindAddresses bindAddresses) {
        this.bindAddresses.clear();
        for (final CvtEngineServiceApi.CvtBindAddresses.HostDefinition hostDefinition : bindAddresses.getHostDefinitions()) {
            this.bindAddresses.add(new BindAddress(hostDefinition));
        }

        return new CvtEngineServiceApi.UpdateResult();
    }

    /**
     * Mirrors init in reverse: the JMX entry is removed before super.shutdown. An unpublish
     * failure is only logged, so the base shutdown still runs.
     */
    @Override
    public void shutdown() {
        try {
            JMXUtil.unpublish("com.caldanix:Thing=CVT Engine,Type=Api");
        } catch (final JMXUtilException e) {
            errorf(e, "Unable to unpublish MBean %s", "com.caldanix:Thing=CVT Engine,Type=Api");
        }

        super.shutdown();
    }

    /**
     * Depends on guiIsReady having set stateMachine, like the forwarding methods below.
     */
    public CvtScreenInfo23 updateDataNew(final CvtScreenInfo screenInfo) {
        return stateMachine.updateDataNew(screenInfo);
    }

    /**
     * Called exactly once, from the constructor; see there for what is initialised at that point.
     */
    protected abstract K buildApi();

    /**
     * From here on, most methods hand their arguments unchanged to stateMachine and are reached
     * through CvtEngineServiceApiImpl.
     */
    CvtEngineServiceApi.UpdateResult applyCommConfigTemplate(final HostId hostId,
                                         final EgmId egmId,
                                         final GUID id,
                                         final HostFinder.Strategy strategy) {
        return stateMachine.applyCommConfigTemplate(hostId, egmId, id, strategy);
    }

    /**
     * Renamed on the way through: the state machine method is applyDeviceFilters.
     */
    CvtScreenInfo23 applyFilters(final DeviceFiltersCollection deviceFilters) {
        return stateMachine.applyDeviceFilters(deviceFilters);
    }

    CvtScreenInfo11 applyTestSessionTemplateToStandAloneUniverse(final String testSessionTemplateId) {
        return stateMachine.applyTestSessionTemplateToStandAloneUniverse(testSessionTemplateId);
    }

    CvtEngineServiceApi.UpdateResult cancelSecurityOperation(final String ticket) {
        return stateMachine.cancelSecurityOperation(ticket);
    }

    CvtEngineServiceApi.UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig config,
                                                   final String fileName) {
        return stateMachine.createCertificateSigningRequest(config, fileName);
    }

    CvtScreenInfo11 createGearBoxUniverse(final String testSessionTemplateId) {
        return stateMachine.createGearBoxUniverse(testSessionTemplateId);
    }

    CvtEngineServiceApi.UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig config) {
        return stateMachine.createSelfSignedCertificate(config);
    }

    /**
     * Run controls; the UpdateResult each returns is built by the state machine, not here.
     */
    CvtEngineServiceApi.UpdateResult cvtEnginePause() {
        return stateMachine.cvtEnginePause();
    }

    CvtEngineServiceApi.UpdateResult cvtEngineResume(final CvtEngineServiceApi.TestSessionType testSessionType) {
        return stateMachine.cvtEngineResume(testSessionType);
    }

    CvtEngineServiceApi.UpdateResult cvtEngineStart(final CvtEngineServiceApi.TestSessionType testSessionType) {
        return stateMachine.cvtEngineStart(testSessionType);
    }

    CvtEngineServiceApi.UpdateResult cvtEngineStop() {
        return stateMachine.cvtEngineStop();
    }

    CvtEngineServiceApi.UpdateResult deleteCommConfigTemplate(final String commConfigTemplateId) {
        return stateMachine.deleteCommConfigTemplate(commConfigTemplateId);
    }

    CvtEngineServiceApi.UpdateResult deleteTestSessionTemplate(final String testSessionTemplateId) {
        return stateMachine.deleteTestSessionTemplate(testSessionTemplateId);
    }

    /**
     * No result travels back to the caller, so any outcome of the response is visible only through
     * later queries.
     */
    void dutResponse(final DutResponse response) {
        stateMachine.dutResponse(response);
    }

    CvtEngineServiceApi.UpdateResult exportCertificate(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate,
                                   final String fileName) {
        return stateMachine.exportCertificate(certificate, fileName);
    }

    CvtEngineServiceApi.UpdateResult exportCertificate(final CvtSecurityManagerConfig config,
                                   final String fileName) {
        return stateMachine.exportCertificate(config, fileName);
    }

    CvtEngineServiceApi.UpdateResult exportDebugLog(final String fileName) {
        return stateMachine.exportDebugLog(fileName);
    }

    CvtEngineServiceApi.UpdateResult exportExceptionTranscript(final CvtEngineServiceApi.ExportExceptionTranscriptRequest request) {
        return stateMachine.exportExceptionTranscript(request);
    }

    CvtEngineServiceApi.UpdateResult exportMasterTestCaseFilter(final String fileName) {
        return stateMachine.exportMasterTestCaseFilter(fileName);
    }

    CvtEngineServiceApi.UpdateResult exportTestCaseTranscript(final CvtEngineServiceApi.ExportTestCaseTranscriptRequest request) {
        return stateMachine.exportTestCaseTranscript(request);
    }

    void forgetEgm(final HostId hostId, final EgmId egmId) {
        stateMachine.forgetEgm(hostId, egmId);
    }

    /**
     * Turns the state machine's boolean into an UpdateResult. A true answer gives the no-argument
     * result, the same form setBindAddresses returns. A false answer gives a result built from a
     * format text and the session id.
     */
    CvtEngineServiceApi.UpdateResult forgetTestSessionSummary(final TestSessionId testSessionId) {
        if (stateMachine.forgetTestSessionSummary(testSessionId)) {
            return new CvtEngineServiceApi.UpdateResult();
        }

        return new CvtEngineServiceApi.UpdateResult("Failed to delete Test Session Summary %s", testSessionId);
    }

    CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId) {
        return stateMachine.getCommConfigTemplate(commConfigTemplateId);
    }

    CvtEngineServiceApi.CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries() {
        return stateMachine.getCommConfigTemplateCatalogEntries();
    }

    CommunicationsConfigProfile getCommunicationsConfigProfile(final HostId hostId, final EgmId egmId) {
        return stateMachine.getCommunicationsConfigProfile(hostId, egmId);
    }

    CvtEngineServiceApi.UpdateResult getComponentList(final HostId hostId, final EgmId egmId) {
        return stateMachine.getComponentList(hostId, egmId);
    }

    DeviceFiltersCollection getCurrentDeviceFilters() {
        return stateMachine.getCurrentDeviceFilters();
    }

    GUID getCurrentTestSessionTemplateId() {
        return stateMachine.getCurrentTestSessionTemplateId();
    }

    CvtEngineResultsSummary getCvtEngineResultsSummary(final TestSessionId testSessionId,
                                                       final boolean errorsOnly) {
        return stateMachine.getCvtEngineResultsSummary(testSessionId, errorsOnly);
    }

    CvtEngineServiceApi.CvtKeystores getCvtKeystores() {
        return stateMachine.getCvtKeystores();
    }

    CvtRuntimeOptions getCvtRuntimeOptions() {
        return stateMachine.getCvtRuntimeOptions();
    }

    CvtEngineServiceApi.UpdateResult getDescriptorList(final HostId hostId, final EgmId egmId) {
        return stateMachine.getDescriptorList(hostId, egmId);
    }

    CvtEngineServiceApi.UpdateResult getDeviceMeters(final HostId hostId, final EgmId egmId, final MeterInfoType meterInfoType) {
        return stateMachine.getDeviceMeters(hostId, egmId, meterInfoType);
    }

    DeviceSelectionMode getDeviceSelectionMode() {
        return stateMachine.getDeviceSelectionMode();
    }

    CvtEngineServiceApi.UpdateResult getDeviceStatuses(final HostId hostId, final EgmId egmId) {
        return stateMachine.getDeviceStatuses(hostId, egmId);
    }

    CvtEngineServiceApi.UpdateResult getEgmInfo(final HostId hostId, final EgmId egmId) {
        return stateMachine.getEgmInfo(hostId, egmId);
    }

    /**
     * Built from the config's CVT id, license features and the bind address list, without the
     * state machine, so it is usable before guiIsReady. It receives the list field itself; no copy
     * is made here.
     */
    CvtEngineServiceApi.EngineStatus getEngineStatus() {
        return new CvtEngineServiceApi.EngineStatus(getConfig().getCvtId(), getConfig().getLicenseFeatures(), bindAddresses);
    }

    CvtLicenseInfo getLicenseInfo() {
        return stateMachine.getLicenseInfo();
    }
    CvtLoggerConfig getLoggerConfig() {
        return stateMachine.getLoggerConfig();
    }

    Universe getMaxUniverse() {
        return stateMachine.getMaxUniverse();
    }

    CvtEngineServiceApi.UpdateResult getMeterSubscription(final HostId hostId, final EgmId egmId, final MeterInfoType meterType) {
        return stateMachine.getMeterSubscription(hostId, egmId, meterType);
    }

    <S extends CvtScreenInfo> S getScreenInfo(final Class<S> clazz) {
        // The caller's Class decides the returned screen info type, and this method adds nothing
        // to the lookup.
        return stateMachine.getScreenInfo(clazz);
    }

    CvtSecurityManagerConfig getSecurityManagerConfig() {
        return stateMachine.getSecurityManagerConfig();
    }

    String getTcdUrl(final TestCaseId testCaseId) {
        return stateMachine.getTcdUrl(testCaseId);
    }

    /**
     * Returns the shared TestCaseErrors.getInstance() instead of asking the state machine.
     */
    TestCaseErrors getTestCaseErrors() {
        return TestCaseErrors.getInstance();
    }

    CvtScreenInfo28 getTestSessionResults(final TestSessionId testSessionId) {
        return stateMachine.getTestSessionResults(testSessionId);
    }


    TestSessionTemplate getTestSessionTemplate(final String testSessionTemplateId) {
        return stateMachine.getTestSessionTemplate(testSessionTemplateId);
    }

    CvtEngineServiceApi.TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries() {
        return stateMachine.getTestSessionTemplateCatalogEntries();
    }

    CvtEngineServiceApi.T2MessageCollection getTranscript(final CvtEngineServiceApi.T2TranscriptRequest request) {
        return stateMachine.getTranscript(request);
    }

    CvtEngineServiceApi.T2MessageCollection getTranscriptForTestCases(final CvtEngineServiceApi.GetTranscriptForTestCasesRequest request) {
        return stateMachine.getTranscriptForTestCases(request);
    }

    CvtEngineServiceApi.T2MessageCollection getTranscriptForTestExceptions(final CvtEngineServiceApi.GetTranscriptForTestExceptionsRequest request) {
        return stateMachine.getTranscriptForTestExceptions(request);
    }

    /**
     * Passes navigation by screen name to the state machine; previousScreen below works the same
     * way.
     */
    void gotoScreen(final String screenName) {
        stateMachine.gotoScreen(screenName);
    }

    /**
     * Builds the state machine from the config's host map, configurable values, CVT id and license
     * info, then starts it on a thread named CVT State Machine through ThreadManagerUtil. Every
     * call builds a new machine and thread and replaces the field.
     */
    void guiIsReady() {
        infof("GUI is ready");

        stateMachine = new CvtStateMachine(getConfig().getHostMap(),
                getConfig().getConfigurableValues(),
                getConfig().getCvtId(),
                getConfig().getLicenseInfo());
        ThreadManagerUtil.newInstance(stateMachine, "CVT State Machine").start();

        // deploy the help pages
        final UberOptional<HttpHostingServiceApi> hostingApi = PlatformServicesManagerFactoryImpl.getServiceApi(HttpHostingServiceApi.class, true);
        // Without the hosting service the method returns here, so the template cleanup below is
        // skipped as well; the state machine is already running by this point.
        if (hostingApi.isMissing()) {
            warnf("HTTP Hosting Platform Service is not configured.  This will prevent the CVT Flare content from being published.");
            return;
        }

        final String webUrl = getConfig().getWebUrl();
        final URL url = UrlUtil.newInstance(webUrl);
        // Drops one trailing slash so the publish path never ends in "/": a web URL path of /help/
        // becomes /help, and a path of just / becomes the empty string.
        String path = url.getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // When EclipseUtil.isInsideOfEclipse() is true, a path relative to the working directory
        // is used; otherwise the directory comes from UberEnvironment.getHelpDirectory().
        final String rootDir = EclipseUtil.isInsideOfEclipse()
                ? "../CvtFlare/cvt_encyclopedia"
                : UberEnvironment.getHelpDirectory();
        hostingApi.get().publish(UrlUtil.newInstance("http://" + url.getHost() + ":" + url.getPort() + "//"), rootDir, path);

        final UberOptional<TestSessionTemplateServiceApi> templateApi =
                PlatformServicesManagerFactoryImpl.getServiceApi(TestSessionTemplateServiceApi.class, true);
        // Temporary templates are removed only when both the hosting and template services were
        // found; a missing template service is logged and not treated as an error.
        if (templateApi.isPresent()) {
            templateApi.get().removeTemporaryTemplates();
        } else {
            warnf("We failed to get the %s API", TestSessionTemplateServiceApi.class);
        }
    }

    CvtEngineServiceApi.UpdateResult importCertificate(final String fileName, final boolean toClientKeystore) {
        return stateMachine.importCertificate(fileName, toClientKeystore);
    }

    CvtEngineServiceApi.UpdateResult importCertificate(final String fileName, final String alias) {
        return stateMachine.importCertificate(fileName, alias);
    }

    CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(final String fileName) {
        return stateMachine.importMasterTestCaseFilter(fileName);
    }

    CvtEngineServiceApi.ImportTestCaseTranscriptResponse importTestCaseTranscript(final CvtEngineServiceApi.ImportTestCaseTranscriptRequest request) {
        return stateMachine.importTestCaseTranscript(request);
    }

    /**
     * The API calls this the engine being paused, but the answer comes from the state machine's
     * test case runner.
     */
    boolean isCvtEnginePaused() {
        return stateMachine.isTestCaseRunnerPaused();
    }

    boolean isTestSessionInProgress() {
        return stateMachine.isTestSessionInProgress();
    }

    /**
     * Goes straight to stateMachine.loadLicense; getEngineStatus still reads license features from
     * config, not from this call.
     */
    CvtEngineServiceApi.UpdateResult loadLicense(final String fileName) {
        return stateMachine.loadLicense(fileName);
    }

    void previousScreen(final String screenName) {
        stateMachine.previousScreen(screenName);
    }

    CvtScreenInfo11 recalculateStandAloneUniverse(final CvtTestSelectionCriteria criteria) {
        return stateMachine.recalculateStandAloneUniverse(criteria);
    }

    CvtEngineServiceApi.UpdateResult removeCertificate(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate) {
        return stateMachine.removeCertificate(certificate);
    }

    CvtEngineServiceApi.UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig config) {
        return stateMachine.requestCertificateViaScep(config);
    }

    void resetConfiguration() {
        stateMachine.resetConfiguration();
    }

    /**
     * The overload is picked by the template's static type, which decides which state machine save
     * runs.
     */
    CvtEngineServiceApi.UpdateResult save(final CommConfigTemplate template) {
        return stateMachine.save(template);
    }

    CvtEngineServiceApi.UpdateResult save(final TestSessionTemplate template) {
        return stateMachine.save(template);
    }

    void screenIsReady(final String screenName) {
        stateMachine.screenIsReady(screenName);
    }

    /**
     * eodBase is passed through unchanged; this method gives it no meaning or range.
     */
    CvtEngineServiceApi.UpdateResult setAuditMeterSubscription(final HostId hostId, final EgmId egmId, final long eodBase) {
        return stateMachine.setAuditMeterSubscription(hostId, egmId, eodBase);
    }

    CvtEngineServiceApi.UpdateResult setCertificateAsDefault(final CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate certificate) {
        return stateMachine.setCertificateAsDefault(certificate);
    }

    void setComment(final TestSessionId testSessionId, final EgmId egmId, final MessageIdType messageId, final String comment) {
        stateMachine.setComment(testSessionId, egmId, messageId, comment);
    }

    /**
     * Setting the current template is carried out by applying it to the universe, and the screen
     * info returned comes from that call.
     */
    CvtScreenInfo23 setCurrentTestSessionTemplate(final GUID testSessionTemplateId) {
        return stateMachine.applyTestSessionTemplateToUniverse(testSessionTemplateId);
    }

    CvtScreenInfo23 setCvtTestMode(final CvtTestMode cvtTestMode) {
        return stateMachine.setCvtTestMode(cvtTestMode);
    }

    CvtScreenInfo23 setDeviceSelectionMode(final DeviceSelectionMode deviceSelection) {
        return stateMachine.setDeviceSelectionMode(deviceSelection);
    }

    CvtEngineServiceApi.UpdateResult setLoggerConfig(final CvtLoggerConfig config) {
        return stateMachine.setLoggerConfig(config);
    }

    void setScreenInfo(final CvtScreenInfo screenInfo) {
        stateMachine.setScreenInfo(screenInfo);
    }

    CvtEngineServiceApi.UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig config) {
        return stateMachine.setSecurityManagerConfig(config);
    }

    CvtEngineServiceApi.UpdateResult startExport(final CvtExportResultsRequest info) {
        return stateMachine.startExport(info);
    }

    CvtEngineServiceApi.UpdateResult testSessionResultSave(final CvtEngineServiceApi.TestSessionResultSaveRequest request) {
        return stateMachine.testSessionResultSave(request);
    }

    /**
     * Plural name here and on the state machine, singular in the API.
     */
    CvtEngineServiceApi.UpdateResult testSessionTemplatesExport(final CvtEngineServiceApi.TestSessionTemplateExportRequest request) {
        return stateMachine.testSessionTemplatesExport(request);
    }

    void updateCvtRuntimeOptions(final CvtRuntimeOptions runtimeOptions) {
        stateMachine.updateCvtRuntimeOptions(runtimeOptions);
    }

    /**
     * Unlike updateDataNew, this form carries a screen name and returns an UpdateResult rather
     * than screen info.
     */
    CvtEngineServiceApi.UpdateResult updateData(final String screenName, final CvtScreenInfo screenInfo) {
        return stateMachine.updateData(screenName, screenInfo);
    }

    void updateEgm(final HostId hostId, final EgmId egmId) {
        stateMachine.updateEgm(hostId, egmId);
    }

    CvtEngineServiceApi.UpdateResult updateMaxUniverse(final Universe universe) {
        return stateMachine.updateMaxUniverse(universe);
    }

    /**
     * The request list and timeout are handed over unchanged; any waiting for the timeout happens
     * inside the state machine, not here.
     */
    CvtEngineServiceApi.UpdateResult verifyComponents(final HostId hostId, final EgmId egmId, final CvtEngineServiceApi.GatVerificationRequestList request, final long timeout) {
        return stateMachine.verifyComponents(hostId, egmId, request, timeout);
    }
}
