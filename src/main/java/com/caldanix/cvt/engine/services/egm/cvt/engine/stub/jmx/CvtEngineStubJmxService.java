/*
 * Connects the engine stub API to a remote engine through an MXBean proxy and converts each typed
 * call into the string-only remote interface and back. init builds the proxy from the configured
 * host and port, every forwarding method uses it, and shutdown releases it, so calls only work
 * between init and shutdown. Outgoing objects become XML through JAXBUtil or their own toXml,
 * identifiers go as raw values, and replies are unmarshalled into the expected type; every
 * UpdateResult reply passes through convert. The private inner API returned by getApi forwards
 * each interface method to the matching package-private method here. Marshalling and parsing
 * failures are logged and returned as null or as a message-bearing UpdateResult; exceptions thrown
 * by the proxy itself are not caught.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub.jmx;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.CvtSecurityManagerConfig;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DeviceSelectionMode;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.TestCaseErrors;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResultsSummary;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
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
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApiMXBean;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtLoggerConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder.Strategy;
import com.caldanix.cvt.engine.services.egm.cvt.engine.demo.CvtEngineServiceDemoConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.stub.CvtEngineStubService;
import com.caldanix.cvt.engine.services.egm.cvt.engine.stub.CvtEngineStubServiceApi;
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
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jaxb.JAXBUtil.JAXBUtilsMarshallException;
import uber.prime.utils.jaxb.JAXBUtil.JAXBUtilsUnmarshallException;
import uber.prime.utils.jmx.JMXUtil;
import uber.prime.utils.jmx.JMXUtilException;

/**
 * The service that will perform calls to the CVT Engine JMX Service.
 */
@PlatformServiceDependency(dependentServices = {CvtEngineServiceConfig.class, CvtEngineServiceDemoConfig.class},
                           allDependenciesRequired = false)
public final class CvtEngineStubJmxService
extends CvtEngineStubService<CvtEngineStubJmxServiceConfig, CvtEngineStubServiceApi>
{
    // Logged when JAXBUtil.marshall fails on an outgoing argument. getCommConfigTemplate and
    // getTestSessionTemplate also log it when their own template parsing fails.
    private static final String MARSHALL_ERROR_MESSAGE = "Unable to marshall object";
    // Shared log text for the getters whose reply string cannot be unmarshalled into the expected
    // type.
    private static final String UNMARSHALL_ERROR_MESSAGE = "Unmarshall to marshall object";
    
    // Created once in the constructor and handed out by every getApi call, so all callers share
    // one forwarding object that reaches remoteApi through the enclosing instance.
    private final CvtEngineStubServiceApiImpl api;
    
    // Not final because the proxy can only be built in init, once configuration is readable. It is
    // null before init and stays null if proxy creation fails on a first start. shutdown releases
    // it but does not clear the field.
    private CvtEngineServiceApiMXBean remoteApi;
    
    /**
     * Required constructor to be a known service.
     *
     * @param config The Platform Service Configuration for this service.
     */
    @ClassUtil.NewInstanceConstructor
    public CvtEngineStubJmxService(final CvtEngineStubJmxServiceConfig config)
    {
        // The base class keeps the config; init later reads the host name and port from it through
        // getConfig.
        super(config);
        // Built eagerly, so getApi never returns null, even before init. Its methods still depend
        // on remoteApi, which only init sets.
        this.api = new CvtEngineStubServiceApiImpl();
    }
    
    @Override
    public CvtEngineStubServiceApi getApi()
    {
        return api;
    }
    
    @Override
    public void init()
    {
        // Base initialisation runs first. The proxy is then created against the host name and port
        // from this service's config.
        super.init();
        try
        {
            // newProxy returns a typed proxy for the engine's API MXBean, found under the fixed
            // ObjectName string passed as the last argument. The same literal is repeated in both
            // log calls below, so a change must be made in all three places.
            remoteApi = JMXUtil.newProxy(CvtEngineServiceApiMXBean.class,
                    getConfig().getJmXHostName(),
                    getConfig().getJmxPort(),
                    "com.caldanix:Thing=CVT Engine,Type=Api");
                    
            // The success log names CvtEngineServiceApi rather than the MXBean interface the proxy
            // implements, with the same host, port and object name used to build it.
            infof("Created %s JMX proxy on %s:%d @ %s",
                    CvtEngineServiceApi.class.getCanonicalName(),
                    getConfig().getJmXHostName(),
                    getConfig().getJmxPort(),
                    "com.caldanix:Thing=CVT Engine,Type=Api");
        }
        catch (JMXUtilException exception)
        {
            // A proxy failure is only logged. init still returns normally and remoteApi keeps its
            // previous value, null on a first start. guiIsReady is the only method here that
            // checks for that before calling through.
            errorf(exception, "Unable to create %s proxy on %s:%d @ %s",
                    CvtEngineServiceApi.class.getCanonicalName(),
                    getConfig().getJmXHostName(),
                    getConfig().getJmxPort(),
                    "com.caldanix:Thing=CVT Engine,Type=Api");
        }
    }
    
    @Override
    public void shutdown()
    {
        // The proxy is released before the base class shuts down. remoteApi still holds the
        // released proxy afterwards, so no forwarding call should follow shutdown.
        JMXUtil.releaseProxySilent(remoteApi);
        super.shutdown();
    }
    
    @Override
    public String toString()
    {
        return "CvtEngineStubJmxService()";
    }
    
    UpdateResult applyCommConfigTemplate(final HostId hostId, final EgmId egmId, final GUID id,
            final Strategy strategy)
    {
        // The remote interface takes only simple values, so host and EGM ids go as getValue, the
        // template GUID as its getGuid string and the strategy as its enum constant name. The
        // engine's XML reply becomes an UpdateResult through convert.
        return convert(remoteApi.applyCommConfigTemplate(hostId.getValue(),
                egmId.getValue(), id.getGuid(), strategy.name()));
    }
    
    CvtScreenInfo23 applyFilters(final DeviceFiltersCollection deviceFilters)
    {
        try
        {
            // The filter collection is sent as XML text. If marshalling throws, the remote engine
            // is never called.
            final XmlContent content = JAXBUtil.marshall(deviceFilters);
            // The reply is parsed by convertToScreenInfo23, which returns null for a null, empty
            // or unparsable reply, so null here has several possible causes.
            return convertToScreenInfo23(remoteApi.applyFilters(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            // Unlike the UpdateResult methods, a marshalling failure here yields plain null, since
            // no CvtScreenInfo23 can carry a message.
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtScreenInfo11 applyTestCaseTemplateToStandAloneUniverse(final String testSessionTemplateId)
    {
        try
        {
            // Calls the remote applyTestSessionTemplateToStandAloneUniverse. The inner API reaches
            // this method from applyTestSessionTemplateToStandaloneUniverse, so three spellings
            // refer to the same operation.
            final String returnContent =
                    remoteApi.applyTestSessionTemplateToStandAloneUniverse(testSessionTemplateId);
            // There is no empty-reply check here, unlike convertToScreenInfo23. Any reply goes
            // straight to JAXBUtil, and a parse failure lands in the catch below.
            return JAXBUtil.unmarshall(CvtScreenInfo11.class, new XmlContent(returnContent));
        }
        catch (JAXBUtilsUnmarshallException ex)
        {
            // The template id is included in the log so a failed apply can be matched to its
            // template. The caller only receives null.
            errorf(ex, "Unable to apply Test Session Template %s to the standalone universe",
                    testSessionTemplateId);
            return null;
        }
    }
    
    UpdateResult cancelSecurityOperation(final String ticket)
    {
        // The ticket string is forwarded unchanged. The engine's reply is turned into an
        // UpdateResult, which never yields null from convert.
        return convert(remoteApi.cancelSecurityOperation(ticket));
    }
    
    UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig config,
            final String fileName)
    {
        try
        {
            // The whole security manager config is sent as XML, with the target file name as a
            // separate plain string argument.
            final XmlContent content = JAXBUtil.marshall(config);
            return convert(remoteApi.createCertificateSigningRequest(content.getContent(), fileName));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtScreenInfo11 createGearBoxUniverse(final String testSessionTemplateId)
    {
        try
        {
            // The template id goes unchanged, and the reply is parsed as CvtScreenInfo11 with no
            // empty check, the same as applyTestCaseTemplateToStandAloneUniverse.
            final String returnContent = remoteApi.createGearBoxUniverse(testSessionTemplateId);
            return JAXBUtil.unmarshall(CvtScreenInfo11.class, new XmlContent(returnContent));
        }
        catch (JAXBUtilsUnmarshallException ex)
        {
            errorf(ex, "Unable to apply Test Session Template %s to the bear box universe",
                    testSessionTemplateId);
            return null;
        }
    }
    
    // Marshalls the config and forwards it. On a marshalling failure this returns null, not an
    // UpdateResult carrying a message.
    UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig config)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(config);
            return convert(remoteApi.createSelfSignedCertificate(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    UpdateResult cvtEnginePause()
    {
        // Pause and stop carry no argument. Like start and resume, the engine's reply is an
        // UpdateResult in XML parsed by convert.
        return convert(remoteApi.cvtEnginePause());
    }
    
    UpdateResult cvtEngineResume(final TestSessionType testSessionType)
    {
        // TestSessionType is sent as name(), so the engine receives the Java constant name;
        // renaming a constant changes what is sent. Other enums in this class are sent through
        // getFacet instead.
        return convert(remoteApi.cvtEngineResume(testSessionType.name()));
    }
    
    UpdateResult cvtEngineStart(final TestSessionType testSessionType)
    {
        // Uses the same name() encoding as cvtEngineResume, so both calls describe the session
        // type identically.
        return convert(remoteApi.cvtEngineStart(testSessionType.name()));
    }
    
    UpdateResult cvtEngineStop()
    {
        return convert(remoteApi.cvtEngineStop());
    }
    
    UpdateResult deleteCommConfigTemplate(final String commConfigTemplateId)
    {
        // Template ids are passed as given strings, with no GUID parsing on this side.
        return convert(remoteApi.deleteCommConfigTemplate(commConfigTemplateId));
    }
    
    UpdateResult deleteTestSessionTemplate(final String testSessionTemplateId)
    {
        return convert(remoteApi.deleteTestSessionTemplate(testSessionTemplateId));
    }
    
    void dutResponse(DutResponse response)
    {
        try
        {
            // A DutResponse is marshalled through its runtime class, so subtype fields are
            // included in the XML.
            final XmlContent content = JAXBUtil.marshall(response);
            // The runtime class's canonical name is sent with the XML, naming the concrete
            // DutResponse subtype rather than the declared parameter type. For a nested class
            // Outer.Inner in package p this is p.Outer.Inner.
            remoteApi.dutResponse(response.getClass().getCanonicalName(), content.getContent());
        }
        catch (JAXBUtilsMarshallException exception)
        {
            // The method is void, so a marshalling failure is visible only in the log and the
            // engine is not called.
            errorf(exception, MARSHALL_ERROR_MESSAGE);
        }
    }
    
    UpdateResult exportCertificate(final CvtKeystores.CvtKeystore.Certificate certificate,
            final String fileName)
    {
        try
        {
            // The certificate overload calls the remote exportCertificateViaCertificate and the
            // config overload below calls exportCertificate. Java picks between them by the
            // argument's compile-time type.
            final XmlContent content = JAXBUtil.marshall(certificate);
            return convert(remoteApi.exportCertificateViaCertificate(content.getContent(), fileName));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            // The certificate's toString is logged instead of the shared message, so the log shows
            // which certificate failed.
            errorf(exception, "Unable to process the certificate %s", certificate);
            return null;
        }
    }
    
    UpdateResult exportCertificate(final CvtSecurityManagerConfig config, final String fileName)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(config);
            // The config overload sends the marshalled security manager config with the file name.
            // The engine works out which certificate to export from that config.
            return convert(remoteApi.exportCertificate(content.getContent(), fileName));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to process the config %s", config);
            return null;
        }
    }
    
    UpdateResult exportDebugLog(final String fileName)
    {
        // Only the target file name is sent. The reply is converted like any other UpdateResult.
        return convert(remoteApi.exportDebugLog(fileName));
    }
    
    UpdateResult exportExceptionTranscript(ExportExceptionTranscriptRequest request)
    {
        try
        {
            // The export request object is marshalled whole, so the file name and selection it
            // carries travel inside the XML rather than as separate arguments.
            final XmlContent content = JAXBUtil.marshall(request);
            return convert(remoteApi.exportExceptionTranscript(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    UpdateResult exportMasterTestCaseFilter(String fileName)
    {
        // Uses the same file-name-only pattern as exportDebugLog and importMasterTestCaseFilter.
        return convert(remoteApi.exportMasterTestCaseFilter(fileName));
    }
    
    UpdateResult exportTestCaseTranscript(ExportTestCaseTranscriptRequest request)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(request);
            // Follows the same pattern as exportExceptionTranscript, but sends the request to the
            // remote exportTestCaseTranscript.
            return convert(remoteApi.exportTestCaseTranscript(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    void forgetEgm(HostId hostId, EgmId egmId)
    {
        // The remote forgetEgm returns nothing, so this call gives no confirmation. Only an
        // exception from the proxy would signal a failure.
        remoteApi.forgetEgm(hostId.getValue(), egmId.getValue());
    }
    
    UpdateResult forgetTestSessionSummary(TestSessionId testSessionId)
    {
        // TestSessionId is sent as toNaturalString. getCvtEngineResultsSummary,
        // getTestSessionResults and setComment use the same form, so all four must agree with the
        // engine's format.
        return convert(remoteApi.forgetTestSessionSummary(testSessionId.toNaturalString()));
    }
    
    CvtBindAddresses getBindAddresses()
    {
        try
        {
            final String content = remoteApi.getBindAddresses();
            // The reply is unmarshalled directly. A null or unparsable reply is logged and
            // returned as null.
            return JAXBUtil.unmarshall(CvtBindAddresses.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId)
    {
        try
        {
            final String content = remoteApi.getCommConfigTemplate(commConfigTemplateId);
            // The template parses itself through CommConfigTemplate.getInstance rather than
            // JAXBUtil, so the catch is for its own CommConfigTemplateException.
            return CommConfigTemplate.getInstance(new XmlContent(content));
        }
        catch (CommConfigTemplateException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries()
    {
        try
        {
            final String content = remoteApi.getCommConfigTemplateCatalogEntries();
            // The catalog XML is unmarshalled into CommConfigTemplateCatalogEntries. Failures are
            // logged and return null, so callers must check for null before iterating.
            return JAXBUtil.unmarshall(CommConfigTemplateCatalogEntries.class,
                    new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CommunicationsConfigProfile getCommunicationsConfigProfile(final HostId hostId,
                                                                final EgmId egmId)
    {
        try
        {
            // The profile is looked up by the host and EGM raw id values, in that argument order.
            final String content =
                remoteApi.getCommunicationsConfigProfile(hostId.getValue(), egmId.getValue());
            return JAXBUtil.unmarshall(CommunicationsConfigProfile.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    UpdateResult getComponentList(final HostId hostId, final EgmId egmId)
    {
        // The component list, descriptor list, device statuses and EGM info all come back as
        // UpdateResult, not as typed data. The requested information is therefore whatever that
        // result carries.
        return convert(remoteApi.getComponentList(hostId.getValue(), egmId.getValue()));
    }
    
    DeviceFiltersCollection getCurrentDeviceFilters()
    {
        try
        {
            final String content = remoteApi.getCurrentDeviceFilters();
            // The current filters come back in the same XML form that applyFilters sends,
            // unmarshalled into DeviceFiltersCollection.
            return JAXBUtil.unmarshall(DeviceFiltersCollection.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    GUID getCurrentTestSessionTemplateId()
    {
        final String currentTestSessionTemplateId = remoteApi.getCurrentTestSessionTemplateId();
        // Only null is screened; a null reply is passed back as null. Any other string goes to the
        // GUID constructor as it is.
        if (currentTestSessionTemplateId == null)
            return null;

        return new GUID(currentTestSessionTemplateId);
    }
    
    CvtEngineResultsSummary getCvtEngineResultsSummary(final TestSessionId testSessionId,
                                                        final boolean errorsOnly)
    {
        try
        {
            // The errorsOnly flag is passed straight to the engine together with the
            // natural-string session id.
            final String content =
                remoteApi.getCvtEngineResultsSummary(testSessionId.toNaturalString(), errorsOnly);
            return JAXBUtil.unmarshall(CvtEngineResultsSummary.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtKeystores getCvtKeystores()
    {
        try
        {
            final String content = remoteApi.getCvtKeystores();
            // The keystore listing is unmarshalled whole. Its nested Certificate entries are the
            // objects that exportCertificate, removeCertificate and setCertificateAsDefault
            // marshall back.
            return JAXBUtil.unmarshall(CvtKeystores.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtRuntimeOptions getCvtRuntimeOptions()
    {
        try
        {
            final String content = remoteApi.getCvtRuntimeOptions();
            // The options are unmarshalled here with JAXBUtil, while updateCvtRuntimeOptions sends
            // them using the object's own toXml.
            return JAXBUtil.unmarshall(CvtRuntimeOptions.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    UpdateResult getDescriptorList(final HostId hostId, final EgmId egmId)
    {
        return convert(remoteApi.getDescriptorList(hostId.getValue(), egmId.getValue()));
    }
    
    UpdateResult getDeviceMeters(final HostId hostId, final EgmId egmId,
                                  final MeterInfoType meterInfoType)
    {
        // MeterInfoType is sent through getFacet rather than name(). getMeterSubscription uses the
        // same encoding.
        return convert(remoteApi.getDeviceMeters(hostId.getValue(), egmId.getValue(),
                meterInfoType.getFacet()));
    }
    
    DeviceSelectionMode getDeviceSelectionMode()
    {
        // Enum.valueOf needs an exact constant name. A reply matching no constant throws
        // IllegalArgumentException, a null reply throws NullPointerException, and neither is
        // caught here.
        return DeviceSelectionMode.valueOf(remoteApi.getDeviceSelectionMode());
    }
    
    UpdateResult getDeviceStatuses(final HostId hostId, final EgmId egmId)
    {
        // This is one of the host-and-EGM queries whose answer is wrapped in an UpdateResult by
        // convert.
        return convert(remoteApi.getDeviceStatuses(hostId.getValue(), egmId.getValue()));
    }
    
    UpdateResult getEgmInfo(final HostId hostId, final EgmId egmId)
    {
        return convert(remoteApi.getEgmInfo(hostId.getValue(), egmId.getValue()));
    }
    
    EngineStatus getEngineStatus()
    {
        try
        {
            final String content = remoteApi.getEngineStatus();
            // The engine status XML is unmarshalled into EngineStatus. A parse failure returns
            // null, so a null here does not tell callers what state the engine is in.
            return JAXBUtil.unmarshall(EngineStatus.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtLicenseInfo getLicenseInfo()
    {
        try
        {
            final String content = remoteApi.getLicenseInfo();
            // License details come back as XML and are unmarshalled into CvtLicenseInfo, or null
            // on failure.
            return JAXBUtil.unmarshall(CvtLicenseInfo.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtLoggerConfig getLoggerConfig()
    {
        try
        {
            final String content = remoteApi.getLoggerConfig();
            // The counterpart of setLoggerConfig: the same CvtLoggerConfig type travels in both
            // directions as XML.
            return JAXBUtil.unmarshall(CvtLoggerConfig.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    Universe getMaxUniverse()
    {
        try
        {
            final String content = remoteApi.getMaxUniverse();
            // Universe is unmarshalled here and marshalled by updateMaxUniverse, so both
            // directions share one XML shape.
            return JAXBUtil.unmarshall(Universe.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    UpdateResult getMeterSubscription(HostId hostId, EgmId egmId, MeterInfoType meterType)
    {
        // The meter subscription request uses the same raw-id and getFacet encoding as
        // getDeviceMeters.
        return convert(remoteApi.getMeterSubscription(hostId.getValue(),
                egmId.getValue(), meterType.getFacet()));
    }
    
    <T extends CvtScreenInfo> T getScreenInfo(final Class<T> clazz)
    {
        try
        {
            // clazz.getName sends the binary class name. For a nested class Outer.Inner in package
            // p this is p.Outer$Inner, with a dollar sign before the nested name.
            final String content = remoteApi.getScreenInfo(clazz.getName());
            
            // A null or empty reply is treated as nothing to return and yields null without
            // calling JAXBUtil, so no error is logged in that case.
            if (content == null || content.isEmpty())
                return null;
            
            // The caller's class token picks the target type, so the result is typed T without a
            // cast. The reply must match that class's XML binding.
            return JAXBUtil.unmarshall(clazz, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtSecurityManagerConfig getSecurityManagerConfigWrapper()
    {
        try
        {
            final String content = remoteApi.getSecurityManagerConfigWrapper();
            // Reached from the inner API's getSecurityManagerConfig. The reply is unmarshalled
            // into the same CvtSecurityManagerConfig type that the security operations marshall.
            return JAXBUtil.unmarshall(CvtSecurityManagerConfig.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    String getTcdUrl(TestCaseId testCaseId)
    {
        // The test case id goes as its raw value, and the engine's string is returned unchanged,
        // null included.
        return remoteApi.getTcdUrl(testCaseId.getValue());
    }
    
    TestCaseErrors getTestCaseErrors()
    {
        try
        {
            final String content = remoteApi.getTestCaseErrors();
            
            // As in getScreenInfo, a null or empty reply returns null without attempting to
            // unmarshall.
            if (content == null || content.isEmpty())
                return null;
            
            return JAXBUtil.unmarshall(TestCaseErrors.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    CvtScreenInfo28 getTestSessionResults(TestSessionId testSessionId)
    {
        try
        {
            final String content =
                remoteApi.getTestSessionResults(testSessionId.toNaturalString());
            
            // A null or empty reply for the given session returns null without logging. Only a
            // non-empty reply that fails to parse is logged.
            if (content == null || content.isEmpty())
                return null;
            
            return JAXBUtil.unmarshall(CvtScreenInfo28.class, new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    TestSessionTemplate getTestSessionTemplate(String testSessionTemplateId)
    {
        try
        {
            final String content = remoteApi.getTestSessionTemplate(testSessionTemplateId);
            // TestSessionTemplate parses itself through getInstance, so its
            // TestSessionTemplateException is caught instead of a JAXBUtil exception.
            return TestSessionTemplate.getInstance(new XmlContent(content));
        }
        catch (TestSessionTemplateException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries()
    {
        try
        {
            final String content = remoteApi.getTestSessionTemplateCatalogEntries();
            // The catalog is unmarshalled with JAXBUtil, unlike single templates, which go through
            // TestSessionTemplate.getInstance.
            return JAXBUtil.unmarshall(TestSessionTemplateCatalogEntries.class,
                    new XmlContent(content));
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    T2MessageCollection getTranscript(T2TranscriptRequest request)
    {
        try
        {
            // The request is marshalled first, and a marshalling failure skips the remote call
            // entirely.
            final XmlContent requestContent = JAXBUtil.marshall(request);
            final String responseContent = remoteApi.getTranscript(requestContent.getContent());
            // A reply that cannot be unmarshalled is logged under a separate message. Both paths
            // return null, so callers cannot tell which stage failed.
            return JAXBUtil.unmarshall(T2MessageCollection.class, new XmlContent(responseContent));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    T2MessageCollection getTranscriptForTestCases(GetTranscriptForTestCasesRequest request)
    {
        try
        {
            // The same three-step pattern as getTranscript: marshall, call the engine, unmarshall
            // a T2MessageCollection, with each failure stage logged separately.
            final XmlContent requestContent = JAXBUtil.marshall(request);
            
            final String responseContent =
                    remoteApi.getTranscriptForTestCases(requestContent.getContent());
                    
            return JAXBUtil.unmarshall(T2MessageCollection.class, new XmlContent(responseContent));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    T2MessageCollection getTranscriptForTestExceptions(GetTranscriptForTestExceptionsRequest request)
    {
        try
        {
            // This follows the same pattern again, calling the engine's test-exceptions transcript
            // method.
            final XmlContent requestContent = JAXBUtil.marshall(request);
            
            final String responseContent =
                    remoteApi.getTranscriptForTestExceptions(requestContent.getContent());
                    
            return JAXBUtil.unmarshall(T2MessageCollection.class, new XmlContent(responseContent));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
        catch (JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, UNMARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    void guiIsReady()
    {
        // This is the only method here that checks remoteApi before using it. When init could not
        // build the proxy, it logs and returns without calling the engine.
        if (remoteApi == null)
        {
            errorf("The remote API is null which is not a good thing.  guiIsReady will not be invoked.");
            return;
        }
        
        remoteApi.guiIsReady();
    }
    
    UpdateResult importCertificate(String fileName, boolean toClientKeystore)
    {
        // The two importCertificate overloads differ only by their second argument, a boolean flag
        // or an alias string, and each calls the matching remote overload.
        return convert(remoteApi.importCertificate(fileName, toClientKeystore));
    }
    
    UpdateResult importCertificate(String fileName, String alias)
    {
        return convert(remoteApi.importCertificate(fileName, alias));
    }
    
    UpdateResult importMasterTestCaseFilter(String fileName)
    {
        // This is the counterpart of exportMasterTestCaseFilter, taking only a file name.
        return convert(remoteApi.importMasterTestCaseFilter(fileName));
    }
    
    ImportTestCaseTranscriptResponse importTestCaseTranscript(ImportTestCaseTranscriptRequest request)
    {
        try
        {
            // The request is marshalled, sent, and its reply unmarshalled into
            // ImportTestCaseTranscriptResponse.
            final XmlContent requestContent = JAXBUtil.marshall(request);
            final String response = remoteApi.importTestCaseTranscript(requestContent.getContent());
            return JAXBUtil.unmarshall(ImportTestCaseTranscriptResponse.class, new XmlContent(response));
        }
        catch (JAXBUtilsMarshallException | JAXBUtilsUnmarshallException exception)
        {
            errorf(exception, "Unable to process Import request: %s", request);
            return null;
        }
    }
    
    boolean isCvtEnginePaused()
    {
        // The boolean state checks return the proxy's value directly, with no conversion.
        return remoteApi.isCvtEnginePaused();
    }
    
    boolean isTestSessionInProgress()
    {
        return remoteApi.isTestSessionInProgress();
    }
    
    UpdateResult loadLicense(final String fileName)
    {
        return convert(remoteApi.loadLicense(fileName));
    }
    
    String ping()
    {
        // The engine's ping string is returned unchanged.
        return remoteApi.ping();
    }
    
    CvtScreenInfo11 recalculateStandAloneUniverse(CvtTestSelectionCriteria criteria)
    {
        try
        {
            // The selection criteria are marshalled, sent to the remote
            // recalculateStandaloneUniverse, and the reply is parsed as CvtScreenInfo11.
            final XmlContent criteriaContent = JAXBUtil.marshall(criteria);
            final String returnContent =
                    remoteApi.recalculateStandaloneUniverse(criteriaContent.getContent());
            return JAXBUtil.unmarshall(CvtScreenInfo11.class, new XmlContent(returnContent));
        }
        catch (JAXBUtilsMarshallException | JAXBUtilsUnmarshallException ex)
        {
            errorf(ex, "Unable to process the standalone universe %s", criteria);
            return null;
        }
    }
    
    UpdateResult removeCertificate(final Certificate certificate)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(certificate);
            // The certificate is identified to the engine by its marshalled XML, the same form
            // used by setCertificateAsDefault and exportCertificate.
            return convert(remoteApi.removeCertificate(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to process the certificate %s", certificate);
            return null;
        }
    }
    
    UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig config)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(config);
            // The config is sent as XML. A marshalling failure logs the config's toString and
            // returns null.
            return convert(remoteApi.requestCertificateViaScep(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to process the config %s", config);
            return null;
        }
    }
    
    void resetConfiguration()
    {
        // The reset carries no payload and returns nothing, so the caller gets no confirmation
        // from the engine.
        remoteApi.resetConfiguration();
    }
    
    UpdateResult save(final CommConfigTemplate profile)
    {
        // Templates serialise themselves through toXml, so this path has no checked marshalling
        // exception to catch. Java picks the save overload by the parameter's compile-time type.
        final XmlContent content = profile.toXml();
        
        return convert(remoteApi.saveCommConfigTemplate(content.getContent()));
    }
    
    UpdateResult save(final TestSessionTemplate profile)
    {
        final XmlContent content = profile.toXml();
        
        // The test session template goes to saveTestSessionTemplate, while the overload above
        // sends to saveCommConfigTemplate.
        return convert(remoteApi.saveTestSessionTemplate(content.getContent()));
    }
    
    void screenIsReady(final String screenName)
    {
        // The screen name string is forwarded unchanged, and the void remote call gives no reply.
        remoteApi.screenIsReady(screenName);
    }
    
    UpdateResult setAuditMeterSubscription(HostId hostId, EgmId egmId, long eodBase)
    {
        // The eodBase long is passed unchanged alongside the raw host and EGM ids.
        return convert(remoteApi.setAuditMeterSubscription(hostId.getValue(), egmId.getValue(), eodBase));
    }
    
    UpdateResult setBindAddresses(final CvtBindAddresses bindAddresses)
    {
        try
        {
            // The bind addresses use the same type that getBindAddresses unmarshalls, so a read,
            // modify and write cycle round-trips through XML.
            final XmlContent content = JAXBUtil.marshall(bindAddresses);
            return convert(remoteApi.setBindAddresses(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall set bind addresses %s", bindAddresses);
            return null;
        }
    }
    
    UpdateResult setCertificateAsDefault(final Certificate certificate)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(certificate);
            // The certificate is marshalled and sent. A marshalling failure returns null rather
            // than an UpdateResult carrying a message.
            return convert(remoteApi.setCertificateAsDefault(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall certificate %s", certificate);
            return null;
        }
    }
    
    void setComment(TestSessionId testSessionId, EgmId egmId, MessageIdType messageId, String comment)
    {
        // The session id goes in its natural-string form and the message id as its raw value. The
        // comment text is passed as given.
        remoteApi.setComment(testSessionId.toNaturalString(), egmId.getValue(),
                messageId.getValue(), comment);
    }
    
    CvtScreenInfo23 setCurrentTestSessionTemplate(final String testSessionTemplateId)
    {
        // The engine replies with screen info, which convertToScreenInfo23 parses, returning null
        // for an empty or bad reply.
        return convertToScreenInfo23(remoteApi.setCurrentTestSessionTemplate(testSessionTemplateId));
    }
    
    CvtScreenInfo23 setCvtTestMode(final CvtTestMode cvtTestMode)
    {
        // CvtTestMode is sent through getFacet. setDeviceSelectionMode below uses the same
        // getFacet encoding.
        return convertToScreenInfo23(remoteApi.setCvtTestMode(cvtTestMode.getFacet()));
    }
    
    CvtScreenInfo23 setDeviceSelectionMode(final DeviceSelectionMode deviceSelection)
    {
        // DeviceSelectionMode is sent through getFacet here, while getDeviceSelectionMode reads
        // the reply with valueOf.
        return convertToScreenInfo23(remoteApi.setDeviceSelectionMode(deviceSelection.getFacet()));
    }
    
    UpdateResult setLoggerConfig(final CvtLoggerConfig config)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(config);
            // The config is marshalled and sent, and the engine's reply is converted.
            return convert(remoteApi.setLoggerConfig(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            // Unlike most methods here, a marshalling failure returns an UpdateResult carrying a
            // message. setLoggerConfig, setSecurityManagerConfig, startExport,
            // testSessionResultSave and testSessionTemplateExport therefore never return null.
            errorf(exception, "Unable to marshall item %s", config);
            return new UpdateResult("Unable to marshall CVT Logger Config");
        }
    }
    
    void setScreenInfo(CvtScreenInfo screenInfo)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(screenInfo);
            // The runtime class's canonical name and the XML are sent together, in the same way as
            // dutResponse.
            remoteApi.setScreenInfo(screenInfo.getClass().getCanonicalName(), content.getContent());
        }
        catch (JAXBUtilsMarshallException exception)
        {
            // The method is void, so a marshalling failure is only logged and the engine keeps its
            // previous screen info.
            errorf(exception, "Unable to marshall screen info %s", screenInfo);
        }
    }
    
    UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig config)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(config);
            return convert(remoteApi.setSecurityManagerConfig(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall security manager config %s", config);
            // Returns a message-bearing UpdateResult in the same way as setLoggerConfig.
            return new UpdateResult("Unable to marshall CVT Security Manager Config");
        }
    }
    
    UpdateResult startExport(final CvtExportResultsRequest info)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(info);
            // The export request is marshalled whole, and the engine's acknowledgement comes back
            // as an UpdateResult.
            return convert(remoteApi.startExport(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall item %s", info);
            return new UpdateResult("Unable to marshall CVT Export Results Info");
        }
    }
    
    UpdateResult testSessionResultSave(final TestSessionResultSaveRequest request)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(request);
            // This follows the same marshall-or-message pattern as startExport, sending to the
            // remote testSessionResultSave.
            return convert(remoteApi.testSessionResultSave(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall item %s", request);
            return new UpdateResult("Unable to marshall Test Session Results Save Request");
        }
    }
    
    
    UpdateResult testSessionTemplateExport(final TestSessionTemplateExportRequest request)
    {
        try
        {
            final XmlContent content = JAXBUtil.marshall(request);
            // Sends to the remote testSessionTemplatesExport, whose name is plural while the local
            // method's name is singular.
            return convert(remoteApi.testSessionTemplatesExport(content.getContent()));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall item %s", request);
            return new UpdateResult("Unable to marshall Test Session Template Export Request");
        }
    }
    
    void updateCvtRuntimeOptions(final CvtRuntimeOptions runtimeOptions)
    {
        // The options serialise themselves through toXml, and the void remote call returns nothing
        // to check.
        remoteApi.updateCvtRuntimeOptions(runtimeOptions.toXml().getContent());
    }
    
    UpdateResult updateData(final String screenName, final CvtScreenInfo screenInfo)
    {
        // A null screenInfo still reaches the engine. The base CvtScreenInfo canonical name is
        // sent with null content, so the engine receives a screen update that carries no data.
        if (screenInfo == null)
        {
            return convert(remoteApi.updateDataByScreen(screenName,
                    CvtScreenInfo.class.getCanonicalName(), null));
        }
        else
        {
            final XmlContent content;
            
            // Only marshalling sits inside this try. The remote call below is outside it, so the
            // catch cannot hide a failure of the call itself.
            try
            {
                content = JAXBUtil.marshall(screenInfo);
            }
            catch (JAXBUtilsMarshallException exception)
            {
                errorf(exception, "Unable to marshall screen info %s", screenInfo);
                // A marshalling failure returns an UpdateResult carrying a message, and the engine
                // is not called.
                return new UpdateResult("Unable to marshall CVT Screen Info");
            }
            
            // The runtime class's canonical name tells the engine which CvtScreenInfo subtype the
            // XML holds.
            return convert(remoteApi.updateDataByScreen(screenName,
                    screenInfo.getClass().getCanonicalName(), content.getContent()));
        }
    }
    
    CvtScreenInfo23 updateDataNew(CvtScreenInfo screenInfo)
    {
        final XmlContent content;
        
        try
        {
            // Unlike updateData, there is no null branch. screenInfo must not be null, because it
            // is marshalled here and its getClass is read below.
            content = JAXBUtil.marshall(screenInfo);
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall screen info %s", screenInfo);
            // A marshalling failure returns null, the same value an empty engine reply produces
            // through convertToScreenInfo23.
            return null;
        }
        
        // The reply is screen info rather than an UpdateResult, and it is parsed by
        // convertToScreenInfo23.
        return convertToScreenInfo23(remoteApi.updateDataNew(screenInfo.getClass().getCanonicalName(),
                content.getContent()));
    }
    
    void updateEgm(final HostId hostId, final EgmId egmId)
    {
        // The ids are sent as raw values, and the void remote call gives no result.
        remoteApi.updateEgm(hostId.getValue(), egmId.getValue());
    }
    
    UpdateResult updateMaxUniverse(final Universe universe)
    {
        final XmlContent content;
        
        try
        {
            // Marshalling is kept in its own try so the remote call is not inside it. A failure
            // returns null rather than an UpdateResult carrying a message.
            content = JAXBUtil.marshall(universe);
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, "Unable to marshall universe %s", universe);
            return null;
        }
        
        return convert(remoteApi.updateMaxUniverse(content.getContent()));
    }
    
    UpdateResult verifyComponents(final HostId hostId, final EgmId egmId,
            final GatVerificationRequestList request, final long timeout)
    {
        try
        {
            // The request is marshalled inline among the arguments, so a failure throws before the
            // remote method runs. The timeout long is passed to the engine unchanged.
            return convert(remoteApi.verifyComponents(hostId.getValue(),
                    egmId.getValue(), JAXBUtil.marshall(request).getContent(), timeout));
        }
        catch (JAXBUtilsMarshallException exception)
        {
            errorf(exception, MARSHALL_ERROR_MESSAGE);
            return null;
        }
    }
    
    /**
     * Converts the String result into the CvtEngineServiceApi.UpdateResult object.
     *
     * @param content The String content that is received.
     *
     * @return The UpdateResult object
     */
    private UpdateResult convert(final String content)
    {
        // convert runs after the remote call has already returned its string, so it only handles a
        // bad reply, never a failure of the call itself.
        try
        {
            final XmlContent inContent = new XmlContent(content);
            return JAXBUtil.unmarshall(UpdateResult.class, inContent);
        }
        catch (Exception e)
        {
            return new UpdateResult("Unable to unmarshall UpdateResult");
        }
    }
    
    /**
     * Converts the String result to the CVT Screen Info 23.
     *
     * @param content The String content that is received.
     *
     * @return The CVT Screen Info 23 object
     */
    private CvtScreenInfo23 convertToScreenInfo23(final String content)
    {
        // A null or empty reply returns null without logging. Only a non-empty reply that fails to
        // parse reaches the catch and is logged.
        if (content == null || content.isEmpty())
        {
            return null;
        }
        else
        {
            try
            {
                final XmlContent inContent = new XmlContent(content);
                return JAXBUtil.unmarshall(CvtScreenInfo23.class, inContent);
            }
            catch (Exception e)
            {
                errorf(e, "Unable to convert the CVT Screen Info 23");
                return null;
            }
        }
    }
    
    /**
     * API implementation that forwards every call to the enclosing service.
     */
    private class CvtEngineStubServiceApiImpl extends CvtEngineStubServiceApiSkeleton
    {
        CvtEngineStubServiceApiImpl()
        {
            super();
        }
        
        /**
         * Each override below calls the package-private method of the enclosing service with the
         * same arguments, where all conversion and error handling take place.
         */
        @Override
        public UpdateResult applyCommConfigTemplate(final HostId hostId, final EgmId egmId,
                final GUID id, final Strategy strategy)
        {
            return CvtEngineStubJmxService.this.applyCommConfigTemplate(hostId, egmId, id, strategy);
        }
        
        @Override
        public CvtScreenInfo23 applyFilters(final DeviceFiltersCollection deviceFilters)
        {
            return CvtEngineStubJmxService.this.applyFilters(deviceFilters);
        }
        
        @Override
        public CvtScreenInfo11 applyTestSessionTemplateToStandaloneUniverse(final String testSessionTemplateId)
        {
            // The interface spells this applyTestSessionTemplateToStandaloneUniverse and the outer
            // method applyTestCaseTemplateToStandAloneUniverse, so a rename must update both
            // sides.
            return CvtEngineStubJmxService.this.applyTestCaseTemplateToStandAloneUniverse(testSessionTemplateId);
        }
        
        @Override
        public UpdateResult cancelSecurityOperation(final String ticket)
        {
            return CvtEngineStubJmxService.this.cancelSecurityOperation(ticket);
        }
        
        @Override
        public UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig config,
                final String fileName)
        {
            return CvtEngineStubJmxService.this.createCertificateSigningRequest(config, fileName);
        }
        
        @Override
        public CvtScreenInfo11 createGearBoxUniverse(final String testSessionTemplateId)
        {
            return CvtEngineStubJmxService.this.createGearBoxUniverse(testSessionTemplateId);
        }
        
        @Override
        public UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig config)
        {
            return CvtEngineStubJmxService.this.createSelfSignedCertificate(config);
        }
        
        @Override
        public UpdateResult cvtEnginePause()
        {
            return CvtEngineStubJmxService.this.cvtEnginePause();
        }
        
        @Override
        public UpdateResult cvtEngineResume(final TestSessionType testSessionType)
        {
            return CvtEngineStubJmxService.this.cvtEngineResume(testSessionType);
        }
        
        @Override
        public UpdateResult cvtEngineStart(final TestSessionType testSessionType)
        {
            return CvtEngineStubJmxService.this.cvtEngineStart(testSessionType);
        }
        
        @Override
        public UpdateResult cvtEngineStop()
        {
            return CvtEngineStubJmxService.this.cvtEngineStop();
        }
        
        @Override
        public UpdateResult deleteCommConfigTemplate(final String id)
        {
            return CvtEngineStubJmxService.this.deleteCommConfigTemplate(id);
        }
        
        @Override
        public UpdateResult deleteTestSessionTemplate(final String id)
        {
            return CvtEngineStubJmxService.this.deleteTestSessionTemplate(id);
        }
        
        @Override
        public void dutResponse(final DutResponse response)
        {
            // This is a void forward, so a marshalling failure in the outer method is invisible to
            // the caller.
            CvtEngineStubJmxService.this.dutResponse(response);
        }
        
        @Override
        public UpdateResult exportCertificate(final Certificate certificate, final String fileName)
        {
            // The overload is resolved here by the Certificate parameter type and reaches the
            // outer certificate variant.
            return CvtEngineStubJmxService.this.exportCertificate(certificate, fileName);
        }
        
        @Override
        public UpdateResult exportCertificate(final CvtSecurityManagerConfig config, final String fileName)
        {
            return CvtEngineStubJmxService.this.exportCertificate(config, fileName);
        }
        
        @Override
        public UpdateResult exportDebugLog(final String fileName)
        {
            return CvtEngineStubJmxService.this.exportDebugLog(fileName);
        }
        
        @Override
        public UpdateResult exportExceptionTranscript(final ExportExceptionTranscriptRequest request)
        {
            return CvtEngineStubJmxService.this.exportExceptionTranscript(request);
        }
        
        @Override
        public UpdateResult exportMasterTestCaseFilter(final String fileName)
        {
            return CvtEngineStubJmxService.this.exportMasterTestCaseFilter(fileName);
        }
        
        @Override
        public UpdateResult exportTestCaseTranscript(final ExportTestCaseTranscriptRequest request)
        {
            return CvtEngineStubJmxService.this.exportTestCaseTranscript(request);
        }
        
        @Override
        public void forgetEgm(final HostId hostId, final EgmId egmId)
        {
            CvtEngineStubJmxService.this.forgetEgm(hostId, egmId);
        }
        
        @Override
        public UpdateResult forgetTestSessionSummary(final TestSessionId testSessionId)
        {
            return CvtEngineStubJmxService.this.forgetTestSessionSummary(testSessionId);
        }
        
        @Override
        public CvtBindAddresses getBindAddresses()
        {
            return CvtEngineStubJmxService.this.getBindAddresses();
        }
        
        @Override
        public CommConfigTemplate getCommConfigTemplate(final String commConfigTemplateId)
        {
            return CvtEngineStubJmxService.this.getCommConfigTemplate(commConfigTemplateId);
        }
        
        @Override
        public CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries()
        {
            return CvtEngineStubJmxService.this.getCommConfigTemplateCatalogEntries();
        }
        
        @Override
        public CommunicationsConfigProfile getCommunicationsConfigProfile(final HostId hostId, final EgmId egmId)
        {
            return CvtEngineStubJmxService.this.getCommunicationsConfigProfile(hostId, egmId);
        }
        
        @Override
        public UpdateResult getComponentList(final HostId hostId, final EgmId egmId)
        {
            return CvtEngineStubJmxService.this.getComponentList(hostId, egmId);
        }
        
        @Override
        public DeviceFiltersCollection getCurrentDeviceFilters()
        {
            return CvtEngineStubJmxService.this.getCurrentDeviceFilters();
        }
        
        @Override
        public GUID getCurrentTestSessionTemplateId()
        {
            // The value passed back may be null when the engine reports no current template.
            return CvtEngineStubJmxService.this.getCurrentTestSessionTemplateId();
        }
        
        @Override
        public CvtEngineResultsSummary getCvtEngineResultsSummary(final TestSessionId testSessionId,
                final boolean errorsOnly)
        {
            return CvtEngineStubJmxService.this.getCvtEngineResultsSummary(testSessionId, errorsOnly);
        }
        
        @Override
        public CvtKeystores getCvtKeystores()
        {
            return CvtEngineStubJmxService.this.getCvtKeystores();
        }
        
        @Override
        public CvtRuntimeOptions getCvtRuntimeOptions()
        {
            return CvtEngineStubJmxService.this.getCvtRuntimeOptions();
        }
        
        @Override
        public UpdateResult getDescriptorList(final HostId hostId, final EgmId egmId)
        {
            return CvtEngineStubJmxService.this.getDescriptorList(hostId, egmId);
        }
        
        @Override
        public UpdateResult getDeviceMeters(final HostId hostId, final EgmId egmId,
                final MeterInfoType meterInfoType)
        {
            return CvtEngineStubJmxService.this.getDeviceMeters(hostId, egmId, meterInfoType);
        }
        
        @Override
        public DeviceSelectionMode getDeviceSelectionMode()
        {
            // IllegalArgumentException or NullPointerException from the outer valueOf call
            // propagates to the caller unchanged.
            return CvtEngineStubJmxService.this.getDeviceSelectionMode();
        }
        
        @Override
        public UpdateResult getDeviceStatuses(final HostId hostId, final EgmId egmId)
        {
            return CvtEngineStubJmxService.this.getDeviceStatuses(hostId, egmId);
        }
        
        @Override
        public UpdateResult getEgmInfo(final HostId hostId, final EgmId egmId)
        {
            return CvtEngineStubJmxService.this.getEgmInfo(hostId, egmId);
        }
        
        @Override
        public EngineStatus getEngineStatus()
        {
            return CvtEngineStubJmxService.this.getEngineStatus();
        }
        
        @Override
        public CvtLicenseInfo getLicenseInfo()
        {
            return CvtEngineStubJmxService.this.getLicenseInfo();
        }
        
        @Override
        public CvtLoggerConfig getLoggerConfig()
        {
            return CvtEngineStubJmxService.this.getLoggerConfig();
        }
        
        @Override
        public Universe getMaxUniverse()
        {
            return CvtEngineStubJmxService.this.getMaxUniverse();
        }
        
        @Override
        public UpdateResult getMeterSubscription(final HostId hostId, final EgmId egmId,
                final MeterInfoType meterType)
        {
            return CvtEngineStubJmxService.this.getMeterSubscription(hostId, egmId, meterType);
        }
        
        @Override
        public <T extends CvtScreenInfo> T getScreenInfo(final Class<T> clazz)
        {
            // The generic class token passes straight through, so the caller's T is preserved.
            return CvtEngineStubJmxService.this.getScreenInfo(clazz);
        }
        
        @Override
        public CvtSecurityManagerConfig getSecurityManagerConfig()
        {
            // The interface's getSecurityManagerConfig is served by the outer
            // getSecurityManagerConfigWrapper.
            return CvtEngineStubJmxService.this.getSecurityManagerConfigWrapper();
        }
        
        @Override
        public String getTcdUrl(final TestCaseId testCaseId)
        {
            return CvtEngineStubJmxService.this.getTcdUrl(testCaseId);
        }
        
        @Override
        public TestCaseErrors getTestCaseErrors()
        {
            return CvtEngineStubJmxService.this.getTestCaseErrors();
        }
        
        @Override
        public CvtScreenInfo28 getTestSessionResults(final TestSessionId testSessionId)
        {
            return CvtEngineStubJmxService.this.getTestSessionResults(testSessionId);
        }
        
        @Override
        public TestSessionTemplate getTestSessionTemplate(final String id)
        {
            return CvtEngineStubJmxService.this.getTestSessionTemplate(id);
        }
        
        @Override
        public TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries()
        {
            return CvtEngineStubJmxService.this.getTestSessionTemplateCatalogEntries();
        }
        
        @Override
        public T2MessageCollection getTranscript(final T2TranscriptRequest request)
        {
            return CvtEngineStubJmxService.this.getTranscript(request);
        }
        
        @Override
        public T2MessageCollection getTranscriptForTestCases(final GetTranscriptForTestCasesRequest request)
        {
            return CvtEngineStubJmxService.this.getTranscriptForTestCases(request);
        }
        
        @Override
        public T2MessageCollection getTranscriptForTestExceptions(final GetTranscriptForTestExceptionsRequest request)
        {
            return CvtEngineStubJmxService.this.getTranscriptForTestExceptions(request);
        }
        
        @Override
        public void guiIsReady()
        {
            // The outer method does the null-proxy check, so this forward is safe to call before
            // init completes.
            CvtEngineStubJmxService.this.guiIsReady();
        }
        
        @Override
        public UpdateResult importCertificate(final String fileName, final boolean toClientKeystore)
        {
            return CvtEngineStubJmxService.this.importCertificate(fileName, toClientKeystore);
        }
        
        @Override
        public UpdateResult importCertificate(final String fileName, final String alias)
        {
            return CvtEngineStubJmxService.this.importCertificate(fileName, alias);
        }
        
        @Override
        public UpdateResult importMasterTestCaseFilter(final String fileName)
        {
            return CvtEngineStubJmxService.this.importMasterTestCaseFilter(fileName);
        }
        
        @Override
        public ImportTestCaseTranscriptResponse importTestCaseTranscript(final ImportTestCaseTranscriptRequest request)
        {
            return CvtEngineStubJmxService.this.importTestCaseTranscript(request);
        }
        
        @Override
        public boolean isCvtEnginePaused()
        {
            return CvtEngineStubJmxService.this.isCvtEnginePaused();
        }
        
        @Override
        public boolean isTestSessionInProgress()
        {
            return CvtEngineStubJmxService.this.isTestSessionInProgress();
        }
        
        @Override
        public UpdateResult loadLicense(final String fileName)
        {
            return CvtEngineStubJmxService.this.loadLicense(fileName);
        }
        
        @Override
        public String ping()
        {
            return CvtEngineStubJmxService.this.ping();
        }
        
        @Override
        public CvtScreenInfo11 recalculateStandaloneUniverse(final CvtTestSelectionCriteria criteria)
        {
            // The interface's recalculateStandaloneUniverse maps to the outer
            // recalculateStandAloneUniverse, whose name differs by one capital letter.
            return CvtEngineStubJmxService.this.recalculateStandAloneUniverse(criteria);
        }
        
        @Override
        public UpdateResult removeCertificate(final Certificate certificate)
        {
            return CvtEngineStubJmxService.this.removeCertificate(certificate);
        }
        
        @Override
        public UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig config)
        {
            return CvtEngineStubJmxService.this.requestCertificateViaScep(config);
        }
        
        @Override
        public void resetConfiguration()
        {
            CvtEngineStubJmxService.this.resetConfiguration();
        }
        
        @Override
        public UpdateResult save(final CommConfigTemplate template)
        {
            // The template's static type picks the outer save overload, which decides whether the
            // engine saves a comm config or a test session template.
            return CvtEngineStubJmxService.this.save(template);
        }
        
        @Override
        public UpdateResult save(final TestSessionTemplate template)
        {
            return CvtEngineStubJmxService.this.save(template);
        }
        
        @Override
        public void screenIsReady(final String screenName)
        {
            CvtEngineStubJmxService.this.screenIsReady(screenName);
        }
        
        @Override
        public UpdateResult setAuditMeterSubscription(final HostId hostId, final EgmId egmId,
                final long eodBase)
        {
            return CvtEngineStubJmxService.this.setAuditMeterSubscription(hostId, egmId, eodBase);
        }
        
        @Override
        public UpdateResult setBindAddresses(final CvtBindAddresses bindAddresses)
        {
            return CvtEngineStubJmxService.this.setBindAddresses(bindAddresses);
        }
        
        @Override
        public UpdateResult setCertificateAsDefault(final Certificate certificate)
        {
            return CvtEngineStubJmxService.this.setCertificateAsDefault(certificate);
        }
        
        @Override
        public void setComment(final TestSessionId testSessionId, final EgmId egmId, final MessageIdType messageId,
                final String comment)
        {
            CvtEngineStubJmxService.this.setComment(testSessionId, egmId, messageId, comment);
        }
        
        @Override
        public CvtScreenInfo23 setCurrentTestSessionTemplate(final GUID id)
        {
            // The interface takes a GUID, but the outer method and the engine take a string, so
            // getGuid converts it here; a null id throws at this point.
            return CvtEngineStubJmxService.this.setCurrentTestSessionTemplate(id.getGuid());
        }
        
        @Override
        public CvtScreenInfo23 setCvtTestMode(final CvtTestMode cvtTestMode)
        {
            return CvtEngineStubJmxService.this.setCvtTestMode(cvtTestMode);
        }
        
        @Override
        public CvtScreenInfo23 setDeviceSelectionMode(final DeviceSelectionMode deviceSelection)
        {
            return CvtEngineStubJmxService.this.setDeviceSelectionMode(deviceSelection);
        }
        
        @Override
        public UpdateResult setLoggerConfig(final CvtLoggerConfig config)
        {
            return CvtEngineStubJmxService.this.setLoggerConfig(config);
        }
        
        @Override
        public void setScreenInfo(final CvtScreenInfo screenInfo)
        {
            CvtEngineStubJmxService.this.setScreenInfo(screenInfo);
        }
        
        @Override
        public UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig config)
        {
            return CvtEngineStubJmxService.this.setSecurityManagerConfig(config);
        }
        
        @Override
        public UpdateResult startExport(final CvtExportResultsRequest info)
        {
            return CvtEngineStubJmxService.this.startExport(info);
        }
        
        @Override
        public UpdateResult testSessionResultSave(final TestSessionResultSaveRequest request)
        {
            return CvtEngineStubJmxService.this.testSessionResultSave(request);
        }
        
        @Override
        public UpdateResult testSessionTemplateExport(final TestSessionTemplateExportRequest request)
        {
            return CvtEngineStubJmxService.this.testSessionTemplateExport(request);
        }
        
        @Override
        public void updateCvtRuntimeOptions(final CvtRuntimeOptions runtimeOptions)
        {
            CvtEngineStubJmxService.this.updateCvtRuntimeOptions(runtimeOptions);
        }
        
        @Override
        public UpdateResult updateData(final String screenName, final CvtScreenInfo screenInfo)
        {
            // A null screenInfo is allowed here and handled by the outer method's null branch.
            return CvtEngineStubJmxService.this.updateData(screenName, screenInfo);
        }
        
        @Override
        public CvtScreenInfo23 updateDataNew(final CvtScreenInfo screenInfo)
        {
            // Unlike updateData, a null screenInfo is not handled by the outer method, so callers
            // must pass a value.
            return CvtEngineStubJmxService.this.updateDataNew(screenInfo);
        }
        
        @Override
        public void updateEgm(final HostId hostId, final EgmId egmId)
        {
            CvtEngineStubJmxService.this.updateEgm(hostId, egmId);
        }
        
        @Override
        public UpdateResult updateMaxUniverse(final Universe universe)
        {
            return CvtEngineStubJmxService.this.updateMaxUniverse(universe);
        }
        
        @Override
        public UpdateResult verifyComponents(final HostId hostId, final EgmId egmId,
                final GatVerificationRequestList request, final long timeout)
        {
            // The timeout is forwarded unchanged, and the outer method marshalls the verification
            // request list.
            return CvtEngineStubJmxService.this.verifyComponents(hostId, egmId, request, timeout);
        }
    }
}
