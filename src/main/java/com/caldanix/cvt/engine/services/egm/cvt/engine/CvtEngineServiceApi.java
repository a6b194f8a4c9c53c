/*
 * Declares the engine's service contract and the XML-bound value types that its operations
 * exchange. The operations cover running test sessions, managing comm-config and test-session
 * templates, certificates and keystores, transcripts and per-EGM queries. Most nested types have
 * two ways in: a constructor for the sending side built from domain objects, and an Element
 * constructor that assigns starting values and then lets XmlUnmarshaller fill the instance from a
 * DOM element, guided by the Jaxb annotations on each field. UpdateResult is the common reply and
 * carries an error flag, a formatted message, exception strings and named string parameters. The
 * transcript request types copy only the identifying fields they need out of TestCaseResult or
 * TestExceptionInfo objects.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.common.security.scep.utils.CertificateUtil;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.CvtSecurityManagerConfig;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DeviceSelectionMode;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseErrors;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestCaseResult;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResultsSummary;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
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
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.xml.JaxbDeviceIdFactory;
import com.caldanix.gsa.g2s.core.types.xml.JaxbEgmIdFactory;
import com.caldanix.gsa.g2s.core.types.xml.JaxbHostIdFactory;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import uber.core.utils.ZipUtil;
import uber.prime.types.Displayable;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbMapAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleMapAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Extends the platform service API, so any implementation must also satisfy that parent's methods.
 * Besides the operations, the interface nests every request and response type that its own
 * signatures use, so those types are addressed as CvtEngineServiceApi.X.
 */
public interface CvtEngineServiceApi extends CvtEgmPlatformServiceApi {
    /**
     * Fixed name string made of a domain part and Thing and Type keys. Anything that looks the API
     * up by name depends on this exact text, so changing it breaks those lookups.
     */
    public static final String OBJECT_NAME = "com.caldanix:Thing=CVT Engine,Type=Api";
    
    /**
     * The strategy argument is HostFinder's nested Strategy type and is passed alongside the host,
     * EGM and template GUID that the template is applied to.
     */
    UpdateResult applyCommConfigTemplate(HostId hostId, EgmId egmId, GUID templateId, HostFinder.Strategy strategy);
    
    /**
     * Returns screen data of type CvtScreenInfo23, the same type that the selection-mode,
     * test-mode and template setters below return.
     */
    CvtScreenInfo23 applyFilters(DeviceFiltersCollection filters);
    
    CvtScreenInfo11 applyTestSessionTemplateToStandaloneUniverse(String templateId);
    
    UpdateResult cancelSecurityOperation(String operation);
    
    UpdateResult createCertificateSigningRequest(CvtSecurityManagerConfig config, String fileName);
    
    /**
     * Takes only a name and returns CvtScreenInfo11, the same screen type that the
     * standalone-universe methods return.
     */
    CvtScreenInfo11 createGearBoxUniverse(final String name);
    
    UpdateResult createSelfSignedCertificate(CvtSecurityManagerConfig config);
    
    /**
     * Pause is paired with cvtEngineResume and isCvtEnginePaused. Unlike start and resume, it
     * takes no session type.
     */
    UpdateResult cvtEnginePause();
    
    /**
     * Resume and start both take a TestSessionType, which is either CONTINUOUS or PAUSE_ON_FAILURE
     * as declared in the enum further down.
     */
    UpdateResult cvtEngineResume(TestSessionType testSessionType);
    
    /**
     * Start carries the InvokedByReflection marker, so its name and signature should stay as they
     * are even where no direct caller is visible.
     */
    @ClassUtil.InvokedByReflection
    UpdateResult cvtEngineStart(TestSessionType testSessionType);
    
    UpdateResult cvtEngineStop();
    
    UpdateResult deleteCommConfigTemplate(String templateId);
    
    UpdateResult deleteTestSessionTemplate(String templateId);
    
    /**
     * Returns nothing, so the caller gets no success or failure report for the DUT response it
     * hands over.
     */
    @ClassUtil.InvokedByReflection
    void dutResponse(DutResponse response);
    
    /**
     * Two overloads share this name. One exports a single listed certificate, the other works from
     * a security-manager config. Java picks between them by the static type of the first argument.
     */
    UpdateResult exportCertificate(final CvtKeystores.CvtKeystore.Certificate certificate, String fileName);
    
    UpdateResult exportCertificate(final CvtSecurityManagerConfig config, String fileName);
    
    UpdateResult exportDebugLog(String fileName);
    
    /**
     * Exception and test-case transcript exports each take a request object defined below that
     * bundles the session id, the file name and one entry per item to export.
     */
    UpdateResult exportExceptionTranscript(ExportExceptionTranscriptRequest request);
    
    UpdateResult exportMasterTestCaseFilter(String fileName);
    
    UpdateResult exportTestCaseTranscript(ExportTestCaseTranscriptRequest request);
    
    /**
     * Unlike most EGM-addressed methods here, forgetEgm returns void rather than an UpdateResult.
     */
    void forgetEgm(HostId hostId, EgmId egmId);
    
    UpdateResult forgetTestSessionSummary(TestSessionId testSessionId);
    
    @ClassUtil.InvokedByReflection
    CvtBindAddresses getBindAddresses();
    
    CommConfigTemplate getCommConfigTemplate(String templateId);
    
    CommConfigTemplateCatalogEntries getCommConfigTemplateCatalogEntries();
    
    CommunicationsConfigProfile getCommunicationsConfigProfile(HostId hostId, EgmId egmId);
    
    /**
     * The EGM queries from here on are addressed by a HostId and EgmId pair and all return an
     * UpdateResult rather than a typed payload.
     */
    UpdateResult getComponentList(HostId hostId, EgmId egmId);
    
    DeviceFiltersCollection getCurrentDeviceFilters();
    
    GUID getCurrentTestSessionTemplateId();
    
    /**
     * The detailed flag is passed straight through to the implementation, which decides how much
     * of the summary to fill.
     */
    CvtEngineResultsSummary getCvtEngineResultsSummary(TestSessionId testSessionId, boolean detailed);
    
    CvtKeystores getCvtKeystores();
    
    CvtRuntimeOptions getCvtRuntimeOptions();
    
    UpdateResult getDescriptorList(HostId hostId, EgmId egmId);
    
    /**
     * Meter reads and meter subscriptions both take a MeterInfoType selector in addition to the
     * host and EGM ids.
     */
    UpdateResult getDeviceMeters(HostId hostId, EgmId egmId, MeterInfoType meterInfoType);
    
    DeviceSelectionMode getDeviceSelectionMode();
    
    UpdateResult getDeviceStatuses(HostId hostId, EgmId egmId);
    
    UpdateResult getEgmInfo(HostId hostId, EgmId egmId);
    
    EngineStatus getEngineStatus();
    
    CvtLicenseInfo getLicenseInfo();
    
    CvtLoggerConfig getLoggerConfig();
    
    Universe getMaxUniverse();
    
    UpdateResult getMeterSubscription(HostId hostId, EgmId egmId, MeterInfoType meterInfoType);
    
    /**
     * The caller passes the class token of the screen type it wants. The result comes back typed
     * as that class, so the caller needs no cast.
     */
    @ClassUtil.InvokedByReflection
    <T extends CvtScreenInfo> T getScreenInfo(Class<T> screenInfoClass);
    
    CvtSecurityManagerConfig getSecurityManagerConfig();
    
    String getTcdUrl(TestCaseId testCaseId);
    
    TestCaseErrors getTestCaseErrors();
    
    CvtScreenInfo28 getTestSessionResults(TestSessionId testSessionId);
    
    TestSessionTemplate getTestSessionTemplate(String templateId);
    
    @ClassUtil.InvokedByReflection
    TestSessionTemplateCatalogEntries getTestSessionTemplateCatalogEntries();
    
    /**
     * Three transcript reads return a T2MessageCollection. The plain form pages by message id for
     * one EGM, and the other two select by test case or by exception range.
     */
    T2MessageCollection getTranscript(T2TranscriptRequest request);
    
    T2MessageCollection getTranscriptForTestCases(GetTranscriptForTestCasesRequest request);
    
    T2MessageCollection getTranscriptForTestExceptions(GetTranscriptForTestExceptionsRequest request);
    
    @ClassUtil.InvokedByReflection
    void guiIsReady();
    
    /**
     * Overloaded on the second parameter. A boolean picks the form that takes a trusted flag, and
     * a String picks the form that takes a password.
     */
    UpdateResult importCertificate(final String fileName, final boolean trusted);
    
    UpdateResult importCertificate(String fileName, String password);
    
    UpdateResult importMasterTestCaseFilter(String fileName);
    
    /**
     * Unlike most operations, this returns its own response type, which carries the error flag and
     * message together with the imported messages and manifest.
     */
    ImportTestCaseTranscriptResponse importTestCaseTranscript(ImportTestCaseTranscriptRequest request);
    
    boolean isCvtEnginePaused();
    
    boolean isTestSessionInProgress();
    
    UpdateResult loadLicense(String fileName);
    
    String ping();
    
    /**
     * The criteria type lives in the egm.types package, unlike the listener types used by the
     * other screen methods.
     */
    CvtScreenInfo11 recalculateStandaloneUniverse(CvtTestSelectionCriteria criteria);
    
    UpdateResult removeCertificate(CvtKeystores.CvtKeystore.Certificate certificate);
    
    UpdateResult requestCertificateViaScep(CvtSecurityManagerConfig config);
    
    void resetConfiguration();
    
    /**
     * Both save overloads return UpdateResult. The compile-time type of the argument decides
     * whether the comm-config or the test-session template form runs.
     */
    UpdateResult save(CommConfigTemplate template);
    
    UpdateResult save(TestSessionTemplate template);
    
    void screenIsReady(String screenName);
    
    /**
     * The interval is a raw long with no unit in the signature, so callers must follow whatever
     * unit the implementation expects.
     */
    UpdateResult setAuditMeterSubscription(HostId hostId, EgmId egmId, long interval);
    
    @ClassUtil.InvokedByReflection
    UpdateResult setBindAddresses(CvtBindAddresses bindAddresses);
    
    UpdateResult setCertificateAsDefault(CvtKeystores.CvtKeystore.Certificate certificate);
    
    /**
     * A comment is keyed by test session, EGM and transcript message id together.
     */
    void setComment(TestSessionId testSessionId, EgmId egmId, MessageIdType messageId, String comment);
    
    @ClassUtil.InvokedByReflection
    CvtScreenInfo23 setCurrentTestSessionTemplate(GUID templateId);
    
    @ClassUtil.InvokedByReflection
    CvtScreenInfo23 setCvtTestMode(CvtTestMode mode);
    
    @ClassUtil.InvokedByReflection
    CvtScreenInfo23 setDeviceSelectionMode(DeviceSelectionMode mode);
    
    UpdateResult setLoggerConfig(CvtLoggerConfig config);
    
    void setScreenInfo(CvtScreenInfo screenInfo);
    
    UpdateResult setSecurityManagerConfig(CvtSecurityManagerConfig config);
    
    UpdateResult startExport(CvtExportResultsRequest request);
    
    UpdateResult testSessionResultSave(TestSessionResultSaveRequest request);
    
    UpdateResult testSessionTemplateExport(TestSessionTemplateExportRequest request);
    
    void updateCvtRuntimeOptions(CvtRuntimeOptions options);
    
    /**
     * The older update path takes a screen name and reports through UpdateResult. updateDataNew
     * below takes only the screen info and returns CvtScreenInfo23.
     */
    @ClassUtil.InvokedByReflection
    UpdateResult updateData(String screenName, CvtScreenInfo screenInfo);
    
    CvtScreenInfo23 updateDataNew(CvtScreenInfo screenInfo);
    
    @ClassUtil.InvokedByReflection
    void updateEgm(HostId hostId, EgmId egmId);
    
    UpdateResult updateMaxUniverse(Universe universe);
    
    /**
     * Takes the whole request list and a timeout in one call, so every component check in the list
     * shares that one timeout.
     */
    UpdateResult verifyComponents(HostId hostId, EgmId egmId, GatVerificationRequestList requests, long timeout);
    
    /**
     * Wrapper that writes its requests as repeated gat-verification-request children under one
     * gat-verification-request-list element.
     */
    @JaxbElement(name = GatVerificationRequestList.ELEMENT_NAME)
    public static class GatVerificationRequestList {
        static final String ELEMENT_NAME = "gat-verification-request-list";
        
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "gat-verification-request", type = CvtEngineServiceApi.GatVerificationRequest.class) })
        private final List<CvtEngineServiceApi.GatVerificationRequest> list;
        
        /**
         * Starts empty. The string passed to CollectionUtil is a label for the list, not content.
         */
        @ClassUtil.NewInstanceConstructor
        public GatVerificationRequestList() {
            this.list = CollectionUtil.newArrayList("list");
        }
        
        /**
         * Appends in call order with no null or duplicate check, so the serialized order matches
         * the order of the add calls.
         */
        public void addGatVerificationRequest(final CvtEngineServiceApi.GatVerificationRequest request) {
            this.list.add(request);
        }
        
        /**
         * Package-private, and returns the field itself, so changes the caller makes to the
         * returned list also change this object.
         */
        List<CvtEngineServiceApi.GatVerificationRequest> getList() {
            return this.list;
        }
    }
    
    /**
     * One component check: a required component id plus optional start and end offsets and a salt,
     * each written as an XML attribute.
     */
    @JaxbElement(name = GatVerificationRequest.ELEMENT_NAME)
    public static class GatVerificationRequest {
        static final String ELEMENT_NAME = "gat-verification-request";
        
        @JaxbElementAttributeAnnotation(name = "component-id", required = true)
        private final String componentId;
        @JaxbElementAttributeAnnotation(name = "start-offset", required = false, defaultValue = "0")
        private final long startOffset;
        @JaxbElementAttributeAnnotation(name = "end-offset", required = false, defaultValue = "-1")
        private final long endOffset;
        @JaxbElementAttributeAnnotation(name = "salt", required = false, defaultValue = "")
        private final String salt;
        
        /**
         * Assigns the same values as the annotation defaults: an empty id and salt, start 0 and
         * end -1. An instance built this way therefore matches one read from XML with no
         * attributes.
         */
        @ClassUtil.NewInstanceConstructor
        public GatVerificationRequest() {
            this.componentId = "";
            this.salt = "";
            this.startOffset = 0;
            this.endOffset = -1;
        }
        
        /**
         * The salt comes before the two offsets here, while the fields are declared with the
         * offsets first. Swapping argument positions compiles without error only if the types line
         * up, so check the order at call sites.
         */
        public GatVerificationRequest(final String componentId, final String salt, final long startOffset, final long endOffset) {
            this.componentId = componentId;
            this.salt = salt;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }
        
        /**
         * The getters are package-private, so only code in this package can read a request's
         * contents.
         */
        String getComponentId() {
            return this.componentId;
        }
        
        long getEndOffset() {
            return this.endOffset;
        }
        
        String getSalt() {
            return this.salt;
        }
        
        long getStartOffset() {
            return this.startOffset;
        }
    }
    
    /**
     * Common reply for most operations. A result counts as a failure through the error flag, while
     * the exception strings and name/value parameters can accompany either outcome.
     */
    @JaxbElement(name = UpdateResult.ELEMENT_NAME)
    public static class UpdateResult {
        /**
         * Holds the exception texts. getSize and isEmpty are the UberCollection view over that
         * list.
         */
        @JaxbElement(name = Exceptions.ELEMENT_NAME)
        public static class Exceptions implements UberCollection {
            static final String ELEMENT_NAME = "exceptions";
            
            @JaxbSimpleListAnnotation(name = "exception", valueType = String.class)
            private final List<String> exceptions;
            
            /**
             * Programmatic instances get their list from CollectionUtil's concurrent factory,
             * while the Element constructor below uses a plain ArrayList that the unmarshaller
             * fills.
             */
            Exceptions() {
                this.exceptions = CollectionUtil.newConcurrentArrayList("exceptions");
            }
            
            @ClassUtil.NewInstanceConstructor
            Exceptions(final Element root) {
                // The list has to exist before unmarshall runs, because the simple-list annotation
                // fills an existing list rather than assigning the final field.
                this.exceptions = new ArrayList<String>();
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            @ClassUtil.InvokedByReflection
            public int getSize() {
                return this.exceptions.size();
            }
            
            @ClassUtil.InvokedByReflection
            public boolean isEmpty() {
                return this.exceptions.isEmpty();
            }
            
            void add(final String exception) {
                this.exceptions.add(exception);
            }
            
            /**
             * Adds every string from the given collection in its iteration order, and keeps
             * duplicates.
             */
            void addAll(final Collection<String> exceptions) {
                this.exceptions.addAll(exceptions);
            }
            
            /**
             * Returns the live list, so UpdateResult.getExceptions exposes this same list to
             * callers.
             */
            Collection<String> getExceptions() {
                return this.exceptions;
            }
        }
        
        /**
         * Ordered name/value pairs stored as strings. Calendar values go in and out through
         * DateUtil's XML date format, so every value is text once it is stored.
         */
        @JaxbElement(name = Parameters.ELEMENT_NAME)
        public static class Parameters {
            
            /**
             * One pair, written as a parameter element with a required name attribute and an
             * optional value attribute.
             */
            @JaxbElement(name = Parameter.ELEMENT_NAME)
            public static class Parameter {
                static final String ELEMENT_NAME = "parameter";
                
                @JaxbElementAttributeAnnotation(name = "name", required = true)
                private final String name;
                @JaxbElementAttributeAnnotation(name = "value", required = false, defaultValue = "")
                private final String value;
                
                /**
                 * Both fields are final, so they get null here to satisfy Java's
                 * definite-assignment rule before the unmarshaller fills them from root.
                 */
                @ClassUtil.NewInstanceConstructor
                Parameter(final Element root) {
                    this.name = null;
                    this.value = null;
                    new XmlUnmarshaller().unmarshall(this, root);
                }
                
                /**
                 * Stores the calendar as XML date text. getParam with a Calendar default turns it
                 * back with DateUtil.parseXML.
                 */
                Parameter(final String name, final Calendar value) {
                    this.name = name;
                    this.value = DateUtil.formatXML(value);
                }
                
                Parameter(final String name, final String value) {
                    this.name = name;
                    this.value = value;
                }
                
                String getName() {
                    return this.name;
                }
                
                String getValue() {
                    return this.value;
                }
            }
            
            static final String ELEMENT_NAME = "parameters";
            
            @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = Parameter.ELEMENT_NAME, type = Parameter.class) })
            private final List<Parameter> parameters;
            
            /**
             * Programmatic Parameters start with an empty list that setParam appends to.
             */
            Parameters() {
                this.parameters = CollectionUtil.newConcurrentArrayList("parameters");
            }
            
            @ClassUtil.NewInstanceConstructor
            Parameters(final Element root) {
                this.parameters = new ArrayList<Parameter>();
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            /**
             * Maps each pair to its name in list order. Duplicates survive: after
             * setParam("a","1") and setParam("a","2") this returns [a, a].
             */
            List<String> getNames() {
                return this.parameters.stream().map(Parameter::getName).collect(Collectors.toList());
            }
            
            /**
             * Reuses the String lookup with a null default, so a missing name returns
             * defaultValue. A stored value is handed to DateUtil.parseXML, which expects the text
             * that DateUtil.formatXML produced.
             */
            Calendar getParam(final String name, final Calendar defaultValue) {
                final String value = this.getParam(name, (String)null);
                if (value == null) {
                    return defaultValue;
                }
                return DateUtil.parseXML(value);
            }
            
            /**
             * Linear scan in which the first matching name wins. Because setParam appends instead
             * of replacing, setParam("x","1") followed by setParam("x","2") makes getParam("x", d)
             * return "1". A null name matches nothing and returns the default.
             */
            String getParam(final String name, final String defaultValue) {
                for (final Parameter parameter : this.parameters) {
                    if (parameter.getName().equals(name)) {
                        return parameter.getValue();
                    }
                }
                return defaultValue;
            }
            
            /**
             * Appends a new pair even if the name is already present. The earlier value keeps
             * winning in getParam.
             */
            void setParam(final String name, final Calendar value) {
                this.parameters.add(new Parameter(name, value));
            }
            
            void setParam(final String name, final String value) {
                this.parameters.add(new Parameter(name, value));
            }
        }
        
        /**
         * The same OK text appears as DEFAULT_MESSAGE, in the message annotation's default, and in
         * the no-argument and Element constructors. Change all of them together.
         */
        static final String ELEMENT_NAME = "update-result";
        static final String DEFAULT_MESSAGE = "Everything is OK";
        @JaxbElementAttributeAnnotation(name = "error", required = false, defaultValue = "false")
        private final boolean error;
        @JaxbElementAttributeAnnotation(name = "message", required = false, defaultValue = "Everything is OK")
        private final String message;
        /**
         * With ignoreIfEmpty, a result that has no exception strings writes no exceptions element
         * at all.
         */
        @JaxbElementObjectAnnotation(name = "exceptions", required = false, ignoreIfEmpty = true)
        private final Exceptions exceptions;
        /**
         * Marked required, so every serialized result carries a parameters element even when it
         * has no pairs.
         */
        @JaxbElementObjectAnnotation(name = "parameters", required = true)
        private final Parameters parameters;
        
        /**
         * Success result: error false, the OK message, and empty parameter and exception holders.
         */
        public UpdateResult() {
            this(false, "Everything is OK", new Object[0]);
        }
        
        /**
         * Main constructor that the others chain to. The message is passed through TextUtil.format
         * with args, and both holders start empty.
         */
        public UpdateResult(final boolean error, final String msg, final Object... args) {
            this.error = error;
            this.message = TextUtil.format(msg, args);
            this.parameters = new Parameters();
            this.exceptions = new Exceptions();
        }
        
        /**
         * The result stays a success (error false) while it carries exception texts. Callers must
         * check hasExceptions as well as isError.
         */
        public UpdateResult(final Collection<String> exceptions) {
            this(false, "Everything is OK", new Object[0]);
            this.exceptions.addAll(exceptions);
        }
        
        /**
         * parameters gets null and exceptions an empty holder before unmarshalling. A root without
         * a parameters child therefore leaves parameters null, and getParam or setParam would then
         * have nothing to delegate to.
         */
        @ClassUtil.NewInstanceConstructor
        public UpdateResult(final Element root) {
            this.error = false;
            this.message = "Everything is OK";
            this.parameters = null;
            this.exceptions = new Exceptions();
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Overload resolution matters here. new UpdateResult("Failed {0}", x) lands on this
         * constructor and yields error true, while new UpdateResult(false, "text") lands on the
         * boolean form. The text is formatted here, and the chained call then formats it again
         * with no arguments.
         */
        public UpdateResult(final String msg, final Object... args) {
            this(true, TextUtil.format(msg, args), new Object[0]);
        }
        
        /**
         * Can be called after construction, so a success result can gather exception texts as work
         * proceeds.
         */
        public void addException(final String exception) {
            this.exceptions.add(exception);
        }
        
        /**
         * Hands out the Exceptions holder's live list rather than a copy.
         */
        @ClassUtil.InvokedByReflection
        public Collection<String> getExceptions() {
            return this.exceptions.getExceptions();
        }
        
        @ClassUtil.InvokedByReflection
        public String getMessage() {
            return this.message;
        }
        
        /**
         * Both getParam overloads delegate to the Parameters holder, so the first-match rule and
         * the date parsing described there apply.
         */
        public Calendar getParam(final String name, final Calendar defaultValue) {
            return this.parameters.getParam(name, defaultValue);
        }
        
        public String getParam(final String name, final String defaultValue) {
            return this.parameters.getParam(name, defaultValue);
        }
        
        public List<String> getParameterNames() {
            return this.parameters.getNames();
        }
        
        /**
         * True once any exception text is present, whatever the error flag says.
         */
        public boolean hasExceptions() {
            return !this.exceptions.isEmpty();
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isError() {
            return this.error;
        }
        
        /**
         * Calendar and String setters both append, and neither replaces an earlier value with the
         * same name.
         */
        public void setParam(final String name, final Calendar value) {
            this.parameters.setParam(name, value);
        }
        
        public void setParam(final String name, final String value) {
            this.parameters.setParam(name, value);
        }
        
        /**
         * Shows only the flag and message. Exception texts and parameters are left out of log
         * output.
         */
        @Override
        public String toString() {
            return "UpdateResult( error=" + this.error + ", message=" + this.message + " )";
        }
    }
    
    /**
     * Holds a list of bind-address strings and a list of HostDefinition entries. Both are
     * serialized under one bind-addresses element.
     */
    @JaxbElement(name = CvtBindAddresses.ELEMENT_NAME2)
    public static class CvtBindAddresses implements UberCollection {
        
        /**
         * One host endpoint. The url field is kept alongside its parts and is rebuilt by updateUrl
         * when the host id, protocol, port or path setter runs.
         */
        @JaxbElement(name = HostDefinition.ELEMENT_NAME3)
        public static class HostDefinition {
            static final String ELEMENT_NAME3 = "host-definition";
            
            @JaxbElementAttributeAnnotation(name = "bind-address", required = false, defaultValue = "127.0.0.1")
            private String bindAddress;
            
            @JaxbElementAttributeAnnotation(name = "host-id", required = true, factory = JaxbHostIdFactory.class)
            private HostId hostId;
            
            /**
             * The default is the literal text inside the quotes, not the value of a HostType
             * constant.
             */
            @JaxbElementAttributeAnnotation(name = "host-type", required = false, defaultValue = "HostType.OWNER_STR")
            private HostType hostType;
            
            @JaxbElementAttributeAnnotation(name = "path", required = false, defaultValue = "/")
            private String path;
            
            @JaxbElementAttributeAnnotation(name = "port", required = false, defaultValue = "47101")
            private int port;
            
            @JaxbElementAttributeAnnotation(name = "protocol", required = false, defaultValue = "http")
            private String protocol;
            
            /**
             * The only volatile field. A thread that reads url sees the latest value written by
             * updateUrl or a constructor without extra locking.
             */
            @JaxbElementAttributeAnnotation(name = "url", required = true)
            private volatile String url;
            
            /**
             * Copies every part, including the url, from the skeleton's BindAddress as it stands.
             * The url is not recomputed here.
             */
            HostDefinition(final CvtEngineServiceSkeleton.BindAddress bindAddress) {
                this.hostType = bindAddress.getHostType();
                this.hostId = bindAddress.getHostId();
                this.protocol = bindAddress.getProtocol();
                this.bindAddress = bindAddress.getBindAddress();
                this.port = bindAddress.getPort();
                this.path = bindAddress.getPath();
                this.url = bindAddress.getUrl();
            }
            
            /**
             * Every field is non-final, so these assignments are plain starting values that the
             * unmarshaller replaces with root's attributes.
             */
            @ClassUtil.NewInstanceConstructor
            HostDefinition(final Element root) {
                this.hostType = null;
                this.hostId = null;
                this.protocol = null;
                this.bindAddress = null;
                this.port = 0;
                this.path = null;
                this.url = null;
                this.hostType = null;
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            /**
             * Same copy as the BindAddress constructor, but from a host map entry.
             * CvtBindAddresses.add(HostMapEntry) uses it.
             */
            HostDefinition(final CvtHostMap.HostMapEntry entry) {
                this.hostType = entry.getHostType();
                this.hostId = entry.getHostId();
                this.protocol = entry.getProtocol();
                this.bindAddress = entry.getBindAddress();
                this.port = entry.getPort();
                this.path = entry.getPath();
                this.url = entry.getUrl();
            }
            
            @ClassUtil.InvokedByReflection
            public String getBindAddress() {
                return this.bindAddress;
            }
            
            @ClassUtil.InvokedByReflection
            public HostId getHostId() {
                return this.hostId;
            }
            
            @ClassUtil.InvokedByReflection
            public HostType getHostType() {
                return this.hostType;
            }
            
            @ClassUtil.InvokedByReflection
            public String getPath() {
                return this.path;
            }
            
            @ClassUtil.InvokedByReflection
            public int getPort() {
                return this.port;
            }
            
            @ClassUtil.InvokedByReflection
            public String getProtocol() {
                return this.protocol;
            }
            
            @ClassUtil.InvokedByReflection
            public String getUrl() {
                return this.url;
            }
            
            public void setBindAddress(final String bindAddress) {
                this.bindAddress = bindAddress;
            }
            
            /**
             * Each of these four setters stores its value and then calls updateUrl, so url follows
             * the new protocol, port, path or host id at once.
             */
            public void setHostId(final HostId hostId) {
                this.hostId = hostId;
                this.updateUrl();
            }
            
            public void setPath(final String path) {
                this.path = path;
                this.updateUrl();
            }
            
            public void setPort(final int port) {
                this.port = port;
                this.updateUrl();
            }
            
            public void setProtocol(final String protocol) {
                this.protocol = protocol;
                this.updateUrl();
            }
            
            @Override
            public String toString() {
                return "HostDefinition( hostId=" + this.hostId + ", url=" + this.url + " )";
            }
            
            private void updateUrl() {
                this.url = this.protocol + "://" + this.bindAddress + ":" + this.port + this.path;
            }
        }
        
        static final String ELEMENT_NAME2 = "bind-addresses";
        
        @JaxbSimpleListAnnotation(name = "bind-address", valueType = String.class)
        private final List<String> bindAddresses;
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "host-definition", type = HostDefinition.class) })
        private final List<HostDefinition> hostDefinitions;
        
        /**
         * Both lists start empty. The Element constructor below creates the same two lists before
         * unmarshalling into them.
         */
        public CvtBindAddresses() {
            this.bindAddresses = CollectionUtil.newConcurrentArrayList("bindAddresses");
            this.hostDefinitions = CollectionUtil.newConcurrentArrayList("hostDefinitions");
        }
        
        @ClassUtil.NewInstanceConstructor
        public CvtBindAddresses(final Element root) {
            this.bindAddresses = CollectionUtil.newConcurrentArrayList("bindAddresses");
            this.hostDefinitions = CollectionUtil.newConcurrentArrayList("hostDefinitions");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Wraps the entry in a new HostDefinition and appends it without checking whether that
         * host id is already present.
         */
        public void add(final CvtHostMap.HostMapEntry entry) {
            this.hostDefinitions.add(new HostDefinition(entry));
        }
        
        /**
         * Scans the definitions in order and calls equals on each definition's host id. It returns
         * true at the first match, and false for an empty list.
         */
        public boolean doesHostExist(final HostId hostId) {
            for (final HostDefinition hostDefinition : this.hostDefinitions) {
                if (hostDefinition.getHostId().equals(hostId)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Returns the first definition whose host type equals the argument, or null when none
         * does. Callers must handle null, and later definitions of the same type are never
         * returned.
         */
        public HostDefinition getHostDefinition(final HostType hostType) {
            for (final HostDefinition hostDefinition : this.hostDefinitions) {
                if (hostDefinition.getHostType().equals(hostType)) {
                    return hostDefinition;
                }
            }
            return null;
        }
        
        /**
         * Returns the live list, so callers that add to or remove from it change this object.
         */
        @ClassUtil.InvokedByReflection
        public Collection<HostDefinition> getHostDefinitions() {
            return this.hostDefinitions;
        }
        
        @ClassUtil.InvokedByReflection
        @Override
        public int getSize() {
            return this.bindAddresses.size();
        }
        
        @ClassUtil.InvokedByReflection
        @Override
        public boolean isEmpty() {
            return this.bindAddresses.isEmpty();
        }
        
        @Override
        public String toString() {
            return "CvtBindAddresses( bindAddresses=" + this.bindAddresses.size() + " entry(s) )";
        }

        /**
         * Package-private counterpart of add(HostMapEntry) for the skeleton's BindAddress type.
         */
        void add(final CvtEngineServiceSkeleton.BindAddress bindAddress) {
            hostDefinitions.add(new HostDefinition(bindAddress));
        }
    }
    
    /**
     * Pairs a client store and a trusted store. Their titles, set in both constructors, are what
     * isClientKeyStore later checks.
     */
    @JaxbElement(name = CvtKeystores.ELEMENT_NAME)
    public static class CvtKeystores {
        /**
         * validateName is false on this element, unlike the other types here, and the same class
         * is written under both the client-keystore and trusted-keystore names.
         */
        @JaxbElement(name = CvtKeystore.ELEMENT_NAME2, validateName = false)
        public static class CvtKeystore implements UberCollection, Displayable {
            
            /**
             * One keystore entry. Identity, ordering and hashing all rest on the alias alone.
             */
            @JaxbElement(name = Certificate.ELEMENT_NAME3)
            public static class Certificate implements Comparable<CvtKeystores.CvtKeystore.Certificate> {
                static final String ELEMENT_NAME3 = "certificate";
                
                @JaxbElementAttributeAnnotation(name = "alias", required = true)
                private final String alias;
                @JaxbElementAttributeAnnotation(name = "client", required = false, defaultValue = "true")
                private final boolean client;
                @JaxbElementAttributeAnnotation(name = "issuer", required = true)
                private final String issuer;
                @JaxbElementAttributeAnnotation(name = "key-entry", required = false, defaultValue = "true")
                private final boolean keyEntry;
                /**
                 * thumbPrint is read as element text with trimming, so surrounding whitespace in
                 * the XML is dropped.
                 */
                @JaxbElementStringAnnotation(name = "thumb-print", trim = true)
                private final String thumbPrint;
                
                /**
                 * client starts false here while its annotation default is true, so an absent
                 * client attribute yields whichever value the unmarshaller applies.
                 */
                @ClassUtil.NewInstanceConstructor
                public Certificate(final Element root) {
                    this.alias = null;
                    this.issuer = null;
                    this.keyEntry = true;
                    this.thumbPrint = null;
                    this.client = false;
                    new XmlUnmarshaller().unmarshall(this, root);
                }
                
                public Certificate(final boolean client, final String alias, final String issuer, final boolean keyEntry, final String thumbPrint) {
                    this.client = client;
                    this.alias = alias;
                    this.issuer = issuer;
                    this.keyEntry = keyEntry;
                    this.thumbPrint = thumbPrint;
                }
                
                /**
                 * Takes the issuer from the certificate's X500 principal name. thumbPrint holds
                 * display text: the label, the digest, a blank line and then the certificate's
                 * full toString.
                 */
                Certificate(final boolean client, final String alias, final X509Certificate cert, final boolean keyEntry) {
                    this.client = client;
                    this.alias = alias;
                    this.issuer = cert.getIssuerX500Principal().getName();
                    this.keyEntry = keyEntry;
                    this.thumbPrint = "Thumb print : " + CertificateUtil.getThumbPrint(cert) + "\n\n" + cert.toString();
                }
                
                /**
                 * Orders by alias using String.compareTo, so sorting follows the alias text. This
                 * agrees with equals, which also compares alias only.
                 */
                @Override
                public int compareTo(final Certificate obj) {
                    return this.alias.compareTo(obj.alias);
                }
                
                /**
                 * Two certificates with the same alias are equal even if their issuer, client flag
                 * or thumbprint differ.
                 */
                @Override
                public boolean equals(final Object obj) {
                    if (obj == null) {
                        return false;
                    }
                    if (obj == this) {
                        return true;
                    }
                    if (obj instanceof Certificate) {
                        final Certificate certificate = (Certificate)obj;
                        return this.alias.equals(certificate.alias);
                    }
                    return false;
                }
                
                @ClassUtil.InvokedByReflection
                public String getAlias() {
                    return this.alias;
                }
                
                @ClassUtil.InvokedByReflection
                public String getIssuer() {
                    return this.issuer;
                }
                
                @ClassUtil.InvokedByReflection
                public String getThumbPrint() {
                    return this.thumbPrint;
                }
                
                /**
                 * Uses only alias, matching equals. For alias "a" the result is 37*17 + 97 = 726.
                 */
                @Override
                public int hashCode() {
                    int retval = 17;
                    retval = 37 * retval + this.alias.hashCode();
                    return retval;
                }
                
                @ClassUtil.InvokedByReflection
                public boolean isClient() {
                    return this.client;
                }
                
                @ClassUtil.InvokedByReflection
                public boolean isKeyEntry() {
                    return this.keyEntry;
                }
                
                @Override
                public String toString() {
                    return "Certificate( client=" + this.client + ", alias=" + this.alias + ", keyEntry=" + this.keyEntry + " )";
                }
            }
            
            static final String ELEMENT_NAME2 = "cvt-keystore";
            
            /**
             * Non-final so the Element constructor can leave it to the unmarshaller.
             * isClientKeyStore and toDisplayable both read it.
             */
            @JaxbElementAttributeAnnotation(name = "title", required = true)
            private String title;
            /**
             * Keyed by each certificate's getAlias result, which is the same key the add methods
             * use.
             */
            @JaxbMapAnnotation(name = "certificates", keyMethod = "getAlias", valueType = Certificate.class)
            private final Map<String, Certificate> certificates;
            @JaxbElementAttributeAnnotation(name = "default-alias", required = false, defaultValue = "")
            private String defaultAlias;
            
            /**
             * title is not assigned before unmarshall. It is required in the XML, so the root is
             * expected to supply it.
             */
            @ClassUtil.NewInstanceConstructor
            public CvtKeystore(final Element root) {
                this.certificates = CollectionUtil.newTreeMap("certificates", String.class);
                this.defaultAlias = "";
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            CvtKeystore(final String title) {
                this.title = title;
                this.defaultAlias = "";
                this.certificates = CollectionUtil.newTreeMap("certificates", String.class);
            }
            
            /**
             * put keyed by alias, so adding a certificate whose alias is already present replaces
             * the earlier entry.
             */
            void add(final boolean client, final String alias, final String issuer, final boolean keyEntry, final String thumbPrint) {
                final Certificate newCert = new Certificate(client, alias, issuer, keyEntry, thumbPrint);
                this.certificates.put(newCert.getAlias(), newCert);
            }
            
            void add(final boolean client, final String alias, final X509Certificate cert, final boolean keyEntry) {
                final Certificate newCert = new Certificate(client, alias, cert, keyEntry);
                this.certificates.put(newCert.getAlias(), newCert);
            }
            
            /**
             * Returns the map's values view, which follows later puts and removes on this
             * keystore.
             */
            @ClassUtil.InvokedByReflection
            public Collection<Certificate> getCertificates() {
                return this.certificates.values();
            }
            
            @ClassUtil.InvokedByReflection
            public String getDefaultAlias() {
                return this.defaultAlias;
            }
            
            @ClassUtil.InvokedByReflection
            public int getSize() {
                return this.certificates.size();
            }
            
            /**
             * Case-insensitive match against the client title that CvtKeystores gives its client
             * store. Any other title, including the trusted one, gives false.
             */
            @ClassUtil.InvokedByReflection
            public boolean isClientKeyStore() {
                return "Client Key Store".equalsIgnoreCase(this.title);
            }
            
            @ClassUtil.InvokedByReflection
            public boolean isEmpty() {
                return this.certificates.isEmpty();
            }
            
            /**
             * True only when the alias was present and has now been removed.
             */
            public boolean remove(final String alias) {
                return this.certificates.remove(alias) != null;
            }
            
            /**
             * Stores the alias as given, without checking that a certificate with that alias
             * exists in this store.
             */
            public void setDefaultAlias(final String defaultAlias) {
                this.defaultAlias = defaultAlias;
            }
            
            @Override
            public String toDisplayable() {
                return this.title;
            }
            
            @Override
            public String toString() {
                return "CvtKeystore( title=" + this.title + ", certificates=" + this.certificates.size() + " )";
            }
        }
        
        static final String ELEMENT_NAME = "cvt-keystores";
        
        @JaxbElementObjectAnnotation(name = "client-keystore")
        private final CvtKeystore clientKeystore;
        @JaxbElementObjectAnnotation(name = "trusted-keystore")
        private final CvtKeystore trustedKeystore;
        
        /**
         * The titles set here are what isClientKeyStore and toDisplayable later read. The client
         * title must keep matching the text that isClientKeyStore checks.
         */
        public CvtKeystores() {
            this.clientKeystore = new CvtKeystore("Client Key Store");
            this.trustedKeystore = new CvtKeystore("Trusted Key Store");
        }
        
        /**
         * Creates both stores with their titles before unmarshalling, so the child elements are
         * read into existing store objects.
         */
        @ClassUtil.NewInstanceConstructor
        public CvtKeystores(final Element root) {
            this.clientKeystore = new CvtKeystore("Client Key Store");
            this.trustedKeystore = new CvtKeystore("Trusted Key Store");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * The client adders pass client=true and the trusted adders pass false, so each
         * certificate records which store it was added to.
         */
        public void addToClient(final String alias, final String issuer, final boolean keyEntry, final String thumbPrint) {
            this.clientKeystore.add(true, alias, issuer, keyEntry, thumbPrint);
        }
        
        public void addToClient(final String alias, final X509Certificate cert, final boolean keyEntry) {
            this.clientKeystore.add(true, alias, cert, keyEntry);
        }
        
        public void addToTrusted(final String alias, final String issuer, final boolean keyEntry, final String thumbPrint) {
            this.trustedKeystore.add(false, alias, issuer, keyEntry, thumbPrint);
        }
        
        public void addToTrusted(final String alias, final X509Certificate cert, final boolean keyEntry) {
            this.trustedKeystore.add(false, alias, cert, keyEntry);
        }
        
        @ClassUtil.InvokedByReflection
        public CvtKeystore getClientKeystore() {
            return this.clientKeystore;
        }
        
        @ClassUtil.InvokedByReflection
        public CvtKeystore getTrustedKeystore() {
            return this.trustedKeystore;
        }
        
        @Override
        public String toString() {
            return "CvtKeystores( client=" + this.clientKeystore + ", trusted=" + this.trustedKeystore + " )";
        }
    }
    
    /**
     * Passed to start and resume. It has two values: CONTINUOUS and PAUSE_ON_FAILURE.
     */
    public static enum TestSessionType {
        CONTINUOUS, 
        PAUSE_ON_FAILURE;
    }
    
    /**
     * List wrapper that writes each catalog entry as a comm-config-template-catalog-entry child.
     */
    @JaxbElement(name = CommConfigTemplateCatalogEntries.ELEMENT_NAME)
    public static class CommConfigTemplateCatalogEntries {
        
        static final String ELEMENT_NAME = "comm-config-template-catalog-entries";
        
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "comm-config-template-catalog-entry", type = CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry.class) })
        private final List<CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry> entries;
        
        public CommConfigTemplateCatalogEntries() {
            this.entries = CollectionUtil.newConcurrentArrayList("entries");
        }
        
        /**
         * The parenthesized assignment creates the list and then copies the given entries into it,
         * so later changes to the source collection do not reach this object.
         */
        public CommConfigTemplateCatalogEntries(final Collection<CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry> entries) {
            (this.entries = CollectionUtil.newConcurrentArrayList("entries")).addAll(entries);
        }
        
        @ClassUtil.NewInstanceConstructor
        public CommConfigTemplateCatalogEntries(final Element root) {
            this.entries = CollectionUtil.newConcurrentArrayList("entries");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        public void add(final CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry entry) {
            this.entries.add(entry);
        }
        
        /**
         * Returns the live entry list rather than a copy.
         */
        public List<CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry> getEntries() {
            return this.entries;
        }
        
        @Override
        public String toString() {
            return "CommConfigTemplateCatalogEntries( entries=" + this.entries.size() + " )";
        }
    }
    
    /**
     * Outcome of a transcript import. On success it holds the messages, the archive manifest and
     * the test session id. On failure it holds an error message.
     */
    @JaxbElement(name = ImportTestCaseTranscriptResponse.ELEMENT_NAME)
    public static final class ImportTestCaseTranscriptResponse implements UberCollection {
        static final String ELEMENT_NAME = "import-test-case-transcript-response";
        
        @JaxbElementAttributeAnnotation(name = "message", required = false, defaultValue = "")
        private final String message;
        @JaxbElementObjectAnnotation(name = "t2-message-collection", required = false)
        private final T2MessageCollection messages;
        @JaxbElementAttributeAnnotation(name = "error", required = false, defaultValue = "false")
        private final boolean error;
        @JaxbSimpleMapAnnotation(name = "manifest")
        private final Map<String, String> manifest;
        @JaxbElementAttributeAnnotation(name = "test-session-id", required = false, defaultValue = "0")
        private final TestSessionId testSessionId;
        
        /**
         * Failure form: error true, no message collection, an empty manifest and a session id of
         * "0".
         */
        public ImportTestCaseTranscriptResponse(final String exceptionMessage) {
            this.manifest = CollectionUtil.newMap("manifest", String.class);
            this.messages = null;
            this.error = true;
            this.message = exceptionMessage;
            this.testSessionId = new TestSessionId("0");
        }
        
        /**
         * Success form: the manifest is turned into a map, the messages are wrapped in a
         * T2MessageCollection with no selected message, and the session id is read from the
         * manifest's test-session-id entry, falling back to TestSessionId.ZERO's text.
         */
        public ImportTestCaseTranscriptResponse(final ZipUtil.UberManifest manifest, final Collection<TranscriptableMessageImpl> messages) {
            this.manifest = manifest.toMap();
            this.messages = new T2MessageCollection(messages);
            this.testSessionId = new TestSessionId(manifest.getValue("RBG-CVT-Test-Session-ID", TestSessionId.ZERO.toString()));
            this.error = false;
            this.message = "";
        }
        
        /**
         * Starts as a non-error response with an empty manifest and session "0", which the
         * unmarshaller then overwrites from root.
         */
        @ClassUtil.NewInstanceConstructor
        public ImportTestCaseTranscriptResponse(final Element root) {
            this.manifest = CollectionUtil.newMap("manifest", String.class);
            this.messages = null;
            this.error = false;
            this.message = "";
            this.testSessionId = new TestSessionId("0");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        @ClassUtil.InvokedByReflection
        public String getMessage() {
            return this.message;
        }
        
        @ClassUtil.InvokedByReflection
        public T2MessageCollection getMessages() {
            return this.messages;
        }
        
        /**
         * Counts 0 when there is no message collection, as in the failure form.
         */
        @ClassUtil.InvokedByReflection
        public int getSize() {
            if (this.messages == null) {
                return 0;
            }
            return this.messages.getSize();
        }
        
        @ClassUtil.InvokedByReflection
        public TestSessionId getTestSessionId() {
            return this.testSessionId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isEmpty() {
            if (this.messages == null) {
                return false;
            }
            return this.messages.isEmpty();
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isError() {
            return this.error;
        }
    }
    
    /**
     * Carries only the archive file name to import, as a required filename attribute.
     */
    @JaxbElement(name = ImportTestCaseTranscriptRequest.ELEMENT_NAME)
    public static final class ImportTestCaseTranscriptRequest {
        
        static final String ELEMENT_NAME = "import-test-case-transcript-request";
        @JaxbElementAttributeAnnotation(name = "filename", required = true)
        private final String fileName;
        
        @ClassUtil.NewInstanceConstructor
        public ImportTestCaseTranscriptRequest(final Element root) {
            this.fileName = null;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        public ImportTestCaseTranscriptRequest(final String fileName) {
            this.fileName = fileName;
        }
        
        @ClassUtil.InvokedByReflection
        public String getFileName() {
            return this.fileName;
        }
    }
    
    /**
     * Asks for the transcript ranges behind one or more test exceptions, and names the message to
     * select in the returned collection.
     */
    @JaxbElement(name = GetTranscriptForTestExceptionsRequest.ELEMENT_NAME)
    public static class GetTranscriptForTestExceptionsRequest implements UberCollection {
        
        /**
         * One inclusive-or-exclusive range (the implementation decides) of message ids, plus a
         * flag saying whether the range lies in the test session transcript.
         */
        @JaxbElement(name = Request.ELEMENT_NAME2)
        public static class Request {
            static final String ELEMENT_NAME2 = "request";
            
            @JaxbElementAttributeAnnotation(name = "start-message-id", required = true)
            private final MessageIdType startMessageId;
            @JaxbElementAttributeAnnotation(name = "end-message-id", required = true)
            private final MessageIdType endMessageId;
            @JaxbElementAttributeAnnotation(name = "in-test-session-transcript", required = false, defaultValue = "true")
            private final boolean inTestSessionTranscript;
            
            @ClassUtil.NewInstanceConstructor
            public Request(final Element root) {
                this.startMessageId = null;
                this.endMessageId = null;
                this.inTestSessionTranscript = true;
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            /**
             * Copies the start and end ids and the transcript flag from the exception info. The
             * info's own message id is read only by the outer constructor.
             */
            Request(final CvtEngineResultsSummary.TestExceptionInfo textExceptionInfo) {
                this.startMessageId = textExceptionInfo.getStartMessageId();
                this.endMessageId = textExceptionInfo.getEndMessageId();
                this.inTestSessionTranscript = textExceptionInfo.isInTestSessionTranscript();
            }
            
            @ClassUtil.InvokedByReflection
            public MessageIdType getEndMessageId() {
                return this.endMessageId;
            }
            
            @ClassUtil.InvokedByReflection
            public MessageIdType getStartMessageId() {
                return this.startMessageId;
            }
            
            @ClassUtil.InvokedByReflection
            public boolean isInTestSessionTranscript() {
                return this.inTestSessionTranscript;
            }
            
            /**
             * Calls toDisplayable on both ids, so a request whose ids are still null would fail
             * when logged.
             */
            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request").append("( messageIds=[").append(this.startMessageId.toDisplayable()).append(",").append(this.endMessageId.toDisplayable()).append("], inTestSessionTranscript=")
                .append(this.inTestSessionTranscript).append(" )");
                return sb.toString();
            }
        }
        
        static final String ELEMENT_NAME = "get-transcript-for-test-exceptions-request";
        @JaxbElementAttributeAnnotation(name = "test-session-id", required = true)
        private final TestSessionId testSessionId;
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "request", type = Request.class) })
        private final List<Request> requests;
        /**
         * Taken from the exception info's own message id, not from the start of any range.
         */
        @JaxbElementAttributeAnnotation(name = "selected-message-id", required = false, defaultValue = "0")
        private final long selectedMessageId;
        
        /**
         * Final fields get placeholders and the list is created up front, so the unmarshaller can
         * add request children to it.
         */
        @ClassUtil.NewInstanceConstructor
        public GetTranscriptForTestExceptionsRequest(final Element root) {
            this.testSessionId = null;
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            this.selectedMessageId = 0L;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        public GetTranscriptForTestExceptionsRequest(final TestSessionId testSessionId, final Collection<? extends CvtEngineResultsSummary.TestExceptionInfo> textExceptionInfos) {
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            this.testSessionId = testSessionId;
            // The first non-zero message id becomes the selected message
            long smi = 0L;
            // One Request per info, in iteration order. For infos whose message ids are 0, 42 and
            // 7, smi stays 0, becomes 42 and then stays 42. An empty collection leaves both the
            // request list and the selection at 0.
            for (final CvtEngineResultsSummary.TestExceptionInfo textExceptionInfo : textExceptionInfos) {
                this.requests.add(new Request(textExceptionInfo));
                if (smi == 0L) {
                    smi = textExceptionInfo.getMessageId().getValue();
                }
            }
            this.selectedMessageId = smi;
        }
        
        /**
         * Single-info convenience that wraps the info in a one-element list and reuses the
         * collection constructor.
         */
        public GetTranscriptForTestExceptionsRequest(final TestSessionId testSessionId, final CvtEngineResultsSummary.TestExceptionInfo testExceptionInfo) {
            this(testSessionId, Arrays.asList(new CvtEngineResultsSummary.TestExceptionInfo[]{testExceptionInfo}));
        }
        
        @ClassUtil.InvokedByReflection
        public Collection<Request> getRequests() {
            return this.requests;
        }
        
        @ClassUtil.InvokedByReflection
        public long getSelectedMessageId() {
            return this.selectedMessageId;
        }
        
        @ClassUtil.InvokedByReflection
        public int getSize() {
            return this.requests.size();
        }
        
        @ClassUtil.InvokedByReflection
        public TestSessionId getTestSessionId() {
            return this.testSessionId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isEmpty() {
            return this.requests.isEmpty();
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            // Uses toNaturalString for the session id, unlike TestSessionResultSaveRequest, which
            // uses toDisplayable.
            sb.append("GetTranscriptForTestExceptionsRequest").append("( testSessionId=").append(this.testSessionId.toNaturalString()).append(", selectedMessageId=").append(this.selectedMessageId).append(", requests=")
            .append(this.requests.size()).append(" )");
            return sb.toString();
        }
    }
    
    /**
     * Ordered transcript messages plus the id of the message to select when shown. A selection of
     * 0 is the default.
     */
    @JaxbElement(name = T2MessageCollection.ELEMENT_NAME)
    public static class T2MessageCollection implements UberCollection {
        static final String ELEMENT_NAME = "t2-message-collection";
        
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "transcriptable-message", type = TranscriptableMessageImpl.class) })
        private final List<TranscriptableMessageImpl> messages;
        @JaxbElementAttributeAnnotation(name = "selected-message", required = false, defaultValue = "0")
        private final long selectedMessage;
        
        /**
         * Delegates with a selection of 0. The private constructor then copies the given messages
         * into a new list.
         */
        public T2MessageCollection(final Collection<TranscriptableMessageImpl> newMessages) {
            this(0L, newMessages);
        }
        
        @ClassUtil.NewInstanceConstructor
        public T2MessageCollection(final Element root) {
            this.messages = CollectionUtil.newConcurrentArrayList("messages");
            this.selectedMessage = 0L;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Starts empty with a chosen selection. Messages are then added through add or addAll.
         */
        public T2MessageCollection(final long selectedMessage) {
            this.messages = CollectionUtil.newConcurrentArrayList("messages");
            this.selectedMessage = selectedMessage;
        }
        
        /**
         * Kept private, so outside callers either take the 0 selection with a collection or set a
         * selection on an empty one.
         */
        private T2MessageCollection(final long selectedMessage, final Collection<TranscriptableMessageImpl> newMessages) {
            this.selectedMessage = selectedMessage;
            this.messages = CollectionUtil.newConcurrentArrayList("messages");
            this.messages.addAll(newMessages);
        }
        
        public void add(final TranscriptableMessageImpl message) {
            this.messages.add(message);
        }
        
        public void addAll(final Collection<TranscriptableMessageImpl> newMessages) {
            this.messages.addAll(newMessages);
        }
        
        @ClassUtil.InvokedByReflection
        public Collection<TranscriptableMessageImpl> getMessages() {
            return this.messages;
        }
        
        /**
         * The getter keeps its spelling as written, and reflective callers look it up by this
         * exact name.
         */
        @ClassUtil.InvokedByReflection
        public long getSelctedMessage() {
            return this.selectedMessage;
        }
        
        @ClassUtil.InvokedByReflection
        public int getSize() {
            return this.messages.size();
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isEmpty() {
            return this.messages.isEmpty();
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("T2MessageCollection").append("( selectedMessageId=").append(this.selectedMessage).append(", messages=").append(this.messages.size()).append(" )");
            return sb.toString();
        }
    }
    
    /**
     * Names the test cases whose transcripts should be written to a file for one session.
     */
    @JaxbElement(name = ExportTestCaseTranscriptRequest.ELEMENT_NAME)
    public static class ExportTestCaseTranscriptRequest implements UberCollection {
        
        /**
         * Copies the identifying fields of a test case result: device class and id, test case id,
         * functional group and transcript map entry id. Unlike
         * GetTranscriptForTestCasesRequest.Request, it does not take a message id or serial
         * number.
         */
        @JaxbElement(name = TestCaseExportRequest.ELEMENT_NAME2)
        public static class TestCaseExportRequest {
            
            static final String ELEMENT_NAME2 = "request";
            
            @JaxbElementAttributeAnnotation(name = "device-class", required = true)
            private final DeviceClass deviceClass;
            @JaxbElementAttributeAnnotation(name = "device-under-test", required = true, factory = JaxbDeviceIdFactory.class)
            private final DeviceId deviceUnderTest;
            @JaxbElementAttributeAnnotation(name = "test-case-id", required = true)
            private final TestCaseId testCaseId;
            @JaxbElementAttributeAnnotation(name = "functional-group-code", required = true)
            private final FunctionalGroupCode functionalGroupCode;
            @JaxbElementAttributeAnnotation(name = "id-ref", required = true)
            private final TranscriptMap.TranscriptMapEntryId idRef;
            
            @ClassUtil.NewInstanceConstructor
            public TestCaseExportRequest(final Element root) {
                this.deviceClass = null;
                this.testCaseId = null;
                this.functionalGroupCode = null;
                this.deviceUnderTest = null;
                this.idRef = null;
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            TestCaseExportRequest(final TestCaseResult testCaseResult) {
                this.deviceClass = testCaseResult.getDeviceClass();
                this.testCaseId = testCaseResult.getTestCaseId();
                this.functionalGroupCode = testCaseResult.getFunctionalGroupCode();
                this.deviceUnderTest = testCaseResult.getDeviceUnderTest();
                this.idRef = testCaseResult.getIdRef();
            }
            
            @ClassUtil.InvokedByReflection
            public DeviceClass getDeviceClass() {
                return this.deviceClass;
            }
            
            @ClassUtil.InvokedByReflection
            public DeviceId getDeviceUnderTest() {
                return this.deviceUnderTest;
            }
            
            @ClassUtil.InvokedByReflection
            public FunctionalGroupCode getFunctionalGroupCode() {
                return this.functionalGroupCode;
            }
            
            @ClassUtil.InvokedByReflection
            public TranscriptMap.TranscriptMapEntryId getIdRef() {
                return this.idRef;
            }
            
            @ClassUtil.InvokedByReflection
            public TestCaseId getTestCaseId() {
                return this.testCaseId;
            }
            
            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder();
                sb.append("ExportTestCaseTranscriptRequest.TestCaseExportRequest").append("( idRef=").append(this.idRef).append(", device=").append(G2sDeviceIdentifier.Utils.toDisplayable(this.deviceClass, this.deviceUnderTest))
                .append(", testCaseId=").append(this.testCaseId.toDisplayable()).append(" )");
                return sb.toString();
            }
        }
        
        static final String ELEMENT_NAME = "export-test-case-transcript-request";
        /**
         * Non-final, so the Element constructor need not assign it before the unmarshaller does.
         */
        @JaxbElementAttributeAnnotation(name = "test-session-id", required = true)
        private TestSessionId testSessionId;
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "request", type = TestCaseExportRequest.class) })
        private final List<TestCaseExportRequest> requests;
        @JaxbElementAttributeAnnotation(name = "filename", required = true)
        private String fileName;
        
        /**
         * Only the list is created here. The session id and file name stay null unless root
         * supplies them.
         */
        @ClassUtil.NewInstanceConstructor
        public ExportTestCaseTranscriptRequest(final Element root) {
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * The session id and file name pass through ValidateUtils.notNull before anything else.
         * One request is then built per result, in iteration order.
         */
        public ExportTestCaseTranscriptRequest(final TestSessionId testSessionId, final Collection<? extends TestCaseResult> testCaseResults, final String fileName) {
            this.testSessionId = ValidateUtils.notNull(testSessionId);
            this.fileName = ValidateUtils.notNull(fileName);
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            for (final TestCaseResult testCaseResult : testCaseResults) {
                this.requests.add(new TestCaseExportRequest(testCaseResult));
            }
        }
        
        @ClassUtil.InvokedByReflection
        public String getFileName() {
            return this.fileName;
        }
        
        @ClassUtil.InvokedByReflection
        public Collection<TestCaseExportRequest> getRequests() {
            return this.requests;
        }
        
        @ClassUtil.InvokedByReflection
        public int getSize() {
            return this.requests.size();
        }
        
        @ClassUtil.InvokedByReflection
        public TestSessionId getTestSessionId() {
            return this.testSessionId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isEmpty() {
            return this.requests.isEmpty();
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ExportTestCaseTranscriptRequest").append("( testSessionId=").append(this.testSessionId.toNaturalString()).append(", fileName=").append(this.fileName).append(", requests=").append(this.requests.size())
            .append(" )");
            return sb.toString();
        }
    }
    
    /**
     * Describes how to save one session's results: a tag, a software version and a comment, plus
     * flags to include transcript records or keep only errors.
     */
    @JaxbElement(name = TestSessionResultSaveRequest.ELEMENT_NAME)
    public static class TestSessionResultSaveRequest {
        static final String ELEMENT_NAME = "test-session-result-save-request";
        
        @JaxbElementAttributeAnnotation(name = "test-session-id", required = true)
        private final TestSessionId testSessionId;
        @JaxbElementAttributeAnnotation(name = "session-tag", required = false, defaultValue = "")
        private final String sessionTag;
        @JaxbElementAttributeAnnotation(name = "software-version", required = false, defaultValue = "")
        private final String softwareVersion;
        /**
         * Written as a child element with ordinal 1 rather than as an attribute, so multi-line
         * comment text survives.
         */
        @JaxbElementStringAnnotation(name = "comment", ordinal = 1)
        private final String comment;
        @JaxbElementAttributeAnnotation(name = "include-transcript-records", required = false, defaultValue = "false")
        private final boolean includeTranscriptRecords;
        @JaxbElementAttributeAnnotation(name = "save-errors-only", required = false, defaultValue = "false")
        private final boolean saveErrorsOnly;
        
        @ClassUtil.NewInstanceConstructor
        public TestSessionResultSaveRequest(final Element root) {
            this.testSessionId = null;
            this.sessionTag = null;
            this.softwareVersion = null;
            this.comment = null;
            this.includeTranscriptRecords = false;
            this.saveErrorsOnly = false;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Every string argument is checked with ValidateUtils.notNull. The version argument is
         * stored as softwareVersion and serialized under the software-version attribute.
         */
        public TestSessionResultSaveRequest(final TestSessionId testSessionId, final String sessionTag, final String rbgCvtVersion, final String comment, final boolean includeTranscriptRecords, final boolean saveErrorsOnly) {
            this.testSessionId = ValidateUtils.notNull(testSessionId);
            this.sessionTag = ValidateUtils.notNull(sessionTag);
            this.softwareVersion = ValidateUtils.notNull(rbgCvtVersion);
            this.comment = ValidateUtils.notNull(comment);
            this.includeTranscriptRecords = includeTranscriptRecords;
            this.saveErrorsOnly = saveErrorsOnly;
        }
        
        @ClassUtil.InvokedByReflection
        public String getComment() {
            return this.comment;
        }
        
        @ClassUtil.InvokedByReflection
        public String getSessionTag() {
            return this.sessionTag;
        }
        
        @ClassUtil.InvokedByReflection
        public String getSoftwareVersion() {
            return this.softwareVersion;
        }
        
        @ClassUtil.InvokedByReflection
        public TestSessionId getTestSessionId() {
            return this.testSessionId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isIncludeTranscriptRecords() {
            return this.includeTranscriptRecords;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isSaveErrorsOnly() {
            return this.saveErrorsOnly;
        }
        
        /**
         * Shows the session id, tag and version only. The comment and both flags are left out of
         * logs.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("TestSessionResultSaveRequest").append("( testSessionId=").append(this.testSessionId.toDisplayable()).append(", sessionTag='").append(this.sessionTag).append("', softwareVersion='").append(this.softwareVersion).append("' )");
            return sb.toString();
        }
    }
    
    /**
     * Asks for the transcript records of specific test cases within one session.
     */
    @JaxbElement(name = GetTranscriptForTestCasesRequest.ELEMENT_NAME)
    public static class GetTranscriptForTestCasesRequest implements UberCollection {
        
        @JaxbElement(name = Request.ELEMENT_NAME2)
        public static class Request {
            
            static final String ELEMENT_NAME2 = "request";
            
            @JaxbElementAttributeAnnotation(name = "device-class", required = true)
            private final DeviceClass deviceClass;
            @JaxbElementAttributeAnnotation(name = "device-under-test", required = true, factory = JaxbDeviceIdFactory.class)
            private final DeviceId deviceUnderTest;
            @JaxbElementAttributeAnnotation(name = "message-id", required = false, defaultValue = "0")
            private final long messageId;
            @JaxbElementAttributeAnnotation(name = "test-case-id", required = true)
            private final TestCaseId testCaseId;
            @JaxbElementAttributeAnnotation(name = "functional-group-code", required = true)
            private final FunctionalGroupCode functionalGroupCode;
            @JaxbElementAttributeAnnotation(name = "id-ref", required = true)
            private final TranscriptMap.TranscriptMapEntryId idRef;
            @JaxbElementAttributeAnnotation(name = "serial-number", required = false, defaultValue = "0")
            private final long serialNumber;
            
            /**
             * idRef starts at TranscriptMap's ZERO entry id, and both long fields start at 0,
             * matching their annotation defaults.
             */
            @ClassUtil.NewInstanceConstructor
            public Request(final Element root) {
                this.deviceClass = null;
                this.testCaseId = null;
                this.functionalGroupCode = null;
                this.deviceUnderTest = null;
                this.idRef = TranscriptMap.TranscriptMapEntryId.ZERO;
                this.messageId = 0L;
                this.serialNumber = 0L;
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            /**
             * Copies the message id and serial number as well as the identifying fields, so the
             * implementation can locate records more precisely than the export request can.
             */
            Request(final TestCaseResult testCaseResult) {
                this.messageId = testCaseResult.getMessageId();
                this.deviceClass = testCaseResult.getDeviceClass();
                this.testCaseId = testCaseResult.getTestCaseId();
                this.functionalGroupCode = testCaseResult.getFunctionalGroupCode();
                this.deviceUnderTest = testCaseResult.getDeviceUnderTest();
                this.serialNumber = testCaseResult.getSerialNumber();
                this.idRef = testCaseResult.getIdRef();
            }
            
            @ClassUtil.InvokedByReflection
            public DeviceClass getDeviceClass() {
                return this.deviceClass;
            }
            
            @ClassUtil.InvokedByReflection
            public DeviceId getDeviceUnderTest() {
                return this.deviceUnderTest;
            }
            
            @ClassUtil.InvokedByReflection
            public FunctionalGroupCode getFunctionalGroupCode() {
                return this.functionalGroupCode;
            }
            
            @ClassUtil.InvokedByReflection
            public TranscriptMap.TranscriptMapEntryId getIdRef() {
                return this.idRef;
            }
            
            @ClassUtil.InvokedByReflection
            public long getMessageId() {
                return this.messageId;
            }
            
            @ClassUtil.InvokedByReflection
            public long getSerialNumber() {
                return this.serialNumber;
            }
            
            @ClassUtil.InvokedByReflection
            public TestCaseId getTestCaseId() {
                return this.testCaseId;
            }
            
            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder();
                // Calls toDisplayable on the test case id and functional group code, so logging
                // needs both to be non-null.
                sb.append("GetTranscriptForTestCasesRequest.Request").append("( #").append(this.serialNumber).append(", device=").append(G2sDeviceIdentifier.Utils.toDisplayable(this.deviceClass, this.deviceUnderTest))
                .append(", testCaseId=").append(this.testCaseId.toDisplayable()).append(", functionalGroupCode=").append(this.functionalGroupCode.toDisplayable()).append(", idRef=").append(this.idRef).append(" )");
                return sb.toString();
            }
        }
        
        static final String ELEMENT_NAME = "get-transcript-for-test-cases-request";
        @JaxbElementAttributeAnnotation(name = "test-session-id", required = true)
        private final TestSessionId testSessionId;
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "request", type = Request.class) })
        private final List<Request> requests;
        
        @ClassUtil.NewInstanceConstructor
        public GetTranscriptForTestCasesRequest(final Element root) {
            this.testSessionId = null;
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Validates the session id, then adds one Request per result in iteration order. An empty
         * collection gives a request with no entries.
         */
        public GetTranscriptForTestCasesRequest(final TestSessionId testSessionId, final Collection<? extends TestCaseResult> testCaseResults) {
            this.testSessionId = ValidateUtils.notNull(testSessionId);
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            for (final TestCaseResult testCaseResult : testCaseResults) {
                this.requests.add(new Request(testCaseResult));
            }
        }
        
        /**
         * Wraps a single result in a one-element list and reuses the collection constructor.
         */
        public GetTranscriptForTestCasesRequest(final TestSessionId testSessionId, final TestCaseResult testCaseResult) {
            this(testSessionId, Arrays.asList(new TestCaseResult[]{testCaseResult}));
        }
        
        @ClassUtil.InvokedByReflection
        public Collection<Request> getRequests() {
            return this.requests;
        }
        
        @ClassUtil.InvokedByReflection
        public int getSize() {
            return this.requests.size();
        }
        
        @ClassUtil.InvokedByReflection
        public TestSessionId getTestSessionId() {
            return this.testSessionId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isEmpty() {
            return this.requests.isEmpty();
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("GetTranscriptForTestCasesRequest").append("( testSessionId=").append(this.testSessionId.toNaturalString()).append(", requests=").append(this.requests.size()).append(" )");
            return sb.toString();
        }
    }
    
    /**
     * Snapshot of engine identity, license feature flags and bind addresses.
     */
    @JaxbElement(name = EngineStatus.ELEMENT_NAME)
    public static class EngineStatus {
        static final String ELEMENT_NAME = "engine-status";
        
        /**
         * Keeps a reference to the caller's feature map as given, but copies the bind addresses
         * into a new list.
         */
        public EngineStatus(final GUID cvtId, final Map<String, String> licenseFeatures, final Collection<CvtEngineServiceSkeleton.BindAddress> bindAddresses) {
            this.cvtId = cvtId;
            this.licenseFeatures = licenseFeatures;
            this.bindAddresses = CollectionUtil.newConcurrentArrayList("bindAddresses");
            this.bindAddresses.addAll(bindAddresses);
        }
        
        @ClassUtil.NewInstanceConstructor
        public EngineStatus(final Element root) {
            this.cvtId = null;
            this.licenseFeatures = CollectionUtil.newMap("licenseFeatures", String.class);
            this.bindAddresses = CollectionUtil.newConcurrentArrayList("bindAddresses");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        public Collection<CvtEngineServiceSkeleton.BindAddress> getBindAddresses() {
            return this.bindAddresses;
        }
        
        public GUID getCvtId() {
            return this.cvtId;
        }
        
        /**
         * Missing features count as disabled. Boolean.parseBoolean accepts "true" in any case, so
         * "TRUE" enables a feature while "yes" or "1" do not.
         */
        public boolean isLicenseFeatureEnabled(final String featureName) {
            final String value = this.licenseFeatures.get(featureName);
            if (value != null) {
                return Boolean.parseBoolean(value);
            }
            return false;
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("EngineStatus").append("( cvtId=").append(this.cvtId).append(", licenseFeatures=").append(this.licenseFeatures.size()).append(" )");
            return sb.toString();
        }
        
        @JaxbElementAttributeAnnotation(name = "cvt-id", required = true)
        private final GUID cvtId;
        @JaxbSimpleMapAnnotation(name = "license-features")
        private final Map<String, String> licenseFeatures;
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "bind-address", type = CvtEngineServiceSkeleton.BindAddress.class) })
        private final List<CvtEngineServiceSkeleton.BindAddress> bindAddresses;
    }
    
    /**
     * Names the exception ranges whose transcripts should be written to a file for one session.
     */
    @JaxbElement(name = ExportExceptionTranscriptRequest.ELEMENT_NAME)
    public static class ExportExceptionTranscriptRequest implements UberCollection {
        
        @JaxbElement(name = ExceptionExportRequest.ELEMENT_NAME2)
        public static class ExceptionExportRequest {
            
            static final String ELEMENT_NAME2 = "request";
            
            @JaxbElementAttributeAnnotation(name = "start-message-id", required = true)
            private final MessageIdType startMessageId;
            @JaxbElementAttributeAnnotation(name = "end-message-id", required = true)
            private final MessageIdType endMessageId;
            @JaxbElementAttributeAnnotation(name = "in-test-session-transcript", required = false, defaultValue = "true")
            private final boolean isInTestSessionTranscript;
            
            /**
             * Unlike the exceptions-request counterpart, the ids start at MessageIdType.ZERO
             * rather than null.
             */
            @ClassUtil.NewInstanceConstructor
            public ExceptionExportRequest(final Element root) {
                this.startMessageId = MessageIdType.ZERO;
                this.endMessageId = MessageIdType.ZERO;
                this.isInTestSessionTranscript = true;
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            ExceptionExportRequest(final CvtEngineResultsSummary.TestExceptionInfo info) {
                this.startMessageId = info.getStartMessageId();
                this.endMessageId = info.getEndMessageId();
                this.isInTestSessionTranscript = info.isInTestSessionTranscript();
            }
            
            @ClassUtil.InvokedByReflection
            public MessageIdType getEndMessageId() {
                return this.endMessageId;
            }
            
            @ClassUtil.InvokedByReflection
            public MessageIdType getStartMessageId() {
                return this.startMessageId;
            }
            
            @ClassUtil.InvokedByReflection
            public boolean isInTestSessionTranscript() {
                return this.isInTestSessionTranscript;
            }
            
            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder();
                // Appends the ids through their own toString, whereas the other range request uses
                // toDisplayable.
                sb.append("ExportExceptionTranscriptRequest.ExceptionExportRequest").append("( messages=[").append(this.startMessageId).append(",").append(this.endMessageId).append("] )");
                return sb.toString();
            }
        }
        
        static final String ELEMENT_NAME = "export-exception-transcript-request";
        @JaxbElementAttributeAnnotation(name = "test-session-id", required = true)
        private TestSessionId testSessionId;
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "request", type = ExceptionExportRequest.class) })
        private final List<ExceptionExportRequest> requests;
        @JaxbElementAttributeAnnotation(name = "filename", required = true)
        private String fileName;
        
        @ClassUtil.NewInstanceConstructor
        public ExportExceptionTranscriptRequest(final Element root) {
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        /**
         * Validates the session id and file name, then builds one export request per exception
         * info in iteration order.
         */
        public ExportExceptionTranscriptRequest(final TestSessionId testSessionId, final Collection<? extends CvtEngineResultsSummary.TestExceptionInfo> collection, final String fileName) {
            this.testSessionId = ValidateUtils.notNull(testSessionId);
            this.fileName = ValidateUtils.notNull(fileName);
            this.requests = CollectionUtil.newConcurrentArrayList("requests");
            for (final CvtEngineResultsSummary.TestExceptionInfo info : collection) {
                this.requests.add(new ExceptionExportRequest(info));
            }
        }
        
        @ClassUtil.InvokedByReflection
        public String getFileName() {
            return this.fileName;
        }
        
        @ClassUtil.InvokedByReflection
        public Collection<ExceptionExportRequest> getRequests() {
            return this.requests;
        }
        
        @ClassUtil.InvokedByReflection
        public int getSize() {
            return this.requests.size();
        }
        
        @ClassUtil.InvokedByReflection
        public TestSessionId getTestSessionId() {
            return this.testSessionId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isEmpty() {
            return this.requests.isEmpty();
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ExportExceptionTranscriptRequest").append("( testSessionId=").append(this.testSessionId.toNaturalString()).append(", fileName=").append(this.fileName).append(", requests=").append(this.requests.size())
            .append(" )");
            return sb.toString();
        }
    }
    
    /**
     * List wrapper for test-session template catalog entries, written as
     * test-session-template-catalog-entry children.
     */
    @JaxbElement(name = TestSessionTemplateCatalogEntries.ELEMENT_NAME)
    public static class TestSessionTemplateCatalogEntries {
        static final String ELEMENT_NAME = "test-session-template-catalog-entries";
        
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "test-session-template-catalog-entry", type = TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry.class) })
        private final List<TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry> entries;
        
        public TestSessionTemplateCatalogEntries() {
            this.entries = CollectionUtil.newConcurrentArrayList("entries");
        }
        
        /**
         * Copies the given entries into a new list, as the comm-config catalog wrapper does.
         */
        public TestSessionTemplateCatalogEntries(final Collection<TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry> entries) {
            (this.entries = CollectionUtil.newConcurrentArrayList("entries")).addAll(entries);
        }
        
        @ClassUtil.NewInstanceConstructor
        public TestSessionTemplateCatalogEntries(final Element root) {
            this.entries = CollectionUtil.newConcurrentArrayList("entries");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        public void add(final TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry entry) {
            this.entries.add(entry);
        }
        
        @ClassUtil.InvokedByReflection
        public Collection<TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry> getEntries() {
            return this.entries;
        }
        
        @Override
        public String toString() {
            return "TestSessionTemplateCatalogEntries( entries=" + this.entries.size() + " )";
        }
    }
    
    /**
     * Names the templates to export by GUID, together with the target file.
     */
    @JaxbElement(name = TestSessionTemplateExportRequest.ELEMENT_NAME)
    public static class TestSessionTemplateExportRequest {
        
        /**
         * Wraps each GUID so that it is written as its own test-session-template-id element
         * carrying an id attribute.
         */
        @JaxbElement(name = TestSessionTemplateId.ELEMENT_NAME2)
        static class TestSessionTemplateId {
            static final String ELEMENT_NAME2 = "test-session-template-id";
            
            @JaxbElementAttributeAnnotation(name = "id", required = true)
            private final GUID id;
            
            @ClassUtil.NewInstanceConstructor
            TestSessionTemplateId(final Element root) {
                this.id = null;
                new XmlUnmarshaller().unmarshall(this, root);
            }
            
            TestSessionTemplateId(final GUID id) {
                this.id = id;
            }
            
            GUID getId() {
                return this.id;
            }
        }
        
        static final String ELEMENT_NAME = "test-session-template-export-request";
        @JaxbListAnnotation(compositeTypes = { @JaxbElementObjectAnnotation(name = "test-session-template-id", type = TestSessionTemplateId.class) })
        private final List<TestSessionTemplateId> profileIds;
        @JaxbElementAttributeAnnotation(name = "file-name", required = true)
        private String fileName;
        
        /**
         * Wraps each GUID in the given order. The file name is stored without validation.
         */
        public TestSessionTemplateExportRequest(final Collection<GUID> profileIds, final String fileName) {
            this.fileName = fileName;
            this.profileIds = CollectionUtil.newConcurrentArrayList("profileIds");
            for (final GUID profileId : profileIds) {
                this.profileIds.add(new TestSessionTemplateId(profileId));
            }
        }
        
        @ClassUtil.NewInstanceConstructor
        public TestSessionTemplateExportRequest(final Element root) {
            this.profileIds = CollectionUtil.newConcurrentArrayList("profileIds");
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        @ClassUtil.InvokedByReflection
        public String getFileName() {
            return this.fileName;
        }
        
        /**
         * Builds a new list on every call by unwrapping each stored id, so changes to the returned
         * list do not affect the request.
         */
        @ClassUtil.InvokedByReflection
        public Collection<GUID> getProfileIds() {
            final List<GUID> result = CollectionUtil.newConcurrentArrayList("result");
            for (final TestSessionTemplateId profileId : this.profileIds) {
                result.add(profileId.getId());
            }
            return result;
        }
    }
    
    /**
     * One transcript message, kept both as raw content text for serialization and as an XmlContent
     * object for callers.
     */
    @JaxbElement(name = T2Message.ELEMENT_NAME)
    public static class T2Message {
        
        static final String ELEMENT_NAME = "t2-message";
        @JaxbElementStringAnnotation(name = "content")
        private final String messageContent;
        @JaxbElementAttributeAnnotation(name = "message-id", required = true)
        private MessageIdType messageId;
        @JaxbTransient
        private final XmlContent content;
        
        /**
         * Order matters here: content is built only after unmarshall has filled messageContent.
         * Building it earlier would wrap null.
         */
        @ClassUtil.NewInstanceConstructor
        public T2Message(final Element root) {
            this.messageContent = null;
            new XmlUnmarshaller().unmarshall(this, root);
            this.content = new XmlContent(this.messageContent);
        }
        
        /**
         * Takes the text from the given content, so the two representations start in agreement.
         */
        public T2Message(final XmlContent content, final MessageIdType messageId) {
            this.content = content;
            this.messageContent = content.getContent();
            this.messageId = messageId;
        }
        
        @ClassUtil.InvokedByReflection
        public XmlContent getContent() {
            return this.content;
        }
        
        @ClassUtil.InvokedByReflection
        public MessageIdType getMessageId() {
            return this.messageId;
        }
        
        /**
         * Marshals this object. content is marked JaxbTransient, so only the content string and
         * message id are written.
         */
        @ClassUtil.InvokedByReflection
        public XmlContent toXml() {
            return new XmlMarshaller().marshall(this);
        }
    }
    
    /**
     * Record count plus first and last message ids. The no-argument form reports zero records with
     * both ids at ZERO.
     */
    @JaxbElement(name = T2Stats.ELEMENT_NAME)
    public static class T2Stats {
        public static final String ELEMENT_NAME = "t2-stats";
        @JaxbElementAttributeAnnotation(name = "record-count", required = true)
        private final long recordCount;
        @JaxbElementAttributeAnnotation(name = "first-message-id", required = true)
        private final MessageIdType firstMessageId;
        @JaxbElementAttributeAnnotation(name = "last-message-id", required = true)
        private final MessageIdType lastMessageId;
        
        public T2Stats() {
            this(0L, MessageIdType.ZERO, MessageIdType.ZERO);
        }
        
        @ClassUtil.NewInstanceConstructor
        public T2Stats(final Element root) {
            this.recordCount = 0L;
            this.firstMessageId = MessageIdType.ZERO;
            this.lastMessageId = MessageIdType.ZERO;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        public T2Stats(final long recordCount, final MessageIdType firstMessageId, final MessageIdType lastMessageId) {
            this.recordCount = recordCount;
            this.firstMessageId = firstMessageId;
            this.lastMessageId = lastMessageId;
        }
        
        @ClassUtil.InvokedByReflection
        public MessageIdType getFirstMessageId() {
            return this.firstMessageId;
        }
        
        @ClassUtil.InvokedByReflection
        public MessageIdType getLastMessageId() {
            return this.lastMessageId;
        }
        
        @ClassUtil.InvokedByReflection
        public long getRecordCount() {
            return this.recordCount;
        }
    }
    
    /**
     * Pages one EGM's transcript from a starting message id, returning up to maxRecords records.
     */
    @JaxbElement(name = T2TranscriptRequest.ELEMENT_NAME)
    public static class T2TranscriptRequest {
        
        static final String ELEMENT_NAME = "t2-transcript-request";
        @JaxbElementAttributeAnnotation(name = "starting-message-id", required = true)
        private final MessageIdType startingMessageId;
        @JaxbElementAttributeAnnotation(name = "max-records", required = true)
        private final int maxRecords;
        @JaxbElementAttributeAnnotation(name = "include-g2s-acks", required = false, defaultValue = "true")
        private final boolean includeG2sAcks;
        @JaxbElementAttributeAnnotation(name = "egm-id", required = true, factory = JaxbEgmIdFactory.class)
        private final EgmId egmId;
        
        /**
         * Always sets includeG2sAcks to true. Only an XML-built request can carry false.
         */
        public T2TranscriptRequest(final EgmId egmId, final MessageIdType startMessageId, final int maxRecords) {
            this.egmId = egmId;
            this.startingMessageId = startMessageId;
            this.maxRecords = maxRecords;
            this.includeG2sAcks = true;
        }
        
        /**
         * Placeholders satisfy final-field assignment before the unmarshaller fills the ids and
         * the record limit from root.
         */
        @ClassUtil.NewInstanceConstructor
        public T2TranscriptRequest(final Element root) {
            this.startingMessageId = null;
            this.maxRecords = 0;
            this.includeG2sAcks = true;
            this.egmId = null;
            new XmlUnmarshaller().unmarshall(this, root);
        }
        
        @ClassUtil.InvokedByReflection
        public EgmId getEgmId() {
            return this.egmId;
        }
        
        @ClassUtil.InvokedByReflection
        public int getMaxRecords() {
            return this.maxRecords;
        }
        
        @ClassUtil.InvokedByReflection
        public MessageIdType getStartingMessageId() {
            return this.startingMessageId;
        }
        
        @ClassUtil.InvokedByReflection
        public boolean isIncludeG2sAcks() {
            return this.includeG2sAcks;
        }
        
        /**
         * Logs the limit and starting id only, and calls toDisplayable on the starting id.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("T2TranscriptRequest").append("( maxRecord=").append(this.maxRecords).append(", startingMessageId=").append(this.startingMessageId.toDisplayable()).append(" )");
            return sb.toString();
        }
    }
}
