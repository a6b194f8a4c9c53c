/*
 * Adapts a typed engine service API to a string-based MXBean interface. Most methods turn their
 * int, long, boolean and String arguments into domain values (host and EGM ids, GUIDs, session
 * ids, named modes) or unmarshal an XML payload with JAXBUtil. They then forward the call to the
 * wrapped CvtEngineServiceApi and marshal the result back to XML text. The class keeps no state
 * beyond that delegate, fixed at construction, and the inherited logger used by errorf. Failures
 * are handled per method: some log and return null, update-style calls log and return a marshalled
 * UpdateResult carrying an error message, and void methods only log. Two private convert overloads
 * at the end do most of the result marshalling and return an empty UpdateData element when
 * marshalling throws.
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
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CommConfigTemplateCatalogEntries;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtBindAddresses;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtKeystores;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.EngineStatus;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ExportExceptionTranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ExportTestCaseTranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.GatVerificationRequestList;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.GetTranscriptForTestCasesRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.GetTranscriptForTestExceptionsRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ImportTestCaseTranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.ImportTestCaseTranscriptResponse;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.T2MessageCollection;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.T2TranscriptRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionResultSaveRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionTemplateCatalogEntries;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionTemplateExportRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.UpdateResult;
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
import com.caldanix.cvt.engine.types.CommConfigTemplate.CommConfigTemplateException;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateException;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ClassUtil.ClassUtilException;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jaxb.JAXBUtil.JAXBUtilsMarshallException;
import uber.prime.utils.jaxb.JAXBUtil.JAXBUtilsUnmarshallException;

/**
 * Package-private bridge whose public methods are the only entry points; each one is a thin
 * translation layer, so behaviour beyond argument parsing and result marshalling lives in the api
 * delegate.
 */
class CvtEngineServiceApiMXBeanImpl
extends LoggerProvider
implements CvtEngineServiceApiMXBean {
    
    /** Unable to unmarshall screenInfo */
    private static final String UNABLE_TO_UNMARSHALL_SCREEN_INFO = "Unable to unmarshall screenInfo";
    
    /** unchecked */
    private static final String UNCHECKED = "unchecked";
    
    /**
     * Delegate that receives every forwarded call; it is set once in the constructor and never
     * reassigned.
     */
    private final CvtEngineServiceApi api;

    /**
     * The logger goes to LoggerProvider so that the inherited errorf calls in every catch block
     * write to it.
     */
    public CvtEngineServiceApiMXBeanImpl(final ModernLogger logger, final CvtEngineServiceApi api) {
        super(logger);
        this.api = api;
    }

    /**
     * The four arguments are converted with HostId.getInstance, EgmId.getInstance, the GUID
     * constructor and HostFinder.Strategy.valueOf. None of these sit inside a try block, so a
     * malformed id or an unknown strategy name reaches the caller as an exception instead of an
     * UpdateResult.
     */
    @Override
    public String applyCommConfigTemplate(final int hostId, final String egmId, final String id, final String strategy) {
        return convert(api.applyCommConfigTemplate(HostId.getInstance(hostId),
                                                   EgmId.getInstance(egmId),
                                                   new GUID(id),
                                                   HostFinder.Strategy.valueOf(strategy)));
    }

    @Override
    public String applyFilters(String content) {
        // Declared outside the try so that the api call below runs only after a successful parse;
        // the catch handles unmarshalling errors alone.
        final DeviceFiltersCollection deviceFilters;
        try {
            deviceFilters = JAXBUtil.unmarshall(DeviceFiltersCollection.class, new XmlContent(content));
        } catch (final JAXBUtil.JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall device filters");
            // On bad XML the caller still gets well-formed XML: an UpdateResult whose message is
            // the same text that was logged.
            return convert(new UpdateResult("Unable to unmarshall device filters"));
        }
        return convert(this.api.applyFilters(deviceFilters));
    }
    
    /**
     * The screen info is marshalled directly with JAXBUtil rather than through convert, so a
     * marshalling failure gives null here instead of the empty UpdateData fallback.
     */
    @Override
    public String applyTestSessionTemplateToStandAloneUniverse(final String testSessionTemplateId) {
        try {
            final CvtScreenInfo11 screenInfo = this.api.applyTestSessionTemplateToStandaloneUniverse(testSessionTemplateId);
            return JAXBUtil.marshall(screenInfo).getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to apply Test Session Template to standalone universe");
            return null;
        }
        

    }
    
    @Override
    public String cancelSecurityOperation(String ticket) {
        return convert(this.api.cancelSecurityOperation(ticket));
    }
    
    /**
     * The security configuration arrives as XML, while fileName is passed through untouched. An
     * unmarshalling failure returns null, unlike setSecurityManagerConfig, which returns an
     * UpdateResult.
     */
    @Override
    public String createCertificateSigningRequest(final String content, final String fileName) {
        try {
            final CvtSecurityManagerConfig config = JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, new XmlContent(content));
            return convert(this.api.createCertificateSigningRequest(config, fileName));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to create signing request");
            return null;
        }
    }
    
    
    /**
     * Same shape as applyTestSessionTemplateToStandAloneUniverse: the template id string goes
     * straight to the delegate, and the CvtScreenInfo11 it returns is marshalled here. A
     * marshalling failure yields null.
     */
    @Override
    public String createGearBoxUniverse(final String testSessionTemplateId) {
        try {
            final CvtScreenInfo11 screenInfo = this.api.createGearBoxUniverse(testSessionTemplateId);
            return JAXBUtil.marshall(screenInfo).getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to apply Test Session Template to gear box universe");
            return null;
        }
    }

    /**
     * Unmarshals the security configuration and forwards it alone. A parse failure yields null
     * rather than an UpdateResult.
     */
    @Override
    public String createSelfSignedCertificate(final String content) {
        try {
            final CvtSecurityManagerConfig config = JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, new XmlContent(content));
            return convert(this.api.createSelfSignedCertificate(config));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to create self signed certificate");
            return null;
        }
    }

    /**
     * Pause, resume, start and stop forward straight to the delegate; only resume and start take a
     * session type, given as a name string.
     */
    @Override
    public String cvtEnginePause() {
        return convert(this.api.cvtEnginePause());
    }

    /**
     * TestSessionType.valueOf runs outside any try, so an unrecognised type name propagates to the
     * caller.
     */
    @Override
    public String cvtEngineResume(String testSessionType) {
        return convert(this.api.cvtEngineResume(TestSessionType.valueOf(testSessionType)));
    }

    @Override
    public String cvtEngineStart(String testSessionType) {
        return convert(this.api.cvtEngineStart(TestSessionType.valueOf(testSessionType)));
    }

    @Override
    public String cvtEngineStop() {
        return convert(this.api.cvtEngineStop());
    }

    /**
     * Deletion by id: the raw string is forwarded without any GUID parsing, unlike
     * setCurrentTestSessionTemplate.
     */
    @Override
    public String deleteCommConfigTemplate(String commConfigTemplateId) {
        return convert(this.api.deleteCommConfigTemplate(commConfigTemplateId));
    }

    @Override
    public String deleteTestSessionTemplate(String testSessionTemplateId) {
        return convert(this.api.deleteTestSessionTemplate(testSessionTemplateId));
    }

    /**
     * The payload's Java type is chosen at runtime from className, so one MXBean operation can
     * carry any DutResponse subtype. The method returns nothing, so a bad class name or bad XML is
     * only logged and the caller gets no signal.
     */
    @Override @SuppressWarnings(UNCHECKED)
    public void dutResponse(final String className, final String content) {
        try {
            // Because of generic erasure this cast is not checked at runtime, which is why the
            // UNCHECKED warning is suppressed. The resolved class is used only as the JAXB target
            // type.
            final Class<? extends DutResponse> clazz = (Class<? extends DutResponse>) ClassUtil.forName(className);
            final DutResponse response = (DutResponse) JAXBUtil.unmarshall(clazz,  new XmlContent((content)));
            this.api.dutResponse(response);
        } catch (ClassUtilException | JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall DUT Response");
        }
    }

    /**
     * Exports using a full security manager configuration; exportCertificateViaCertificate below
     * reaches an api method of the same name with a single certificate instead.
     */
    @Override
    public String exportCertificate(final String content, final String fileName) {
        try {
            final CvtSecurityManagerConfig config = JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, new XmlContent(content));
            return convert(this.api.exportCertificate(config, fileName));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to export certificate");
            return null;
        }
    }
    
    /**
     * Java overload resolution on the unmarshalled Certificate argument picks the
     * certificate-based api exportCertificate rather than the configuration-based one.
     */
    @Override
    public String exportCertificateViaCertificate(final String content, final String fileName) {
        try {
            final CvtKeystores.CvtKeystore.Certificate certificate =
                    JAXBUtil.unmarshall(CvtKeystores.CvtKeystore.Certificate.class, new XmlContent(content));
            return convert(this.api.exportCertificate(certificate, fileName));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to export certificate");
            return null;
        }
    }

    /**
     * Only a file name crosses the interface; the delegate does the writing, and its result is
     * marshalled by convert.
     */
    @Override
    public String exportDebugLog(final String fileName) {
        return convert(this.api.exportDebugLog(fileName));
    }
    
    /**
     * The request XML is unmarshalled into an ExportExceptionTranscriptRequest before forwarding.
     * An unmarshalling failure yields null rather than an UpdateResult.
     */
    @Override
    public String exportExceptionTranscript(String request) {
        try {
            final ExportExceptionTranscriptRequest r =
                    JAXBUtil.unmarshall(ExportExceptionTranscriptRequest.class, new XmlContent(request));
            return convert(this.api.exportExceptionTranscript(r));
        } catch (JAXBUtilsUnmarshallException e) {
            errorf(e, "Unable to unmarshall Export Test Case Transcript Request");
            return null;
        }
    }

    /**
     * Paired with importMasterTestCaseFilter; both pass only a file name and return the delegate's
     * result marshalled by convert.
     */
    @Override
    public String exportMasterTestCaseFilter(final String fileName) {
        return convert(this.api.exportMasterTestCaseFilter(fileName));
    }

    @Override
    public String exportTestCaseTranscript(String request) {
        try {
            final ExportTestCaseTranscriptRequest r =
                    JAXBUtil.unmarshall(ExportTestCaseTranscriptRequest.class, new XmlContent(request));
            return convert(this.api.exportTestCaseTranscript(r));
        } catch (JAXBUtilsUnmarshallException e) {
            errorf(e, "Unable to unmarshall Export Test Case Transcript Request");
            return null;
        }
    }
    
    /**
     * Void: the EGM is identified by host number and EGM id string, and the method reports no
     * result to the caller.
     */
    @Override
    public void forgetEgm(final int hostId,final String egmId) {
        this.api.forgetEgm(HostId.getInstance(hostId), 
                           EgmId.getInstance(egmId));
    }
    
    /**
     * The raw id string is wrapped in a TestSessionId before it reaches the delegate.
     */
    @Override
    public String forgetTestSessionSummary(final String testSessionId) {
        return convert(this.api.forgetTestSessionSummary(new TestSessionId(testSessionId)));
    }

    /**
     * Read counterpart of setBindAddresses, which accepts XML of the same CvtBindAddresses type.
     */
    @Override
    public String getBindAddresses() {
        try {
            final CvtBindAddresses bindAddresses = this.api.getBindAddresses();
            final XmlContent content = JAXBUtil.marshall(bindAddresses);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Device Filters Collection");
            return null;
        }
    }
    
    /**
     * The template serialises itself through toXml instead of JAXBUtil, so no marshalling
     * exception is caught here. Whatever the delegate or toXml throws reaches the caller.
     */
    @Override
    public String getCommConfigTemplate(final String id) {
        final CommConfigTemplate template = this.api.getCommConfigTemplate(id);
        final XmlContent content = template.toXml();
        return content.getContent();
    }

    /**
     * Returns the catalog as XML, or null if marshalling fails; getCommConfigTemplate then fetches
     * a single template by id.
     */
    @Override
    public String getCommConfigTemplateCatalogEntries() {
        try {
            final CommConfigTemplateCatalogEntries entries = this.api.getCommConfigTemplateCatalogEntries();
            final XmlContent content = JAXBUtil.marshall(entries);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall Comm Config Template Catalog Entries");
            return null;
        }
    }
    
    /**
     * Looks up the profile for one host and EGM pair, then marshals it. A marshalling failure
     * yields null.
     */
    @Override
    public String getCommunicationsConfigProfile(final int hostId, final String egmId) {
        try {
            final CommunicationsConfigProfile profile = this.api.getCommunicationsConfigProfile(HostId.getInstance(hostId), EgmId.getInstance(egmId));
            final XmlContent content = JAXBUtil.marshall(profile);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall Communications Config Profile");
            return null;
        }
    }
    
    /**
     * The remaining per-EGM queries (components, descriptors, meters, statuses, info) use the same
     * two-id conversion and return the delegate's result through convert.
     */
    @Override
    public String getComponentList(final int hostId, final String egmId) {
        return convert(this.api.getComponentList(HostId.getInstance(hostId), EgmId.getInstance(egmId)));
    } 
    
    /**
     * Read counterpart of applyFilters; both sides exchange a DeviceFiltersCollection as XML.
     */
    @Override
    public String getCurrentDeviceFilters() {
        try {
            final DeviceFiltersCollection deviceFilters = this.api.getCurrentDeviceFilters();
            final XmlContent content = JAXBUtil.marshall(deviceFilters);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Device Filters Collection");
            return null;
        }
    }
    
    /**
     * Returns the bare GUID string, which is the same form setCurrentTestSessionTemplate accepts
     * and parses back with new GUID.
     */
    @Override
    public String getCurrentTestSessionTemplateId() {
        final GUID guid = this.api.getCurrentTestSessionTemplateId();
        // With no current template the delegate returns null, and that null is passed on instead
        // of being dereferenced.
        if (guid == null) {
            return null;
        }
        return guid.getGuid();
    }
    
    /**
     * errorsOnly is forwarded unchanged; the delegate does any filtering of the summary.
     */
    @Override
    public String getCvtEngineResultsSummary(final String testSessionId, final boolean errorsOnly) {
        try {
            final CvtEngineResultsSummary summary = this.api.getCvtEngineResultsSummary(new TestSessionId(testSessionId), errorsOnly);
            final XmlContent content = JAXBUtil.marshall(summary);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Engine Results Summary");
            return null;
        }
    }
    
    /**
     * Marshals the whole keystore view in one call; a marshalling failure yields null.
     */
    @Override
    public String getCvtKeystores() {
        try {
            final CvtKeystores cvtKeystores = this.api.getCvtKeystores();
            final XmlContent content = JAXBUtil.marshall(cvtKeystores);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Keystores");
            return null;
        }
    }
    
    /**
     * Read counterpart of updateCvtRuntimeOptions, which unmarshals the same CvtRuntimeOptions
     * type.
     */
    @Override
    public String getCvtRuntimeOptions() {
        try {
            final CvtRuntimeOptions runtimeOptions = this.api.getCvtRuntimeOptions();
            final XmlContent content = JAXBUtil.marshall(runtimeOptions);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Runtime Options");
            return null;
        }
    }
    
    @Override
    public String getDescriptorList(final int hostId, final String egmId) {
        return convert(this.api.getDescriptorList(HostId.getInstance(hostId), EgmId.getInstance(egmId)));
    }
    
    /**
     * The meter info type arrives as a string and is converted with MeterInfoType.getInstance
     * before forwarding.
     */
    @Override
    public String getDeviceMeters(final int hostId, final String egmId, final String meterInfoType) {
        return convert(this.api.getDeviceMeters(HostId.getInstance(hostId), EgmId.getInstance(egmId), MeterInfoType.getInstance(meterInfoType)));
    }
    
    /**
     * Returns the mode's name() string without XML wrapping. setDeviceSelectionMode takes a string
     * and converts it with DeviceSelectionMode.getInstance.
     */
    @Override
    public String getDeviceSelectionMode() {
        return this.api.getDeviceSelectionMode().name();
    }
    
    @Override
    public String getDeviceStatuses(final int hostId, final String egmId) {
        return convert(this.api.getDeviceStatuses(HostId.getInstance(hostId), EgmId.getInstance(egmId)));
    }
    
    @Override
    public String getEgmInfo(final int hostId, final String egmId) {
        return convert(this.api.getEgmInfo(HostId.getInstance(hostId), EgmId.getInstance(egmId)));
    }

    /**
     * Marshals the delegate's EngineStatus; on failure it logs and returns null.
     */
    @Override
    public String getEngineStatus() {
        try {
            final EngineStatus status = this.api.getEngineStatus();
            final XmlContent content = JAXBUtil.marshall(status);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall Engine Status");
            return null;
        }
    }

    /**
     * Read-only view of the license; loadLicense installs one from a file name.
     */
    @Override
    public String getLicenseInfo() {
        try {
            final CvtLicenseInfo licenseInfo = this.api.getLicenseInfo();
            return JAXBUtil.marshall(licenseInfo).getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT License Info");
            return null;
        }
    }

    /**
     * Read counterpart of setLoggerConfig; both exchange CvtLoggerConfig as XML.
     */
    @Override
    public String getLoggerConfig() {
        try {
            final CvtLoggerConfig loggerConfig = this.api.getLoggerConfig();
            return JAXBUtil.marshall(loggerConfig).getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Logger Config");
            return null;
        }
    }

    /**
     * Read counterpart of updateMaxUniverse; both exchange a Universe as XML.
     */
    @Override
    public String getMaxUniverse() {
        try {
            final Universe universe = this.api.getMaxUniverse();
            XmlContent content = JAXBUtil.marshall(universe);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall Universe");
            return null;
        }
    }
    
    /**
     * Same conversions as getDeviceMeters, with the meter type string turned into a MeterInfoType.
     */
    @Override
    public String getMeterSubscription(final int hostId, final String egmId, final String meterType) {
        return convert(this.api.getMeterSubscription(HostId.getInstance(hostId), EgmId.getInstance(egmId), MeterInfoType.getInstance(meterType)));
    }

    /**
     * className chooses which screen info the delegate returns. Null comes back in three cases:
     * the delegate has none, the class cannot be resolved, or marshalling fails, and the caller
     * cannot tell these apart.
     */
    @Override @SuppressWarnings(UNCHECKED)
    public String getScreenInfo(final String className) {
        try {
            final Class<? extends CvtScreenInfo> clazz = (Class<? extends CvtScreenInfo>) ClassUtil.forName(className);
            final CvtScreenInfo screenInfo = this.api.getScreenInfo(clazz);
            // Checked before marshalling so that a missing screen info gives null instead of
            // reaching JAXBUtil.marshall.
            if (screenInfo == null) {
                return null;
            }
            final XmlContent content = JAXBUtil.marshall(screenInfo);
            return content.getContent();
        } catch (final ClassUtilException | JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall screen info");
            return null;
        }
    }

    /**
     * The MXBean operation name differs from the api method it calls; the result is marshalled
     * like the other getters.
     */
    @Override
    public String getSecurityManagerConfigWrapper() {
        try {
            final CvtSecurityManagerConfig screenInfo = this.api.getSecurityManagerConfig();
            final XmlContent content = JAXBUtil.marshall(screenInfo);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall CVT Security Manager Config wrapper");
            return null;
        }
    }

    /**
     * The URL string from the delegate is returned as is, with no XML wrapping. The test case id
     * is built with TestCaseId.newInstance outside any try.
     */
    @Override
    public String getTcdUrl(String testCaseId) {
        return this.api.getTcdUrl(TestCaseId.newInstance(testCaseId));
    }
    
    /**
     * Marshals the delegate's TestCaseErrors, or returns null if marshalling fails.
     */
    @Override
    public String getTestCaseErrors() {
        try {
            final TestCaseErrors errors = this.api.getTestCaseErrors();
            XmlContent content = JAXBUtil.marshall(errors);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to handle Test Case Errors");
            return null;
        }
    }

    /**
     * A null from the delegate for this session is passed on as null before any marshalling is
     * tried.
     */
    @Override
    public String getTestSessionResults(final String testSessionId) {
        try {
            final CvtScreenInfo28 info = this.api.getTestSessionResults(new TestSessionId(testSessionId));
            if (info == null) {
                return null;
            }
            final XmlContent content = JAXBUtil.marshall(info);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to handle Screen Info 28");
            return null;
        }
    }

    /**
     * Like getCommConfigTemplate, this relies on the template's own toXml and catches nothing.
     */
    @Override
    public String getTestSessionTemplate(final String id) {
        final TestSessionTemplate template = this.api.getTestSessionTemplate(id);
        final XmlContent content = template.toXml();
        return content.getContent();
    }

    @Override
    public String getTestSessionTemplateCatalogEntries() {
        try {
            final TestSessionTemplateCatalogEntries entries = this.api.getTestSessionTemplateCatalogEntries();
            final XmlContent content = JAXBUtil.marshall(entries);
            return content.getContent();
        } catch (final JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to marshall Test Session Template Catalog Entries");
            return null;
        }
    }

    /**
     * Unmarshalling of the request and marshalling of the collection share one try, so a failure
     * in either step gives the same logged message and a null result.
     */
    @Override
    public String getTranscript(final String content) {
        try {
            final T2TranscriptRequest request = JAXBUtil.unmarshall(T2TranscriptRequest.class, new XmlContent(content));
            final T2MessageCollection collection = this.api.getTranscript(request);
            return JAXBUtil.marshall(collection).getContent();
        } catch (final JAXBUtilsUnmarshallException | JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to handle transcript request");
            return null;
        }
    }
    
    /**
     * Same two-way pattern as getTranscript, with a request that selects the transcript by test
     * case.
     */
    @Override
    public String getTranscriptForTestCases(final String content) {
        try {
            final GetTranscriptForTestCasesRequest request =
                    JAXBUtil.unmarshall(GetTranscriptForTestCasesRequest.class, new XmlContent(content));
            final T2MessageCollection collection = this.api.getTranscriptForTestCases(request);
            return JAXBUtil.marshall(collection).getContent();
        } catch (final JAXBUtilsUnmarshallException | JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to handle transcript request");
            return null;
        }
    }

    /**
     * Same two-way pattern as getTranscript, with a request that selects the transcript by test
     * exception.
     */
    @Override
    public String getTranscriptForTestExceptions(String content) {
        try {
            final GetTranscriptForTestExceptionsRequest request =
                    JAXBUtil.unmarshall(GetTranscriptForTestExceptionsRequest.class, new XmlContent(content));
            final T2MessageCollection collection = this.api.getTranscriptForTestExceptions(request);
            return JAXBUtil.marshall(collection).getContent();
        } catch (final JAXBUtilsUnmarshallException | JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to handle transcript request");
            return null;
        }
    }

    /**
     * Void notification forwarded without arguments; screenIsReady is the per-screen variant.
     */
    @Override
    public void guiIsReady() {
        this.api.guiIsReady();
    }
    
    /**
     * Overloaded with the String-alias variant below. The boolean second parameter selects this
     * one, and each forwards to the api method with the matching signature.
     */
    @Override
    public String importCertificate(final String fileName, final boolean toClientKeystore) {
        return convert(this.api.importCertificate(fileName, toClientKeystore));
    }
    
    @Override
    public String importCertificate(final String fileName, final String alias) {
        return convert(this.api.importCertificate(fileName, alias));
    }

    @Override
    public String importMasterTestCaseFilter(final String fileName) {
        return convert(this.api.importMasterTestCaseFilter(fileName));
    }

    /**
     * Unlike the export calls, this returns the marshalled ImportTestCaseTranscriptResponse rather
     * than an UpdateResult. A failure in either direction yields null.
     */
    @Override
    public String importTestCaseTranscript(String request) {
        try {
            final ImportTestCaseTranscriptRequest r =
                    JAXBUtil.unmarshall(ImportTestCaseTranscriptRequest.class, new XmlContent(request));
            final ImportTestCaseTranscriptResponse response = this.api.importTestCaseTranscript(r);
            return JAXBUtil.marshall(response).getContent();
        } catch (JAXBUtilsMarshallException | JAXBUtilsUnmarshallException e) {
            // The full raw request XML is included in the log text, which helps when diagnosing a
            // payload that failed to parse.
            errorf(e, "Unable to process Import request: %s", request);
            return null;
        }
    }
    
    /**
     * The paused and in-progress flags are returned as primitive booleans straight from the
     * delegate.
     */
    @Override
    public boolean isCvtEnginePaused() {
        return this.api.isCvtEnginePaused();
    }

    @Override
    public boolean isTestSessionInProgress() {
        return this.api.isTestSessionInProgress();
    }

    @Override
    public String loadLicense(final String fileName) {
        return convert(this.api.loadLicense(fileName));
    }

    /**
     * Returns the delegate's string unchanged.
     */
    @Override
    public String ping() {
        return this.api.ping();
    }

    /**
     * Takes selection criteria as XML and returns the recalculated universe as CvtScreenInfo11
     * XML. Either conversion failing gives null.
     */
    @Override
    public String recalculateStandaloneUniverse(final String content) {
        try {
            final CvtTestSelectionCriteria criteria = JAXBUtil.unmarshall(CvtTestSelectionCriteria.class, new XmlContent(content));
            final CvtScreenInfo11 screenInfo = this.api.recalculateStandaloneUniverse(criteria);
            return JAXBUtil.marshall(screenInfo).getContent();
        } catch (final JAXBUtilsUnmarshallException | JAXBUtilsMarshallException ex) {
            errorf(ex, "Unable to process standalone universe");
            return null;
        }
    }
    
    /**
     * Unmarshals a single Certificate. On failure it returns null, whereas setCertificateAsDefault
     * returns an UpdateResult.
     */
    @Override
    public String removeCertificate(final String content) {
        try {
            final CvtKeystores.CvtKeystore.Certificate certificate =
                    JAXBUtil.unmarshall(CvtKeystores.CvtKeystore.Certificate.class, new XmlContent(content));
            final UpdateResult result = this.api.removeCertificate(certificate);
            return convert(result);
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to process Remove Certificate method");
            return null;
        }
    }

    /**
     * The whole configuration is unmarshalled and forwarded; the delegate's UpdateResult is
     * marshalled by convert.
     */
    @Override
    public String requestCertificateViaScep(final String content) {
        try {
            final CvtSecurityManagerConfig config = JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, new XmlContent(content));
            final UpdateResult result = this.api.requestCertificateViaScep(config);
            return convert(result);
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to process Security Manager Config");
            return null;
        }
    }
    
    /**
     * Void reset with no arguments and no reported result.
     */
    @Override
    public void resetConfiguration() {
        this.api.resetConfiguration();
    }

    /**
     * Parsing goes through CommConfigTemplate.getInstance rather than JAXBUtil, so the catch is
     * for that factory's own exception. The overloaded api save is chosen by the template's type.
     */
    @Override
    public String saveCommConfigTemplate(final String content) {
        try {
            final CommConfigTemplate template = CommConfigTemplate.getInstance(new XmlContent(content));
            return convert(this.api.save(template));
        } catch (final CommConfigTemplateException ex) {
            errorf(ex, "Unable to unmarshall Comm Config Template");
            // The message names no specific type; saveTestSessionTemplate returns the same text.
            return convert(new UpdateResult("Unable to unmarshall item"));
        }
    }

    /**
     * Mirrors saveCommConfigTemplate, using TestSessionTemplate.getInstance and its exception
     * type.
     */
    @Override
    public String saveTestSessionTemplate(final String content) {
        try {
            final TestSessionTemplate template = TestSessionTemplate.getInstance(new XmlContent(content));
            return convert(this.api.save(template));
        } catch (final TestSessionTemplateException ex) {
            errorf(ex, "Unable to unmarshall Test Session Template");
            return convert(new UpdateResult("Unable to unmarshall item"));
        }
    }

    @Override
    public void screenIsReady(final String screenName) {
        this.api.screenIsReady(screenName);
    }
    
    /**
     * eodBase is passed through as a long with no range check here.
     */
    @Override
    public String setAuditMeterSubscription(int hostId, String egmId, long eodBase) {
        return convert(this.api.setAuditMeterSubscription(HostId.getInstance(hostId), EgmId.getInstance(egmId), eodBase));
    }
    
    /**
     * On bad XML it returns an UpdateResult with the error text rather than null, so callers
     * always receive parseable XML.
     */
    @Override
    public String setBindAddresses(final String content) {
        try {
            final CvtBindAddresses bindAddresses = JAXBUtil.unmarshall(CvtBindAddresses.class, new XmlContent(content));
            return convert(this.api.setBindAddresses(bindAddresses));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall CvtBindAddresses");
            return convert(new UpdateResult("Unable to unmarshall CvtBindAddresses"));
        }
    }
    
    /**
     * The local uses the imported short name Certificate, which is the same nested type that
     * removeCertificate spells out in full.
     */
    @Override
    public String setCertificateAsDefault(final String content) {
        try {
            final Certificate certificate =
                    JAXBUtil.unmarshall(CvtKeystores.CvtKeystore.Certificate.class, new XmlContent(content));
            return convert(this.api.setCertificateAsDefault(certificate));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall Certificate");
            return convert(new UpdateResult("Unable to unmarshall Certificate"));
        }
    }

    /**
     * The numeric message id is wrapped in MessageIdType, and the comment text is forwarded
     * unchanged.
     */
    @Override
    public void setComment(final String testSessionId, final String egmId, final long messageId, final String comment) {
        this.api.setComment(new TestSessionId(testSessionId), EgmId.getInstance(egmId), new MessageIdType(messageId), comment);
    }
    
    /**
     * The id must be GUID-parseable; the constructor runs outside any try, so a bad id propagates.
     */
    @Override
    public String setCurrentTestSessionTemplate(final String id) {
        return convert(this.api.setCurrentTestSessionTemplate(new GUID(id)));
    }
    
    /**
     * The mode string is converted with CvtTestMode.newInstance, outside any try.
     */
    @Override
    public String setCvtTestMode(final String cvtTestMode) {
        return convert(this.api.setCvtTestMode(CvtTestMode.newInstance(cvtTestMode)));
    }

    @Override
    public String setDeviceSelectionMode(final String deviceSelection) {
        return convert(this.api.setDeviceSelectionMode(DeviceSelectionMode.getInstance(deviceSelection)));
    }

    /**
     * On failure the returned UpdateResult carries the UNABLE_TO_UNMARSHALL_SCREEN_INFO text, even
     * though the payload is a logger configuration.
     */
    @Override
    public String setLoggerConfig(final String content) {
        try {
            final CvtLoggerConfig obj = JAXBUtil.unmarshall(CvtLoggerConfig.class, new XmlContent(content));
            return convert(this.api.setLoggerConfig(obj));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall CvtLoggerConfig");
            return convert(new UpdateResult(UNABLE_TO_UNMARSHALL_SCREEN_INFO));
        }
    }

    /**
     * Void counterpart of getScreenInfo: it resolves the class from its name, unmarshals into it
     * and hands it to the delegate. Failures are only logged.
     */
    @Override @SuppressWarnings(UNCHECKED)
    public void setScreenInfo(final String className, final String screenInfo) {
        try {
            final Class<? extends CvtScreenInfo> clazz = (Class<? extends CvtScreenInfo>) ClassUtil.forName(className);
            final CvtScreenInfo obj = (CvtScreenInfo) JAXBUtil.unmarshall(clazz, new XmlContent(screenInfo));
            this.api.setScreenInfo(obj);
        } catch (final ClassUtilException | JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall screen info");
        }
    }

    /**
     * Returns an UpdateResult on unmarshalling failure, unlike the certificate operations that
     * take the same configuration type and return null.
     */
    @Override
    public String setSecurityManagerConfig(final String content) {
        try {
            final CvtSecurityManagerConfig config = JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, new XmlContent(content));
            return convert(this.api.setSecurityManagerConfig(config));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall security manager config");
            return convert(new UpdateResult("Unable to unmarshall security manager config"));
        }
    }

    /**
     * On failure the result carries the UNABLE_TO_UNMARSHALL_SCREEN_INFO text, as setLoggerConfig
     * does.
     */
    @Override
    public String startExport(final String content) {
        try {
            final CvtExportResultsRequest obj = JAXBUtil.unmarshall(CvtExportResultsRequest.class, new XmlContent(content));
            return convert(this.api.startExport(obj));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall CvtExportResultsInfo");
            return convert(new UpdateResult(UNABLE_TO_UNMARSHALL_SCREEN_INFO));
        }
    }
    
    /**
     * Unmarshals the save request; an unmarshalling failure is reported as an UpdateResult naming
     * the request type.
     */
    @Override
    public String testSessionResultSave(final String content) {
        try {
            final TestSessionResultSaveRequest info = JAXBUtil.unmarshall(TestSessionResultSaveRequest.class, new XmlContent(content));
            return convert(this.api.testSessionResultSave(info));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall TestSessionResultSaveRequest");
            return convert(new UpdateResult("Unable to unmarshall TestSessionResultSaveRequest"));
        }
    }
    
    /**
     * The MXBean name uses "Templates" in the plural, while the forwarded api method is
     * testSessionTemplateExport.
     */
    @Override
    public String testSessionTemplatesExport(final String content) {
        try {
            final TestSessionTemplateExportRequest info = JAXBUtil.unmarshall(TestSessionTemplateExportRequest.class, new XmlContent(content));
            return convert(this.api.testSessionTemplateExport(info));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall TestSessionTemplateExportRequest");
            return convert(new UpdateResult("Unable to unmarshall TestSessionTemplateExportRequest"));
        }
    }
    
    /**
     * Void: an unparseable options payload is logged and the delegate is not called.
     */
    @Override
    public void updateCvtRuntimeOptions(final String content) {
        try {
            final CvtRuntimeOptions obj = JAXBUtil.unmarshall(CvtRuntimeOptions.class, new XmlContent(content));
            this.api.updateCvtRuntimeOptions(obj);
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall CvtRuntimeOptions");
        }
    }

    /**
     * A null payload skips class resolution entirely and tells the delegate to update the named
     * screen with no data. For example, ("results", anything, null) forwards ("results", null)
     * without reading className.
     */
    @Override @SuppressWarnings(UNCHECKED)
    public String updateDataByScreen(final String screenName, final String className, final String screenInfo) {
        if (screenInfo == null) {
            // The cast fixes the static type of the null argument, so the call resolves to the
            // updateData variant that takes a CvtScreenInfo.
            return convert(this.api.updateData(screenName, (CvtScreenInfo) null));
        }
        
        try {
            final Class<? extends CvtScreenInfo> clazz = (Class<? extends CvtScreenInfo>) ClassUtil.forName(className);
            final CvtScreenInfo obj = (CvtScreenInfo) JAXBUtil.unmarshall(clazz, new XmlContent(screenInfo));
            return convert(this.api.updateData(screenName, obj));
        } catch (final ClassUtilException | JAXBUtilsUnmarshallException ex) {
            errorf(ex, UNABLE_TO_UNMARSHALL_SCREEN_INFO);
            return convert(new UpdateResult(UNABLE_TO_UNMARSHALL_SCREEN_INFO));
        }
    }
    
    /**
     * Unlike updateDataByScreen there is no null shortcut and no screen name. The payload always
     * goes through class resolution and unmarshalling first.
     */
    @Override @SuppressWarnings(UNCHECKED)
    public String updateDataNew(final String className, final String screenInfo) {
        try {
            final Class<? extends CvtScreenInfo> clazz = (Class<? extends CvtScreenInfo>) ClassUtil.forName(className);
            final CvtScreenInfo obj = (CvtScreenInfo) JAXBUtil.unmarshall(clazz, new XmlContent(screenInfo));
            return convert(this.api.updateDataNew(obj));
        } catch (final ClassUtilException | JAXBUtilsUnmarshallException ex) {
            errorf(ex, UNABLE_TO_UNMARSHALL_SCREEN_INFO);
            return convert(new UpdateResult(UNABLE_TO_UNMARSHALL_SCREEN_INFO));
        }
    }

    /**
     * Void forward identifying the EGM by host number and EGM id string.
     */
    @Override
    public void updateEgm(final int hostId, final String egmId) {
        this.api.updateEgm(HostId.getInstance(hostId), EgmId.getInstance(egmId));
    }

    /**
     * A parse failure gives null rather than an UpdateResult, unlike most other update calls.
     */
    @Override
    public String updateMaxUniverse(final String universe) {
        try {
            final Universe u = JAXBUtil.unmarshall(Universe.class, new XmlContent(universe));
            return convert(this.api.updateMaxUniverse(u));
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall Universe");
            return null;
        }
    }
    
    @Override
    public String verifyComponents(int hostId,
            String egmId,
            String gatVerificationRequestList, 
            long timeout) {
        try {
            
            // Java evaluates arguments left to right, so the host and EGM ids are built before the
            // request list is unmarshalled. If unmarshalling throws, the delegate is never called;
            // timeout is forwarded as given.
            return convert(this.api.verifyComponents(HostId.getInstance(hostId),
                    EgmId.getInstance(egmId), 
                    JAXBUtil.unmarshall(GatVerificationRequestList.class, new XmlContent(gatVerificationRequestList)),
                    timeout));
                     
        } catch (final JAXBUtilsUnmarshallException ex) {
            errorf(ex, "Unable to unmarshall verification request list.");
            return null;
        }   
    }

    /**
     * Null input yields null rather than marshalled XML, so callers can tell "no result" apart
     * from an empty one.
     */
    private String convert(final CvtScreenInfo23 screenInfo23) {
        if (screenInfo23 == null) {
            return null;
        }
        try {
            final XmlContent content = JAXBUtil.marshall(screenInfo23);
            return content.getContent();
        } catch (final Exception ex) {
            errorf(ex, "Unable to marshall Screen Info 23: %s", screenInfo23);
            // The fallback is the same empty UpdateData element that the UpdateResult overload
            // returns, even though the input here was screen info.
            return "<UpdateData />";
        }
    }
    
    /**
     * No null check: a null result goes straight to JAXBUtil.marshall, and any exception it raises
     * is turned into the fallback below. Every method that returns convert(...) of an UpdateResult
     * therefore always yields a non-null string.
     */
    private String convert(final UpdateResult updateData) {
        try {
            final XmlContent content = JAXBUtil.marshall(updateData);
            return content.getContent();
        } catch (final Exception ex) {
            errorf(ex, "Unable to marshall Update Data: %s", updateData);
            return "<UpdateData />";
        }
    }

}
