/*
 * Declares the JMX management surface of the CVT engine. Every parameter is a String, int, long or
 * boolean, and every result is a String, a boolean or nothing, so identifiers, templates, filters
 * and configuration all cross the JMX boundary as text. Because of the MXBean naming convention,
 * the platform MBean server introspects this interface directly. No-argument get and is methods
 * become read-only attributes, and every other method becomes an operation. Renaming a method or
 * changing its parameters therefore changes what remote clients must invoke.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

/**
 * MXBean interface for the CvtEngineServiceApi.
 */
public interface CvtEngineServiceApiMXBean {

    /**
     * hostId is a plain int while egmId, id and strategy are strings, so the client supplies the
     * textual form of each; every host-and-EGM method below likewise puts hostId before egmId.
     */
    String applyCommConfigTemplate(final int hostId, final String egmId, final String id,
        final String strategy);

    String applyFilters(final String deviceFilters);

    String applyTestSessionTemplateToStandAloneUniverse(final String testSessionTemplateId);

    String cancelSecurityOperation(final String ticket);

    String createCertificateSigningRequest(final String config, final String fileName);

    String createGearBoxUniverse(final String testSessionTemplateId);

    String createSelfSignedCertificate(final String config);

    /**
     * Although it takes no argument, this stays an operation rather than an attribute, because
     * only names beginning with get or is are introspected as attributes.
     */
    String cvtEnginePause();

    String cvtEngineResume(final String testSessionType);

    String cvtEngineStart(final String testSessionType);

    String cvtEngineStop();

    /**
     * This is one of the few void operations, so the client receives nothing back for the DUT
     * response, not even a status string.
     */
    void dutResponse(final String dutId, final String response);

    String deleteCommConfigTemplate(final String id);

    String deleteTestSessionTemplate(final String id);

    String exportCertificate(final String certificate, final String fileName);

    /**
     * This takes the same (String, String) signature as exportCertificate, and Java cannot
     * overload on parameter names alone, so the second export needs its own name.
     */
    String exportCertificateViaCertificate(final String certificate, final String fileName);

    String exportDebugLog(final String fileName);

    String exportExceptionTranscript(final String request);

    String exportMasterTestCaseFilter(final String fileName);

    String exportTestCaseTranscript(final String request);

    void forgetEgm(final int hostId, final String egmId);

    String forgetTestSessionSummary(final String testSessionId);

    /**
     * With a get prefix and no parameters, this surfaces as the read-only attribute BindAddresses;
     * the other no-argument getters, such as CurrentDeviceFilters, EngineStatus and MaxUniverse,
     * are exposed the same way.
     */
    String getBindAddresses();

    String getCommConfigTemplate(final String commConfigTemplateId);

    String getCommConfigTemplateCatalogEntries();

    String getCommunicationsConfigProfile(final int hostId, final String egmId);

    String getComponentList(final int hostId, final String egmId);

    String getCurrentDeviceFilters();

    String getCurrentTestSessionTemplateId();

    String getCvtEngineResultsSummary(final String testSessionId, final boolean errorsOnly);

    String getCvtKeystores();

    String getCvtRuntimeOptions();

    String getDescriptorList(final int hostId, final String egmId);

    // audit meters
    String getDeviceMeters(final int hostId, final String egmId, final String meterInfoType);

    String getDeviceSelectionMode();

    String getDeviceStatuses(final int hostId, final String egmId);

    String getEgmInfo(final int hostId, final String egmId);

    String getEngineStatus();

    // get license
    String getLicenseInfo();

    String getLoggerConfig();

    String getMaxUniverse();

    String getMeterSubscription(final int hostId, final String egmId, final String meterType);

		/**
		 * It takes a screen name, so despite the get prefix it is exposed as an operation, not as
		 * an attribute.
		 */
		String getScreenInfo(final String screenName);

    String getSecurityManagerConfigWrapper();

    String getTcdUrl(final String testCaseId);

    String getTestCaseErrors();

    // where we get results
    String getTestSessionResults(final String testSessionId);

    // get test session template
    String getTestSessionTemplate(final String id);

    String getTestSessionTemplateCatalogEntries();

    String getTranscript(final String request);

    String getTranscriptForTestCases(final String request);

    String getTranscriptForTestExceptions(final String request);

    void guiIsReady();

    String importCertificate(final String fileName, final boolean toClientKeystore);

    /**
     * importCertificate is overloaded on the second parameter, boolean versus String; MXBeans
     * allow overloaded operations, and a JMX client picks one through the signature array it
     * passes to invoke.
     */
    String importCertificate(final String fileName, final String alias);

    String importMasterTestCaseFilter(final String fileName);

    String importTestCaseTranscript(final String request);

    /**
     * With a boolean return and an is prefix, this becomes the boolean attribute CvtEnginePaused;
     * isTestSessionInProgress below is exposed the same way as TestSessionInProgress.
     */
    boolean isCvtEnginePaused();

    boolean isTestSessionInProgress();

    String loadLicense(final String fileName);

    String ping();

    String recalculateStandaloneUniverse(final String criteria);

    String removeCertificate(final String certificate);

    String requestCertificateViaScep(final String config);

    void resetConfiguration();

    String saveCommConfigTemplate(final String template);

    String saveTestSessionTemplate(final String profile);

    // send notification when the screen is ready
    void screenIsReady(final String screenName);

    String setAuditMeterSubscription(final int hostId, final String egmId, final long eodBase);

    /**
     * A JMX attribute setter must return void and take one argument, so this String-returning
     * method is an operation and BindAddresses stays read-only; the same applies to the other set
     * methods that return a String.
     */
    String setBindAddresses(final String bindAddresses);

    String setCertificateAsDefault(final String certificate);

    /**
     * messageId travels as a long, while testSessionId and egmId stay strings.
     */
    void setComment(final String testSessionId, final String egmId, final long messageId,
            final String comment);

    String setCurrentTestSessionTemplate(final String id);

    String setCvtTestMode(final String cvtTestMode);

    String setDeviceSelectionMode(final String deviceSelection);

    String setLoggerConfig(final String config);

    /**
     * It takes two arguments, so it is an operation and does not act as the setter of the
     * ScreenInfo attribute.
     */
    void setScreenInfo(final String screenName, final String screenInfo);

    String setSecurityManagerConfig(final String config);

    String startExport(final String info);

    String testSessionResultSave(final String request);

    String testSessionTemplatesExport(final String request);

    void updateCvtRuntimeOptions(final String runtimeOptions);

    /**
     * This variant adds a correlationId between screen name and screen info, while updateDataNew
     * below takes screen info first and screen name second, so callers must watch the argument
     * order.
     */
    String updateDataByScreen(final String screenName, final String correlationId, final String screenInfo);

    String updateDataNew(final String screenInfo, final String screenName);

    // update the egm
    void updateEgm(final int hostId, final String egmId);

    String updateMaxUniverse(final String universe);

    // verify components
    String verifyComponents(final int hostId, final String egmId, final String request, final long timeout);

}
